/*
 * Binds each CourseByGroup to a v2_item_activity_course row. Glide loads the icon from the
 * course's icon address; the name and expiry text are shown as given. The divider under a row is
 * hidden only on the last item.
 */
package com.valleto.classes.valleto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.CourseByGroup;

/**
 * One row per course of the old course home: icon, name and expiry text; the last row hides its
 * divider.
 */
public class CourseAdapter extends BaseRecyclerAdapter<CourseByGroup> {

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_activity_course, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, CourseByGroup course) {
        if (holder instanceof CourseViewHolder) {
            CourseViewHolder h = (CourseViewHolder) holder;
            // Glide is bound to the view's context, so the load is tied to that screen's
            // lifecycle.
            Glide.with(h.iconView.getContext()).load(course.getCourseIcon()).into(h.iconView);
            h.nameText.setText(course.getCourseName());
            h.expireText.setText(course.getExpireTimeString());
            // position here is the item index from the base adapter, so with 4 items only index 3
            // hides its divider. Visibility is set both ways because holders are reused.
            h.dividerView.setVisibility(position == getItems().size() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Course id as the row id; RecyclerView uses it only when stable ids are turned on.
        return items.get(position).getCourseId();
    }

    private class CourseViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final ImageView iconView;
        public final TextView expireText;
        public final View dividerView;

        public CourseViewHolder(View view) {
            super(view);
            nameText = (TextView) findView(view, R.id.tv_course_name);
            iconView = (ImageView) findView(view, R.id.iv_course_icon);
            expireText = (TextView) findView(view, R.id.tv_expire_date);
            dividerView = findView(view, R.id.v_spliter);
        }
    }
}
