/*
 * Lists rankings, one row each, showing the champion's avatar, the ranking name in brackets, a
 * ranking figure, and a score with its unit. Each item carries its own unit, which is passed to
 * formatValue together with that item's score.
 */
package com.valleto.classes.valleto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.RankingModel;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;

public class RankingAdapter extends BaseRecyclerAdapter<RankingModel> {

    /**
     * Keeps "%" values whole and cuts other values at the first dot, so "88.0" becomes "88". A
     * value without a dot, or a null value, comes back unchanged through the catch. The unit must
     * not be null, since trim runs outside the try.
     */
    private String formatValue(String rateOrCount, String unit) {
        if ("%".equals(unit.trim())) {
            return rateOrCount;
        } else {
            try {
                return rateOrCount.substring(0, rateOrCount.indexOf("."));
            } catch (Exception e) {
                return rateOrCount;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.item_rank, parent,
                false);
        return new RankingViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final RankingModel data) {
        if (holder instanceof RankingViewHolder) {
            final RankingViewHolder itemView = (RankingViewHolder) holder;

            itemView.avatarView.setDefaultImageResId(R.drawable.avatar);
            AppLog.logInfo(" getChampionAvatarFullPath ="+data.getChampionAvatarFullPath());
            itemView.avatarView.setImageUrl(data.getChampionAvatarFullPath(), ImageCacheManager.getInstance().getImageLoader());

            // Wraps the ranking name in square brackets, for example "[name]".
            itemView.titleText.setText("[" + data.getRankingName() + "]");
            // Concatenating with "" turns the ranking figure into text for setText.
            itemView.rankingText.setText(data.getRanking()+"");
            itemView.rateText.setText(formatValue(data.getRateORCount(), data.getRankingUnit()));
            // Shows the item's own unit next to the value formatted with that same unit.
            itemView.unitText.setText(data.getRankingUnit());

        }
    }

    private class RankingViewHolder extends RecyclerView.ViewHolder {
        public final RoundImageView avatarView;
        public final TextView titleText;
        public final TextView rankingText;
        public final TextView rateText;
        public final TextView unitText;

        public RankingViewHolder(View view) {
            super(view);
            avatarView = (RoundImageView) findView(view, R.id.iv_avatar);
            titleText = (TextView) findView(view, R.id.tv_rank_title);
            rankingText = (TextView) findView(view, R.id.tv_ranking);
            rateText = (TextView) findView(view, R.id.tv_rateORCount);
            unitText = (TextView) findView(view, R.id.tv_rankingUnit);
        }
    }
}
