/*
 * Runs the home screen: five fragments sit in a view pager that cannot be swiped, with a matching
 * tab bar, and the question-and-answer tab carries a count badge. initView builds the pager and
 * tabs and then starts two loads. The student-info load saves the profile to preferences and
 * schedules an offline sync. It then shows either a verification prompt or the unread important
 * messages, never both. The config load decrypts a key/value map into preferences, and the
 * application's SDK initialisation runs after success and after each failure callback handled
 * here. Question-and-answer change counts arrive as EventBus posts, from a network fetch on every
 * resume or from postQaCounts, and update the badge; the activity is registered with EventBus from
 * onCreate until onDestroy.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.ModelPagerAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.common.data.GetDataTask;
import com.valleto.classes.valleto.common.data.OnPzDataCompletedListener;
import com.valleto.classes.valleto.fragment.FragmentFactory;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.FragmentPagerModel;
import com.valleto.classes.valleto.model.ImportantMessage;
import com.valleto.classes.valleto.model.ListWraper;
import com.valleto.classes.valleto.model.QACount;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.model.event.HomeTabChangeMessage;
import com.valleto.classes.valleto.offline.OfflineSyncUtils;
import com.valleto.classes.valleto.utils.AesUtils;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Home activity
 */
public class HomeActivity extends BaseActivity {

    /**
     * Also read by onHomeTanChangeMessage, which selects a tab by index, so it must be set by
     * initView before such a message arrives.
     */
    private TabLayout tabLayout;

    /**
     * Attached in initView to the icon of tab 1 and redrawn by updateBadge; it stays null until
     * initView has run.
     */
    private BadgeView badgeView = null;
    private GetDataTask studentInfoTask;
    private GetDataTask configTask;

    private Button testButton;
    private NoScrollViewPager viewPager;
    private ModelPagerAdapter pagerAdapter;

    /**
     * Zero-based position of the important message now shown in the dialog. showImportantMessages
     * and its button listener share it, and it goes back to 0 after the last message, so the next
     * batch starts from the beginning.
     */
    private int messageIndex = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
    }

    /**
     * create tab item view
     */
    private View createTabView(String tabTitle, int tabImageRes) {
        // Inflated with no parent because the view becomes a tab's custom view, not a child of
        // this layout.
        View barItemView = LayoutInflater.from(this).inflate(R.layout.item_home_bar, null);
        TextView tabTitleView = (TextView) barItemView.findViewById(R.id.tv_tab_name);
        tabTitleView.setText(tabTitle);
        ImageView tabImageView = (ImageView) barItemView.findViewById(R.id.iv_tab_icon);
        tabImageView.setImageResource(tabImageRes);
        return barItemView;
    }

    /**
     * build progress title
     *
     * @return progress title
     */
    private String buildProgressTitle(int index, int importantMessageTotal, String messageTitle) {
        String progress = "";
        // Shows the zero-based index as one-based, followed by the total and then the title: index
        // 0, total 3 and title "Notice" give "(1/3)Notice".
        progress += "(" + (index + 1) + '/' + importantMessageTotal + ')';
        progress += messageTitle;
        return progress;
    }

    /**
     * create homepager models
     */
    private List<FragmentPagerModel> buildPagerModels() {
        // List order sets the tab positions. initView's getTabAt(0..4) calls and the indices
        // carried by HomeTabChangeMessage both rely on courses, Q&A, download, activity, mine in
        // that order. Each fragment gets its own empty bundle.
        List<FragmentPagerModel> modelList = new ArrayList<>();

        Bundle coursesBundle = new Bundle();
        FragmentPagerModel models = new FragmentPagerModel("课程", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_10, coursesBundle));

        Bundle qaBundle = new Bundle();
        FragmentPagerModel questionAnswer = new FragmentPagerModel("问答", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_13, qaBundle));

        Bundle downloadBundle = new Bundle();
        FragmentPagerModel downloadModel = new FragmentPagerModel("下载", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_11, downloadBundle));

        Bundle activityBundle = new Bundle();
        FragmentPagerModel activityModel = new FragmentPagerModel("活动", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_7001, activityBundle));

        Bundle userBundle = new Bundle();
        FragmentPagerModel userModel = new FragmentPagerModel("我的", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_5001, userBundle));

        modelList.add(models);
        modelList.add(questionAnswer);
        modelList.add(downloadModel);
        modelList.add(activityModel);
        modelList.add(userModel);

        return modelList;
    }

    /**
     * get qa count
     */
    private void fetchQaChangeCount() {
        // With no network the fetch is skipped silently and the badge keeps its last count.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        StringRequest qaRequest;

        qaRequest = new StringRequest(com.android.volley.Request.Method.GET, "https://learning.example/api/web/v4/qa/changes/count", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A response that fails to parse, or has no data, ends quietly. Otherwise the
                // count is posted on EventBus and reaches onQACountMessage, which updates the
                // badge.
                BaseResponse<QACount> baseResponse = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<QACount>>() {
                }.getType());
                if (baseResponse == null) {
                    return;
                }
                QACount qaCount = baseResponse.getData();
                if (qaCount == null)
                    return;
                EventBus.getDefault().post(qaCount);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the badge is left unchanged.
                AppLog.logInfo("更新消息数目Error");
            }
        });
        // Queued on the application-wide request queue, which dispatches it.
        ValleToApplication.getInstance().addRequest(qaRequest);
    }

    /**
     * show important messages
     */
    private void showImportantMessages(final List<ImportantMessage> importantMessages) {
        // One dialog is reused for the whole list. Each message's HTML content is loaded into the
        // same WebView, and only the title and content change between steps.
        View contentView = getLayoutInflater().inflate(R.layout.important_message, null);
        final WebView contentWebVeiw = findViewIn(contentView, R.id.important_message_view);
        AppUtils.secureWebView(contentWebVeiw);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The null listener is replaced after show() with a listener taken from getButton. That
        // replacement stops the button from closing the dialog by default, which lets one click
        // step to the next message.
        builder.setPositiveButton("我知道了", null);
        builder.setView(contentView);
        final AlertDialog finalDialog = builder.create();

        ImportantMessage currentMessage = importantMessages.get(messageIndex);
        String dialogTitle = buildProgressTitle(messageIndex, importantMessages.size(), currentMessage.getMessageTitle());
        String dialogMessage = currentMessage.getMessageContent();

        finalDialog.setTitle(dialogTitle);
        contentWebVeiw.loadDataWithBaseURL(null, dialogMessage, "text/html", "utf-8", null);

        // Not cancelable, so back or an outside touch cannot skip the messages; only the positive
        // button moves on.
        finalDialog.setCancelable(false);
        finalDialog.show();

        finalDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送设置已读消息
                try {
                    // Reports the current message as read before moving on. Any exception is
                    // swallowed and the response is ignored, so a failed report never blocks
                    // stepping through.
                    Map props = new HashMap<>();
                    props.put("messageId", importantMessages.get(messageIndex).getMessageId());
                    sendPostJson("https://learning.example/api/app/v1/important/read", props, new BaseResponseListener(HomeActivity.this) {
                        @Override
                        protected void processResponse(String response) {
                        }
                    });
                }catch (Exception e){
                }



                // With 3 messages, clicks at index 0 and 1 advance to 1 and 2. A click at index 2
                // resets the index to 0 and closes the dialog.
                if (messageIndex >= importantMessages.size() - 1) {
                    messageIndex = 0;
                    finalDialog.cancel();
                } else {
                    messageIndex += 1;
                    ImportantMessage currentMessage = importantMessages.get(messageIndex);
                    String dialogTitle = buildProgressTitle(messageIndex, importantMessages.size(), currentMessage.getMessageTitle());
                    String dialogMessage = currentMessage.getMessageContent();

                    finalDialog.setTitle(dialogTitle);
                    contentWebVeiw.loadDataWithBaseURL(null, dialogMessage, "text/html", "utf-8", null);
                    finalDialog.hide();
                    finalDialog.show();
                }
            }
        });
    }

    @Override
    protected void onViewClicked(int resId) {
        // Only the download view is handled, by opening the download center with an empty bundle;
        // any other id shows a toast.
        switch (resId) {
            case R.id.tv_download:
                Intent intent = new Intent(this, DownloadCenterActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                gotoActivity(intent);
                break;
            default:
                ToastUtils.showToast("not handle click event !");
                break;
        }
    }

    @Override
    protected void initView() {
        testButton = (Button)findViewById2(R.id.btn_tesst);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //初始化 ViewPager
        pagerAdapter = new ModelPagerAdapter(getSupportFragmentManager(), buildPagerModels(), this);
        viewPager = (NoScrollViewPager) findViewById2(R.id.vp_view);
        viewPager.setAdapter(pagerAdapter);

        //设置tab 布局
        tabLayout = (TabLayout) findViewById2(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page, so it must run before the getTabAt
        // calls below, which assume five tabs.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // A limit of 4 keeps every page other than the current one alive, so all five fragments
        // survive tab switches.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.getTabAt(0).setCustomView(createTabView("课程", R.drawable.icon_course_selector));
        tabLayout.getTabAt(1).setCustomView(createTabView("有问必答", R.drawable.icon_qa_selector));
        tabLayout.getTabAt(2).setCustomView(createTabView("下载", R.drawable.icon_download_selector));
        tabLayout.getTabAt(3).setCustomView(createTabView("活动", R.drawable.icon_activity_selector));
        tabLayout.getTabAt(4).setCustomView(createTabView("我的 ", R.drawable.icon_user_selector));

        badgeView = new BadgeView(this);
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        // The badge is anchored to the icon inside tab 1's custom view, so that custom view must
        // already be set.
        ImageView imageView = (ImageView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.iv_tab_icon);

        badgeView.setTargetView(imageView);

        //students info
        studentInfoTask = new GetDataTask(2, "https://learning.example/api/nuxt/student/info", false, new OnPzDataCompletedListener(HomeActivity.this) {
            @Override
            public void onCompleted(int taskId, String result) {
                // The raw JSON is stored as userInfo before parsing. The student id and video
                // speed are then stored on their own from the parsed data.
                PreferenceUtils.putValue("userInfo", result);

                BaseResponse<Student> baseResponse = GsonUtils.fromJsonStringType(result, new TypeToken<BaseResponse<Student>>() {
                }.getType());
                PreferenceUtils.putValue("studentId", baseResponse.getData().getStudentId());
                Student student = baseResponse.getData();

                PreferenceUtils.putValue("my-speed", student.getProfile().getVideoSpeed());
                // postDelayed runs the wrapped Runnable on the UI thread after 1000 ms. It is only
                // posted when the network is available.
                if (NetworkUtils.isNetworkAvailable(getBaseContext()))//线上模式
                {
                    viewPager.postDelayed(new Thread(new Runnable() {
                        public void run() {
                            OfflineSyncUtils.syncOfflineData(getStudentId());
                        }
                    }), 1000);
                }
                // A paid student with unverified info gets a prompt that opens certification in
                // mode 2. The early return means important messages are not loaded in that case.
                if (student.getHasPay() && !student.getInfoValided()) {
                    //显示认证信息
                    showDialog(R.string.warning_title, R.string.warning_info_not_valida, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(HomeActivity.this, CertificationActivity.class);

                            intent.putExtra("Certification-Mode", 2);

                            gotoActivity(intent);
                        }
                    });
                    return;
                }

                //显示 后台重要消息
                loadUnreadImportantMessages();
            }

            @Override
            public void onBusinessError(int errorCode, String errorMessage) {
            }

        });
        // Starts the request; the listener above receives the result under task id 2.
        studentInfoTask.load();

        configTask = new GetDataTask(15, "https://learning.example/api/app/config", false, new OnPzDataCompletedListener(HomeActivity.this) {
            @Override
            public void onCompleted(int taskId, String result) {
                BaseResponse<String> baseResponse = GsonUtils.fromJsonStringType(result, new TypeToken<BaseResponse<String>>() {
                }.getType());
                // The response data is a ciphertext string. Decrypting it yields JSON that is
                // parsed into a string map, and five of its entries are stored under the same
                // names.
                String config = AesUtils.decrypt("<aes-iv>", "<aes-key>", baseResponse.getData());
                Map<String, String> props = GsonUtils.fromJsonStringType(config, new TypeToken<HashMap<String, String>>() {
                }.getType());
                PreferenceUtils.putValue("readToken", props.get("readToken"));
                PreferenceUtils.putValue("writeToken", props.get("writeToken"));
                PreferenceUtils.putValue("secretKey", props.get("secretKey"));
                PreferenceUtils.putValue("userid", props.get("userid"));
                PreferenceUtils.putValue("config", props.get("config"));
                // The same initialisation also runs in the three failure callbacks below, so the
                // later steps do not depend on the config having loaded.
                getAppInstance().initPolyvSdk();
            }

            @Override
            public void onNetWorkNotAvaliable(int taskId) {
                getAppInstance().initPolyvSdk();
            }


            @Override
            public void onServerError(int taskId, int errorCode, String shortMessage) {
                getAppInstance().initPolyvSdk();
            }

            @Override
            public void onBusinessError(int taskId, String errorMessage) {
                getAppInstance().initPolyvSdk();
            }
        });

        configTask.load();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so the two subscribers receive posts for the
        // whole life of the activity.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onHomeTanChangeMessage(HomeTabChangeMessage homeTabChangeMessage) {
        // The index must fall within 0..4, the five tabs built in initView.
        tabLayout.getTabAt(homeTabChangeMessage.getTabIndex()).select();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation, and confirming restarts the app and finishes this activity.
        // Returning true consumes the key even when the user declines.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            showConfirm(R.string.exit_title, R.string.exit_message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAppInstance().restartApp(HomeActivity.this);
                    finish();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }


    /**
     * response qa count
     */
    @Subscribe
    public void onQACountMessage(QACount qaCount) {
        // Receives the counts posted by fetchQaChangeCount and postQaCounts.
        updateBadge(qaCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count is refreshed on every resume, not just on the first start.
        fetchQaChangeCount();
        AppLog.logInfo("HomeActivity ===== onResume");
    }

    /**
     * Splits the unread messages into general ones and those flagged as sent after purchase.
     * General messages go to the dialog. A flagged message opens fragment 8002 only when no
     * general one exists, and then only the last flagged message is used: [A general, B flagged]
     * shows only A, while [B, C both flagged] opens C.
     */
    protected void loadUnreadImportantMessages() {
        sendGetRequest("https://learning.example/api/app/v1/unread/important", new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                // try to parse warning message
                BaseResponse<ListWraper<ImportantMessage>> baseResponse = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<ListWraper<ImportantMessage>>>() {
                }.getType());
                // A response that fails to parse shows nothing.
                if (baseResponse != null) {
                    List<ImportantMessage> allImportantMessages = baseResponse.getData().getList();

                    List<ImportantMessage> generalImportantMessages = new ArrayList<>();
                    ImportantMessage maybeWechatImportantMessage = null;
                    for (ImportantMessage item : allImportantMessages) {
                        if (item.isSentAfterBuy()) {
                            maybeWechatImportantMessage = item;
                        } else {
                            generalImportantMessages.add(item);
                        }
                    }

                    if (generalImportantMessages.size() > 0) {
                        showImportantMessages(generalImportantMessages);
                    } else {
                        if (maybeWechatImportantMessage != null) {
                            Bundle wechatBundle = new Bundle();
                            // The id is turned into a string by concatenation, because the bundle
                            // entry is a string.
                            wechatBundle.putString("messageId", "" + maybeWechatImportantMessage.getMessageId());
                            wechatBundle.putString("messageContent", maybeWechatImportantMessage.getMessageContent());

                            popActivity(FragmentFactory.FRAGMENT_ID_8002, wechatBundle);
                        }

                    }

                }
            }
        });

    }

    /**
     * post the question number
     *
     * @param myAnswersCount
     * @param myFollowsCount
     * @param myQuestionsCount
     */
    public void postQaCounts(int myAnswersCount, int myFollowsCount, int myQuestionsCount) {
        // Builds a count locally and sends it down the same EventBus path as a network count.
        QACount qaCount = new QACount();
        qaCount.setMyAnswersCount(myAnswersCount);
        qaCount.setMyFollowsCount(myFollowsCount);
        qaCount.setMyQuestionsCount(myQuestionsCount);
        // The total is the sum of the three counts: 2, 0 and 3 give 5. A total of 0 is not posted,
        // so the badge keeps its previous number.
        qaCount.setTotalChangeCount(myAnswersCount + myFollowsCount + myQuestionsCount);
        if (qaCount.getTotalChangeCount() != 0)
            EventBus.getDefault().post(qaCount);
    }

    public void updateBadge(QACount qaCount) {
        // Sets the number and then invalidates the view so the new count is redrawn.
        badgeView.setBadgeCount(qaCount.getTotalChangeCount());
        badgeView.invalidate();
    }
}
