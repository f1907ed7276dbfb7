/*
 * Lists question-and-answer posts. Each row shows the author with a relative publish time, an
 * avatar with a new-message badge, the title, vote and answer counts, optional follower and liker
 * lines, and a row of tag chips. Rows are inflated in createItemViewHolder, whose QaViewHolder
 * also attaches the badge to the avatar, and are filled in bindItemViewHolder. A click on a row's
 * complain link goes to the OnQaActionListener given to the constructor or set later through
 * setListener. The activity is kept because tag views and badges are built in code with it as
 * their context.
 */
package com.valleto.classes.valleto.adapter;

import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jauker.widget.BadgeView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.QABaseInfo;
import com.valleto.classes.valleto.utils.DateTimeUtils;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.FlowLayout;
import com.valleto.classes.valleto.view.RoundImageView;

public class QaListAdapter extends BaseRecyclerAdapter<QABaseInfo> {

    /**
     * Context for the tag TextViews and BadgeViews created in code, so it must be non-null before
     * any row is created.
     */
    private BaseActivity activity;

    public QaListAdapter(BaseActivity activity,OnQaActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.item_qa_list, parent,
                false);
        return new QaViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final QABaseInfo data) {
        if (holder instanceof QaViewHolder) {
            final QaViewHolder itemView = (QaViewHolder) holder;

            // Tags are added in code on every bind. Without clearing, a recycled row would keep
            // the previous post's tags and append the new ones after them.
            itemView.tagLayout.removeAllViews();

            // Joins the nickname and the relative time from DateTimeUtils.formatTimeAgo with a
            // middle dot into one line.
            itemView.userNameText.setText(data.getUserNickName() + " · " + DateTimeUtils.formatTimeAgo(data.getPublishTime()));
            itemView.avatarView.setDefaultImageResId(R.drawable.avatar);
            itemView.avatarView.setImageUrl(data.getAvatarUrl(), ImageCacheManager.getInstance().getImageLoader());

            // Set on every bind so a recycled row does not show the previous post's badge count.
            itemView.badge.setBadgeCount(data.getNewMessage());

            itemView.titleText.setText(data.getQaTitle());

            // This view shows the net vote, likes minus dislikes: 10 likes and 3 dislikes give "7
            // 赞同", and the value can be negative. The answer count goes to likeCountText on the
            // next line.
            itemView.answerCountText.setText((data.getNumOfLikes() - data.getNumOfDislikes()) + " 赞同");
            itemView.likeCountText.setText(data.getNumOfAnswer() + " 回答");


            // Hidden when the followers text is null or empty. The other branch sets it visible
            // again because a recycled row may have been hidden.
            if (TextUtils.isEmpty(data.getFollowers())) {
                itemView.followText.setVisibility(View.GONE);
            } else {
                itemView.followText.setText(data.getFollowers() + " 关注了你的问题");
                itemView.followText.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(data.getThumbers())) {
                itemView.likeText.setVisibility(View.GONE);
            } else {
                itemView.likeText.setText(data.getThumbers() + " 给你的问题点赞");
                itemView.likeText.setVisibility(View.VISIBLE);
            }

            // A new listener is attached on each bind and captures this bind's position and data.
            // The listener field is read only at click time, so one set later through setListener
            // still takes effect, and a null field drops the click.
            itemView.complainText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onComplain(position, data);
                    }
                }
            });

            // The divider shows when at least one of the follower or liker lines shows, and is
            // hidden only when both are empty.
            if (TextUtils.isEmpty(data.getFollowers()) && TextUtils.isEmpty(data.getThumbers())) {
                itemView.splitView.setVisibility(View.GONE);
            } else {
                itemView.splitView.setVisibility(View.VISIBLE);
            }

            // getTags() must not return null. An empty list just leaves the tag row blank.
            for (QABaseInfo.TagsBean tagBean : data.getTags()) {
                TextView tagView = new TextView(activity);
                // The one-argument setTextAppearance exists only from API 23, so older versions
                // use the Context overload.
                if (Build.VERSION.SDK_INT < 23) {
                    tagView.setTextAppearance(activity, R.style.pztag);
                } else {
                    tagView.setTextAppearance(R.style.pztag);
                }
                tagView.setBackgroundResource(R.drawable.bg_qa_tag);
                // 12dp of horizontal and 3dp of vertical padding, converted to pixels for the
                // screen density.
                int paddingX = DensityUtils.dpToPx(12.0F);
                int paddingY = DensityUtils.dpToPx(3.0F);
                tagView.setPadding(paddingX, paddingY, paddingX, paddingY);
                tagView.setText(tagBean.getTagName());
                // Stores the tag id on the view so later code can tell which tag the chip stands
                // for.
                tagView.setTag(tagBean.getTagId());
                itemView.tagLayout.addView(tagView);
            }

        }
    }

    private class QaViewHolder extends RecyclerView.ViewHolder {
        public final RoundImageView avatarView;
        public final TextView userNameText;
        public final TextView titleText;
        public final FlowLayout tagLayout;
        public final TextView likeCountText;
        public final TextView answerCountText;
        public final View splitView;
        public final TextView followText;
        public final TextView likeText;
        public final TextView complainText;
        /**
         * Unlike the other fields this one is not final, but it is assigned only here in the
         * constructor.
         */
        public BadgeView badge;

        public QaViewHolder(View view) {
            super(view);
            avatarView = (RoundImageView) findView(view, R.id.iv_user);
            userNameText = (TextView) findView(view, R.id.tv_qa_user);
            titleText = (TextView) findView(view, R.id.tv_question);
            tagLayout = (FlowLayout) findView(view, R.id.v_tag);
            likeCountText = (TextView) findView(view, R.id.tv_like_count);
            answerCountText = (TextView) findView(view, R.id.tv_answer_count);
            splitView = findView(view, R.id.v_sub_split);
            followText = (TextView) findView(view, R.id.tv_follow);
            likeText = (TextView) findView(view, R.id.tv_like);
            complainText = (TextView) findView(view,R.id.tv_qa_complain);

            // The badge is attached to the avatar once per holder and starts at zero. Binding
            // changes only its count.
            badge = new BadgeView(activity);
            badge.setBadgeCount(0);
            badge.setTargetView(avatarView);
        }
    }

    private OnQaActionListener listener;

    public void setListener(OnQaActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the row position and the item as they were when the row was bound.
     */
    public interface OnQaActionListener {
        void onComplain(int position, QABaseInfo data);
    }

    public void removeItem(int currentItem) {
        items.remove(currentItem);
        // Refreshes every row, so the positions captured by the complain listeners are rebound to
        // the new indexes.
        notifyDataSetChanged();
    }
}
