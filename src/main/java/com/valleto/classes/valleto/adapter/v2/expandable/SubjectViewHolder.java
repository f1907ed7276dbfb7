package com.valleto.classes.valleto.adapter.v2.expandable;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleto.classes.valleto.R;

/**
 * Serves group rows and both kinds of child row, video and question bank. Views absent from the
 * inflated layout stay null, so touch only the fields that belong to the row's layout.
 */
public class SubjectViewHolder extends c.a.c.a_2 {
    // group
    public ImageView expandIcon;
    public ImageView activeIcon;
    public TextView groupNameText;
    public View splitterView;

    // child
    public View bulletView;
    public View bulletNameView;
    public TextView bulletNameText;
    // 视频班
    public TextView videoDurationText;
    public TextView suggestVideoGroup1Text;
    public View suggestSplitView;
    public TextView suggestVideoGroup2Text;
    public TextView updateLabelText;
    public ImageView videoIcon;
    public ImageView videoActiveIcon;
    // 题库班
    public View practiceView;
    public ImageView bulletLevelIcon;
    public ImageView activePracticeIcon;
    public TextView practiceNameText;
    public TextView bulletPointsText;
    public TextView startPracticeText;
    public TextView masterText;

    public SubjectViewHolder(Context context, View view, int type) {
        super(context, view, type);

        // group
        this.groupNameText = (TextView) view.findViewById(R.id.tv_group_name);
        this.expandIcon = (ImageView) view.findViewById(R.id.iv_expand_icon);
        this.activeIcon = (ImageView) view.findViewById(R.id.iv_subject_active);
        this.splitterView = view.findViewById(R.id.v_spliter);

        // child
        this.bulletView = view.findViewById(R.id.v_bullet);
        // bulletNameView and bulletNameText resolve to the same view, tv_bullet_name, so
        // visibility or text set through one shows through the other.
        this.bulletNameView = view.findViewById(R.id.tv_bullet_name);
        this.bulletNameText = view.findViewById(R.id.tv_bullet_name);

        // 视频班
        this.videoDurationText = view.findViewById(R.id.tv_video_duration);
        this.suggestVideoGroup1Text = view.findViewById(R.id.tv_suggest_video_group_1);
        this.suggestVideoGroup2Text = view.findViewById(R.id.tv_suggest_video_group_2);
        this.suggestSplitView = view.findViewById(R.id.v_suggest_split);
        this.updateLabelText = view.findViewById(R.id.tv_update_label);
        this.videoIcon = view.findViewById(R.id.iv_video_icon);
        this.videoActiveIcon = view.findViewById(R.id.iv_video_active);

        // 题库班
        this.practiceView = view.findViewById(R.id.v_subject_practice);
        this.bulletLevelIcon = view.findViewById(R.id.iv_bullet_level);
        this.activePracticeIcon = view.findViewById(R.id.iv_active4practice);
        this.practiceNameText = view.findViewById(R.id.tv_practice_name);
        this.bulletPointsText = view.findViewById(R.id.tv_bullet_points);
        this.startPracticeText = view.findViewById(R.id.tv_start_practice);
        this.masterText = view.findViewById(R.id.tv_master);
    }

    /**
     * Same child and group ids as BookViewHolder and TaskViewHolder.
     */
    @Override
    public int e() {
        return R.id.child;
    }

    @Override
    public int f() {
        return R.id.group;
    }

}
