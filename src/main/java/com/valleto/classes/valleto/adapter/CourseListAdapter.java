/*
 * Binds each Course to a home-list row showing its name, book count, video count and duration.
 * While binding, it compares the course's paid flag with the previous item's to decide whether the
 * row shows a section label. Paid and unpaid courses therefore appear as labelled groups, provided
 * the list is ordered by that flag. The label's text and leading icon are chosen from the same
 * flag.
 */
package com.valleto.classes.valleto.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.Course;

public class CourseListAdapter extends BaseRecyclerAdapter<Course> {
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets RecyclerView attach the row itself, while passing
        // parent still applies the layout's own layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_list, parent, false);
        return new CourseViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, Course item) {

        // Holders of any other type are left untouched.
        if (viewHolder instanceof CourseViewHolder) {
            Course course = item;
            CourseViewHolder itemViewHolder = (CourseViewHolder) viewHolder;
            itemViewHolder.courseNameView.setText(course.getCourseName());
            // The book count is the size of the course's book list, so getBooks() must not return
            // null.
            itemViewHolder.bookCountView.setText("更新：" + course.getBooks().size() + "本");
            itemViewHolder.videoCountView.setText("视频：" + course.getCourseVideoCount() + "个");
            itemViewHolder.videoDurationView.setText("时长：" + course.getCourseVideoDurationByHour());

            // A label is shown only where a run of same-flag items starts. At position 0 there is
            // no predecessor, preCourse stays null and the label appears. At position 3, with
            // items 2 and 3 both paid, it is hidden. Both branches set visibility because a
            // recycled row would otherwise keep the previous item's label state.
            Course preCourse = null;
            if (position > 0) preCourse = items.get(position - 1);
            if (preCourse != null && (preCourse == null || course.isHasPay() == preCourse.isHasPay())) {
                itemViewHolder.courseTypeView.setVisibility(View.GONE);
            } else {
                String courseTypeName;
                if (course.isHasPay()) {
                    // Compound drawables draw nothing until their bounds are set. Using the
                    // minimum width and height draws the icon at its natural size to the left of
                    // the text.
                    Drawable drawable = ValleToApplication.getInstance().getResources().getDrawable(R.drawable.bg_my_course);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    itemViewHolder.courseTypeView.setCompoundDrawables(drawable, null, null, null);
                    courseTypeName = "我的课程";
                } else {
                    Drawable drawable = ValleToApplication.getInstance().getResources().getDrawable(R.drawable.bg_demo_course);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    itemViewHolder.courseTypeView.setCompoundDrawables(drawable, null, null, null);
                    courseTypeName = "体验课程";
                }
                itemViewHolder.courseTypeView.setText(courseTypeName);
                itemViewHolder.courseTypeView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class CourseViewHolder extends RecyclerView.ViewHolder {
        public final TextView courseNameView, bookCountView, videoCountView, videoDurationView, courseTypeView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            courseNameView = (TextView) itemView.findViewById(R.id.tv_courseName);
            courseTypeView = (TextView) findView(itemView, R.id.tv_course_type_name);
            bookCountView = (TextView) findView(itemView, R.id.tv_book_count);
            videoCountView = (TextView) findView(itemView, R.id.tv_video_count);
            videoDurationView = (TextView) findView(itemView, R.id.tv_video_duration);

        }
    }
}
