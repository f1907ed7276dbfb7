package com.valleto.classes.valleto.fragment.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.CertificationActivity;
import com.valleto.classes.valleto.activity.v2.PracticeIndexActivity;
import com.valleto.classes.valleto.activity.v2.PracticeMockIntroActivity;
import com.valleto.classes.valleto.activity.v2.V2CourseActivity;
import com.valleto.classes.valleto.activity.v2.V2CourseFlashCardActivity;
import com.valleto.classes.valleto.activity.v2.V2CourseVideoOnlyActivity;
import com.valleto.classes.valleto.activity.v2.V2FreeCourseActivity;
import com.valleto.classes.valleto.activity.v2.V2LocalVideoActivity;
import com.valleto.classes.valleto.activity.v2.V2SimpleBookActivity;
import com.valleto.classes.valleto.activity.v2.V2VideoActivity;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.CourseAdapter2;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.common.data.GetDataTask;
import com.valleto.classes.valleto.common.data.OnPzDataCompletedListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.MockInfo;
import com.valleto.classes.valleto.model.MockWrapper;
import com.valleto.classes.valleto.model.NotificationMessageResponse;
import com.valleto.classes.valleto.model.db.DownloadHelper;
import com.valleto.classes.valleto.model.db.v2.V2Download;
import com.valleto.classes.valleto.model.event.LogoutMessage;
import com.valleto.classes.valleto.model.event.MockUpdateMessage;
import com.valleto.classes.valleto.model.event.NetworkChangeMessage;
import com.valleto.classes.valleto.model.event.UserInfoValidateMessage;
import com.valleto.classes.valleto.model.event.VideoProgressMessage;
import com.valleto.classes.valleto.model.event.v2.V2CourseUpdateMessage;
import com.valleto.classes.valleto.model.event.v2.V2StudentInfoDoneMessage;
import com.valleto.classes.valleto.model.v2.V2CourseGroup;
import com.valleto.classes.valleto.model.v2.V2CourseGroupWrap;
import com.valleto.classes.valleto.model.v2.V2LastRecord;
import com.valleto.classes.valleto.model.v2.V2MockInfo;
import com.valleto.classes.valleto.popup.MockListPopup;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class V2HomeCourseFragment extends BaseFragment {
    private static final int REQUEST_REFRESH = 1;
    public static final int REQUEST_CERTIFICATION = 2;

    private BadgeView badgeView = null;
    private View currentVideoView;  // 当前未完成的视频
    private V2LastRecord lastRecord;    // 最新视频学习记录
    private ImageView unreadIcon;    // 未读消息Icon


    private RecyclerView courseList;
    private CourseAdapter2 courseAdapter = null;
    private StickyRecyclerHeadersDecoration stickyDecoration;

    private TextView titleView;
    private TextView subTitleView;
    private View placeholderView;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingLayout;
    private Toolbar toolbar;
    private View subTitleContainer;

    private ImageView messageCenterIcon;

    private TextView userNameView;


    private ImageView downloadIcon, favoriteIcon;
    private View noLoginView;
    private Button loginButton;
    private View noNetworkView;
    private Button downloadButton;

    // 未读消息
    private GetDataTask unreadTask;

    // 模考
    private MockListPopup paperPopup;
    private static final int MSG_COURSE_GROUPS = 1;
    private static final int MSG_MOCK_PAPERS = 2;
    private static final int MSG_LAST_RECORD = 3;

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COURSE_GROUPS:
                    V2CourseGroupWrap g = (V2CourseGroupWrap) msg.obj;
                    List<V2CourseGroup> groups = g.getCourses();
                    showCourses(groups, g.isOnlyFreeCourse());
                    hideProgressLayout();
                    break;
                case MSG_MOCK_PAPERS:
                    List<MockInfo> papers = (List<MockInfo>) msg.obj;
                    List<V2MockInfo> paps = new ArrayList<>();
                    for (MockInfo mock: papers) {
                        if (mock.getExamStatus() != 3) {
                            paps.add(convertMockInfo(mock));
                        }
                    }

                    paperPopup.setItems(paps);
                    getBaseActivity().showPopWindow(paperPopup, true);
                    hideProgressLayout();
                    break;
                case MSG_LAST_RECORD:
                    V2LastRecord lr = (V2LastRecord) msg.obj;
                    updateCurrentVideo(lr);
                    break;
                default: break;
            }
            super.handleMessage(msg);
        }
    };

    private V2MockInfo convertMockInfo(MockInfo mi) {
        V2MockInfo v2 = new V2MockInfo();
        v2.setCourseId(mi.getCourseId());
        v2.setCourseName(mi.getCourseName());
        v2.setPaperId(mi.getPaperId());
        v2.setExamStatus(mi.getExamStatus());
        v2.setPaperName(mi.getPaperName());
        v2.setStartDate(mi.getStartDate());
        v2.setStartDateString(mi.getStartDateString());
        v2.setEndDate(mi.getEndDate());
        v2.setEndDateString(mi.getEndDateString());
        v2.setExamType(mi.getExamType());
        v2.setQuestionsCount(mi.getQuestionsCount());
        v2.setExamDurationString(mi.getExamDurationString());
        v2.setApplyNumber(mi.getApplyNumber());
        return v2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.v2_fragment_home_course;
    }

    @Override
    protected String getPageName() {
        return "V2HomeCourseFragment";
    }

    private void openCourse(V2CourseGroup g) {
        Intent i;
        if (!PreferenceUtils.getBoolean2("video-mode", false)) {
            // 通常的模式
            i = new Intent(getBaseActivity(), V2CourseActivity.class);
            i.putExtra("courseId", g.getCourseId());
            i.putExtra("courseStatus", g.getCourseStatus());
            i.putExtra("courseColor", g.getCssClassBgRes());
            i.putExtra("identificationStatus", g.getIdentificationStatus());
            i.putExtra("can-mark-video", g.isCanMarkVideo());
        } else {
            // 仅视频模式
            i = new Intent(getBaseActivity(), V2CourseVideoOnlyActivity.class);
            i.putExtra("courseId", g.getCourseId());
            i.putExtra("courseStatus", g.getCourseStatus());
            i.putExtra("identificationStatus", g.getIdentificationStatus());
            i.putExtra("courseColor", g.getCssClassBgRes());
            i.putExtra("can-mark-video", g.isCanMarkVideo());
        }
        startActivityForResult(i, REQUEST_REFRESH);
    }

    private void openFlashCard(int courseId, String courseName) {
        Intent i = new Intent(getBaseActivity(), V2CourseFlashCardActivity.class);
        i.putExtra("courseId", courseId);
        i.putExtra("courseName", courseName);
        getBaseActivity().gotoActivity(i);
    }

    private void openPractice(int courseId, V2CourseGroup g) {
        Intent i = new Intent(getBaseActivity(), PracticeIndexActivity.class);
        i.putExtra("courseId", courseId);
        i.putExtra("identificationStatus", g.getIdentificationStatus());
        i.putExtra("courseStatus", g.getCourseStatus());
        i.putExtra("courseName", g.getCourseName());
        i.putExtra("courseColor", g.getCssClassBgRes());
        if (g.getCourseStatus() == 1) {
            i.putExtra("only-question", false);
        } else {
            i.putExtra("only-question", true);
        }
        i.putExtra("hasLargeQuestion", true);
        startActivityForResult(i, REQUEST_REFRESH);
    }

    private void openFreeCourse(int courseId, String courseName, boolean canMarkVideo) {
        Intent i = new Intent(getBaseActivity(), V2FreeCourseActivity.class);
        i.putExtra("courseId", courseId);
        i.putExtra("courseName", courseName);
        i.putExtra("can-mark-video", canMarkVideo);
        getBaseActivity().gotoActivity(i);
    }

    private V2Download findLocalDownload(V2LastRecord lr) {
        return DownloadHelper.checkExistV2(getStudentId(), lr);
    }

    private void openLocalVideo(V2Download vd) {
        if (lastRecord == null) return;
        Intent i = new Intent(getBaseActivity(), V2LocalVideoActivity.class);
        i.putExtra("videoId", vd.getVideoId());
        i.putExtra("vid", vd.getVpath());
        getBaseActivity().gotoActivity(i);
    }

    private void openVideo(V2LastRecord lr) {
        if (lr == null) return;
        Intent i = new Intent(getBaseActivity(), V2VideoActivity.class);
        Bundle b = new Bundle();
        b.putInt("courseId", lr.getCourseId());
        b.putInt("bookId", lr.getBookId());
        b.putInt("readingId", lr.getReadingId());
        b.putInt("bulletId", lr.getBulletId());
        b.putInt("groupId", lr.getGroupId());
        b.putBoolean("video-mode", lr.isVideoMode());
        i.putExtras(b);
        getBaseActivity().gotoActivity(i);
    }

    private void initCourseList(View root) {
        subTitleContainer = findView(root, R.id.v_sub_title);
        userNameView = (TextView) findView(root, R.id.tv_user_name);
        noLoginView = findView(root, R.id.v_no_login);
        loginButton = (Button) findView(root, R.id.btn_login);
        noNetworkView = findView(root, R.id.v_no_network);
        downloadButton = (Button) findView(root, R.id.btn_download);

        courseList = (RecyclerView) findView(root, R.id.courseList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        courseList.setLayoutManager(manager);
        courseList.setItemAnimator(new DefaultItemAnimator());
        // 课程列表适配器
        courseAdapter = new CourseAdapter2(getContext());

        stickyDecoration = new StickyRecyclerHeadersDecoration(courseAdapter);
        courseList.addItemDecoration(stickyDecoration);

        courseAdapter.setActionListener(new CourseAdapter2.OnCourseActionListener<V2CourseGroup>() {
            @Override
            public void onQuestionLibClick(/*练习*/int position, V2CourseGroup group) {
                if (group.getQuestionLibStatus() == 0) {
                    ToastUtils.showToast("尚未购买该部分，请购买后使用");
                    return;
                }

                // 练习
                openPractice(group.getCourseId(), group);
            }

            @Override
            public void onFlashCardClick(/*卡片*/int position, V2CourseGroup group) {
                // 正常课程
                if (group.getItemType() == 11) {
                    if (group.getFlashCardStatus() == 1 || group.getFlashCardStatus() == 2) {
                        ToastUtils.showToast("尚未购买该部分，请购买后使用");
                        return;
                    } else {
                        openFlashCard(group.getCourseId(), group.getCourseName());
                    }
                }
            }

            @Override
            public void onCourseStudyClick(/*学习*/int position, V2CourseGroup group) {
                // 正常课程
                if (group.getItemType() == 11) {
                    if (group.getCourseStatus() == 0) {
                        ToastUtils.showToastRes(R.string.v2_flashcard_only_card_message);
                        return;
                    }

                    if (group.getIdentificationStatus() == 0) {
                        // 显示未认证
                        getBaseActivity().showDialog(R.string.warning_title, R.string.warning_info_not_valida, v -> {
                            Intent i = new Intent(getBaseActivity(), CertificationActivity.class);
                            i.putExtra("Certification-Mode", 2);    // 回调mode
                            i.putExtra("courseId", group.getCourseId());
                            startActivityForResult(i, REQUEST_CERTIFICATION);
                        });
                    } else if (-1 == group.getIdentificationStatus()) {
                        // 显示认证失败
                        getBaseActivity().showDialog(R.string.warning_title, R.string.warning_info_check_failed, v -> {
                            Intent i = new Intent(getBaseActivity(), CertificationActivity.class);
                            i.putExtra("Certification-Mode", 2);    // 回调mode
                            i.putExtra("courseId", group.getCourseId());
                            startActivityForResult(i, REQUEST_CERTIFICATION);
                        });
                    } else {
                        // 证件审核完成
                        openCourse(group);
                    }
                }
            }
        });
        courseAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2CourseGroup>() {
            @Override
            public void onItemClick(int position, V2CourseGroup group) {
                if (group.getItemType() == 11) {
                    // 正常课程
                } else if (group.getItemType() == 12) {
                    // 赠课
                    Intent i = new Intent(getBaseActivity(), V2SimpleBookActivity.class);
                    i.putExtra("courseId", group.getCourseId());
                    i.putExtra("bookId", group.getBookId());
                    i.putExtra("can-mark-video", group.isCanMarkVideo());

                    getBaseActivity().gotoActivity(i);
                    sendStatEvent("CourseGiftClick", "学堂播");
                } else if (group.getItemType() == 13) {
                    // 免费公开课
                    openFreeCourse(group.getCourseId(), group.getCourseName(), group.isCanMarkVideo());
                } else if (group.getItemType() == 14) {
                    // 0元试听
                    openFreeCourse();
                    sendStatEvent("CourseFreeClick", "0元试听点击");

                } else if (group.getItemType() == 10) {
                    // 模考
                    loadMockPapers();
                }
            }

        });

        badgeView = new BadgeView(getBaseActivity());
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        badgeView.setTargetView(messageCenterIcon);
        badgeView.setVisibility(View.GONE);

    }

    // 显示课程的归组
    private void showCourses(List<V2CourseGroup> groups, boolean onlyFree) {
        if (groups == null) {
            return;
        }

        courseList.setAdapter(courseAdapter);

        if (onlyFree) {
            V2CourseGroup cg1 = new V2CourseGroup();
            cg1.setGroupType(890);
            if (groups.get(0).getGroupType() == 10) {
                groups.add(0, cg1);
            } else {
                groups.add(1, cg1);
            }
        }
        courseAdapter.setData(groups);
    }


    // 未读消息
    private void loadUnreadMessages(int userId) {
        unreadTask = new GetDataTask(9, "https://learning.example/api/message/unread", false, new OnPzDataCompletedListener(getBaseActivity()) {
            @Override
            public void onBusinessError(int code, String msg) {
                AppLog.logInfo("onBusinessError", msg);
            }

            @Override
            public void onCompleted(int code, String message) {
                BaseResponse<NotificationMessageResponse> response = GsonUtils.fromJsonStringType(message, new TypeToken<BaseResponse<NotificationMessageResponse>>() {
                }.getType());
                NotificationMessageResponse data = response.getData();
                if (data.getCount() > 0) {  // 如果有未读数据
                    unreadIcon.setVisibility(View.VISIBLE);
                } else {
                    unreadIcon.setVisibility(View.GONE);
                }
            }
        });

        unreadTask.load();
    }

    // 获取模考信息
    private void loadMockPapers() {
        showProgressWithText("活动信息加载中...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                requestGet("https://learning.example/api/nuxt/app/mock/paperlist", new BaseResponseListener(getBaseActivity()) {
                    @Override
                    protected void processResponse(String message) {
                        BaseResponse<MockWrapper> result = GsonUtils.fromJsonStringType(message, new TypeToken<BaseResponse<MockWrapper>>() {
                        }.getType());
                        MockWrapper mockWrapper = result.getData();
                        List<MockInfo> papers = mockWrapper.getPapers();
                        Message msg = new Message();
                        msg.what = MSG_MOCK_PAPERS;
                        msg.obj = papers;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                });
            }
        }).start();
    }

    // 更新当前视频
    private void updateCurrentVideo(V2LastRecord lr) {
        if (lr == null) {
            currentVideoView.setVisibility(View.GONE);
        } else {
            currentVideoView.setVisibility(View.VISIBLE);
        }
    }

    // 根据网络和登陆状态来处理有无登陆界面的显示
    private void updateLoginState(boolean isLoggedIn) {
        if (!org.wordpress.android.util.NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            noNetworkView.setVisibility(View.VISIBLE);
            noLoginView.setVisibility(View.GONE);
            courseList.setVisibility(View.GONE);
            currentVideoView.setVisibility(View.GONE);
            subTitleView.setText(R.string.welcome_messge_no_login);
            return;
        }

        noNetworkView.setVisibility(View.GONE);
        if (isLoggedIn) {
            // 已经登陆
            courseList.setVisibility(View.VISIBLE);
            noLoginView.setVisibility(View.GONE);
            if (lastRecord != null) {
                currentVideoView.setVisibility(View.VISIBLE);
            } else {
                currentVideoView.setVisibility(View.GONE);
            }
            subTitleView.setText(R.string.welcome_messge_login);
        } else {
            // 没有登陆
            noLoginView.setVisibility(View.VISIBLE);
            courseList.setVisibility(View.GONE);
            currentVideoView.setVisibility(View.GONE);
            subTitleView.setText(R.string.welcome_messge_no_login);
        }
    }

    @Override
    protected void initViews(View root) {
        titleView = findView(root, R.id.tv_title);
        subTitleView = findView(root, R.id.tv_sub_title);
        messageCenterIcon = findView(root, R.id.iv_message_center);
        toolbar = findView(root, R.id.toolbar);

        unreadIcon = findView(root, R.id.iv_unread);
        // 下载
        downloadIcon = findView(root, R.id.iv_download);
        // 收藏
        favoriteIcon = findView(root, R.id.iv_favorite);
        collapsingLayout = findView(root, R.id.ctlCollapsingLayout);

        currentVideoView = findView(root, R.id.v_current_video);
        currentVideoView.setOnClickListener(v -> {
            V2Download local = findLocalDownload(lastRecord);
            if (local != null) {
                // 本地存在视频
                getBaseActivity().showConfirm(R.string.current_video_exist_in_local_title,
                        R.string.current_video_exist_in_local_message,
                        R.string.current_video_ok, R.string.current_video_cancel,
                        view -> openLocalVideo(local),
                        view -> openVideo(lastRecord));
            } else {
                // 播放网络视频
                openVideo(lastRecord);
            }
        });

        initCourseList(root);

        setClickListeners(messageCenterIcon, downloadIcon, favoriteIcon, loginButton, downloadButton);

        paperPopup = new MockListPopup(getBaseActivity(), new MockListPopup.MockListListener() {
            @Override
            public void onSelect(V2MockInfo course) {
                Intent i = new Intent(getBaseActivity(), PracticeMockIntroActivity.class);
                i.putExtra("paperId", course.getPaperId());
                i.putExtra("paperName", course.getPaperName());
                i.putExtra("questionCount", course.getQuestionsCount());
                i.putExtra("durtionText", course.getExamDurationString());
                i.putExtra("exam-type", course.getExamType());
                getBaseActivity().gotoActivity(i);

                paperPopup.dismiss();
            }

            @Override
            public void onTitleClick() {
                paperPopup.dismiss();
            }
        });

        appBar = (AppBarLayout) findView(root, R.id.app_bar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int scrollRange = DensityUtils.dpToPx(30);
                String desc = "verticalOffset = " + verticalOffset + " ， px=  " + scrollRange;
                if (verticalOffset <= -scrollRange) { //闭合了
                    subTitleContainer.setVisibility(View.INVISIBLE);
                    toolbar.setBackgroundResource(R.color.bg_color);
                } else if (verticalOffset > -scrollRange) {
                    subTitleContainer.setVisibility(View.VISIBLE);
                    toolbar.setBackgroundResource(R.color.transparent);
                }
            }
        });

        boolean isLoggedIn = getBaseActivity().isLogin();
        if (NetworkUtils.isNetworkConnected(getBaseActivity())) {
            updateLoginState(isLoggedIn);
            if (isLoggedIn) {
                loadCourses();
                loadStudyRecord();
                loadUnreadMessages(1);
            }
        } else {
            updateLoginState(false);
        }
    }

    // 从网络获取课程信息
    public void loadCourses() {
        showProgressWithText("课程信息加载中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestGet("https://learning.example/api/nuxt/app/tree/allcoursesandcards", new BaseResponseListener(getBaseActivity()) {
                    @Override
                    protected void processResponse(String message) {
                        BaseResponse<V2CourseGroupWrap> result = GsonUtils.fromJsonStringType(message, new TypeToken<BaseResponse<V2CourseGroupWrap>>() {
                        }.getType());

                        V2CourseGroupWrap v = result.getData();

                        Message msg = new Message();
                        msg.what = MSG_COURSE_GROUPS;
                        msg.obj = v;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                });
            }
        }).start();
    }

    @Override
    public void onLoginSuccess() {
        loadCourses();
        loadStudyRecord();
        loadUnreadMessages(1);
        updateLoginState(true);
    }

    // 从网络获取最新学习的视频
    public void loadStudyRecord() {
        currentVideoView.setVisibility(View.GONE);
        if (!NetworkUtils.isNetworkConnected(getBaseActivity())) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                requestGet("https://learning.example/api/nuxt/app/tree/studyrecord/v2", new BaseResponseListener(getBaseActivity()) {
                    @Override
                    protected void processResponse(String message) {
                        BaseResponse<V2LastRecord> result = GsonUtils.fromJsonStringType(message, new TypeToken<BaseResponse<V2LastRecord>>() {
                        }.getType());

                        lastRecord = result.getData();
                        Message msg = new Message();
                        msg.what = MSG_LAST_RECORD;
                        msg.obj = lastRecord;

                        messageHandler.sendMessage(msg);
                        return;
                    }
                });
            }
        }).start();
    }

    @Subscribe
    public void initStudentInfo(V2StudentInfoDoneMessage message) {
        message.getStudent();
        subTitleView.setText(R.string.welcome_messge_login);
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_login:
                getBaseActivity().gotoLoginV3(true);
                break;
            case R.id.btn_download:
            case R.id.iv_download:  // 下载
                Bundle b = new Bundle();
                b.putString("fragment-title", "下载中心");
                getBaseActivity().popActivityV3(FragmentFactory.FRAGMENT_ID_20301, b);
                break;
            case R.id.iv_favorite: { // 收藏
                if (!getBaseActivity().checkNetWorkStatus()) return;
                Bundle bundle = new Bundle();
                bundle.putString("fragment-title", "视频收藏");
                getBaseActivity().popActivityV3(FragmentFactory.FRAGMENT_ID_20302, bundle);
                break;
            }
            case R.id.iv_message_center: // 消息中心
                getBaseActivity().popActivityV2(FragmentFactory.FRAGMENT_ID_204001, null);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REFRESH:
                loadCourses();
                loadStudyRecord();
                break;
        }
    }

    // 更新课程信息
    @Subscribe
    public void onCourseUpdateMessageMessage(V2CourseUpdateMessage message) {
        loadCourses();
        getBaseActivity().refreshStudentInfo();
    }

    @Subscribe
    public void onCourseUpdateMessageMessage(UserInfoValidateMessage message) {
        loadCourses();
    }

    @Subscribe
    public void onLogOutMessage(LogoutMessage message) {
        getBaseActivity().runOnUiThread(() -> updateLoginState(false));
    }

    @Subscribe
    public void onMockUpdateMessage(MockUpdateMessage message) {
        if (message.getPaperType() == 1) {
            loadMockPapers();
        }
    }

    @Subscribe
    public void onNetworkChangeMessage(NetworkChangeMessage message) {
        boolean isLoggedIn = getBaseActivity().isLogin();
        if (message.getStatus() == NetworkUtils.NETWORK_CONNECTED) {
            updateLoginState(isLoggedIn);
        } else {
            updateLoginState(isLoggedIn);
        }
    }

    @Subscribe
    public void onReloadVideoProgressMessage(VideoProgressMessage message) {
        loadStudyRecord();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (paperPopup != null) {
                paperPopup.dismiss();
            }
            if (courseAdapter != null) {
                courseAdapter.notifyDataSetChanged();
            }
        }
    }
}
