/*
 * Expandable list adapter for a reading's groups of bullets. Each group expands to child details
 * that are either videos (type 1) or knowledge points (type 2), and one SubjectViewHolder type
 * serves both. The BulletGroupItem list is passed to the superclass and also kept here. The public
 * refresh methods mutate the group and detail models in place and then call notifyRecyclerViewData
 * to redraw. Video progress is scaled by the playback speed table when the speed changes, and it
 * is updated from the player by bullet id.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.v2.expandable.SubjectViewHolder;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.event.v2.V2SubjectStatusUpdateMessage;
import com.valleto.classes.valleto.model.v2.V2BulletsGroup;
import com.valleto.classes.valleto.model.v2.V2ReadingDetail;
import com.valleto.classes.valleto.utils.ReflectUtils;

import expandable.recyclerview.adapter.ExpandableRecyclerAdapter;
import expandable.recyclerview.entity.BulletGroupItem;

import java.util.List;

public class V2BulletsAdapter extends ExpandableRecyclerAdapter<V2BulletsGroup, V2ReadingDetail, SubjectViewHolder> {

    private LayoutInflater mInflater;
    private BaseActivity ctx;
    /**
     * The same list instance is handed to the superclass, whose expand states are read back in
     * onBindGroupHolder.
     */
    public List<BulletGroupItem> groups;

    public V2BulletsAdapter(BaseActivity context, List<BulletGroupItem> groups) {
        super(context, groups);
        this.groups = groups;
        mInflater = LayoutInflater.from(context);
        this.ctx = context;
    }

    @Override
    public SubjectViewHolder createRealViewHolder(Context context, View view, int viewType) {
        return new SubjectViewHolder(context, view, viewType);
    }

    @Override
    public View getGroupView(ViewGroup parent) {
        return mInflater.inflate(R.layout.v2_item_bullet_video_group, parent, false);
    }

    @Override
    public View getChildView(ViewGroup parent) {
        return mInflater.inflate(R.layout.v2_item_bullet_video_detail, parent, false);
    }

    /**
     * Maps a speed index to a speed value: 0 to 10, 1 to 13, 2 to 15, 3 to 20. Any other index
     * falls back to 10.
     */
    private int getRealSpeedByIndex(int index) {
        switch (index) {
            case 0:
                return 10;
            case 1:
                return 13;
            case 2:
                return 15;
            case 3:
                return 20;
        }
        return 10;
    }

    /**
     * Rescales a saved progress so it corresponds under the new speed, using integer math that
     * truncates. For example, progress 100 going from index 0 (10) to index 3 (20) gives 100*10/20
     * = 50. Going from index 1 (13) to index 0 (10) gives 100*13/10 = 130.
     */
    private int calcPosition(int lastProgress, int prevIndex, int speedIndex) {
        int prevSpeed = getRealSpeedByIndex(prevIndex);
        int currentSpeed = getRealSpeedByIndex(speedIndex);
        int finalProgress = (lastProgress * prevSpeed) / currentSpeed;
        return finalProgress;
    }

    @Override
    public void onBindChildpHolder(SubjectViewHolder holder, int parentPosition, int positionInParent, int position, final V2ReadingDetail detail) {
        if (1 == detail.getDetailType()) {
            // 视频
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.subjectLayout.setVisibility(View.GONE);
            // The duration stays empty when the detail has no video, so the gray part of the title
            // then renders as "()".
            String bulletTimes = "";
            if (detail.getVideo() != null)
                bulletTimes = detail.getVideo().getVideoDurationText();
            String bulletText;
            // The HTML puts the bullet name first and the duration after it in smaller gray text.
            // Html.fromHtml turns the markup into styled text for the TextView.
            bulletText = String.format("%1$s<font color='#999999'><small>(%2$s)</small></font>",
                    detail.getBulletName(), bulletTimes);
            holder.bulletNameText.setText(Html.fromHtml(bulletText));
            holder.difficultyText.setText(detail.getDiffcultAndDuration());
            // A suggested type of 1 selects the normal tag and 2 selects the intensive tag. When a
            // type is set, the normal tag is always shown, and the intensive tag and its separator
            // only when an intensive bullet exists. A null type hides all three.
            if (detail.getSuggestVideoType() != null) {
                if (detail.getSuggestVideoType() == 1) {
                    holder.normalVideoTag.setSelected(true);
                    holder.intensiveVideoTag.setSelected(false);
                } else if (detail.getSuggestVideoType() == 2) {
                    holder.normalVideoTag.setSelected(false);
                    holder.intensiveVideoTag.setSelected(true);
                }
                holder.normalVideoTag.setVisibility(View.VISIBLE);
                if (detail.getIntensiveBullet() != null) {
                    holder.intensiveVideoTag.setVisibility(View.VISIBLE);
                    holder.intensiveSeparator.setVisibility(View.VISIBLE);
                } else {
                    holder.intensiveVideoTag.setVisibility(View.GONE);
                    holder.intensiveSeparator.setVisibility(View.GONE);
                }
            } else {
                holder.normalVideoTag.setVisibility(View.GONE);
                holder.intensiveVideoTag.setVisibility(View.GONE);
                holder.intensiveSeparator.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(detail.getUpdateLabel())) {
                holder.updateLabelText.setText(detail.getUpdateLabel());
                holder.updateLabelText.setVisibility(View.VISIBLE);
                // The click shows a dialog that uses the label as its title and the update content
                // as its body.
                holder.updateLabelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ctx.showDialog(detail.getUpdateLabel(), detail.getUpdateContent());
                    }
                });
            } else {
                holder.updateLabelText.setVisibility(View.GONE);
            }
            holder.videoIcon.setImageResource(detail.getVideoIconResource());
            // The playing video is marked with a flag and green title text. Both branches set the
            // color because holders are recycled.
            if (detail.isCurrent()) {
                holder.currentFlag.setVisibility(View.VISIBLE);
                holder.bulletNameText.setTextColor(ctx.getColor(R.color.v2_green_text_color));
            } else {
                holder.currentFlag.setVisibility(View.GONE);
                holder.bulletNameText.setTextColor(ctx.getColor(R.color.v2_text_color));
            }
        } else if (2 == detail.getDetailType()) {
            // 知识点
            holder.subjectLayout.setVisibility(View.VISIBLE);
            holder.videoLayout.setVisibility(View.GONE);
            holder.subjectNameText.setText(detail.getSubjectName());
            holder.pointsLevelIcon.setImageResource(detail.getPointsReachLevelResource());
            holder.pointsText.setText(detail.getPointsText());
            // Reach level 4 counts as reached, the same value refreshSubjectMessage treats as
            // completed.
            if (detail.getPointsReachLevel() == 4) {
                holder.reachedView.setVisibility(View.VISIBLE);
                holder.notReachedView.setVisibility(View.GONE);
            } else {
                holder.reachedView.setVisibility(View.GONE);
                holder.notReachedView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBindGroupHolder(SubjectViewHolder holder, int groupPosition, int position, final V2BulletsGroup bulletsGroup) {
        holder.groupNameText.setText(bulletsGroup.getGroupName());
        // 开关
        if (this.groups.get(groupPosition).getExpandState().isExpanded()) {
            holder.arrowIcon.setImageResource(R.drawable.ic_keyboard_arrow_up);
            holder.collapsedView.setVisibility(View.GONE);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.ic_keyboard_arrow_down);
            holder.collapsedView.setVisibility(View.VISIBLE);
        }
        if (bulletsGroup.isCurrent()) {
            holder.groupCurrentFlag.setVisibility(View.VISIBLE);
        } else {
            holder.groupCurrentFlag.setVisibility(View.GONE);

        }
    }

    @Override
    public boolean canExpandAll() {
        return false;
    }

    /**
     * Walks all groups in order as one flat sequence. The first detail marked current sets the
     * flag, and the detail after it is returned, even if it sits in the next group or is a
     * knowledge point. If no detail is current, or the current one is last, the list is notified
     * and null is returned.
     */
    public V2ReadingDetail getNextReadingVideo() {
        // 返回当前视频的下一个
        int index = 0;
        for (BulletGroupItem groupItem : groups) {
            List<V2ReadingDetail> bullets = ((V2BulletsGroup) groupItem.getData()).getBullets();
            for (V2ReadingDetail detail : bullets) {
                if (detail.isCurrent() && index == 0) {
                    // 找到当前视频
                    index = 1;
                    continue;
                }
                if (1 == index) {
                    // 当前视频的下一个
                    return detail;
                }
            }
        }
        notifyRecyclerViewData();
        return null;
    }

    /**
     * Updates points and reach level on the knowledge point whose subject id matches, and sets its
     * completed status to 1 for level 4 and 0 otherwise. The break leaves only the current group's
     * inner loop, so a matching subject in a later group is updated too.
     */
    public void refreshSubjectMessage(V2SubjectStatusUpdateMessage message) {
        for (BulletGroupItem groupItem : groups) {
            List<V2ReadingDetail> bullets = ((V2BulletsGroup) groupItem.getData()).getBullets();
            for (V2ReadingDetail detail : bullets) {
                if (detail.getDetailType() == 2 && detail.getSubjectId() == message.getSubjectId()) {
                    detail.setCurrentPoints(message.getCurrentPoint());
                    detail.setPointsReachLevel(message.getReachLevel());
                    if (message.getReachLevel() == 4) {
                        // 证明完成!
                        detail.setSubjectCompletedStatus(1);
                    } else {
                        // 证明没完成!
                        detail.setSubjectCompletedStatus(0);
                    }
                    break;
                }
            }
        }
        notifyRecyclerViewData();
    }

    // 根据当前视频编号判断是否是当前视频
    public void refreshCurrent(int bulletId) {
        for (BulletGroupItem groupItem : groups) {
            // 重置
            V2BulletsGroup group = (V2BulletsGroup) groupItem.getData();
            group.setCurrent(false);
            List<V2ReadingDetail> bullets = ((V2BulletsGroup) groupItem.getData()).getBullets();
            for (V2ReadingDetail detail : bullets) {
                if (bulletId == detail.getBulletIdBySuggestVideoType()) {
                    // 找到，改变,并且改group
                    detail.setCurrent(true);
                    group.setCurrent(true);
                } else {
                    detail.setCurrent(false);
                }
            }
        }
        notifyRecyclerViewData();
    }

    /**
     * 设置倍速以后，把本地的播放进度都刷新一遍
     *
     * @param toSpeedIndex 最新的播放倍速
     */
    public void refreshDataBySpeed(int curSpeedIndex, int toSpeedIndex) {
        for (BulletGroupItem groupItem : groups) {
            List<V2ReadingDetail> bullets = ((V2BulletsGroup) groupItem.getData()).getBullets();
            for (V2ReadingDetail detail : bullets) {
                if (detail.getDetailType() == 1) {
                    // 视频
                    int lastProgress = detail.getVideo().getLastProgress();
                    int finalProgress = calcPosition(lastProgress, curSpeedIndex, toSpeedIndex);
                    detail.getVideo().setLastProgress(finalProgress);
                }
            }
        }
        notifyRecyclerViewData();
    }

    /**
     * The position is written to the detail's single video progress when the id matches the normal
     * bullet. It is also written when intensive is the suggested type and the id matches the
     * intensive bullet, so both share one stored progress.
     */
    public void updateLocalProgress(int currentBulletId, int currentPosition) {
        for (BulletGroupItem groupItem : groups) {
            List<V2ReadingDetail> bullets = ((V2BulletsGroup) groupItem.getData()).getBullets();
            for (V2ReadingDetail detail : bullets) {
                if (detail.getDetailType() == 1) {
                    // 正常本地进度
                    if (currentBulletId == detail.getBulletId()) {
                        detail.getVideo().setLastProgress(currentPosition);
                    }
                    // 精讲
                    if (detail.getSuggestVideoType() != null && detail.getSuggestVideoType() == 2 && detail.getIntensiveBullet() != null) {
                        if (currentBulletId == detail.getIntensiveBullet().getBulletId()) {
                            detail.getVideo().setLastProgress(currentPosition);
                        }
                    }
                }
            }
        }
        notifyRecyclerViewData();
    }

    public void collapseAllGroups() {
        for (int i = 0; i < groups.size(); i++) {
            // collapseGroup is called by name through reflection for each group index. Renaming it
            // or changing its int signature in the superclass fails only at run time.
            ReflectUtils.invokeMethod(this, "collapseGroup", new Class[]{int.class}, new Object[]{i});
        }
    }
}
