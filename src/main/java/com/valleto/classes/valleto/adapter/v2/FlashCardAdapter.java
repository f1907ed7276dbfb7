/*
 * Lists flash-card sets for download as selectable rows tied to a shared MultiSelector. Each bind
 * fills the book name, course name and card count, and chooses the icon source by connectivity.
 * Online, it requests the icon URL through ImageCacheManager; offline, it takes a bitmap from
 * FlashCardHelper by book id. The view's tag links an icon view to the card whose image it is
 * waiting for, so late callbacks can be discarded.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.db.v2.FlashCardHelper;
import com.valleto.classes.valleto.model.db.v2.StudentFlashCard;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;

public class FlashCardAdapter extends BaseRecyclerAdapter<StudentFlashCard> {

    private Context context;
    /**
     * Shared by every holder created here, so selection state lives in this one object rather than
     * in the rows.
     */
    private com.bignerdranch.android.multiselector.MultiSelector multiSelector = null;

    public FlashCardAdapter(Context context, com.bignerdranch.android.multiselector.MultiSelector multiSelector) {
        this.context = context;
        this.multiSelector = multiSelector;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_download_flashcard, viewGroup, false);

        return new FlashCardViewHolder(layout);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position, final StudentFlashCard flashCard) {
        if (viewHolder instanceof FlashCardViewHolder) {
            final FlashCardViewHolder holder = (FlashCardViewHolder) viewHolder;

            if (NetworkUtils.isNetworkAvailable(context)) {
                // The tag is set before the request so the callback below can tell whether this
                // holder still shows the same card.
                holder.iconView.setTag(flashCard);
                ImageCacheManager.getInstance().get(flashCard.getIconUrl(), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.showToast("onErrorResponse" + error.getMessage());
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
                        // Holders are recycled while requests run. Comparing by identity drops a
                        // bitmap that arrives after the view was rebound to another card or
                        // cleared by the offline branch.
                        if (holder.iconView.getTag() == flashCard) {
                            holder.iconView.setImageBitmap(response.getBitmap());
                        }
                    }
                });
            } else {
                // Clearing the tag makes any request still pending for a previous card fail the
                // identity check in the callback.
                holder.iconView.setTag(null);
                Bitmap bitmap = FlashCardHelper.getCardBookIcon(flashCard.getBookId());
                holder.iconView.setImageBitmap(bitmap);
            }

            holder.bookNameView.setText(flashCard.getBookName());
            holder.courseNameView.setText(flashCard.getCourseName());
            holder.countView.setText(flashCard.getCardCountText());
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the card id, so two rows with the same card id would share an id.
        return items.get(position).getCardId();
    }

    public void removeItem(int pos) {
        items.remove(pos);
        // A full refresh rebinds every remaining row at its new position after the removal.
        this.notifyDataSetChanged();
    }

    private class FlashCardViewHolder extends com.bignerdranch.android.multiselector.SwappingHolder {
        public final ImageView iconView;
        public final TextView bookNameView;
        public final TextView courseNameView;
        public final TextView countView;

        public FlashCardViewHolder(View view) {
            super(view, multiSelector);

            iconView = (ImageView) findView(view, R.id.iv_book_icon);
            bookNameView = (TextView) findView(view, R.id.tv_book_name);
            courseNameView = (TextView) findView(view, R.id.tv_course_name);
            countView = (TextView) findView(view, R.id.tv_book_count);

            // SwappingHolder shows this drawable behind the row while selection mode is on.
            setSelectionModeBackgroundDrawable(ValleToApplication.getInstance().getResources().getDrawable(R.drawable.download_list_selector));
        }
    }
}
