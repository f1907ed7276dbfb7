/*
 * Shows the entries of one ranking. Each row has a place number with medal art for the top three,
 * the student's avatar and name, and a score with a unit shared by all rows. The place comes from
 * the adapter position, so items must already be in ranked order. formatValue trims scores to
 * their whole part unless the unit is a percent sign, and bindRankBadge styles the place badge.
 */
package com.valleto.classes.valleto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.RankDetail;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;

public class RankDetailAdapter extends BaseRecyclerAdapter<RankDetail> {


    /**
     * Resolved once when the class loads, so the application instance must exist before this
     * adapter is first used.
     */
    public static final int textWhiteColor = ValleToApplication.getInstance().getResources().getColor(R.color.text_white_color);
    public static final int defaultRankColor = ValleToApplication.getInstance().getResources().getColor(R.color.rank_default_color);


    /**
     * One unit for every row, given to the constructor. It must not be null, because formatValue
     * calls trim on it outside its try block.
     */
    private String unit;

    public RankDetailAdapter(String rankingUnit) {
        this.unit = rankingUnit;
    }

    /**
     * With any unit other than "%", "12.50" becomes "12"; with "%" the value is returned whole. A
     * value without a dot makes indexOf return -1, so substring throws and the catch returns the
     * value unchanged: "7" stays "7". A null value likewise comes back as null through the catch.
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

    /**
     * 设置名次的
     *
     * @param orderText
     * @param position
     */
    private void bindRankBadge(TextView orderText, int position) {
        // Positions are zero-based, so position 0 shows "1".
        orderText.setText(""+(position+1));
        if (position == 0) {
            orderText.setTextColor(textWhiteColor);
            orderText.setBackgroundResource(R.drawable.icon_rewards_first_32dp);
        } else if (position == 1) {
            orderText.setTextColor(textWhiteColor);
            orderText.setBackgroundResource(R.drawable.icon_rewards_second_32dp);
        } else if (position == 2) {
            orderText.setTextColor(textWhiteColor);
            orderText.setBackgroundResource(R.drawable.icon_rewards_thrid_32dp);
        } else {
            // Below third place the text color is reset and the background cleared, so a recycled
            // row does not keep a medal.
            orderText.setTextColor(defaultRankColor);
            orderText.setBackgroundDrawable(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.item_rank_list, parent,
                false);
        return new RankDetailViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final RankDetail data) {
        if (holder instanceof RankDetailViewHolder) {
            final RankDetailViewHolder itemView = (RankDetailViewHolder) holder;

            bindRankBadge(itemView.orderText, position);

            itemView.avatarView.setDefaultImageResId(R.drawable.avatar);
            AppLog.logInfo(" getAvatarFullPath "+data.getAvatarFullPath());
            itemView.avatarView.setImageUrl(data.getAvatarFullPath(), ImageCacheManager.getInstance().getImageLoader());

            // Concatenating with "" turns a null name into the text "null" instead of throwing.
            itemView.nameText.setText("" + data.getStudentName());
            itemView.rankingText.setText(formatValue(data.getRateORCount(), unit));
            itemView.unitText.setText(unit);

        }
    }

    private class RankDetailViewHolder extends RecyclerView.ViewHolder {
        private final TextView orderText;
        public final RoundImageView avatarView;
        public final TextView nameText;
        public final TextView rankingText;
        public final TextView unitText;

        public RankDetailViewHolder(View view) {
            super(view);
            orderText  = (TextView) findView(view,R.id.tv_order);
            avatarView = (RoundImageView) findView(view, R.id.iv_avatar);
            nameText = (TextView) findView(view, R.id.tv_user_name);
            rankingText = (TextView) findView(view, R.id.tv_ranking);
            unitText = (TextView) findView(view, R.id.tv_ranking_unit);
        }
    }


}
