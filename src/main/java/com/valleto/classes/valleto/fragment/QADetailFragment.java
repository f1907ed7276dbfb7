/*
 * Shows one question and its answers in a WebView that loads a bundled HTML page, while native
 * code holds the data and the page calls back into it. Once the page finishes loading,
 * loadQaDetail fetches the question by questionId, stores it in qaDetail and runs the page's
 * loadData; the page can read the data back through getmQaDetailText. User actions from the page
 * (accept, thumb, comment, complain, image taps) arrive through the methods exposed under the name
 * qaDetail. Accept, thumb and comment post to the server and, on success, edit qaDetail in place
 * and ask the page to redraw instead of refetching. The mode field records whether the question or
 * one answer's comments is shown, and handleBack uses it to step back inside the page before
 * leaving.
 */
package com.valleto.classes.valleto.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.common.util.sys.PermissionUtils;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.EditorQAActivity;
import com.valleto.classes.valleto.activity.PicPreviewActivity;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.QAAnswer;
import com.valleto.classes.valleto.model.QAComments;
import com.valleto.classes.valleto.model.QADetail;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.model.event.PhoneMessage;
import com.valleto.classes.valleto.popup.CommentPopup;
import com.valleto.classes.valleto.popup.ComplainPopup;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.UrlUtils;
import com.valleto.classes.valleto.view.PzEditText;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Listens to both popups: onSubmit(String) and onCancel2 come from the comment popup, and the
 * four-argument onSubmit and onCancel come from the complaint popup.
 */
public class QADetailFragment extends BaseFragment implements CommentPopup.CommentListener, ComplainPopup.ComplainListener {

    /**
     * Page modes. Question view is the default.
     */
    public static final int TYPE_QUESTION = 1;

    /**
     * Answer view, set by showComment while one answer's comment list is open. The same value is
     * also passed to the editor as the answer type.
     */
    public static final int TYPE_ANSWER = 2;

    /**
     * Posted by submitComment's success callback to the handler below, which then clears the input
     * and notifies the page.
     */
    private static final int MSG_COMMENT_DONE = 111;
    /**
     * Request code for the answer editor; a RESULT_OK return reloads the question.
     */
    private static final int REQUEST_EDITOR = 10;


    private WebView webView;
    private FloatingActionButton fabAnswer;
    private View commentPanel;
    private TextView followView;
    //评论
    private PzEditText commentInput;
    private Button submitButton;

    /**
     * Answer whose comments are being viewed or written. It stays -1 until the page calls comment
     * or showComment, and it is read again when the comment-done message is handled.
     */
    private int commentAnswerId = -1;
    /**
     * Taken once in initViews and used by the purchase checks below. updateFabVisibility and
     * buildComment call getStudent again instead.
     */
    private Student student;

    private String detailText = "";
    /**
     * Null until the first detail response arrives. accept, thumb, showComment, submitComment and
     * the follow click all dereference it, so it must be loaded before they run.
     */
    private QADetail qaDetail;



    private CommentPopup commentPopup;
    private ComplainPopup complainPopup;

    private int mode = TYPE_QUESTION;

    public int getMode() {
        // Lets the host tell whether the answer view is open.
        return mode;
    }

    private int questionId;

    /**
     * The first back press only leaves the answer view: it resets mode, rerenders the question
     * with loadData, drops any typed comment and hides the comment panel. Only a back press in
     * question mode reaches the activity.
     */
    public void handleBack() {
        if (mode == TYPE_ANSWER) {
            mode = TYPE_QUESTION;
            webView.loadUrl("javascript:loadData()");
            commentInput.setText("");
            commentPanel.setVisibility(View.GONE);
            updateFabVisibility();
            return;
        }

        getBaseActivity().onBackPressed();
    }

    @Override
    protected void initViews(View view) {
        // Requires arguments that carry questionId; a missing key reads as 0.
        questionId = getArguments().getInt("questionId");
        student = QADetailFragment.getStudent();
        webView = (WebView) findView(view, R.id.wv_qa_detail);
        fabAnswer = (FloatingActionButton) findView(view, R.id.fab_answer);
        followView = (TextView) findView(view, R.id.iv_follow);
        commentPanel = findView(view, R.id.v_comment_panel);
        commentInput = (PzEditText) findView(view, R.id.tv_comment);
        submitButton = (Button) findView(view, R.id.btn_comment_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when isFastClick reports a rapid repeat tap, so one tap posts at
                // most once.
                if (isFastClick()) {
                    return;
                }

                // The keyboard is hidden before posting. submitComment itself ignores empty text.
                KeyboardUtils.hideKeyboard(commentInput, getContext());
                QADetailFragment.this.submitComment(commentAnswerId, commentInput.getText().toString());
            }
        });

        // onViewClick handles the ids of these two views.
        setClickListeners(followView, fabAnswer);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Loading runs asynchronously. Question data is fetched only when onPageFinished fires in
        // the client set below.
        webView.loadUrl("file:///android_asset/qa/qa-detail.html");

        // Exposes this fragment's @JavascriptInterface methods to page script under the name
        // qaDetail. Those calls arrive on a WebView background thread rather than the UI thread,
        // which is why several of them post view work through runOnUiThread.
        webView.addJavascriptInterface(this, "qaDetail");
        webView.setWebChromeClient(new WebChromeClient() {
        });

        AppUtils.secureWebView(webView);
        setupCommentPopup();
        setupComplainPopup();


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs on every finished page load in this WebView, so each load of the asset page
                // triggers a fresh fetch.
                loadQaDetail(questionId);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The last path segment of a question link must be plain digits. Any other text
                // makes Integer.valueOf throw NumberFormatException.
                if (url.contains("https://class.school.example/qa/") || url.contains("http://class.school.example/qa/")) {
                    int id = Integer.valueOf(Uri.parse(url).getLastPathSegment());
                    Bundle bundle = new Bundle();
                    bundle.putInt("questionId", id);
                    getBaseActivity().popActivity(FragmentFactory.FRAGMENT_ID_6002, bundle);

                    return true;
                }

                //qanda
                if (url.contains("https://class.school.example/qanda/") || url.contains("http://class.school.example/qanda/")) {
                    int id = Integer.valueOf(Uri.parse(url).getLastPathSegment());
                    Bundle bundle = new Bundle();
                    bundle.putInt("questionId", id);
                    getBaseActivity().popActivity(FragmentFactory.FRAGMENT_ID_6002, bundle);

                    return true;
                }

                if (url.contains("school.example")) {
                    openUrl(url);
                    return true;
                } else if (url.contains("http://") || url.contains("https://")) {
                    // Warns that the link leaves the class site. openUrl runs only from the
                    // confirm button, and true is returned at once so the WebView does not
                    // navigate by itself.
                    getBaseActivity().showConfirm(R.string.warning_title, R.string.not_class_site_message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUrl(url);
                        }
                    });
                    return true;
                }
                return false;
            }
        });



        // Sets the starting state of the answer button. loadQaDetail recomputes it only when the
        // viewer is not the question's author.
        updateFabVisibility();
    }

    @Override
    protected void goBack2() {
        handleBack();
    }


    /**
     * Hands the URL to whatever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if no app does.
     */
    private void openUrl(String url) {
        Uri path = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, path);
        startActivity(intent);
    }



    /**
     * Called from onPageFinished and after a successful return from the editor. qaDetail is
     * assigned before loadData is invoked so the page sees the new data. The method also records
     * whether the viewer wrote the question and sets the follow button: hidden for the author,
     * otherwise labelled 关注 (follow) or 取消关注 (unfollow) according to isFollowed.
     */
    private void loadQaDetail(int questionId) {
        String url = ApiUrls.buildPublicQaQuestionUrl(questionId);
        requestGet(url, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String response) {
                detailText = response;
                BaseResponse<QADetail> baseResponse = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<QADetail>>() {
                }.getType());

                qaDetail = baseResponse.getData();

                //设置是否当前用户
                boolean currentUser = (qaDetail.getUserId() == getStudentId());
                qaDetail.setCurrentUser(currentUser);
                qaDetail.setCurrentUserId(getStudentId());

                if (currentUser) {
                    followView.setVisibility(View.GONE);
                } else {
                    followView.setVisibility(View.VISIBLE);
                    if (qaDetail.isFollowed()) {
                        followView.setText("取消关注");
                    } else {
                        followView.setText("关注");
                    }
                }

                // For the question's author the answer button keeps whatever state it already had.
                if (!currentUser) {
                    updateFabVisibility();
                }

                webView.loadUrl("javascript:loadData()");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_qa_detail;
    }

    @Override
    protected String getPageName() {
        return QADetailFragment.class.getSimpleName();
    }

    @Override
    protected BaseActivity getBaseActivity() {
        return super.getBaseActivity();
    }

    public static QADetailFragment newInstance(String arg) {
        QADetailFragment fragment = new QADetailFragment();
        return fragment;
    }


    /**
     * Serialises qaDetail on every call, so in-place edits from accept, thumb or a comment show up
     * the next time the page reads it.
     */
    @JavascriptInterface
    public String getmQaDetailText() {
        return GsonUtils.toJson(qaDetail);
    }

    /**
     * Two checks come first: login, then course ownership. The ownership check blocks only when a
     * student is loaded and is not a current student. On success the method marks the question
     * accepted, then marks the first answer with a matching id, and asks the page to redraw.
     */
    @JavascriptInterface
    public void accept(final int qaAnswerId) {
        if (!getBaseActivity().isLogin()) {
            getBaseActivity().gotoLoginV3(false);
            return;
        }

        if (student != null && !student.getCurrentStudent()) {
            getBaseActivity().showDialog(R.string.v2_warning_title, R.string.v2_course_not_buy_message);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("answerId", qaAnswerId);

        requestJsonPost("https://school.example/api/web/v2/qa/answer/accept", params, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processError(String response) {
                // Error bodies carry a message that is shown as a toast.
                BaseResponse baseResponse = GsonUtils.fromJsonString(response, BaseResponse.class);
                ToastUtils.showToast(baseResponse.getMessage());
            }

            @Override
            protected void processResponse(String response) {
                qaDetail.setAccept(true);

                for (QAAnswer qaAnswer : qaDetail.getAnswers()) {
                    if (qaAnswer.getQaAnswerId() == qaAnswerId) {
                        qaAnswer.setAccept(true);

                        break;
                    }
                }

                webView.loadUrl("javascript:updateUI()");
            }
        });
    }

    //评论
    @JavascriptInterface
    public void comment(int qaAnswerId) {
        if (!getBaseActivity().isLogin()) {
            getBaseActivity().gotoLoginV3(false);
            return;
        }

        if (student != null && !student.getCurrentStudent()) {
            getBaseActivity().showDialog(R.string.v2_warning_title, R.string.v2_course_not_buy_message);
            return;
        }

        commentAnswerId = qaAnswerId;
        commentPopup.setAnimationStyle(R.style.pzPopAnimation);
        commentPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);

        // The Thread object is used only as a Runnable. runOnUiThread runs it on the UI thread and
        // never starts it as a thread.
        getBaseActivity().runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                dimWindow();
            }
        }));
    }

    //举报
    @JavascriptInterface
    public void showComplain(String qaQuestionId, String qaAnswerId, String qaCommentId) {
        if (!getBaseActivity().isLogin()) {
            getBaseActivity().gotoLoginV3(false);
            return;
        }

        Integer questionId = null;
        Integer answerId = null;
        Integer commentId = null;
        if (!TextUtils.isEmpty(qaQuestionId) && !"undefined".equals(qaQuestionId)) {
            questionId = Integer.valueOf(qaQuestionId);
        }

        if (!TextUtils.isEmpty(qaAnswerId) && !"undefined".equals(qaAnswerId)) {
            answerId = Integer.valueOf(qaAnswerId);
        }

        if (!TextUtils.isEmpty(qaCommentId) && !"undefined".equals(qaCommentId)) {
            commentId = Integer.valueOf(qaCommentId);
        }

        complainPopup.setFirstId(questionId);
        complainPopup.setSecondId(answerId);
        complainPopup.setThirdId(commentId);

        complainPopup.setAnimationStyle(R.style.pzPopAnimation);
        complainPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);

        getBaseActivity().runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                dimWindow();
            }
        }));
    }

    @JavascriptInterface
    public void showComment(int qaAnswerId) {
        if (!getBaseActivity().isLogin()) {
            getBaseActivity().gotoLoginV3(false);
            return;
        }

        mode = TYPE_ANSWER;
        commentAnswerId = qaAnswerId;

        // Both the top-level record and the answers list are checked, since either may carry this
        // id.
        if (qaDetail.getQaAnswerId() == qaAnswerId) {
            qaDetail.setNumOfNewComment(0);
        }

        List<QAAnswer> answers = qaDetail.getAnswers();
        for (QAAnswer qaAnswer : answers) {
            if (qaAnswer.getQaAnswerId() == qaAnswerId) {
                qaAnswer.setNumOfNewComment(0);

                break;
            }
        }

        getBaseActivity().runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                commentPanel.setVisibility(View.VISIBLE);
                hideFab();
                webView.loadUrl("javascript:commentList( " + commentAnswerId + " )");
            }
        }));
    }

    //赞
    @JavascriptInterface
    public void thumb(int qaAnswerId, int type) {
        if (!getBaseActivity().isLogin()) {
            getBaseActivity().gotoLoginV3(false);

            return;
        }

        if (student != null && !student.getCurrentStudent()) {
            getBaseActivity().showDialog(R.string.v2_warning_title, R.string.v2_course_not_buy_message);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("answerId", qaAnswerId);
        params.put("thumbType", type);

        requestJsonPost("https://school.example/api/web/v2/qa/thumb", params, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processError(String response) {
                BaseResponse baseResponse = GsonUtils.fromJsonString(response, BaseResponse.class);
                ToastUtils.showToast(baseResponse.getMessage());
            }

            @Override
            protected void processResponse(String response) {
                if (qaDetail.getQaAnswerId() == qaAnswerId) {
                    qaDetail.thumb(type);
                }

                List<QAAnswer> answers = qaDetail.getAnswers();
                for (QAAnswer qaAnswer : answers) {
                    if (qaAnswer.getQaAnswerId() == qaAnswerId) {
                        qaAnswer.thumb(type);

                        break;
                    }
                }

                webView.loadUrl("javascript:updateUI()");
            }
        });
    }


    //发表回应
    public void submitComment(final int qaAnswerId, final String comment) {
        if (TextUtils.isEmpty(comment)) {
            return;
        }

        if (student != null && !student.getCurrentStudent()) {
            getBaseActivity().showDialog(R.string.v2_warning_title, R.string.v2_course_not_buy_message);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("answerId", qaAnswerId);
        params.put("comment", comment);

        commentPopup.dismiss();

        requestJsonPost("https://school.example/api/web/v2/qa/answer/comment", params, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String response) {
                // When the top-level record and an answer share the id, the same QAComments object
                // goes into both lists.
                QAComments qaComment = buildComment(qaAnswerId, comment);

                if (qaDetail.getQaAnswerId() == qaAnswerId) {
                    qaDetail.getComments().add(qaComment);
                }

                List<QAAnswer> answers = qaDetail.getAnswers();
                for (QAAnswer qaAnswer : answers) {
                    if (qaAnswer.getQaAnswerId() == qaAnswerId) {
                        qaAnswer.getComments().add(qaComment);

                        break;
                    }
                }

                // The page callback goes through the handler, which reads commentAnswerId when the
                // message is handled, not the qaAnswerId this post used.
                Message message = Message.obtain();
                message.what = MSG_COMMENT_DONE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Builds the comment shown right after posting: timestamp now in milliseconds, time text 刚刚
     * (just now), and the current student's id and nickname. getStudent must return a student
     * here.
     */
    private QAComments buildComment(int itemId, String comment) {
        QAComments qaComment = new QAComments();
        qaComment.setQaAnswerId(itemId);
        qaComment.setCommentTime(new Date().getTime());
        qaComment.setCommentTimeText("刚刚");
        qaComment.setUserId(getStudentId());
        qaComment.setContent(comment);
        qaComment.setUserNickName(getStudent().getNickname());

        return qaComment;
    }

    @SuppressLint("RestrictedApi")
    private void updateFabVisibility() {
        Student student = getStudent();
        if (student != null && student.getCurrentStudent()) {
            fabAnswer.setVisibility(View.VISIBLE);
        } else {
            fabAnswer.setVisibility(View.GONE);
        }
    }


    /**
     * Called by the page with an image URL, which is passed to the preview screen as picUrl.
     */
    @JavascriptInterface
    public void loadImage(String url) {
        Intent intent = new Intent(getBaseActivity(), PicPreviewActivity.class);
        intent.putExtra("picUrl", url);
        getBaseActivity().gotoActivity(intent);
    }

    /**
     * Handles only MSG_COMMENT_DONE and ignores other codes. It clears the inline input and calls
     * the page's commentCallback with the current commentAnswerId; for answer 42 the script is
     * commentCallback( 42 ).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COMMENT_DONE:
                    getBaseActivity().runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            commentInput.setText("");
                            webView.loadUrl("javascript:commentCallback( " + commentAnswerId + " )");
                        }
                    }));
                    break;
            }
        }
    };

    @Override
    protected void onViewClick(int id) {
        if (!getBaseActivity().isLogin()) {
            getBaseActivity().gotoLoginV3(false);
            return;
        }

        switch (id) {
            case R.id.iv_follow:
                if (student != null && !student.getCurrentStudent()) {
                    getBaseActivity().showDialog(R.string.v2_warning_title, R.string.v2_course_not_buy_message);
                    return;
                }

                if (qaDetail.isFollowed()) {
                    cancelFollow(questionId);
                } else {
                    confirmFollow(questionId);
                }
                break;

            case R.id.fab_answer:
                openEditor();
                break;
        }
    }


    //改变关注状态
    private void cancelFollow(int questionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("questionId", questionId);

        requestJsonPost("https://school.example/api/web/v4/qa/follow/cancel", params, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String response) {
                qaDetail.setFollowed(false);
                followView.setText("关注");

                ToastUtils.showToast("取消关注成功！");
            }
        });
    }

    private void confirmFollow(int questionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("questionId", questionId);

        requestJsonPost("https://school.example/api/web/v4/qa/follow/confirm", params, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String response) {
                qaDetail.setFollowed(true);
                followView.setText("取消关注");

                ToastUtils.showToast("关注成功！");
            }
        });
    }

    //关闭popup窗口, 开启外部窗口
    private void setupCommentPopup() {
        commentPopup = new CommentPopup(getBaseActivity(), this);
        commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                commentPopup.clearInput();

                getBaseActivity().runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        restoreWindow();
                    }
                }));
            }
        });
    }

    /**
     * Does the same for the complaint popup, except that input clearing also runs inside the
     * posted runnable.
     */
    private void setupComplainPopup() {
        complainPopup = new ComplainPopup(getBaseActivity(), this);
        complainPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getBaseActivity().runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        complainPopup.clearInput();
                        restoreWindow();
                    }
                }));
            }
        });
    }


    /**
     * Dims the whole activity window while a popup is up; restoreWindow sets alpha back to 1.
     */
    private void dimWindow() {
        // 获取当前Activity所在的窗体
        Window window = getBaseActivity().getWindow();
        // 设置透明度为0.3
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.3f;
        window.setAttributes(params);
    }

    private void restoreWindow() {
        Window window = getBaseActivity().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 1f;
        window.setAttributes(params);
    }

    @Override
    public void onSubmit(String msg) {
        submitComment(commentAnswerId, msg);
    }

    @Override
    public void onCancel2() {
        commentPopup.dismiss();
    }

    @Override
    public void onSubmit(Integer qaQuestionId, Integer qaAnswerId, Integer qaCommentId, String complainContent) {
        if (isFastClick()) {
            return;
        }

        submitComplain(qaQuestionId, qaAnswerId, qaCommentId, complainContent);
    }

    @Override
    public void onCancel() {
        complainPopup.dismiss();
    }

    /**
     * The text must be non-empty and at least 10 characters after trimming. For example, "  too
     * short " trims to 9 characters and is rejected with a toast while the popup stays open. Only
     * valid text closes the popup and posts, and the server's message is shown as a toast.
     */
    private void submitComplain(Integer qaQuestionId, Integer qaAnswerId, Integer qaCommentId, String complainContent) {
        if (TextUtils.isEmpty(complainContent)) {
            ToastUtils.showToast("举报详细内容不能为空");

            return;
        }

        if (complainContent.trim().length() < 10) {
            ToastUtils.showToast("举报详细内容不能少于10个字");

            return;
        }

        complainPopup.dismiss();


        final Map<String, Object> params = new HashMap<>();
        params.put("qaQuestionId", qaQuestionId);
        params.put("qaAnswerId", qaAnswerId);
        params.put("qaCommentId", qaCommentId);
        params.put("content", complainContent);

        requestJsonPost("https://school.example/api/nuxt/qa/complain", params, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String response) {
                BaseResponse<Boolean> baseResponse = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<Boolean>>() {}.getType());

                Boolean result = baseResponse.getData();
                ToastUtils.showToast(baseResponse.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_EDITOR) {
            if (resultCode == Activity.RESULT_OK) {
                loadQaDetail(questionId);
            }
        }
    }

    /**
     * Opens the editor in answer mode for this question with an empty title and the placeholder
     * texts. The content starts empty through UrlUtils.putCached rather than the bundle. The
     * result comes back to onActivityResult under REQUEST_EDITOR.
     */
    private void openEditor() {
        Intent intent = new Intent(getBaseActivity(), EditorQAActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("TITLE_PARAM", "");
        bundle.putInt("QA_TYPE_PARAM", TYPE_ANSWER);
        bundle.putInt("QA_QUESTION_ID", questionId);

        //content
        UrlUtils.putCached("CONTENT_PARAM", "");
        bundle.putString("TITLE_PLACEHOLDER_PARAM", getString(R.string.new_question_title_placeholder));
        bundle.putString("CONTENT_PLACEHOLDER_PARAM", getString(R.string.new_answer_content_placeholder));
        bundle.putInt("EDITOR_PARAM", 1);

        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDITOR);
    }

    @SuppressLint("RestrictedApi")
    private void hideFab() {
        if (fabAnswer != null) {
            fabAnswer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        pauseAudio();
    }

    private void pauseAudio() {
        // Runs script that pauses every audio element in the page. It depends on the page defining
        // the $ selector function.
        webView.loadUrl("javascript:var audios = $('audio'); for (var i = 0; i < audios.length; i++) { audios[i].pause(); }");
    }

    /**
     * Receives phone state events from the event bus. Status 0 pauses page audio; other statuses
     * do nothing.
     */
    @Subscribe
    public void onPhoneStateChange(PhoneMessage phoneMessage) {
        if (phoneMessage.getStatus() == 0) {
            pauseAudio();
        }

        phoneMessage.getStatus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 95) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openEditor();
            } else {
                //没有权限
                PermissionUtils.showNoPermissionDialog(getBaseActivity(), permissions, grantResults);
            }
        }
    }
}
