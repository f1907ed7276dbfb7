/*
 * Shows flash-card details as a numbered strip of thumbnails. Each thumbnail's background reflects
 * the student's stored status for that card and whether it is the current one. On every bind, the
 * student id given at construction is used to look up the StudentFlashCardDetail through
 * FlashCardHelper. setCurrentPosition stores the new current index and rebinds all rows, so the
 * old highlight is cleared and the new one is drawn in the same pass.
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
import com.valleto.classes.valleto.model.db.v2.FlashCardDetailModel;
import com.valleto.classes.valleto.model.db.v2.FlashCardHelper;
import com.valleto.classes.valleto.model.db.v2.StudentFlashCardDetail;

public class FlashCardThumbnailAdapter extends BaseRecyclerAdapter<FlashCardDetailModel> {

    private Context context;

    /**
     * 学员ID，用于计算卡片状态
     */
    private int studentId = 0;

    /**
     * 当前已选择的位置
     */
    private int currentPosition;


    /**
     * The student id is fixed for the adapter's lifetime. There is no setter, so a different
     * student needs a new adapter.
     */
    public FlashCardThumbnailAdapter(int studentId) {
        this.studentId = studentId;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flash_card_thumbnail, parent, false);
        return new ThumbnailViewHolder(v);
    }

    /**
     * Zero-based index of the highlighted thumbnail. It starts at 0, so the first card is
     * highlighted until setCurrentPosition is called.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, int position, FlashCardDetailModel data) {
        if (holder instanceof ThumbnailViewHolder) {
            final ThumbnailViewHolder h = (ThumbnailViewHolder) holder;

            h.thumbnailView.setText(data.getSubTitleHtml());
            // position + 1 is computed before the concatenation with the empty string, so position
            // 4 shows 5, not 41.
            h.indexView.setText(position + 1 + "");

            // The detail is looked up again on each bind and not cached in the adapter. getStatus
            // is called on the result directly, so the helper is expected to return a detail for
            // every card shown.
            final StudentFlashCardDetail detail = FlashCardHelper.getStudentFlashCardDetail(studentId, data.getCardId(), data.getReadingId(), data.getCardDetailId());

            //状态计算
            if (position == currentPosition) {
                //状态 激活
                if (detail.getStatus() == 1) {
                    // Current thumbnail: statuses 1, 3 and 5 each have their own active drawable.
                    // Any other status, for example 0, falls through to the not-started active
                    // drawable.
                    h.thumbnailView.setBackgroundResource(R.drawable.flash_card_thumbnail_1_active_bg);
                } else if (detail.getStatus() == 3) {
                    h.thumbnailView.setBackgroundResource(R.drawable.flash_card_thumbnail_3_active_bg);
                } else if (detail.getStatus() == 5) {
                    h.thumbnailView.setBackgroundResource(R.drawable.flash_card_thumbnail_5_active_bg);
                } else {
                    h.thumbnailView.setBackgroundResource(R.drawable.flash_card_thumbnail_not_start_active_bg);
                }
            } else {
                //状态 可用
                if (detail.getStatus() == 1) {
                    // Same status mapping as the current branch but with the non-active drawables,
                    // so every status has a matching active and normal pair.
                    h.thumbnailView.setBackgroundResource(R.drawable.flash_card_thumbnail_1_bg);
                } else if (detail.getStatus() == 3) {
                    h.thumbnailView.setBackgroundResource(R.drawable.flash_card_thumbnail_3_bg);
                } else if (detail.getStatus() == 5) {
                    h.thumbnailView.setBackgroundResource(R.drawable.flash_card_thumbnail_5_bg);
                } else {
                    h.thumbnailView.setBackgroundResource(R.drawable.flash_card_thumbnail_not_start_bg);
                }
            }
        }
    }

    /**
     * Rebinds every row rather than only the old and new positions, because each row compares
     * itself against currentPosition to choose its background.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        notifyDataSetChanged();
    }


    /**
     * Holds the summary text view, which also carries the status background, and the one-based
     * index label.
     */
    private class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public final TextView thumbnailView;        //卡片背面缩略概要
        public final TextView indexView;            //位置标示


        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (TextView) findView(itemView, R.id.iv_card_thumbnail);
            indexView = (TextView) findView(itemView, R.id.tv_index_title);
        }
    }
}
