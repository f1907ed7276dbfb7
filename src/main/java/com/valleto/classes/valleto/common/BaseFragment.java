/*
 * Serves as the base for the app's fragments. onCreateView inflates the subclass layout, builds
 * one shared click listener and calls initViews, then looks up an optional back button and
 * progress views by fixed ids. Back clicks go to goBack2, and all other clicks pass a fast-click
 * filter before reaching onViewClick. The request helpers add client headers, turn off caching and
 * queue on the application, sending bodies to a BaseResponseListener and failures to
 * handleVolleyError toasts. Most helpers go through getBaseActivity, so they need the fragment
 * attached to a BaseActivity.
 */
package com.valleto.classes.valleto.common;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.common.util.sys.PermissionUtils;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.CertificationActivity;
import com.valleto.classes.valleto.activity.ShareActivity;
import com.valleto.classes.valleto.activity.v3.PolyvLiveWebviewActivity;
import com.valleto.classes.valleto.fragment.AgentWebFragment;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.model.event.LoadDataMessage;
import com.valleto.classes.valleto.model.event.LoginSuccessMessage;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    /**
     * Static, so one timestamp is shared by every fragment; isFastClick updates it only for clicks
     * it lets through.
     */
    protected static long lastClickTime = 0L;
    /**
     * Built in onCreateView just before initViews, so subclasses can pass views to
     * setClickListeners from initViews but not earlier.
     */
    protected View.OnClickListener clickListener;
    /**
     * Created lazily by showLoading or showProgressDialog and then reused, so the last caller's
     * title and message win.
     */
    protected ProgressDialog progressDialog;
    private ImageView backButton;
    /**
     * These three stay null when the layout has no view with the matching id, and the show and
     * hide methods then return without effect.
     */
    private ProgressBar progressBar;
    private TextView progressText;
    private View progressBarLayout;

    /**
     * Reads the JSON cached under "userInfo", parses it as a BaseResponse wrapping a Student and
     * returns its data part, or null when parsing gives null.
     */
    public static Student getStudent() {
        String userInfoData = PreferenceUtils.getString2("userInfo");
        BaseResponse<Student> response = GsonUtils.fromJsonStringType(userInfoData,
                new TypeToken<BaseResponse<Student>>() {
                }.getType());
        if (response == null)
            return null;

        return response.getData();
    }


    /**
     * 通过判断上次点击的时间和当前时间的间隔判断是否是快速点击
     *
     * @return true--是快速点击
     */
    protected static boolean isFastClick() {
        // Example: with the last accepted click at 10000 ms, now 10500 gives 500, a fast click;
        // now 11200 gives 1200, so the click passes and lastClickTime becomes 11200.
        long time = System.currentTimeMillis();
        long timeInterval = time - lastClickTime;
        // A zero or negative interval, such as after the clock moves back, counts as a normal
        // click.
        if (0L < timeInterval && timeInterval < 1000L) {
            return true;
        }
        // Reached only for accepted clicks, so a burst of fast clicks is measured from the first
        // one, not the latest.
        lastClickTime = time;
        return false;
    }

    /**
     * Without a network response it shows a generic server error. Otherwise it logs the body and
     * picks a toast by status code: 401 means not logged in, 500 a server error and 404 service
     * unavailable. Every other code gets a generic failure toast.
     */
    private void handleVolleyError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            ToastUtils.showToast("请求服务器异常,请稍后再试");
            return;
        }
        String body = new String(response.data);
        AppLog.logInfo("responseBody = " + body);

        if (response != null) {
            if (response.statusCode == 401) {
                ToastUtils.showToast("你还没有登录，请登陆后再试！");
                return;
            }
            if (response.statusCode == 500) {
                ToastUtils.showToast("服务器错误，请联系管理员！");
                return;
            }
            if (response.statusCode == 404) {
                ToastUtils.showToast("服务不可用，请稍后再试！");
                return;
            }
        } else if (error instanceof TimeoutError) {
            ToastUtils.showToast("请求超时，请稍后再试！");
            return;
        }
        ToastUtils.showToast("请求服务器异常！");

    }

    protected abstract int getLayoutId();

    /**
     * Called after clickListener exists but before the back button and progress views are looked
     * up, so those fields are still null here.
     */
    protected abstract void initViews(View rootView);

    /**
     * Receives ids of clicked views other than iv_back, after the fast-click filter.
     */
    protected abstract void onViewClick(int viewId);

    protected abstract String getPageName();

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(View view, int viewId) {
        try {
            T v = (T) view.findViewById(viewId);
            return v;
        } catch (ClassCastException e) {
            Log.e(TAG, "getViewById ClassCastException ", e);
            throw e;
        }
    }

    /**
     * 根据用户的认证状态打开认证页面
     */

    public void navigateCertification(Student student) {
        // Identification status 0 or -1 opens CertificationActivity in mode 2, and status 1 or 2
        // opens it in mode 1. Any other status does nothing. The student and its profile must be
        // non-null.
        if ((student.getProfile().getIdentificationStatus() == 0 || -1 == student.getProfile().getIdentificationStatus())) {
            Intent freeCourseIntent = new Intent(getBaseActivity(), CertificationActivity.class);
            freeCourseIntent.putExtra("Certification-Mode", 2);
            getBaseActivity().gotoActivity(freeCourseIntent);
        } else if ((1 == student.getProfile().getIdentificationStatus() || 2 == student.getProfile().getIdentificationStatus())) {
            Intent freeCourseIntent = new Intent(getBaseActivity(), CertificationActivity.class);
            freeCourseIntent.putExtra("Certification-Mode", 1);
            getBaseActivity().gotoActivity(freeCourseIntent);
        }

    }

    /**
     * 分享邀请码
     */
    public void shareInvite() {
        // Needs a cached student; if getStudent returns null this throws.
        String invite = BaseFragment.getStudent().getReferalCode();
        Intent intent = new Intent(getActivity(), ShareActivity.class);

        Bundle extras = new Bundle();
        extras.putString("title", getString(R.string.share_invite_title));
        // The referral code fills the %1$s placeholder of the share link.
        extras.putString("url", String.format("https://class.school.example/share_invite.html?code=%1$s", invite));
        extras.putInt("share_type", 1);
        HashMap<String, Object> payloadMap = new HashMap<>();
        // The same code is formatted into the invite_message string and sent to ShareActivity as
        // JSON under "data".
        payloadMap.put("share_text", String.format(getString(R.string.invite_message), invite));
        String data = GsonUtils.toJson(payloadMap);
        extras.putString("data", data);
        intent.putExtras(extras);

        getBaseActivity().gotoActivity(intent);
    }

    /**
     * 打开免费课程
     */
    public void openFreeCourse() {
        if (!getBaseActivity().checkNetWorkStatus()) {
            ToastUtils.showToastRes(R.string.network_not_available);
            return;
        }
        Intent intent = new Intent(getBaseActivity(), PolyvLiveWebviewActivity.class);
        Bundle bundle = new Bundle();
        String url = "https://course.school.example/complimentary/course/20426";
        bundle.putString("webview-fragment-url-key", url);
        bundle.putString("webview-fragment-title", "0元试听课");
        intent.putExtras(bundle);
        getBaseActivity().gotoActivity(intent);
    }

    /**
     * 隐藏进度条
     */
    public void hideProgressBar() {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 隐藏进度布局
     */
    public void hideProgressLayout() {
        if (progressBarLayout == null) {
            return;
        }
        progressBarLayout.setVisibility(View.GONE);
    }

    /**
     * 设置案例标题
     */
    protected void setSampleTitle(View rootView, int resId, String studentName) {
        // rootView must contain tv_sample_title; otherwise findViewById returns null and setText
        // throws.
        TextView title = (TextView) rootView.findViewById(R.id.tv_sample_title);
        title.setText(studentName);
    }

    /**
     * 设置案例标题
     */
    protected void setSampleTitle(View rootView, String studentName) {
        TextView title = (TextView) rootView.findViewById(R.id.tv_sample_title);
        title.setText(studentName);
    }

    /**
     * Hook run by onLoginSuccessMessage when a LoginSuccessMessage is posted; empty here, for
     * subclasses to override.
     */
    public void onLoginSuccess() {

    }

    protected void goBack2() {
        getBaseActivity().onBackPressed();
    }

    /**
     * Packs the page URL, a fixed API host and a show-header flag under AgentWebFragment's keys
     * and hands them to popActivityV3 with 2021.
     */
    public void openApiWebView(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(AgentWebFragment.BASE_URL_KEY, url);
        bundle.putString(AgentWebFragment.API_HOST_KEY, "https://school.example/api/");
        bundle.putBoolean(AgentWebFragment.SHOW_HEADER_KEY, true);
        getBaseActivity().popActivityV3(2021, bundle);
    }

    /**
     * 获取当前用户id
     */
    protected int getStudentId() {
        int studentId = PreferenceUtils.getIntOrZero("studentId");
        return studentId;
    }

    /**
     * Adds uid only for a positive stored id, so a zero id sends an empty map; for id 42 the map
     * is {uid: "42"} and the event count is 1.
     */
    protected void sendStatEvent(String eid, String label) {
        Map<String, String> kv = new HashMap<>();
        int studentId = getStudentId();
        if (studentId > 0) {
            kv.put("uid", studentId + "");
        }
        StatService.onEvent(getBaseActivity(), eid, label, 1, kv);
    }

    protected void sendStatEventWithParams(String eid, String label, int acc, Map<String, String> kv) {
        StatService.onEvent(getBaseActivity(), eid, label, acc, kv);
    }

    /**
     * 获取Boolean类型参数
     */
    protected Boolean getArgBoolean(String name, boolean defaultValue) {
        // getArguments() must be non-null, so these getters only work on fragments created with an
        // arguments Bundle. Missing keys give the Bundle defaults: 0 for numbers and null for
        // strings.
        return getArguments().getBoolean(name, defaultValue);
    }

    /**
     * 获取Int类型参数
     */
    protected int getArgInt(String name) {
        return getArguments().getInt(name);
    }

    /**
     * 获取Long类型参数
     */
    protected long getArgLong(String name) {
        return getArguments().getLong(name);
    }

    /**
     * 获取String类型参数
     */
    protected String getArgString(String name) {
        return getArguments().getString(name);
    }

    /**
     * The listener gets the raw body string; errors go to handleVolleyError.
     */
    protected void requestGet(String url, BaseResponseListener listener) {
        Request<String> request = new StringRequest(Request.Method.GET, url, listener, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handleVolleyError(volleyError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Client headers go in first and the request's own headers are put over them, so
                // on a shared key the super value wins.
                Map<String, String> newHeaders = AppUtils.getClientHeaders();
                newHeaders.putAll(super.getHeaders());
                return newHeaders;
            }
        };

        // With caching off, the response is neither stored in nor answered from Volley's cache, so
        // each call reaches the server.
        request.setShouldCache(false);
        ValleToApplication.getInstance().addRequest(request);
    }


    /**
     * Sends params as a URL-encoded form body, which Volley builds from the map returned by
     * getParams.
     */
    protected void requestPost(String url, Map<String, String> params, BaseResponseListener listener) {
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handleVolleyError(volleyError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> newHeaders = AppUtils.getClientHeaders();
                newHeaders.putAll(super.getHeaders());
                return newHeaders;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setShouldCache(false);
        ValleToApplication.getInstance().addRequest(request);

    }

    protected void requestJsonPost(String url, Map<String, Object> jsonMap, BaseResponseListener listener) {
        // Each map entry becomes a field of the JSON request body.
        JSONObject parasmJsonObject = new JSONObject(jsonMap);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                parasmJsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The reply must be a JSON object. It is turned back into text so that
                // BaseResponseListener parses its status the same way as for the string requests.
                listener.onResponse(jsonObject.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handleVolleyError(volleyError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> newHeaders = AppUtils.getClientHeaders();
                newHeaders.putAll(super.getHeaders());
                return newHeaders;
            }
        };
        request.setShouldCache(false);
        ValleToApplication.getInstance().addRequest(request);
    }


    /**
     * 显示加载对话框
     */
    public void showLoading() {
        // Needs getContext(), so it must run while attached; the dialog is created once as
        // non-cancelable, and each call resets its title and message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
        }
        progressDialog.setTitle("loading...");
        progressDialog.setMessage("数据加载中，请耐心等待...");
        progressDialog.show();
    }

    public void showProgressBar() {
        if (this.progressBar == null) {
            return;
        }
        this.progressBar.setVisibility(View.VISIBLE);
    }

    public void showProgressWithText(String text) {
        if (progressBarLayout == null) {
            return;
        }
        // The label changes only for non-empty text and when the view exists; otherwise the
        // earlier text stays.
        if (!ValidateUtils.isNullOrEmpty(text) && progressText != null) {
            progressText.setText(text);
        }
        // The visibility change is posted to the UI thread, so the layout appears even when this
        // is called from a worker thread.
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBarLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void setClickListeners(View... views) {
        for (View view : views) {
            // The views must be non-null and clickListener set, which holds from initViews onward.
            view.setOnClickListener(clickListener);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Register and unregister are paired across attach and detach. The @Subscribe methods
        // below give every subclass the subscriber methods that EventBus requires for
        // registration.
        EventBus.getDefault().register(this);
        StatService.onPageEnd(getBaseActivity(), BaseFragment.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back clicks return before the fast-click check, so going back is not throttled.
                // Other clicks go through AppUtils.isFastClick, not the static isFastClick above.
                if (v == null) {
                    return;
                }
                if (v.getId() == R.id.iv_back) {
                    goBack2();
                    return;
                }
                if (AppUtils.isFastClick()) {
                    return;
                }
                onViewClick(v.getId());
            }
        };
        initViews(rootView);
        backButton = findView(rootView, R.id.iv_back);
        if (backButton != null) {
            setClickListeners(backButton);
        }
        progressBar = findView(rootView, R.id.progressBar);
        progressBarLayout = findView(rootView, R.id.v_progressBar);
        progressText = findView(rootView, R.id.tv_progressbar_progress_text);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        StatService.onPageStart(getBaseActivity(), BaseFragment.class.getSimpleName());
    }

    @Subscribe
    public void onLoadDataMessage(LoadDataMessage loadDataMessage) {
        AppLog.logInfo("onLoadDataMessage" + GsonUtils.toJson(loadDataMessage));
    }

    @Subscribe
    public void onLoginSuccessMessage(LoginSuccessMessage loginSuccessMessage) {
        onLoginSuccess();
    }

    @Override
    public void onPause() {
        // Page end is reported before the superclass pause, and page start after the superclass
        // resume, both under getPageName().
        StatService.onPageEnd(getBaseActivity(), getPageName());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getBaseActivity(), getPageName());
    }

    /**
     * 检查权限
     *
     * @return true - 有权限； false - 权限申请已派发,等待用户响应
     */
    protected boolean checkStoragePermission() {
        // Returns true at once when storage write is granted. Otherwise it returns false, and the
        // user's answer arrives later through a permission callback.
        int camera = ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (camera != PackageManager.PERMISSION_GRANTED) {
            boolean shouldProvideRationale =
                    shouldShowRequestPermissionRationale(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // When a rationale is due, a dialog offers the app's settings page. The request with
            // code 95 is also sent right away, and its result is delivered to this fragment's
            // onRequestPermissionsResult.
            if (shouldProvideRationale) {
                getBaseActivity().showConfirm(R.string.warning_title, R.string.v2_no_permission_message_write_storage,
                        R.string.setting_text, R.string.cancel_text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 95);
            } else {
                // Here the request is sent only when the dialog button is tapped. Because it goes
                // through ActivityCompat on the activity, the result reaches the activity's
                // callback, not the fragment's.
                getBaseActivity().showConfirm(R.string.warning_title, PermissionUtils.getPermissionDescByCode(95), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(getBaseActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 95);
                    }
                });


            }
            return false;
        }
        return true;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns null, after logging, when the host is not a BaseActivity; getActivity() is also null
     * once detached. Callers use the result directly, so they must run while attached to a
     * BaseActivity.
     */
    protected BaseActivity getBaseActivity() {
        try {
            BaseActivity activity = (BaseActivity) getActivity();
            return activity;
        } catch (ClassCastException e) {
            AppLog.logError("getBaseActivity ClassCastException", e);
        }
        return null;
    }

}
