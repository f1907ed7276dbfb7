/*
 * Lists favourite video bullets grouped under sticky book headers, and opens the video screen when
 * a bullet row is tapped. Rows come from item_favorite_video through BulletViewHolder. The
 * sticky-headers library calls getHeaderId for each position and places neighbouring items that
 * share a book id under one header, which onCreateHeaderViewHolder inflates and
 * onBindHeaderViewHolder fills from the item at that position. The course id given to the
 * constructor goes to every opened video, while the reading, bullet and group ids come from the
 * tapped item.
 */
package com.valleto.classes.valleto.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v2.V2VideoActivity;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.v2.V2FavoriteVideoItem;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public class FavoriteVideoAdapter extends BaseRecyclerAdapter<V2FavoriteVideoItem> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;
    private int viewMode = 0;

    private int courseId;

    public FavoriteVideoAdapter(BaseActivity activity, int courseId) {
        this.activity = activity;
        this.courseId = courseId;
    }

    /**
     * Builds the extras from the constructor's course id and the item's own ids, with the
     * "video-mode" flag always false, then hands the intent to the activity to start.
     */
    private void openVideo(V2FavoriteVideoItem item) {

        Intent intent = new Intent(activity, V2VideoActivity.class);
        Bundle extras = new Bundle();

        extras.putInt("courseId", this.courseId);
        extras.putInt("readingId", item.getReadingId());
        extras.putInt("bulletId", item.getBulletId());
        extras.putBoolean("video-mode", false);
        extras.putInt("groupId", item.getGroupId());

        intent.putExtras(extras);

        activity.gotoActivity(intent);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_video, parent, false);
        return new BulletViewHolder(view);
    }

    public int getViewMode() {
        return viewMode;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, final V2FavoriteVideoItem item) {
        if (viewHolder instanceof BulletViewHolder) {
            final BulletViewHolder bulletHolder = (BulletViewHolder) viewHolder;

            bulletHolder.bulletNameText.setText(item.getBulletName());

            // Only an item flagged as first shows its reading name, so a run of bullets under one
            // reading shows the title once. The else branch has to hide the view because a reused
            // holder may still be visible from an earlier first item.
            if (item.isFirst()) {
                bulletHolder.readingNameText.setText(item.getReadingName());
                bulletHolder.readingNameText.setVisibility(View.VISIBLE);
            } else {
                bulletHolder.readingNameText.setVisibility(View.GONE);
            }

            // A new listener is set on every bind, so a reused row opens the item it now shows and
            // not the one it showed before.
            bulletHolder.bulletView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo(item);
                }
            });
        }
    }

    @Override
    public BookViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        new BookViewHolder(parent);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_book, parent, false);
        return new BookViewHolder(view);
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public long getItemId(int position) {
        // The bullet id, widened to long, is this row's item id.
        return items.get(position).getBulletId();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        BookViewHolder holder = (BookViewHolder) viewholder;

        String bookName = items.get(position).getBookName();
        String bookIcon = items.get(position).getBookIcon();

        holder.bookNameText.setText(bookName);
        holder.bookIcon.setDefaultImageResId(R.drawable.icon_book_default);
        holder.bookIcon.setErrorImageResId(R.drawable.icon_book_default);

        // Appending the current time gives every bind a different URL. Volley's URL-keyed image
        // cache therefore never matches an earlier load, and the icon is fetched again. A null
        // icon string still produces a URL that starts with "null".
        holder.bookIcon.setImageUrl(bookIcon + "?timestamp=" + System.currentTimeMillis(), ImageCacheManager.getInstance().getImageLoader());
    }

    @Override
    public long getHeaderId(int position) {
        // Neighbouring items with equal book ids share one sticky header, so items of one book
        // must sit next to each other or that book's header appears more than once.
        long bookId = items.get(position).getBookId();
        return bookId;
    }

    private class BulletViewHolder extends RecyclerView.ViewHolder {

        public final TextView readingNameText;
        public final TextView bulletNameText;
        public final View bulletView;

        public BulletViewHolder(View itemView) {
            super(itemView);

            readingNameText = (TextView) findView(itemView, R.id.tv_reading_name);
            bulletNameText = (TextView) findView(itemView, R.id.tv_bullet_name);
            bulletView = findView(itemView, R.id.v_bullet);
        }
    }

    private class BookViewHolder extends RecyclerView.ViewHolder {
        public final TextView bookNameText;
        public final NetworkImageView bookIcon;

        public BookViewHolder(View itemView) {
            super(itemView);

            bookNameText = (TextView) findView(itemView, R.id.tv_book_name);
            bookIcon = (NetworkImageView) findView(itemView, R.id.iv_book_icon);
        }
    }
}
