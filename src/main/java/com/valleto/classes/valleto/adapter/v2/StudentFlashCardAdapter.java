/*
 * Lists a student's flash-card sets with a cover, a name and a status line. Each bind picks one of
 * three cases: a card id of -1, an open set, or a closed set. For open sets it compares the local
 * version with the available one and shows "not downloaded", "has update", or the card count. The
 * two colors are read once per adapter from application resources. The name color is reset from
 * the default captured in each ViewHolder, because only the closed case changes it.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.db.v2.StudentFlashCard;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;

public class StudentFlashCardAdapter extends BaseRecyclerAdapter<StudentFlashCard> {
    private Context context;

    /**
     * Read from the application instance when the adapter is constructed, so that instance must
     * already exist.
     */
    int disabledTextColor = ValleToApplication.getInstance().getResources().getColor(R.color.book_disable_text_color);
    int redTextColor = ValleToApplication.getInstance().getResources().getColor(R.color.v2_red_text_color);

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flash_card, parent, false);
        return new FlashCardViewHolder(v);
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, int position, StudentFlashCard data) {
        if (holder instanceof FlashCardViewHolder) {
            final FlashCardViewHolder h = (FlashCardViewHolder) holder;
            h.coverView.setDefaultImageResId(R.drawable.icon_book_default);
            h.coverView.setErrorImageResId(R.drawable.icon_book_default);
            h.coverView.setImageUrl(data.getIconUrl(), ImageCacheManager.getInstance().getImageLoader());
            h.nameView.setText(data.getBookName());
            // Reset on every bind because the closed branch greys the name. Without this reset, a
            // recycled row could stay grey.
            h.nameView.setTextColor(h.nameDefaultColors);

            // A card id of -1 is enabled like an open set, but it always shows its count text in
            // the muted color and skips the version check.
            if (data.getCardId() == -1) {
                h.coverView.setStatus(1);
                h.coverView.setEnabled(true);
                h.countView.setTextColor(disabledTextColor);
                h.countView.setText(data.getCardCountText());
            } else if (data.isOpen()) {
                h.coverView.setStatus(1);
                h.coverView.setEnabled(true);
                // A null or 0 local version means not downloaded. For example, local 2 with
                // version 3 shows "has update", and local 3 with version 3 shows the card count.
                if (data.getLocalVersion() == null || data.getLocalVersion() == 0) {
                    h.countView.setTextColor(redTextColor);
                    h.countView.setText("未下载");
                } else if (data.getLocalVersion() < data.getVersion()) {
                    h.countView.setTextColor(redTextColor);
                    h.countView.setText("有更新");
                } else {
                    h.countView.setTextColor(disabledTextColor);
                    h.countView.setText(data.getCardCountText());
                }
            } else {
                // Closed sets disable the cover and set its status to 0, while the other two
                // branches enable it with status 1.
                h.coverView.setEnabled(false);
                h.coverView.setStatus(0);
                h.nameView.setTextColor(disabledTextColor);
                h.countView.setTextColor(disabledTextColor);
                h.countView.setText("未开放");
            }

        }
    }


    private class FlashCardViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;             //卡片分组名称
        public final TextView countView;            //卡片数量 or 卡片版本对比
        public final RoundImageView coverView;         //封面
        private final ColorStateList nameDefaultColors;


        public FlashCardViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) findView(itemView, R.id.tv_card_name);
            // Captured from the inflated layout before any bind, so it holds the name's original
            // color list that every bind restores.
            nameDefaultColors = nameView.getTextColors();
            countView = (TextView) findView(itemView, R.id.tv_card_count);
            coverView = (RoundImageView) findView(itemView, R.id.iv_book_icon);
        }
    }

}
