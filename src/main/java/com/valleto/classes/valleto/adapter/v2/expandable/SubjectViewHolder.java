/*
 * Holds widget references for an expandable subject list. The group header has a name, an arrow
 * and a current-item flag, and the child part's fields split into a video-class set and a
 * question-bank-class set. The constructor looks up every id on the view it is given, so fields
 * whose ids are absent from that row's layout stay null. The two resource-id overrides give the
 * library base class the group and child ids.
 */
package com.valleto.classes.valleto.adapter.v2.expandable;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleto.classes.valleto.R;

import expandable.recyclerview.holder.BaseViewHolder;

public class SubjectViewHolder extends BaseViewHolder {
    // group
    public ImageView arrowIcon;
    public ImageView groupCurrentFlag;
    public TextView groupNameText;
    public View collapsedView;

    // child
    public View videoLayout;
    public View bulletNameView;
    public TextView bulletNameText;
    // 视频班
    public TextView difficultyText;
    public TextView normalVideoTag;
    public View intensiveSeparator;
    public TextView intensiveVideoTag;
    public TextView updateLabelText;
    public ImageView videoIcon;
    public ImageView currentFlag;
    // 题库班
    public View subjectLayout;
    public ImageView pointsLevelIcon;
    public ImageView activePracticeIcon;
    public TextView subjectNameText;
    public TextView pointsText;
    public TextView notReachedView;
    public TextView reachedView;

    public SubjectViewHolder(Context context, View view, int type) {
        super(context, view, type);

        // group
        this.groupNameText = (TextView) view.findViewById(R.id.tv_group_name);
        this.arrowIcon = (ImageView) view.findViewById(R.id.iv_expand_icon);
        this.groupCurrentFlag = (ImageView) view.findViewById(R.id.iv_subject_active);
        // collapsedView holds the v_spliter view, the same id that BookViewHolder and
        // TaskViewHolder store as splitterView.
        this.collapsedView = view.findViewById(R.id.v_spliter);

        // child
        this.videoLayout = view.findViewById(R.id.v_bullet);
        this.bulletNameView = view.findViewById(R.id.tv_bullet_name);
        // Looks up the same id as bulletNameView, so both fields hold one widget, typed once as
        // View and once as TextView.
        this.bulletNameText = view.findViewById(R.id.tv_bullet_name);

        // 视频班
        this.difficultyText = view.findViewById(R.id.tv_video_duration);
        this.normalVideoTag = view.findViewById(R.id.tv_suggest_video_group_1);
        this.intensiveVideoTag = view.findViewById(R.id.tv_suggest_video_group_2);
        this.intensiveSeparator = view.findViewById(R.id.v_suggest_split);
        this.updateLabelText = view.findViewById(R.id.tv_update_label);
        this.videoIcon = view.findViewById(R.id.iv_video_icon);
        this.currentFlag = view.findViewById(R.id.iv_video_active);

        // 题库班
        this.subjectLayout = view.findViewById(R.id.v_subject_practice);
        this.pointsLevelIcon = view.findViewById(R.id.iv_bullet_level);
        this.activePracticeIcon = view.findViewById(R.id.iv_active4practice);
        this.subjectNameText = view.findViewById(R.id.tv_practice_name);
        this.pointsText = view.findViewById(R.id.tv_bullet_points);
        this.notReachedView = view.findViewById(R.id.tv_start_practice);
        this.reachedView = view.findViewById(R.id.tv_master);
    }

    @Override
    public int getChildViewResId() {
        return R.id.child;
    }

    @Override
    public int getGroupViewResId() {
        return R.id.group;
    }

}
