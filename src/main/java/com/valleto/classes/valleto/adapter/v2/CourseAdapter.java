/*
 * RecyclerView adapter that shows one row per course group. Each row shows the course icon loaded
 * by Glide, the course name and an expiry date with a fixed prefix. A divider separates rows and
 * is hidden on the last one. Row ids come from the course id.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2CourseGroup;

public class CourseAdapter extends BaseRecyclerAdapter<V2CourseGroup> {

    /**
     * Prepended to the raw expiry date value with no formatting of its own.
     */
    public static final String EXPIRE_PREFIX = "有效期至：";
    public static final String STUDIED_PREFIX = "已学：";
    public static final String LEVEL_PREFIX = "LEVEL：";
    private Context context;

    public CourseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Rows inflate against the parent without attaching, as RecyclerView requires.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_activity_course, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, V2CourseGroup entity) {
        if (holder instanceof CourseViewHolder) {
            CourseViewHolder manipulateHolder = (CourseViewHolder) holder;
            Glide.with(context).load(entity.getCourseIcon()).into(manipulateHolder.iconView);
            manipulateHolder.nameText.setText(entity.getCourseName());
            manipulateHolder.expireText.setText(EXPIRE_PREFIX + entity.getExpireDate());
            // Only the final row drops its divider. For example, with 3 items, position 2 hides
            // it. The else branch is needed because recycled holders may still carry a hidden
            // divider from an earlier last-row bind.
            if (position == getItems().size() - 1) {
                manipulateHolder.dividerView.setVisibility(View.GONE);
            } else {
                manipulateHolder.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The item id is the course id, so each row's id follows its course rather than its
        // position.
        return items.get(position).getCourseId();
    }

    /**
     * A non-static inner class, so it can call the enclosing adapter's findView helper.
     */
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
