/*
 * Loads one course's training-camp task list and shows it as expandable groups, and lets the user
 * join the camp or open its team chat. loadTrainCamp starts a worker thread that sends a GET
 * request. Its response handler stores trainCampResponse, sets the header texts and which button
 * is visible, builds taskItems, and posts them to handler. The handler then builds the
 * RecyclerView adapter and hides the progress panel. EventBus is registered in onCreate and
 * unregistered in onDestroy, so the two subscriber methods can patch statuses inside taskItems and
 * push the list back to the adapter.
 */
package com.valleto.classes.valleto.activity.v3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.api.NimUIKit;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.v2.TrainTaskAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.event.v2.V2SubjectStatusUpdateMessage;
import com.valleto.classes.valleto.model.event.v2.V2VideoStatusUpdateMessage;
import com.valleto.classes.valleto.model.v2.traincamp.AddTrainCamp;
import com.valleto.classes.valleto.model.v2.traincamp.TaskDetail;
import com.valleto.classes.valleto.model.v2.traincamp.TaskList;
import com.valleto.classes.valleto.model.v2.traincamp.TrainCampResponse;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import expandable.recyclerview.adapter.ExpandableRecyclerAdapter;
import expandable.recyclerview.entity.BulletGroupItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TrainCampTaskActivity extends BaseActivity {
    /**
     * Message code the handler treats as "task list ready"; a message with any other code only
     * hides the progress panel.
     */
    private static final int MSG_LOAD_TASKS = 222;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Starts empty and is replaced by buildTaskItems and by the handler; the event subscribers
     * change its details in place.
     */
    private List<BulletGroupItem> taskItems = new ArrayList<>();
    private TrainTaskAdapter taskAdapter;
    private TrainCampResponse trainCampResponse;
    private TextView classDescriptionView;
    private TextView joinCampButton;
    private TextView gotoCampButton;
    private int courseId;
    /**
     * A Handler built with no looper argument binds to the looper of the constructing thread,
     * which for an activity field is the main thread, so handleMessage runs there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_LOAD_TASKS == msg.what) {
                // msg.obj is the list buildTaskItems just stored in taskItems, so this assignment
                // points at that same list.
                taskItems = (List<BulletGroupItem>) msg.obj;
                setupRecyclerView();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toolbarTitleView.setText(trainCampResponse.getClassName());
                        classDescriptionView.setText(trainCampResponse.getClassDescription());
                    }
                });
            }
            // Runs for every message, so the panel shown by loadTrainCamp is hidden whatever the
            // message code.
            hideProgressBarPanel();
            super.handleMessage(msg);
        }
    };

    /**
     * Makes one group per TaskList, in response order, counting with j. For three task lists the
     * groups are expanded, collapsed, collapsed; an empty list leaves taskItems empty.
     */
    private void buildTaskItems(List<TaskList> taskList) {
        taskItems = new ArrayList<BulletGroupItem>();
        int j = 0;
        BulletGroupItem item;
        for (TaskList task : taskList) {
            List bulletList = task.handleDetails();
            // only the first group is created expanded
            if (j == 0) {
                item = new BulletGroupItem(task, bulletList, true);
            } else {
                item = new BulletGroupItem(task, bulletList, false);
            }
            taskItems.add(item);
            j++;
        }
    }

    /**
     * Opens the team chat only once NimUIKit reports its initialisation complete; otherwise a
     * toast asks the user to log in again and retry.
     */
    private void startTeamChat(String tid) {
        // 启动群聊
        if (NimUIKit.isInitComplete()) {
            NimUIKit.startTeamSession(this, tid);
        } else {
            ToastUtils.showToast("聊天登陆失败，请重新登陆后重试！");
        }
    }

    /**
     * Each call builds a fresh adapter over the current taskItems and courseId, in a vertical list
     * with nested scrolling off.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById2(R.id.recyclerView);
        taskAdapter = new TrainTaskAdapter(this, taskItems, courseId);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        taskAdapter.setOnItemClickListener(new ExpandableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int groupPosition, int itemType, View view) {
                // A group click refreshes the adapter so the expand or collapse is redrawn; child
                // clicks do nothing here.
                taskAdapter.notifyRecyclerViewData();
            }

            @Override
            public void onItemChildClick(int groupPosition, int childPosition, int itemType, View view) {
            }
        });
        recyclerView.setAdapter(taskAdapter);
    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.tv_join_train_camp:
                // AppUtils.isFastClick drops a repeat tap, so one burst of taps sends one join
                // request.
                if (AppUtils.isFastClick()) {
                    return;
                }
                joinTrainCamp();
                break;
            case R.id.tv_goto_camp:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The team id comes from trainCampResponse, which stays null until the load
                // response arrives.
                startTeamChat(trainCampResponse.getTeamId());
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_train_camp_task;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById2(R.id.recyclerView);
        toolbarTitleView = (TextView) findViewById2(R.id.tv_toolbar_title);
        classDescriptionView = (TextView) findViewById2(R.id.tv_toolbar_sub_title);
        joinCampButton = (TextView) findViewById2(R.id.tv_join_train_camp);
        gotoCampButton = (TextView) findViewById2(R.id.tv_goto_camp);
        // The same courseId feeds the task-info URL, the join URL and the adapter.
        courseId = getIntExtra2("courseId");
        setOnClickListeners(joinCampButton, gotoCampButton);

        loadTrainCamp(courseId);
    }

    /**
     * Finds the first detail of node type "b" whose bullet id matches the event, copies in the new
     * status, and breaks out of both loops. If nothing matches, the list is still pushed to the
     * adapter unchanged. Before the load finishes, taskItems is empty and taskAdapter is null, so
     * the event changes nothing.
     */
    @Subscribe
    public void onBulletStatusChange(V2VideoStatusUpdateMessage videoUpdateMessage) {
        boolean isFound = false;
        for (BulletGroupItem taskItem : taskItems) {
            TaskList taskList = (TaskList) taskItem.getData();
            List<TaskDetail> allItems = taskList.getDetails();
            for (TaskDetail detail : allItems) {
                if ("b".equals(detail.getNodeType()) && detail.getBulletId() == videoUpdateMessage.getBulletId()) {
                    detail.setBulletStatus(videoUpdateMessage.getBulletStatus());
                    isFound = true;
                    break;
                }
            }
            if (isFound) {
                break;
            }
        }

        if (taskAdapter != null) {
            taskAdapter.setAllDatas(taskItems);
        }
    }

    /**
     * Same search as onBulletStatusChange, but for "s" nodes matched by subject id, copying the
     * reached level and current point.
     */
    @Subscribe
    public void onSubjectStatusChange(V2SubjectStatusUpdateMessage subjectUpdateMessage) {
        boolean isFound = false;
        for (BulletGroupItem taskItem : taskItems) {
            TaskList taskList = (TaskList) taskItem.getData();
            List<TaskDetail> allItems = taskList.getDetails();
            for (TaskDetail detail : allItems) {
                if ("s".equals(detail.getNodeType()) && detail.getSubjectId() == subjectUpdateMessage.getSubjectId()) {
                    detail.setLayerLevel(subjectUpdateMessage.getReachLevel());
                    detail.setCurrentPoint(subjectUpdateMessage.getCurrentPoint());
                    isFound = true;
                    break;
                }
            }
            if (isFound) {
                break;
            }
        }

        if (taskAdapter != null) {
            taskAdapter.setAllDatas(taskItems);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is what lets the subscriber methods receive update events; onDestroy
        // removes it so a destroyed activity gets none.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends a check-and-add GET request for this course. A check result of 1 hides the join
     * button, shows the server message and reveals the go-to-camp button. Any other result shows
     * the message, rendered as HTML, in a confirm dialog whose listener does nothing, and keeps
     * the go-to-camp button hidden. A response with no data shows a fixed contact message.
     */
    public void joinTrainCamp() {
        final String url = ApiUrls.buildXlyCheckAndAddUrl(courseId);
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                BaseResponse<AddTrainCamp> addTrainCampBase = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<AddTrainCamp>>() {
                }.getType());
                AddTrainCamp addTrainCamp = addTrainCampBase.getData();
                if (addTrainCamp != null) {
                    if (addTrainCamp.getCheckResult() == 1) {
                        joinCampButton.setVisibility(View.GONE);
                        showDialog(R.string.warning_title, addTrainCamp.getCheckMessage());
                        gotoCampButton.setVisibility(View.VISIBLE);
                    } else {
                        showConfirm(R.string.warning_title, Html.fromHtml(addTrainCamp.getCheckMessage()), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        gotoCampButton.setVisibility(View.GONE);
                    }
                } else {
                    showDialog(R.string.warning_title, "未满足入营条件，请联系技术客服微信：example-helpdesk");
                }
            }
        });
    }

    public void loadTrainCamp(final int courseId) {
        // The handler hides this panel after the task list is delivered.
        showProgressBarPanel("魔鬼营数据加载中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = ApiUrls.buildTaskInfoUrl(courseId);
                sendGetRequest(url, new BaseResponseListener(TrainCampTaskActivity.this) {
                    @Override
                    protected void processResponse(String response) {
                        BaseResponse<TrainCampResponse> trainCampResponseBase = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<TrainCampResponse>>() {
                        }.getType());
                        trainCampResponse = trainCampResponseBase.getData();
                        // getData() is the same object just stored in trainCampResponse; its task
                        // list feeds buildTaskItems below.
                        List<TaskList> taskList = trainCampResponseBase.getData().getTaskList();
                        toolbarTitleView.setText(trainCampResponse.getClassName());
                        classDescriptionView.setText(trainCampResponse.getClassDescription());
                        if (trainCampResponse.isAlreadyInClass()) {
                            joinCampButton.setVisibility(View.GONE);
                            gotoCampButton.setVisibility(View.VISIBLE);
                        } else {
                            joinCampButton.setVisibility(View.VISIBLE);
                            gotoCampButton.setVisibility(View.GONE);
                        }
                        buildTaskItems(taskList);
                        Message msg = new Message();
                        msg.what = MSG_LOAD_TASKS;
                        msg.obj = taskItems;
                        // Hands the built groups to handler, which creates the adapter and shows
                        // them.
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }
}
