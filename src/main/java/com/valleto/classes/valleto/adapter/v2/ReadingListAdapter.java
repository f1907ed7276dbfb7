/*
 * Shows the parts of a reading as a RecyclerView with two row kinds chosen by each item's detail
 * type: video rows and practice rows. A video row's name is a spannable where clickable spans
 * forward taps to the item click listener, and where an optional leading update-label image opens
 * a dialog with the update text on the hosting BaseActivity. Video rows can also show one or two
 * suggestion toggles that write the chosen type back into the item and rebind the row. Practice
 * rows show the subject, points, level icon and a button or mastered mark that depends on the
 * completion status. An adapter-wide enabled flag dims and disables video names on later binds.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.v2.V2ReadingDetail;

public class ReadingListAdapter extends BaseRecyclerAdapter<V2ReadingDetail> {
    /**
     * These constants are compared with V2ReadingDetail.getDetailType(), which getItemViewType
     * returns unchanged.
     */
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_PRACTICE = 2;

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView durationView;
        public final ImageView videoIcon;
        public final ImageView activeIcon;
        public final View maskView;
        /**
         * Left non-final and fetched with plain findViewById; both suggestion views are shown or
         * hidden per item in bindItemViewHolder.
         */
        public TextView suggestGroup1View;
        public TextView suggestGroup2View;

        public VideoViewHolder(View view) {
            super(view);
            nameView = findView(view, R.id.tv_bullet_name);
            durationView = findView(view, R.id.tv_video_duration);
            suggestGroup1View = (TextView) view.findViewById(R.id.tv_suggest_video_group_1);
            suggestGroup2View = (TextView) view.findViewById(R.id.tv_suggest_video_group_2);
            videoIcon = findView(view, R.id.iv_video_icon);
            activeIcon = findView(view, R.id.iv_active);
            maskView = findView(view, R.id.v_mask);
        }
    }

    private class PracticeViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView pointsView;
        public final ImageView levelIcon;
        public final TextView startPracticeView;
        public final TextView masterView;
        public final ImageView activeIcon;

        public PracticeViewHolder(View view) {
            super(view);
            levelIcon = findView(view, R.id.iv_bullet_level);
            nameView = findView(view, R.id.tv_bullet_name);
            pointsView = findView(view, R.id.tv_bullet_points);
            startPracticeView = findView(view, R.id.tv_start_practice);
            masterView = findView(view, R.id.tv_master);
            activeIcon = findView(view, R.id.iv_active);
        }
    }

    private BaseActivity activity;
    /**
     * Read only during binding; changing it through setEnabled does not notify, so rows already on
     * screen keep their look until rebound.
     */
    private boolean enabled = true;
    private int mode;

    public ReadingListAdapter(BaseActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getBulletId();
    }

    /**
     * The detail type doubles as the view type, so createItemViewHolder inflates a holder only for
     * values 1 and 2.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getDetailType();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (TYPE_VIDEO == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.v2_item_reading_video, parent, false);
            holder = new VideoViewHolder(view);
        } else if (TYPE_PRACTICE == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.v2_item_reading_practice, parent, false);
            holder = new PracticeViewHolder(view);
        }

        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, final V2ReadingDetail item) {
        if (holder instanceof VideoViewHolder) {
            final VideoViewHolder vh = (VideoViewHolder) holder;

            // Both builders start from the bullet name; when an update label exists, the name is
            // rebuilt with one leading space that carries the label image.
            String updateInfo = item.getBulletName();

            SpannableStringBuilder style = new SpannableStringBuilder(item.getBulletName());

            if (!TextUtils.isEmpty(item.getUpdateLabel())) {
                // a leading space holds the update label image
                SpannableStringBuilder space = new SpannableStringBuilder(" " + updateInfo);
                style = space;
                Drawable img = activity.getResources().getDrawable(R.drawable.bullet_update_label);
                img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                // For a name "Unit 1" with a label, the text becomes " Unit 1": the image covers
                // the space at [0,1) and the name span covers [1,7).
                style.setSpan(new ImageSpan(img, ImageSpan.ALIGN_BASELINE), 0, 1, 2);
                // A tap on the label image opens the activity dialog titled with the label, and
                // only when the update content is non-empty; the span paint color is set here, but
                // the default underline is kept.
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (!TextUtils.isEmpty(item.getUpdateContent())) {
                            activity.showDialog(item.getUpdateLabel(), item.getUpdateContent());
                        }
                    }

                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ValleToApplication.getInstance().getResources().getColor(R.color.v2_white_text_color));
                    }
                }, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // A tap on the name goes to the item click listener inherited from
                // BaseRecyclerAdapter, with underline removed and the normal text color.
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        getOnItemClickListener().onItemClick(position, item);
                    }

                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ValleToApplication.getInstance().getResources().getColor(R.color.v2_text_color));
                    }
                }, 1, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Without a label, the whole name is a single clickable span with the same click
                // and paint behaviour.
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        getOnItemClickListener().onItemClick(position, item);
                    }

                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ValleToApplication.getInstance().getResources().getColor(R.color.v2_text_color));
                    }
                }, 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            vh.nameView.setText(style);

            // A null suggestion type hides both toggles; otherwise the first toggle is shown, and
            // the second only when an intensive bullet exists.
            if(item.getSuggestVideoType() != null) {
                if(item.getSuggestVideoType() == 1){
                    vh.suggestGroup1View.setSelected(true);
                    vh.suggestGroup2View.setSelected(false);
                }else if(item.getSuggestVideoType() == 2){
                    vh.suggestGroup1View.setSelected(false);
                    vh.suggestGroup2View.setSelected(true);
                }

                vh.suggestGroup1View.setVisibility(View.VISIBLE);

                // A toggle tap stores the choice in the item itself, and notifyItemChanged rebinds
                // the row so the selection is redrawn from that stored value.
                vh.suggestGroup1View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vh.suggestGroup1View.setSelected(true);
                        vh.suggestGroup2View.setSelected(false);
                        item.setSuggestVideoType(1);
                        notifyItemChanged(position);
                    }
                });

                if(item.getIntensiveBullet() != null) {
                    vh.suggestGroup2View.setVisibility(View.VISIBLE);
                    vh.suggestGroup2View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vh.suggestGroup2View.setSelected(true);
                            vh.suggestGroup1View.setSelected(false);
                            item.setSuggestVideoType(2);
                            notifyItemChanged(position);
                        }
                    });
                }else {
                    vh.suggestGroup2View.setVisibility(View.GONE);
                }
            }else{
                vh.suggestGroup1View.setVisibility(View.GONE);
                vh.suggestGroup2View.setVisibility(View.GONE);
            }

            // The LinkMovementMethod is what sends taps to the ClickableSpans; the transparent
            // highlight avoids a colored box over the tapped span.
            vh.nameView.setHighlightColor(Color.TRANSPARENT);
            vh.nameView.setMovementMethod(LinkMovementMethod.getInstance());
            vh.videoIcon.setImageResource(item.getVideoIconResource());
            vh.durationView.setText(item.getDiffcultAndDuration());

            if (item.isCurrent()) {
                vh.activeIcon.setVisibility(View.VISIBLE);
            } else {
                vh.activeIcon.setVisibility(View.GONE);
            }

            // A disabled adapter dims the name and icon to 60% and disables the name view.
            if (enabled) {
                vh.nameView.setAlpha(1);
                vh.nameView.setEnabled(true);
                vh.videoIcon.setAlpha(1f);
            } else {
                vh.nameView.setAlpha(0.6f);
                vh.nameView.setEnabled(false);
                vh.videoIcon.setAlpha(0.6f);
            }
        }

        // Practice rows pick their label from the completion status: -1 shows the button with a
        // fixed retry text, 1 shows the mastered mark instead, and 0 shows the button with a text
        // that depends on whether the item is current.
        if (holder instanceof PracticeViewHolder) {
            final PracticeViewHolder vh = (PracticeViewHolder) holder;

            vh.nameView.setText(item.getSubjectName());
            vh.pointsView.setText(item.getPointsText());
            vh.levelIcon.setImageResource(item.getPointsReachLevelResource());

            if (item.getSubjectCompletedStatus() == -1) {
                vh.masterView.setVisibility(View.GONE);
                vh.startPracticeView.setVisibility(View.VISIBLE);
                vh.startPracticeView.setText("再来一次");

            } else if (item.getSubjectCompletedStatus() == 1) {
                vh.masterView.setVisibility(View.VISIBLE);
                vh.startPracticeView.setVisibility(View.GONE);
            } else if (item.getSubjectCompletedStatus() == 0) {
                vh.masterView.setVisibility(View.GONE);
                vh.startPracticeView.setVisibility(View.VISIBLE);

                if (item.isCurrent()) {
                    vh.startPracticeView.setText("已开始");
                } else {
                    vh.startPracticeView.setText("练习");
                }
            }

            // The active marker follows isCurrent for both row kinds.
            if (item.isCurrent()) {
                vh.activeIcon.setVisibility(View.VISIBLE);
            } else {
                vh.activeIcon.setVisibility(View.GONE);
            }

        }
    }

    private void bindPracticeButton(PracticeViewHolder vh) {
        setBackgroundKeepPadding(vh.startPracticeView, R.drawable.btn_primary_bg);
        vh.startPracticeView.setTextColor(activity.getResources().getColor(R.color.text_white_color));
        vh.activeIcon.setVisibility(View.VISIBLE);
    }

    private void setBackgroundKeepPadding(View view, int drawableId) {
        int bottom = view.getPaddingBottom();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int left = view.getPaddingLeft();
        view.setBackgroundResource(drawableId);
        view.setPadding(left, top, right, bottom);
    }

    /**
     * Takes effect on the next bind of each row; call a notify method to apply it to visible rows.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
