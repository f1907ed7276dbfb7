/*
 * Shows a training camp's tasks as an expandable list. Each TaskList is a group row with a name, a
 * comment and a plus or minus icon. Each TaskDetail is a child row that is either a subject entry
 * or a bullet entry. The base ExpandableRecyclerAdapter receives the item list and inflates views
 * through getGroupView and getChildView, wrapping both kinds in TaskViewHolder. Tapping a subject
 * opens the practice screen, and tapping a bullet opens the video screen after network and access
 * checks; both pass the course id given to the constructor.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v2.PracticeDetailSubjectActivity;
import com.valleto.classes.valleto.activity.v2.V2VideoActivity;
import com.valleto.classes.valleto.adapter.v2.expandable.TaskViewHolder;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.v2.traincamp.TaskDetail;
import com.valleto.classes.valleto.model.v2.traincamp.TaskList;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.List;

import expandable.recyclerview.adapter.ExpandableRecyclerAdapter;
import expandable.recyclerview.entity.BulletGroupItem;

public class TrainTaskAdapter extends ExpandableRecyclerAdapter<TaskList, TaskDetail, TaskViewHolder> {

    private LayoutInflater inflater;
    /**
     * The same list is handed to the base adapter, and onBindGroupHolder reads each group's expand
     * state from it by group position.
     */
    public List<BulletGroupItem> items;

    private BaseActivity activity;
    private int courseId;

    public TrainTaskAdapter(BaseActivity mContext, List<BulletGroupItem> items, int courseId) {
        super(mContext, items);
        this.items = items;
        inflater = LayoutInflater.from(mContext);
        activity = mContext;
        this.courseId = courseId;
    }

    @Override
    public View getChildView(ViewGroup parent) {
        return inflater.inflate(R.layout.v2_item_train_task, parent, false);
    }

    @Override
    public View getGroupView(ViewGroup parent) {
        return inflater.inflate(R.layout.v2_item_train_task_header, parent, false);
    }

    @Override
    public TaskViewHolder createRealViewHolder(Context context, View view, int viewType) {
        return new TaskViewHolder(context, view, viewType);
    }

    @Override
    public void onBindChildpHolder(TaskViewHolder holder, int groupPosition, int childPosition, int flatPosition,
                                   final TaskDetail task) {

        // Book and reading names are set on every child but shown only on a child whose isFirst()
        // is true. The others hide them, which also clears what a recycled holder displayed.
        holder.bookNameText.setText(task.getBookName());
        holder.readingNameText.setText(task.getReadingName());

        if(task.isFirst()) {
            holder.bookNameText.setVisibility(View.VISIBLE);
            holder.readingNameText.setVisibility(View.VISIBLE);
        } else {
            holder.bookNameText.setVisibility(View.GONE);
            holder.readingNameText.setVisibility(View.GONE);
        }

        // Node type "s" shows the subject text and hides the bullet text, and "b" does the
        // reverse. For any other type, neither view's visibility, text or click listener is
        // changed here.
        if("s".equals(task.getNodeType())) {
            holder.subjectNameText.setVisibility(View.VISIBLE);
            holder.subjectNameText.setText(task.getSubjectText());

            Drawable drawable = ValleToApplication.getInstance().getResources().getDrawable(task.getSubjectIcon());
            // setCompoundDrawables draws a drawable at its own bounds, so the bounds are first set
            // to its minimum size. Without them the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.subjectNameText.setCompoundDrawables(drawable, null,null, null);

            holder.subjectNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PracticeDetailSubjectActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("courseId", courseId);
                    bundle.putInt("readingId", task.getReadingId());
                    bundle.putInt("subjectId", task.getSubjectId());
                    bundle.putString("subjectName", task.getSubjectName());
                    // These keys and values are everything this adapter passes to the practice
                    // screen, and practice-type-key is always 1 here.
                    bundle.putInt("practice-type-key", 1);
                    intent.putExtras(bundle);
                    activity.gotoActivity(intent);
                }
            });
            holder.bulletNameText.setVisibility(View.GONE);

        } else if("b".equals(task.getNodeType())) {
            holder.bulletNameText.setVisibility(View.VISIBLE);

            Drawable drawable = ValleToApplication.getInstance().getResources().getDrawable(task.getBulletIcon());

            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.bulletNameText.setCompoundDrawables(drawable, null,null, null);

            // Bullet status 2 strikes the text through and any other status removes the strike, so
            // a reused row does not keep it.
            if(2 == task.getBulletStatus()) {
                AppUtils.setStrikeThrough(holder.bulletNameText, true);
            } else {
                AppUtils.setStrikeThrough(holder.bulletNameText, false);
            }

            holder.bulletNameText.setText(task.getBulletText());

            holder.bulletNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, V2VideoActivity.class);
                    Bundle bundle = new Bundle();

                    // The checks run in order. With no network only the offline toast appears,
                    // even if the task is also inaccessible. With a network but no access, the
                    // not-bought toast appears. Only when both checks pass is the video screen
                    // opened.
                    if(!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtils.showToastRes(R.string.off_line_message);
                    } else if(!task.isCanAccess()) {
                        ToastUtils.showToastRes(R.string.book_not_buy);
                    } else {
                        bundle.putInt("courseId", courseId);
                        bundle.putInt("readingId", task.getReadingId());
                        bundle.putInt("bulletId", task.getBulletId());
                        // Besides the task's own ids, this adapter always sends the video screen
                        // group id 2, from-camp true and video-mode false.
                        bundle.putInt("groupId", 2);
                        bundle.putBoolean("from-camp", true);
                        bundle.putInt("task-id", task.getTaskId());
                        bundle.putBoolean("video-mode", false);

                        intent.putExtras(bundle);
                        activity.gotoActivity(intent);
                    }
                }
            });

            holder.subjectNameText.setVisibility(View.GONE);

        }
    }

    @Override
    public void onBindGroupHolder(TaskViewHolder holder, int groupPosition, int childPosition, TaskList task) {
        holder.taskNameText.setText(task.getTaskName());
        holder.taskDescText.setText(task.getComment());

        // The icon and splitter follow the group's expand state. An expanded group shows the minus
        // image and hides the splitter; a collapsed group shows the plus image and the splitter.
        if(items.get(groupPosition).getExpandState().isExpanded()) {
            holder.expandIcon.setImageResource(R.drawable.camp_task_minus);
            holder.splitterView.setVisibility(View.GONE);
        } else {
            holder.expandIcon.setImageResource(R.drawable.camp_task_plus);
            holder.splitterView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean canExpandAll() {
        return false;
    }
}
