/*
 * Hosts the app's home screen: four fragment tabs in a view pager, plus the startup work that runs
 * when the user is logged in. initView builds the tabs and the question-tab badge and runs the
 * legal-agreement check. Online, it also starts a silent update check, a tab-click statistics
 * listener and loadStudentInfo. Finishing the student-info request triggers offline sync, the
 * important-message popups and mobile-binding prompts. The app-config request stores decrypted
 * settings and then calls initPolyvSdk. QACount events from refreshQACount and updateQACount reach
 * the shared badgeView through EventBus. The network receiver is registered in onResume and
 * unregistered in onPause.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.netease.nim.uikit.common.util.sys.PermissionUtils;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v3.V3BindMobileActivity;
import com.valleto.classes.valleto.activity.v3.V3VlidateMobileActivity;
import com.valleto.classes.valleto.adapter.ModelPagerAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.common.data.GetDataTask;
import com.valleto.classes.valleto.common.data.OnPzDataCompletedListener;
import com.valleto.classes.valleto.fragment.AgentWebFragment;
import com.valleto.classes.valleto.fragment.download.FragmentFactory;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.FragmentPagerModel;
import com.valleto.classes.valleto.model.ImportantMessage;
import com.valleto.classes.valleto.model.ListWraper;
import com.valleto.classes.valleto.model.QACount;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.model.db.v2.FlashCardHelper;
import com.valleto.classes.valleto.model.db.v2.StudentFlashCardDetail;
import com.valleto.classes.valleto.model.db.v2.StudentFlashCardStudyLog;
import com.valleto.classes.valleto.model.event.HomeTabChangeMessage;
import com.valleto.classes.valleto.model.event.LoginSuccessMessage;
import com.valleto.classes.valleto.model.event.LogoutMessage;
import com.valleto.classes.valleto.model.event.v2.V2StudentInfoDoneMessage;
import com.valleto.classes.valleto.offline.OfflineSyncUtils;
import com.valleto.classes.valleto.receiver.NetworkChangeReceiver;
import com.valleto.classes.valleto.update.UpdateAgent;
import com.valleto.classes.valleto.update.UpdateService;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class V2HomeActivity extends BaseActivity {
    /**
     * Built in initView from createPagerModels; its page order fixes the tab indices 0 to 3 used
     * throughout this class.
     */
    private ModelPagerAdapter pagerAdapter;

    private TabLayout tabLayout;

    private NoScrollViewPager viewPager;

    private GetDataTask studentInfoTask;

    private Button button;

    private GetDataTask appConfigTask;


    /**
     * Stays null until initView creates it; showQACountBadge and onLogOutMessage write the count
     * into it.
     */
    private BadgeView badgeView = null;
    /**
     * A single dialog is reused for every message in a batch: its title and WebView content are
     * swapped in place rather than a new dialog being built per message.
     */
    AlertDialog importantMessageDialog;
    //网络监听广播
    NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
    // 记录当前第几条重要消息
    private int importantMessageIndex = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_home;
    }


    /**
     * Tab图标
     */
    private View createTabView(String tabText, int iconId) {
        // Inflated with no parent because TabLayout attaches the view itself. initView later looks
        // up iv_tab_icon in tab 2's view to anchor the badge, so the layout must keep that id.
        View view = LayoutInflater.from(this).inflate(R.layout.item_home_bar, null);
        TextView tv = view.findViewById(R.id.tv_tab_name);
        tv.setText(tabText);
        ImageView img = view.findViewById(R.id.iv_tab_icon);
        img.setImageResource(iconId);
        return view;
    }

    @Override
    protected void onViewClicked(int id) {
        // Any click routed through the base class's id-based handler only shows this toast; the
        // controls here use their own listeners.
        ToastUtils.showToast("not handle click event !");
    }

    private String formatMessageTitle(int currentIndex, int total, String messageTitle) {
        // The index is zero-based but shown one-based: index 0 of 3 messages titled "Notice" gives
        // "(1/3)Notice".
        return "(" + (currentIndex + 1) + "/" + total + ")" + messageTitle;
    }

    /**
     * Does nothing offline or when logged out. On success it posts the parsed QACount on EventBus,
     * and onQACountMessage turns it into the badge number. onResume calls it, so the count
     * refreshes every time the screen returns to the foreground.
     */
    private void refreshQACount() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            return;
        }

        if (!isLogin()) {
            return;
        }

        //拉取消息数目
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://learning.example/api/web/v4/qa/changes/count",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If the body or its data parses to null, nothing is posted and the badge
                        // keeps its previous count.
                        BaseResponse<QACount> baseResponse = (BaseResponse<QACount>) GsonUtils.fromJsonStringType(response,
                                new TypeToken<BaseResponse<QACount>>() {
                                }.getType());
                        if (baseResponse != null) {
                            QACount messageCount = baseResponse.getData();
                            if (messageCount != null) {
                                EventBus.getDefault().post(messageCount);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so a failed refresh leaves the badge unchanged.
                AppLog.logInfo("更新消息数目Error");
            }
        });
        ValleToApplication.getInstance().addRequest(stringRequest);
    }


    /**
     * 显示消息窗口
     */
    private void showImportantMessages(List<ImportantMessage> importantList) {

        // Expects a non-empty list and an importantMessageIndex inside it. The index is reset to 0
        // after the last message, so each new batch starts at its first entry.
        View view = getLayoutInflater()
                .inflate(R.layout.important_message, null);
        WebView webView = (WebView) findViewIn(view, R.id.important_message_view);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The button starts with a null listener and gets its real listener after show(). The
        // replacement listener does not close the dialog, so one click can advance to the next
        // message instead of dismissing.
        builder.setPositiveButton("我知道了", null);
        builder.setView(view);
        importantMessageDialog = builder.create();
        ImportantMessage firstMessage = importantList.get(importantMessageIndex);
        String title = formatMessageTitle(importantMessageIndex, importantList.size(), firstMessage.getMessageTitle());
        String content = firstMessage.getMessageContent();
        importantMessageDialog.setTitle(title);
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        AppUtils.secureWebView(webView);
        // Back presses and outside taps cannot close the dialog; only the positive button moves
        // through or ends the batch.
        importantMessageDialog.setCancelable(false);
        // show() must come before getButton, because AlertDialog creates its buttons only when it
        // is shown.
        importantMessageDialog.show();
        // 增加标记已读的事件
        importantMessageDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 发请求，标记已读消息。
                        try {
                            // The read mark goes out for the message currently displayed, before
                            // the index moves on; the response body is ignored.
                            HashMap params = new HashMap<>();
                            params.put("messageId",
                                    importantList.get(importantMessageIndex).getMessageId());

                            sendPostJson("https://learning.example/api/app/v1/important/read", params,
                                    new BaseResponseListener(V2HomeActivity.this) {
                                        @Override
                                        protected void processResponse(String response) {
                                        }
                                    });
                        } catch (Exception e) {
                        }

                        // 显示下一条未读消息
                        if (importantMessageIndex >= importantList.size() - 1) {
                            // With 2 messages, the first click moves the index from 0 to 1. On the
                            // second click 1 >= 1, so the index resets to 0 and the dialog is
                            // cancelled.
                            importantMessageIndex = 0;
                            importantMessageDialog.cancel();
                        } else {
                            importantMessageIndex++;
                            ImportantMessage nextMessage = importantList.get(importantMessageIndex);
                            String nextTitle = formatMessageTitle(importantMessageIndex, importantList.size(), nextMessage.getMessageTitle());
                            String nextContent = nextMessage.getMessageContent();
                            importantMessageDialog.setTitle(nextTitle);
                            webView.loadDataWithBaseURL(null, nextContent, "text/html", "utf-8", null);

                            // The same dialog instance is hidden and shown again after the new
                            // title and content are set; the button listener attached earlier
                            // stays in place.
                            importantMessageDialog.hide();
                            importantMessageDialog.show();
                        }

                    }
                });
    }

    /**
     * Returns early when logged out. Otherwise it fetches unread important messages and splits
     * them into popups and a single after-buy alert. Popups win: the alert is shown only when
     * there are no popups.
     */
    protected void loadImportantMessages() {
        if (!isLogin()) {
            return;
        }

        sendGetRequest("https://learning.example/api/app/v1/unread/important",
                new BaseResponseListener(this) {
                    @Override
                    protected void processResponse(String response) {
                        BaseResponse<ListWraper<ImportantMessage>> baseResponse = (BaseResponse<ListWraper<ImportantMessage>>) GsonUtils.fromJsonStringType(response,
                                new TypeToken<BaseResponse<ListWraper<ImportantMessage>>>() {
                                }.getType());
                        if (baseResponse != null) {
                            ListWraper<ImportantMessage> importantResult = baseResponse.getData();

                            // Null data ends processing quietly, so no dialog or alert screen
                            // appears.
                            if (importantResult == null) {
                                return;
                            }

                            // 1.获取未读消息

                            List<ImportantMessage> importantList = importantResult.getList();
                            List<ImportantMessage> popupList = new ArrayList<ImportantMessage>();
                            ImportantMessage afterBuyAlert = null;

                            // Only the last after-buy message survives this loop. For
                            // [A(after-buy), B, C(after-buy)], popupList is [B] and afterBuyAlert
                            // is C, so only B is shown this time.
                            for (ImportantMessage importantMessage : importantList) {
                                if (importantMessage.isSentAfterBuy()) {
                                    afterBuyAlert = importantMessage;
                                } else {
                                    popupList.add(importantMessage);
                                }
                            }

                            if (popupList.size() > 0) {
                               try{
                                   showImportantMessages(popupList);
                               }catch (Exception e) {

                               }

                            } else if (afterBuyAlert != null) {
                                // The message id is turned into text by concatenating "" and
                                // passed with the content to popActivity under code 8002.
                                Bundle bundle = new Bundle();
                                bundle.putString("messageId", afterBuyAlert.getMessageId() + "");
                                bundle.putString("messageContent", afterBuyAlert.getMessageContent());
                                popActivity(8002, bundle);
                            }
                        }
                    }
                });

    }

    /**
     * Shows only the total change count, not the per-category counts, and invalidates the badge so
     * it redraws at once.
     */
    public void showQACountBadge(QACount messageCount) {
        int totalCount = messageCount.getTotalChangeCount();
        badgeView.setBadgeCount(totalCount);
        badgeView.invalidate();
    }


    /**
     * The order of the list sets the tab positions: 0 shop, 1 courses, 2 Q&A, 3 user centre.
     * initView and onHomeTabChangeMessage rely on these indices. The titles match the case labels
     * in initView's tab-selected switch.
     */
    private List<FragmentPagerModel> createPagerModels() {
        List<FragmentPagerModel> list = new ArrayList<>();

        FragmentPagerModel homePageModel = new FragmentPagerModel(
                "商城", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_200,
                null));

        Bundle coursesBundle = new Bundle();

        FragmentPagerModel coursesModel = new FragmentPagerModel("课程学习",
                FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_201,coursesBundle));

        Bundle qaBundle = new Bundle();

        FragmentPagerModel qaModel = new FragmentPagerModel(
                "有问必答", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_202, qaBundle));

        Bundle userBundle = new Bundle();
        // Only the user-centre tab gets arguments: a web fragment reads its page URL and API host
        // from these two keys. The course and Q&A bundles stay empty.
        userBundle.putString(AgentWebFragment.BASE_URL_KEY,
                "https://msite.learning.example/me");
        userBundle.putString(AgentWebFragment.API_HOST_KEY, "https://learning.example/api/");

        FragmentPagerModel userModel = new FragmentPagerModel(
                "用户中心", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_2021, userBundle));

        list.add(homePageModel);
        list.add(coursesModel);
        list.add(qaModel);
        list.add(userModel);

        return list;
    }

    /**
     * Runs from onCreate and onNewIntent. Any intent carrying data shows a toast of its URI. Only
     * URIs starting with "pushscheme" whose type query parameter is "chat" open the
     * recent-contacts screen, after a 300 ms delay.
     */
    private void handleDeepLink() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getData() != null) {
                String linkurl = intent.getData().toString();
                String type = intent.getData().getQueryParameter("type");
                AppLog.logInfo("V2HomeActivity", "linkurl=" + linkurl);
                ToastUtils.showToast("handlerDeepLink" +intent.getData().toString());
                // 点对点消息会进入此处处理
                if (intent.getData().toString().startsWith("pushscheme") && "chat".equals(type)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popRecentContactActivity(null);
                        }
                    }, 300);
                }
            }
        } else {
            ToastUtils.showToast( "没有Intent");
        }
    }

    private void loadStudentInfo() {
        // Offline, the app-config request below never runs, so initPolyvSdk is called here instead
        // of from that request's callbacks.
        if (!org.wordpress.android.util.NetworkUtils.isNetworkAvailable(this)) {
            getAppInstance().initPolyvSdk();
            return;
        }

        // Action id 2 is the actionId handed back to onCompleted and the error callbacks of this
        // task.
        studentInfoTask = new GetDataTask(
                2,
                "https://learning.example/api/nuxt/student/info", false,
                new OnPzDataCompletedListener(this) {
                    @Override
                    public void onCompleted(int actionId, String data) {
                        // The raw JSON is stored under userInfo before parsing, so it is kept even
                        // if parsing later fails.
                        PreferenceUtils.putValue("userInfo", data);

                        BaseResponse<Student> baseModel = (BaseResponse<Student>) GsonUtils.fromJsonStringType(
                                data, new TypeToken<BaseResponse<Student>>() {
                                }.getType());
                        // This line assumes the response carries a student in its data.
                        PreferenceUtils.putValue("studentId", baseModel.getData()
                                .getStudentId());

                        Student student = (Student) baseModel.getData();

                        // Subscribers elsewhere receive the parsed Student through this event as
                        // soon as it is parsed.
                        V2StudentInfoDoneMessage message = new V2StudentInfoDoneMessage(
                                student);
                        EventBus.getDefault().post(message);

                        PreferenceUtils.putValue("my-speed", student.getProfile().getVideoSpeed());

                        List<String> tags = student.getTags();
                        String[] tagArray = tags.toArray(new String[tags.size()]);
                        // 同步离线下载队列
                        if (NetworkUtils.isNetworkConnected(getBaseContext())) {
                            if (!isLogin()) return;
                            viewPager.postDelayed(new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    OfflineSyncUtils.syncOfflineData(getStudentId());
                                }
                            }), 1000);
                        }
                        loadImportantMessages();
                        // 弹出绑定手机号码的提示
                        if (!student.getProfile().isMobileValided()) {
                            if (TextUtils.isEmpty(student.getMobile())) {
                                Intent intent = new Intent(V2HomeActivity.this, V3BindMobileActivity.class);
                                intent.putExtra("is-register", false);
                                intent.putExtra("cant-back", -1);
                                gotoActivity(intent);

                            } else {
                                Intent intent = new Intent(V2HomeActivity.this, V3VlidateMobileActivity.class);
                                intent.putExtra("need-goto-home", true);
                                gotoActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onBusinessError(int errorCode, String rawData) {
                    }
                });
        studentInfoTask.load();

        //获取APP相关配置
        appConfigTask = new GetDataTask(15, "https://learning.example/api/app/config", false, new OnPzDataCompletedListener(this) {
            @Override
            public void onCompleted(int actionId, String data) {
                BaseResponse<String> baseResponse = (BaseResponse<String>) GsonUtils.fromJsonStringType(
                        data, new TypeToken<BaseResponse<String>>() {
                        }.getType());
                String baseResponseData = baseResponse.getData();
                String keyContent = "AES_KEY_PLACEHOL";
                String keyIv = "AES_IV_PLACEHOLD";
                // 解密操作
                String decryResult = AesUtils.decrypt(keyContent, keyIv, baseResponseData);
                Map<String, String> appConfig = (Map<String, String>) GsonUtils.fromJsonStringType(
                        decryResult, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                // 在这里把一些参数存到PreferenceUtils对象中

                PreferenceUtils.putValue("all-config", baseResponseData);
                // all-config keeps the still-encrypted payload, and the other keys hold decrypted
                // values. Integer.valueOf needs videoSaveHours, videoDownloadCount and
                // audioDownloadCount present and numeric. String.valueOf turns an absent
                // description key into the text "null".
                PreferenceUtils.putValue("videoDownloadCheckType", appConfig.get("videoDownloadCheckType"));
                PreferenceUtils.putValue("videoSaveHours", Integer.valueOf(appConfig.get("videoSaveHours")));
                PreferenceUtils.putValue("videoDownloadCount", Integer.valueOf(appConfig.get("videoDownloadCount")));
                PreferenceUtils.putValue("audioDownloadCount", Integer.valueOf(appConfig.get("audioDownloadCount")));
                PreferenceUtils.putValue("identificationDesc", String.valueOf(appConfig.get("identificationDesc")));
                PreferenceUtils.putValue("passportDesc", String.valueOf(appConfig.get("passportDesc")));


                // initPolyvSdk is called on success and in each of the three failure callbacks
                // overridden below, so the SDK starts whichever way the config request ends.
                getAppInstance().initPolyvSdk();
            }

            @Override
            public void onBusinessError(int i, String rawData) {
                getAppInstance().initPolyvSdk();
            }

            @Override
            public void onServerError(int actionId, int responseCode, String tip) {
                getAppInstance().initPolyvSdk();
            }

            @Override
            public void onNetWorkNotAvaliable(int actionId) {
                getAppInstance().initPolyvSdk();
            }
        });
        appConfigTask.load();
        // 处理同步离线学习进度
        syncFlashCardData();
    }

    /**
     * initYunxinSdk runs only after agreement. A first refusal shows a second confirm dialog.
     * Agreeing in either dialog stores the flag, so later launches skip straight to
     * initialisation. Refusing twice finishes this screen and restarts the app.
     */
    private void checkLegalAgreement() {
        if (!getReadLegal()) {
            showConfirm(
                    R.string.v2_legal_title,
                    buildLegalTextView(R.string.v2_legal_content),
                    R.string.v2_legal_agree,
                    R.string.v2_legal_disagree,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setReadLegal(true);
                            initYunxinSdk();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TextView confirmTextView = buildLegalTextView(R.string.v2_legal_content_confirm);
                            showConfirm(R.string.v2_legal_title, confirmTextView,
                                    R.string.v2_legal_agree, R.string.v2_legal_quit,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            setReadLegal(true);
                                            initYunxinSdk();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                            getAppInstance().restartApp(V2HomeActivity.this);
                                        }
                                    }
                            );
                        }
                    }
            );
        } else {
            initYunxinSdk();
        }
    }

    /**
     * Runs on its own thread. It collects unsynced study logs and card details for the student and
     * posts them as {"logs":[...],"details":[...]}. Any exception while reading or building the
     * body is logged and the sync is skipped.
     */
    private void syncFlashCardData() {
        if (!isLogin()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final int studentId = getStudentId();
                    List<StudentFlashCardStudyLog> logs = FlashCardHelper.getNeedSyncLog(studentId);
                    List<StudentFlashCardDetail> details = FlashCardHelper.getNeedSyncStudentCardDetailList(studentId);
                    JSONObject sendBody = new JSONObject();
                    sendBody.put("logs", new JSONArray(GsonUtils.toJson(logs)));
                    sendBody.put("details", new JSONArray(GsonUtils.toJson(details)));

                    sendPostJsonObject("https://learning.example/api/nuxt/card/uploaddata", sendBody, new BaseResponseListener(V2HomeActivity.this) {
                        @Override
                        protected void processError(String error) {
                            super.processError(error);
                        }

                        @Override
                        protected void processResponse(String response) {
                            final BaseResponse<Boolean> result = (BaseResponse<Boolean>) GsonUtils.fromJsonStringType(
                                    response, new TypeToken<BaseResponse<Boolean>>() {
                                    }.getType());
                            // The null check comes before unboxing the Boolean. Local logs are
                            // cleared only on an explicit true, so records stay for the next
                            // attempt when the upload is refused or fails.
                            if (result.getData() != null && result.getData()) {
                                FlashCardHelper.clearLocalLog(studentId);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("V2HomeActivity", "同步闪卡学习进度失败！", e);
                }
            }
        }).start();
    }

    @Override
    protected void initView() {

        // Builds the pager adapter from createPagerModels and binds the view pager to it.
        pagerAdapter = new ModelPagerAdapter(getSupportFragmentManager(),
                createPagerModels(), this);
        viewPager = (NoScrollViewPager) findViewById2(
                R.id.vp_view);

        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById2(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Fixed mode gives all four tabs equal width with no scrolling; the pager also keeps all
        // four pages loaded.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // 预加载页面
        viewPager.setOffscreenPageLimit(4);

        // setupWithViewPager rebuilds the tabs from the adapter, so custom views must be set after
        // it. Indices 0 to 3 assume the four models from createPagerModels.
        tabLayout.getTabAt(0).setCustomView(
                createTabView("商城", R.drawable.v2_tab_icon_home_selector));
        tabLayout.getTabAt(1).setCustomView(
                createTabView("学习", R.drawable.v2_tab_icon_course_selector));
        tabLayout.getTabAt(2).setCustomView(
                createTabView("问答", R.drawable.v2_tab_icon_qa_selector));

        // 显示消息数目
        badgeView = new BadgeView(this);
        // The badge is anchored to the icon of tab 2, the Q&A tab, whose count arrives through
        // onQACountMessage.
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);

        ImageView tabIcon = (ImageView) tabLayout.getTabAt(2).getCustomView()
                .findViewById(R.id.iv_tab_icon);
        badgeView.setTargetView(tabIcon);

        tabLayout.getTabAt(3).setCustomView(
                createTabView("用户", R.drawable.v2_tab_icon_user_selector));
        // 这里需要显示用户协议、或者是处理用户的协议
        checkLegalAgreement();
        // Offline, the learning tab is selected and the method returns early. The update check,
        // the statistics listener and loadStudentInfo are all skipped for this instance of the
        // screen.
        if (!org.wordpress.android.util.NetworkUtils.isNetworkAvailable(this)) {
            getAppInstance().initPolyvSdk();
            tabLayout.getTabAt(1).select();
            return;
        }

        //开启静默升级版本
        UpdateAgent.checkUpdateSilently(this);
        // 统计选项卡点击事件
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The switch matches the tab text against the pager titles. Any text that matches
                // no case is reported with the default HomeTabClick event.
                String text = tab.getText().toString();
                String eventId = "HomeTabClick";
                String event = "首页Tab点击";
                switch (text) {
                    case "商城":
                        eventId = "HomeTabClick";
                        event = "首页Tab点击";
                        break;
                    case "课程学习":
                        eventId = "LearningTabClick";
                        event = "学习Tab点击";
                        break;
                    case "有问必答":
                        eventId = "QATabClick";
                        event = "有问必答Tab点击";
                        break;
                    case "用户中心":
                        eventId = "MyTabClick";
                        event = "我的Tab点击";
                        break;
                }
                onStatEvent(eventId, event);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // A logged-out user gets no student info here; a later LoginSuccessMessage triggers
        // loadStudentInfo instead.
        if (isLogin()) {
            loadStudentInfo();
        }
    }

    @Override
    protected void onYunxinSdkInitCompleted() {
        super.onYunxinSdkInitCompleted();
        loginYunxin();
    }

    @Override
    protected void onYunxinLoginSuccess() {
        super.onYunxinLoginSuccess();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers before super.onCreate, so the subscriber methods here can receive events
        // posted while the base class sets up the screen; onDestroy unregisters.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        handleDeepLink(); // 这里处理一些路由之类的
        StatService.start(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because handleDeepLink reads getIntent() and would otherwise
        // see the intent that first started the screen.
        setIntent(intent);
        handleDeepLink();
    }

    @Subscribe
    public void onLoginSuccessMessage(LoginSuccessMessage message) {
        loadStudentInfo();
    }

    /**
     * On logout the badge is reset to zero rather than hidden.
     */
    @Subscribe
    public void onLogOutMessage(LogoutMessage message) {
        // 显示消息数目
        badgeView.setBadgeCount(0);
    }

    /**
     * 尝试切换底部Tab
     */
    @Subscribe
    public void onHomeTabChangeMessage(HomeTabChangeMessage message) {
        // The index is expected to be between 0 and 3, the positions built by createPagerModels.
        int index = message.getTabIndex();
        tabLayout.getTabAt(index).select();
    }

    @Subscribe
    public void onQACountMessage(QACount messageCount) {

        showQACountBadge(messageCount);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps an important-message dialog that is still open from outliving the
        // window it belongs to.
        if (importantMessageDialog != null) {
            importantMessageDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always opens an exit confirmation and is consumed by returning true.
        // Confirming restarts the app and then finishes this screen.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 询问退出管理
                showConfirm(R.string.exit_title, R.string.exit_message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAppInstance().restartApp(V2HomeActivity.this);
                        finish();
                    }
                });
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 111 is answered by downloading the update. When permission is granted and
            // UpdateAgent already holds an update model, UpdateService starts with its APK URL.
            // Otherwise the no-permission dialog explains the refusal.
            case 111: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (UpdateAgent.updateModel != null) {
                        Intent intent = new Intent(this, UpdateService.class);
                        intent.putExtra("apk_url", UpdateAgent.updateModel.getApkUrl());
                        startService(intent);
                    }
                } else {
                    PermissionUtils.showNoPermissionDialog(this, permissions, grantResults);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The total is the sum of the three counts and is posted only when non-zero. For 2, 1 and 0
     * the total is 3 and the badge shows 3. For 0, 0 and 0 nothing is posted, so the badge keeps
     * its old value.
     */
    public void updateQACount(int answerNum, int followNum, int questionNum) {
        // ... 更新需要显示的值
        QACount messageCount = new QACount();
        messageCount.setMyAnswersCount(answerNum);
        messageCount.setMyFollowsCount(followNum);
        messageCount.setMyQuestionsCount(questionNum);
        messageCount.setTotalChangeCount(answerNum + followNum + questionNum);
        if (messageCount.getTotalChangeCount() != 0) {
            EventBus.getDefault().post(messageCount);
        }
    }

    /**
     * 开启网络状态检测
     */
    @Override
    public void onResume() {
        // The receiver is registered on every resume and unregistered in onPause, so it is
        // registered at most once while the screen is in the foreground.
        IntentFilter itf = new IntentFilter();
        //添加网络状态监听的Action值
        itf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //注册这个广播接收者
        registerReceiver(networkChangeReceiver, itf);
        super.onResume();
        //更新消息提示数目
        refreshQACount();

    }

    /**
     * 关闭网络状态检测
     */
    @Override
    public void onPause() {
        // Unregisters the receiver that onResume registered, keeping each registration matched by
        // exactly one unregistration.
        unregisterReceiver(networkChangeReceiver);
        super.onPause();
    }
}
