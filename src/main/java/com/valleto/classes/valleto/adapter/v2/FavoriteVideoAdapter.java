/*
 * Binds favourited video entries into RecyclerView rows that show an icon, a "course / book /
 * reading" line, the trimmed bullet name and a duration text. The base adapter holds the items and
 * drives creation and binding, and row ids come from each item's bullet id.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2FavoriteVideoItem;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;

public class FavoriteVideoAdapter extends BaseRecyclerAdapter<V2FavoriteVideoItem> {

    private Context context;

    public FavoriteVideoAdapter(Context context) {
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v2_item_favorite_video, parent, false);
        return new FavoriteViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final V2FavoriteVideoItem bookItem) {

        if(holder instanceof FavoriteViewHolder) {
            FavoriteViewHolder tHolder = (FavoriteViewHolder)holder;
            // The same fallback drawable is used both as the placeholder and as the error image,
            // so a row shows it while loading and when the load fails.
            tHolder.icon.setDefaultImageResId(R.drawable.icon_book_default);
            tHolder.icon.setErrorImageResId(R.drawable.icon_book_default);
            // Adding the current time as a query parameter gives a different URL on every bind.
            // The image loader therefore cannot reuse a result cached under an earlier URL, and it
            // requests the icon again each time the row is bound.
            String url = bookItem.getBookIcon() + "?timestamp=" + System.currentTimeMillis();
            tHolder.icon.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());
            // Example: course "A", book "B" and reading "C" display as "A / B / C".
            tHolder.courseBookReadingName.setText(bookItem.getCourseName() + " / " + bookItem.getBookName() + " / " + bookItem.getReadingName());
            // trim() is called directly on the result, so getBulletName() must not return null
            // here.
            tHolder.bulletName.setText(bookItem.getBulletName().trim());
            tHolder.duration.setText(bookItem.getDurationString());
        }
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).getBulletId();
    }


    private class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public final RoundImageView icon;
        public final TextView bulletName;
        public final TextView courseBookReadingName;
        public final TextView duration;

        public FavoriteViewHolder(View view) {
            super(view);
            icon = (RoundImageView) FavoriteVideoAdapter.this.findView(view, R.id.iv_book_icon);
            courseBookReadingName = (TextView) FavoriteVideoAdapter.this.findView(view, R.id.tv_course_book_reading_name);
            bulletName = (TextView) FavoriteVideoAdapter.this.findView(view, R.id.tv_bullet_name);
            duration = (TextView) FavoriteVideoAdapter.this.findView(view, R.id.tv_video_duration);
        }
    }
}
