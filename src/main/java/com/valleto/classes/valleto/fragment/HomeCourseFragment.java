/*
 * Shows the home course list and a "continue watching" panel for the learner's last viewed video.
 * initViews wires the views and listeners, then calls loadLatestRecord and loadCourses. Courses
 * come from the cached JSON when offline, or from a network request on a new thread that also
 * refreshes that cache. Both paths sort the list and post MSG_COURSES to handler, which fills the
 * adapter and may back-fill empty icon fields in the download table. The last record is stored in
 * the lastRecord field, posted as MSG_LAST_RECORD, and fetched again on each VideoProgressMessage
 * event.
 */
package com.valleto.classes.valleto.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.BookActivity;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.CourseAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Book;
import com.valleto.classes.valleto.model.CourseByGroup;
import com.valleto.classes.valleto.model.Group;
import com.valleto.classes.valleto.model.v2.V2LastRecord;
import com.valleto.classes.valleto.model.db.DownloadHelper;
import com.valleto.classes.valleto.model.event.VideoProgressMessage;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class HomeCourseFragment extends BaseFragment
{
    private static final String TAG = "HomeCourseFragment";

    /**
     * Values for Message.what: MSG_COURSES carries a List of CourseByGroup in obj, and
     * MSG_LAST_RECORD carries a V2LastRecord that may be null.
     */
    private static final int MSG_COURSES = 1;
    private static final int MSG_LAST_RECORD = 2;
    private static final int MSG_REFRESH = 3;

    private ImageView messageCenterView;
    private SuperRecyclerView courseList;
    private CourseAdapter courseAdapter;

    private TextView lastCourseNameView;
    private TextView lastBulletNameView;
    private View currentVideoView;
    /**
     * Written by the background response in loadLatestRecord and read by the panel's click
     * listener. It stays null until the first response arrives, or when the server returns no
     * data.
     */
    private V2LastRecord lastRecord;
    private ImageView switchToNewView;

    /**
     * A null record hides the whole panel; otherwise both names are filled in before the panel is
     * made visible.
     */
    private void showLastRecord(V2LastRecord lastRecord)
    {
        if (lastRecord == null)
        {
            this.currentVideoView.setVisibility(View.GONE);
        }
        else
        {
            this.lastCourseNameView.setText(lastRecord.getCourseName());
            this.lastBulletNameView.setText(lastRecord.getBulletName());
            this.currentVideoView.setVisibility(View.VISIBLE);
        }
    }

    // 同步下载表中的图标地址
    private void syncDownloadIcons(List<CourseByGroup> response)
    {
        // 先用bookId取到图标地址
        Map<String, String> iconMap = new HashMap<>();
        // When the student has no downloads, the icon map is never built, but the flag below is
        // still set.
        List<com.valleto.classes.valleto.model.db.Download> downloadList = DownloadHelper.getDownloadList(this.getStudentId());
        if (downloadList.size() > 0)
        {
            // 先制作iconMap给后面用
            for (CourseByGroup course : response)
            {
                for (Group group : course.getGroups())
                {
                    for (Book book : group.getBooks())
                    {
                        // The key is the id concatenated to "", so an int id of 42 becomes "42",
                        // the same form used for the lookup below. When several groups hold the
                        // same book, the last one visited wins.
                        iconMap.put("" + book.getBookId(), book.getBookIcon());
                    }
                }
            }

            // 再更新download中的图标地址（只有丢none的那些）
            for (com.valleto.classes.valleto.model.db.Download download : downloadList)
            {
                // Only rows with a null or empty icon are rewritten. If no book in the response
                // has that id, iconMap.get returns null and null is saved.
                if (TextUtils.isEmpty(download.getBookIcon()))
                {
                    download.setBookIcon(iconMap.get("" + download.getBookId()));
                    download.save();
                }
            }
        }

        // The flag is set even when nothing was updated, so later MSG_COURSES messages skip the
        // sync for as long as the flag stays true.
        PreferenceUtils.putValue("sync33", Boolean.TRUE);
    }

    /**
     * Runs on the thread that created the fragment, so views are touched only here. msg.obj
     * carries either the sorted course list or the V2LastRecord, which may be null.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_COURSES:
                    // The cast matches what loadCourses puts in obj; both of its paths send the
                    // sorted list.
                    List<CourseByGroup> response = (List<CourseByGroup>) msg.obj;
                    showCourses(response);

                    // 下载表同步图标数据
                    if (!PreferenceUtils.getBoolean2("sync33", false))
                    {
                        syncDownloadIcons(response);
                    }
                    break;

                case MSG_LAST_RECORD:
                    V2LastRecord lastRecord = (V2LastRecord) msg.obj;
                    showLastRecord(lastRecord);
                    break;
            }
            // Called after the switch, so unhandled codes still reach the base Handler.
            super.handleMessage(msg);
        }
    };

    /**
     * Offline, the method works only from the cache and returns without any request. Online, it
     * fetches the tree on a new thread and hands the result back through handler instead of
     * touching views there.
     */
    private void loadCourses()
    {
        if (!NetworkUtils.isNetworkConnected(this.getBaseActivity()))
        {
            // Holds the raw response saved at the last successful fetch. When parsing gives null,
            // for example before anything was ever cached, no message is posted and the list stays
            // as it was.
            String offLineJson = PreferenceUtils.getString2("courseResponse");
            BaseResponse<List<CourseByGroup>> response = GsonUtils.fromJsonStringType(offLineJson, new TypeToken<BaseResponse<List<CourseByGroup>>>() {}.getType());
            if (response != null)
            {
                List<CourseByGroup> data = response.getData();
                // Collections.sort reorders the response list in place: paid courses first, then
                // ascending course id. Example: paid id 7, unpaid id 2 and paid id 3 end up as 3,
                // 7, 2.
                Collections.sort(data, new Comparator<CourseByGroup>()
                {
                    @Override
                    public int compare(CourseByGroup o1, CourseByGroup o2)
                    {
                        if (o1.isHasPay() && !o2.isHasPay())
                        {
                            return -1;
                        }
                        else if (!o1.isHasPay() && o2.isHasPay())
                        {
                            return 1;
                        }
                        else
                        {
                            // Within the same paid state, the difference is negative when o1 has
                            // the smaller id, so o1 sorts first.
                            return o1.getCourseId() - o2.getCourseId();
                        }
                    }
                });

                Message msg = new Message();
                msg.what = MSG_COURSES;
                msg.obj = data;
                // Even on this path, where the caller's thread is used, the list reaches
                // showCourses only through handleMessage.
                handler.sendMessage(msg);
            }
            return;
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // processResponse is the listener hook that receives the body as a String.
                requestGet("https://courses.example/api/app/v1/tree/coursesgroup", new BaseResponseListener(getBaseActivity())
                {
                    @Override
                    protected void processResponse(String response)
                    {
                        // The raw body is cached before it is parsed, so the offline path at 145
                        // always reads the latest server reply.
                        PreferenceUtils.putValue("courseResponse", response);

                        BaseResponse<List<CourseByGroup>> courses = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<List<CourseByGroup>>>() {}.getType());
                        List<CourseByGroup> data = courses.getData();
                        // The same ordering as the offline path, so the list looks the same with
                        // or without a connection.
                        Collections.sort(data, new Comparator<CourseByGroup>()
                        {
                            @Override
                            public int compare(CourseByGroup o1, CourseByGroup o2)
                            {
                                if (o1.isHasPay() && !o2.isHasPay())
                                {
                                    return -1;
                                }
                                else if (!o1.isHasPay() && o2.isHasPay())
                                {
                                    return 1;
                                }
                                else
                                {
                                    return o1.getCourseId() - o2.getCourseId();
                                }
                            }
                        });

                        Message msg = new Message();
                        msg.what = MSG_COURSES;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                });
            }
        }).

                start();
    }

    /**
     * Packs the extras courseId, courseName, course_json and auto_trace into an Intent for
     * BookActivity. The item-click path always passes autoTrace as false.
     */
    private void openCourse(int courseId, String courseName, String courseJson, boolean autoTrace)
    {
        Intent intent = new Intent(this.getBaseActivity(), BookActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("course_json", courseJson);
        intent.putExtra("auto_trace", autoTrace);
        this.getBaseActivity().gotoActivity(intent);
    }

    private com.valleto.classes.valleto.model.db.Download findDownload(V2LastRecord lastRecord)
    {
        // The existence check is keyed by the current student and the given record.
        return DownloadHelper.checkExist(getStudentId(), lastRecord);
    }

    private void onCurrentVideoEmpty(V2LastRecord lastRecord)
    {

    }

    private void onDownloadEmpty(com.valleto.classes.valleto.model.db.Download download)
    {

    }

    private void showCourses(List<CourseByGroup> data)
    {
        try
        {
            // Any exception from setData is caught and shown as a toast instead of being
            // propagated.
            this.courseAdapter.setData(data);
        }
        catch (Exception e)
        {
            ToastUtils.showToast("加载数据出现问题，请稍后再试！");
        }
    }

    @Override
    protected void initViews(View parentView)
    {
        this.messageCenterView = (ImageView) findView(parentView, R.id.iv_message_center);
        // The icon starts out hidden, so its click listener at 332 only fires if the icon is shown
        // again.
        this.messageCenterView.setVisibility(View.GONE);

        this.switchToNewView = (ImageView) findView(parentView, R.id.iv_switch_to_new);

        this.courseList = (SuperRecyclerView) findView(parentView, R.id.courseList);
        LinearLayoutManager courseListManager = new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);
        this.courseList.setLayoutManager(courseListManager);
        this.courseList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        this.courseAdapter = new CourseAdapter();

        this.lastCourseNameView = (TextView) findView(parentView, R.id.tv_last_course_name);
        this.lastBulletNameView = (TextView) findView(parentView, R.id.tv_last_bullet_name);
        this.currentVideoView = findView(parentView, R.id.v_current_video);
        this.currentVideoView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This reads the field at click time, so it uses whichever record was fetched most
                // recently.
                final com.valleto.classes.valleto.model.db.Download download = findDownload(lastRecord);
                if (download != null)
                {
                    // When the video already exists locally, the user confirms first. The OK
                    // listener receives the found download, and the cancel listener receives the
                    // record. Without a local download, the dialog is skipped and the record
                    // handler is called directly.
                    getBaseActivity().showConfirm(
                            R.string.current_video_exist_in_local_title,
                            R.string.current_video_exist_in_local_message,
                            R.string.current_video_ok,
                            R.string.current_video_cancel,
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    onDownloadEmpty(download);
                                }
                            },
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    onCurrentVideoEmpty(lastRecord);
                                }
                            });
                }
                else
                {
                    onCurrentVideoEmpty(lastRecord);
                }
            }
        });

        this.courseList.setAdapter(this.courseAdapter);
        this.courseAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<CourseByGroup>()
        {
            @Override
            public void onItemClick(int position, CourseByGroup data)
            {
                // The list can be shown from the cache while offline, but a course opens only when
                // there is a network connection.
                if (NetworkUtils.isNetworkConnected(getBaseActivity()))
                {
                    openCourse(data.getCourseId(), data.getCourseName(), data.toJson(), false);
                }
                else
                {
                    ToastUtils.showToastRes(R.string.off_line_message);
                }
            }
        });

        this.messageCenterView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the fragment registered as FRAGMENT_ID_12 with no arguments.
                getBaseActivity().popActivity(FragmentFactory.FRAGMENT_ID_12, null);
            }
        });

        this.switchToNewView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getBaseActivity(), V2HomeActivity.class);
                getBaseActivity().gotoActivity(intent);
            }
        });

        // When online, both requests run on separate threads, so the panel and the list can arrive
        // in either order.
        loadLatestRecord();
        loadCourses();
    }

    @Override
    protected void onViewClick(int viewId)
    {

    }

    /**
     * EventBus calls this for each VideoProgressMessage posted while the fragment is registered,
     * so the panel follows playback progress.
     */
    @Subscribe
    public void onReloadVideoProgressMessage(VideoProgressMessage videoProgressMessage)
    {
        loadLatestRecord();
    }

    public void loadLatestRecord()
    {
        // While offline, no request is made and the panel keeps its current state.
        if (!NetworkUtils.isNetworkConnected(this.getBaseActivity()))
        {
            return;
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                requestGet("https://courses.example/api/app/v1/tree/latestrecord", new BaseResponseListener(getBaseActivity())
                {
                    @Override
                    protected void processResponse(String response)
                    {
                        BaseResponse<V2LastRecord> lastRecordResponse = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<V2LastRecord>>() {}.getType());
                        // The field is assigned on the request thread before the message is
                        // posted.
                        lastRecord = lastRecordResponse.getData();

                        Message msg = new Message();
                        msg.what = MSG_LAST_RECORD;
                        // obj is the field's value at this moment, which may be null.
                        msg.obj = HomeCourseFragment.this.lastRecord;
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_home_course;
    }

    @Override
    protected String getPageName()
    {
        // The page name reuses TAG.
        return TAG;
    }
}
