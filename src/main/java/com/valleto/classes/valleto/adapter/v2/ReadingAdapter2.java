/*
 * Shows a reading list that mixes video rows (detail type 1) and practice rows (detail type 2),
 * each with its own layout and holder. Playback state lives in the items themselves:
 * getNextReadingVideo and refreshCurrent move the current flag, refreshDataBySpeed rescales each
 * video's last progress and updateLocalProgress sets it, and refreshSubjectMessage updates
 * practice points. refreshCurrent, refreshDataBySpeed and updateLocalProgress end with
 * notifyDataSetChanged, so bound rows redraw from the changed items.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.event.v2.V2SubjectStatusUpdateMessage;
import com.valleto.classes.valleto.model.v2.V2ReadingDetail;

public class ReadingAdapter2 extends BaseRecyclerAdapter<V2ReadingDetail> {
    private Context context;
    private int mode;
    /**
     * When true, video rows show a subject header on the first row of each subject and a bottom
     * divider on every row except the last.
     */
    private boolean showSubjectIndex = false;

    public ReadingAdapter2(Context context, int mode, boolean showSubjectIndex) {
        this.context = context;
        this.mode = mode;
        this.showSubjectIndex = showSubjectIndex;
    }

    /**
     * setBackgroundResource can replace the view's padding with the background drawable's padding,
     * so the four paddings are saved first and restored afterwards.
     */
    private void setBackgroundKeepPadding(View v, int res) {
        int pb = v.getPaddingBottom();
        int pt = v.getPaddingTop();
        int pr = v.getPaddingRight();
        int pl = v.getPaddingLeft();
        v.setBackgroundResource(res);
        v.setPadding(pl, pt, pr, pb);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // The view type is the item's detail type from getItemViewType: 1 for video, 2 for
        // practice; any other value gives a null holder.
        if (1 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_reading_video4video, parent, false);
            holder = new VideoViewHolder(view);

        } else if (2 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_reading_practice4video, parent, false);
            holder = new PracticeViewHolder(view);
        }
        return holder;
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position, final V2ReadingDetail item) {
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;

            // The duration stays empty when the item has no video, so the title then ends in an
            // empty grey "()".
            String duration = "";
            if (item.getVideo() != null) {
                duration = item.getVideo().getVideoDurationText();
            }
            // The bullet name is followed by the duration in small grey text inside brackets,
            // built as HTML and rendered by Html.fromHtml.
            String title = String.format("%1$s<font color='#999999'><small>(%2$s)</small></font>", item.getBulletName(), duration);
            videoHolder.titleView.setText(Html.fromHtml(title));

            if (showSubjectIndex) {
                if (item.isLast()) {
                    videoHolder.bottomDivider.setVisibility(View.GONE);
                } else {
                    videoHolder.bottomDivider.setVisibility(View.VISIBLE);
                }

                // Example: group index 2 and subject name Grammar give "2. Grammar".
                videoHolder.subjectNameView.setText(item.getSubjectGroupIndex() + ". " + item.getSubjectName());

                if (item.isFirst()) {
                    videoHolder.subjectNameBar.setVisibility(View.VISIBLE);
                } else {
                    videoHolder.subjectNameBar.setVisibility(View.GONE);
                }
            } else {
                videoHolder.subjectNameBar.setVisibility(View.GONE);
            }

            videoHolder.videoIconView.setImageResource(item.getVideoIconResource());

            if (item.isCurrent()) {
                videoHolder.activeIconView.setVisibility(View.VISIBLE);
            } else {
                videoHolder.activeIconView.setVisibility(View.GONE);
            }
        }

        if (holder instanceof PracticeViewHolder) {
            final PracticeViewHolder practiceHolder = (PracticeViewHolder) holder;

            practiceHolder.bulletNameView.setText(item.getSubjectName());
            practiceHolder.levelIcon.setImageResource(item.getPointsReachLevelResource());
            practiceHolder.pointsView.setText(item.getPointsText());

            // Reach level 4 swaps the start-practice view for the mastered label;
            // refreshSubjectMessage treats the same level as completion.
            if (item.getPointsReachLevel() == 4) {
                practiceHolder.masterView.setVisibility(View.VISIBLE);
                practiceHolder.startPracticeView.setVisibility(View.GONE);
            } else {
                practiceHolder.masterView.setVisibility(View.GONE);
                practiceHolder.startPracticeView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getBulletId();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row's view type is exactly its detail type, with no adjustment from the base
        // adapter.
        return items.get(position).getDetailType();
    }


    /**
     * Walks the list once: the first current item loses its flag, and the item right after it, of
     * any detail type, becomes current and is returned. If no item is current, or the current one
     * is last, null is returned; in the last-item case the flag is cleared. Only the null path
     * calls notifyDataSetChanged.
     */
    public V2ReadingDetail getNextReadingVideo() {
        int hasNext = 0;

        for (V2ReadingDetail detail : items) {
            if (detail.isCurrent() && hasNext == 0) {
                detail.setCurrent(false);
                hasNext = 1;
            } else if (hasNext == 1) {
                detail.setCurrent(true);
                return detail;
            }
        }

        this.notifyDataSetChanged();

        return null;
    }

    /**
     * Marks every item whose bullet id equals currentId as current and clears all others. With no
     * match, no item stays current.
     */
    public void refreshCurrent(int currentId) {
        for (V2ReadingDetail detail : items) {
            if (currentId != detail.getBulletId()) {
                detail.setCurrent(false);
            } else {
                detail.setCurrent(true);
            }
        }

        this.notifyDataSetChanged();

    }

    /**
     * Every video row must have a non-null video. Each video's last progress is rescaled by
     * calcPosition, and the list is then redrawn.
     */
    public void refreshDataBySpeed(int oldSpeedIndex, int newSpeedIndex) {

        for (V2ReadingDetail detail : items) {
            if (detail.getDetailType() == 1) {

                int oldVideoPosition = detail.getVideo().getLastProgress();
                int newVideoPosition = calcPosition(oldVideoPosition, oldSpeedIndex, newSpeedIndex);
                detail.getVideo().setLastProgress(newVideoPosition);
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Updates only the first practice row with the message's subject id, then stops. Reach level 4
     * sets completed status 1 and any other level sets 0. No notify is sent here, so rows redraw
     * only on a later notify or rebind.
     */
    public void refreshSubjectMessage(V2SubjectStatusUpdateMessage message) {
        for (V2ReadingDetail detail : this.getItems()) {
            if (detail.getDetailType() == 2) {
                if (detail.getSubjectId() == message.getSubjectId()) {
                    detail.setCurrentPoints(message.getCurrentPoint());
                    detail.setPointsReachLevel(message.getReachLevel());
                    if (message.getReachLevel() == 4) {
                        detail.setSubjectCompletedStatus(1);
                    } else {
                        detail.setSubjectCompletedStatus(0);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The position is multiplied by the speed value for oldSpeedIndex and divided by the value for
     * newSpeedIndex, with integer division. Example: position 1000, old index 0 (10), new index 3
     * (20) gives 10 * 1000 / 20 = 500.
     */
    private int calcPosition(int oldVideoPosition, int oldSpeedIndex, int newSpeedIndex) {
        int newRealSpeed = getRealSpeedByIndex(oldSpeedIndex);
        int oldRealSpeed = getRealSpeedByIndex(newSpeedIndex);
        return ((newRealSpeed * oldVideoPosition) / oldRealSpeed);
    }

    /**
     * Index 1 gives 13, 2 gives 15, 3 gives 20, and 0 or any other index gives 10. Only the ratio
     * between two of these values matters in calcPosition.
     */
    private int getRealSpeedByIndex(int speedIndex) {
        int newRealSpeed = 10;
        switch (speedIndex) {
            case 1:
                newRealSpeed = 13;
                break;
            case 2:
                newRealSpeed = 15;
                break;
            case 3:
                newRealSpeed = 20;
                break;
        }
        return newRealSpeed;
    }

    /**
     * 根据本地数据，更新指定视频条目的进度
     */
    public void updateLocalProgress(int bulletId, int lastProgress) {
        // Every video row with the given bullet id is updated. Rows of other types are skipped
        // before getVideo is called.
        for (V2ReadingDetail detail : items) {
            if (detail.getDetailType() == 1) {//视频
                if (bulletId == detail.getBulletId()) {//当前video
                    detail.getVideo().setLastProgress(lastProgress);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Practice rows: level icon, subject name, points text, and either the start-practice view or
     * the mastered label.
     */
    private class PracticeViewHolder extends RecyclerView.ViewHolder {
        public final ImageView levelIcon;
        public final TextView bulletNameView;
        public final TextView startPracticeView;
        public final TextView masterView;
        public final TextView pointsView;

        public PracticeViewHolder(View itemView) {
            super(itemView);
            levelIcon = (ImageView) findView(itemView, R.id.iv_bullet_level);
            bulletNameView = (TextView) findView(itemView, R.id.tv_bullet_name);
            startPracticeView = (TextView) findView(itemView, R.id.tv_start_practice);
            masterView = (TextView) findView(itemView, R.id.tv_master);
            pointsView = (TextView) findView(itemView, R.id.tv_bullet_points);
        }
    }

    /**
     * Video rows: HTML title with duration, optional subject header bar and bottom divider, video
     * icon, and an active icon shown for the current item.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView subjectNameView;
        public final View subjectNameBar;
        public final View bottomDivider;
        public final ImageView videoIconView;
        public final ImageView activeIconView;

        public VideoViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) findView(itemView, R.id.tv_bullet_name);
            subjectNameView = (TextView) findView(itemView, R.id.tv_subject_name);
            subjectNameBar = findView(itemView, R.id.v_subject_name);
            videoIconView = (ImageView) findView(itemView, R.id.iv_video_icon);
            bottomDivider = findView(itemView, R.id.v_bullet_bottom);
            activeIconView = ((ImageView) findView(itemView, R.id.iv_active));
        }
    }
}
