/*
 * Fills a vertical container with one inflated row per course group. When online, the list comes
 * from a server request; when offline, it comes from the JSON last saved in preferences under
 * courseResponse. Each successful response is written to that key before it is parsed, so the
 * offline path replays the most recent payload. Loading starts from initViews, and rendering
 * appends rows to courseContainer.
 */
package com.valleto.classes.valleto.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.CourseAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.CourseByGroup;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.List;

public class HomeCourseByGroupFragment extends BaseFragment {

    private LinearLayout courseContainer;
    private SuperRecyclerView courseListView;
    private CourseAdapter courseAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_course_by_group;
    }

    @Override
    protected void initViews(View rootView) {

        courseContainer = (LinearLayout) findView(rootView, R.id.v_root_panel);
        loadCourseGroups();

    }

    @Override
    protected void onViewClick(int viewId) {

    }

    private void loadCourseGroups() {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            // Offline path: the cached JSON is parsed with the same type token as the online path.
            // When the result is null, nothing is rendered and the container keeps its current
            // children.
            BaseResponse<List<CourseByGroup>> baseResponse = GsonUtils.fromJsonStringType(PreferenceUtils.getString2("courseResponse"),
                    new TypeToken<BaseResponse<List<CourseByGroup>>>() {
                    }.getType());
            if (baseResponse != null) {
                renderCourseGroups(baseResponse.getData());

            }
            // Returns whether or not the cache held data, so the offline path never issues a
            // network request.
            return;
        }

        requestGet("https://learning.example/api/app/v1/tree/coursesgroup", new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String responseJson) {

                // The raw JSON is saved before parsing, so the offline branch above reads exactly
                // this payload the next time.
                PreferenceUtils.putValue("courseResponse", responseJson);
                BaseResponse<List<CourseByGroup>> baseResponse = GsonUtils.fromJsonStringType(responseJson,
                        new TypeToken<BaseResponse<List<CourseByGroup>>>() {
                        }.getType());
                List<CourseByGroup> courseGroups = baseResponse.getData();
                renderCourseGroups(courseGroups);
            }
        });
    }

    private void bindCourseItem(View view, CourseByGroup courseByGroup) {

        TextView courseNameView = (TextView) findView(view, R.id.tv_courseName);
        courseNameView.setText(courseByGroup.getCourseName());
        // The zero-total guard avoids dividing by zero. Otherwise integer division truncates; for
        // example, 3 passed of 8 gives 300 / 8 = 37.
        int percent = courseByGroup.getCourseTotal() == 0 ? 0 : courseByGroup.getCoursePassed() * 100 / courseByGroup.getCourseTotal();

    }

    private void renderCourseGroups(List<CourseByGroup> courseGroups) {
        LayoutInflater inflater = null;
        try {
            inflater = LayoutInflater.from(getContext());
            // Any exception while inflating or binding, including a null list in the for-each,
            // ends the loop and shows a toast. Rows added before the failure stay in the
            // container.
            for (CourseByGroup courseByGroup : courseGroups) {
                AppLog.logInfo("courseByGroup" + courseByGroup.toJson());

                // Inflated with no parent, so the row is attached only by the addView call below.
                View courseGroupView = inflater.inflate(R.layout.item_course_group, null);

                bindCourseItem(courseGroupView, courseByGroup);

                courseContainer.addView(courseGroupView);

            }
        } catch (Exception ex) {
            ToastUtils.showToast("加载数据出现问题，请稍后再试！");

        }
    }

    @Override
    protected String getPageName() {
        return "HomeCourseByGroupFragment";
    }
}
