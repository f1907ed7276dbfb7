/*
 * Holds widget references for an expandable task list. Group rows carry the task name,
 * description, expand icon and splitter, and the child part carries book, reading, bullet and
 * subject names. As in the other holders here, every id is looked up on the given view, so fields
 * missing from that row's layout stay null.
 */
package com.valleto.classes.valleto.adapter.v2.expandable;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleto.classes.valleto.R;

import expandable.recyclerview.holder.BaseViewHolder;

public class TaskViewHolder extends BaseViewHolder {
    public ImageView expandIcon;
    public TextView taskNameText;
    public TextView taskDescText;
    public View splitterView;
    public View childView;

    public TextView bookNameText;
    public TextView readingNameText;
    public TextView bulletNameText;
    public TextView subjectNameText;

    public TaskViewHolder(Context context, View view, int type) {
        super(context, view, type);

        this.taskNameText = (TextView) view.findViewById(R.id.tv_task_name);
        this.taskDescText = (TextView) view.findViewById(R.id.tv_task_desc);
        this.expandIcon = (ImageView) view.findViewById(R.id.iv_expand_icon);
        this.splitterView = view.findViewById(R.id.v_spliter);
        // Looks up the same id that getChildViewResId returns, which gives direct access to the
        // child part.
        this.childView = view.findViewById(R.id.child);

        this.bookNameText = view.findViewById(R.id.tv_book_name);
        this.readingNameText = view.findViewById(R.id.tv_reading_name);
        this.bulletNameText = view.findViewById(R.id.tv_bullet_name);
        this.subjectNameText = view.findViewById(R.id.tv_subject_name);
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
