/*
 * Receives WeChat SDK callbacks and turns an authorization code, from a login request whose state
 * is "pz_wx_login", into a server login. It then sends the user to the home, mobile-binding,
 * mobile-validation, risk-check or device-replacement screen, depending on the reply. onCreate and
 * onNewIntent pass each incoming intent to the shared IWXAPI, which calls back onReq or onResp.
 * onResp starts loginWithWechat, and its Volley listener picks the next screen. Risk pages return
 * through onActivityResult into handleDeviceLimit. That can open the device dialog, whose choice
 * calls replaceDevice through postRequest.
 */
package com.valleto.classes.valleto.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.just.agentweb.AgentWebConfig;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.RiskLevelActivity;
import com.valleto.classes.valleto.activity.RiskLevelSmsActivity;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.activity.v3.V3BindMobileActivity;
import com.valleto.classes.valleto.activity.v3.V3SignInActivity;
import com.valleto.classes.valleto.activity.v3.V3VlidateMobileActivity;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.DeviceModel;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.model.db.v2.PzSettingHelper;
import com.valleto.classes.valleto.model.event.LoginSuccessMessage;
import com.valleto.classes.valleto.model.event.LogoutMessage;
import com.valleto.classes.valleto.model.wechat.WechatCallback;
import com.valleto.classes.valleto.model.wechat.WechatResponse;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Never calls setContentView, so it shows only toasts and dialogs, or moves on to other
 * activities.
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Both risk pages are started with this single request code, so onActivityResult can recognize
     * their results. A RESULT_OK carrying this code sends the returned text through the
     * device-limit check.
     */
    protected static final int REQUEST_CODE_RISK = 999;

    /**
     * Static and reassigned on each onCreate; onNewIntent uses it without creating it, so it
     * depends on an earlier onCreate having set it.
     */
    public static IWXAPI wxApi;
    /**
     * Built in the field initializer with this activity as context, and reused by every
     * showDeleteDevice call; its row and cancel handlers all dismiss it.
     */
    MaterialDialog materialDialog = new MaterialDialog(this);
    /**
     * Stays null until showProgressDialog first runs; dismissProgressDialog checks for null, so it
     * is safe to call before that.
     */
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The third argument of createWXAPI is the SDK's signature-check switch, passed here as
        // false.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // handleIntent parses the launching intent and calls back onReq or onResp on this
        // activity.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored before handleIntent reads getIntent(); otherwise the callback
        // from the intent that created the activity would be handled again.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        // Only show-message requests are acted on; any other request type is ignored, and the
        // activity is not finished.
        if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            handleShowMessage((ShowMessageFromWX.Req) req);
        }
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    // app发送消息给微信，处理返回消息的回调
    @Override
    public void onResp(BaseResp baseResp) {
        // Every non-OK code (user cancel, auth denied or any other) only finishes the activity;
        // the three explicit cases behave the same as default.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // An auth response may start a login, a share response finishes at once, and any
                // other OK response leaves the activity open.
                if (baseResp instanceof SendAuth.Resp) {
                    final SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
                    final String code = sendAuthResp.code;

                    // The state must equal the one sent with the login request, ignoring case. Any
                    // other state only toasts the response's toString and keeps the activity open.
                    if ("pz_wx_login".equalsIgnoreCase(sendAuthResp.state)) {
                        //使用微信授权码登录
                        StatService.onEvent(this, "Logined", "微信登录");
                        // An analytics event is recorded first; then the code is built into the
                        // login URL and also handed to loginWithWechat.
                        final String url = ApiUrls.buildWechatLoginUrl(code);
                        loginWithWechat(url, code);
                    } else {
                        ToastUtils.showToast(baseResp.toString());
                    }
                } else if (baseResp instanceof SendMessageToWX.Resp) {
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * POSTs device parameters to the login URL and steers the user by the reply. Without a network
     * it only toasts and returns, and the activity stays open. The reply is parsed twice: untyped
     * for the status switch and risk level, then with a type token in the default branch.
     */
    protected void loginWithWechat(String url, final String code) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast("当前网络不可用，请检查网络设置。");
            return;
        }
        AppLog.logInfo("WXEntryActivity", "url = " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.logInfo("WXEntryActivity", "response = " + response);
                        // A reply that does not parse is dropped without any message, and the
                        // activity stays open.
                        BaseResponse baseResponse = GsonUtils.fromJsonString(response, BaseResponse.class);
                        if (baseResponse == null) {
                            return;
                        }
                        // 401, 500 and 503 only toast. 403 also removes the stored auto-login flag
                        // and finishes. Every other status, 200 included, goes to the default
                        // branch.
                        switch (baseResponse.getStatus()) {
                            case 401:
                                //未登录
                                ToastUtils.showToastRes(R.string.not_login);
                                break;
                            case 403:
                                //并发登录
                                ToastUtils.showToastRes(R.string.concurrent_login);
                                PreferenceUtils.remove("auto_login");

                                finish();
                                ToastUtils.showToastRes(R.string.not_login);
                                break;
                            case 500:
                            case 503:
                                ToastUtils.showToastRes(R.string.service_error_message);
                                break;
                            default:
                                // The typed parse is what lets getData return a WechatResponse,
                                // with its student, profile, callback and device list.
                                BaseResponse<WechatResponse> baseResponseWechat;
                                baseResponseWechat = GsonUtils.fromJsonStringType(response,
                                        new TypeToken<BaseResponse<WechatResponse>>() {
                                        }.getType());
                                if (200 == baseResponseWechat.getStatus()) {
                                    // The logged-in flag is saved and the event posted before the
                                    // risk level is read, so both are already set when a risk page
                                    // opens.
                                    setLoginAndSendMessage();

                                    Student studentEntity = baseResponseWechat.getData().getStudentEntity();
                                    // The risk level comes from the untyped parse. Level 2 opens
                                    // the email check with the student's email and level 3 the SMS
                                    // check. Both pass the whole raw reply and return without
                                    // finishing, so the result can arrive in onActivityResult.
                                    if (baseResponse.getRiskLevel() == 2) {
                                        String email = studentEntity.getEmail();
                                        gotoRiskLevelPage(email, response);
                                        return;
                                    } else if ((baseResponse.getRiskLevel() == 3)) {
                                        gotoRiskLevelSmsPage(response);
                                        return;
                                    }
                                    WechatCallback wechatCallback = baseResponseWechat.getData().getWechatCallback();
                                    // Bound accounts split three ways. A validated mobile stores
                                    // the WeChat user as JSON under "wechat-userInfo" and goes
                                    // home. An empty mobile opens the bind page in non-register
                                    // mode. Otherwise the validate page opens, asking to go home
                                    // afterwards.
                                    if (wechatCallback.isBinding()) {
                                        //已经绑定成功
                                        if (baseResponseWechat.getData() != null && baseResponseWechat.getData().getProfile()!= null && baseResponseWechat.getData().getProfile().isMobileValided()) {
                                            PreferenceUtils.putValue("wechat-userInfo", GsonUtils.toJson(wechatCallback.getWechatUser()));
                                            finish();
                                            Intent intentBind = new Intent(WXEntryActivity.this, V2HomeActivity.class);
                                            intentBind.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            gotoActivity(intentBind);
                                        } else {
                                            if(TextUtils.isEmpty(studentEntity.getMobile())) {
                                                //未绑定手机
                                                Intent intent = new Intent(WXEntryActivity.this, V3BindMobileActivity.class);
                                                intent.putExtra("is-register", false);
                                                intent.putExtra("cant-back", -1);
                                                gotoActivity(intent);
                                            } else {
                                                //需要校验手机
                                                Intent intent = new Intent(WXEntryActivity.this, V3VlidateMobileActivity.class);
                                                intent.putExtra("need-goto-home", true);
                                                gotoActivity(intent);
                                            }
                                        }
                                    } else {
                                        // For an unbound account, the bind page opens in register
                                        // mode, carrying the WeChat unionId and nickname so the
                                        // new account can be tied to that user.
                                        Intent intentBind = new Intent(WXEntryActivity.this, V3BindMobileActivity.class);
                                        intentBind.putExtra("from-wechat", true);
                                        intentBind.putExtra("is-register", true);
                                        intentBind.putExtra("unionId", wechatCallback.getWechatUser().getUnionid());
                                        intentBind.putExtra("nickName", wechatCallback.getWechatUser().getNickname());
                                        intentBind.putExtra("cant-back", -1);
                                        intentBind.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        gotoActivity(intentBind);
                                    }
                                } else {
                                    // For a non-200 status that carries data, risk levels 2 and 3
                                    // go to the matching risk page. Status -1 with a device list
                                    // is the device-limit case. Anything else toasts the server
                                    // message. The risk and toast cases then reach finish() below.
                                    if (baseResponseWechat.getData() != null) {
                                        List<DeviceModel> devices = baseResponseWechat.getData().getDevices();
                                        Student studentEntity = baseResponseWechat.getData().getStudentEntity();

                                        if (baseResponse.getRiskLevel() == 2) {
                                            String email = studentEntity.getEmail();
                                            gotoRiskLevelPage(email, response);
                                        } else if (baseResponse.getRiskLevel() == 3) {
                                            gotoRiskLevelSmsPage(response);
                                        } else if (baseResponseWechat.getStatus() == -1 && devices != null) {
                                            //类型2设备已满
                                            if(devices.size() >= 2) {
                                                int studentId = studentEntity.getStudentId();
                                                ValleToApplication.getInstance().clearLocalData(studentId);
                                                showDeleteDevice("提示", devices);
                                            }
                                            return;
                                        } else {
                                            ToastUtils.showToast(baseResponseWechat.getMessage());
                                        }
                                    } else {
                                        ToastUtils.showToast(baseResponseWechat.getMessage());
                                        return;
                                    }
                                    // 关闭当前页面
                                    finish();
                                }
                                break;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport or HTTP failure only toasts the Volley message; the activity
                        // stays open.
                        ToastUtils.showToast("调用微信登录接口出错！" + error.getMessage());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Form fields are device type "2", the app UUID as the address, and the device
                // info string. replaceDevice sends the same values for the new device.
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_type", "2");
                params.put("device_address", AppUtils.getUuid());
                params.put("device_property", AppUtils.getDeviceInfo());

                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                try {
                    // The result of the superclass parse is discarded; the body is decoded again
                    // below. This override exists so the Set-Cookie header can be saved under
                    // "cookie" before the listener runs.
                    super.parseNetworkResponse(response);
                    Map<String, String> headers = response.headers;

                    String cookie = headers.get("Set-Cookie");
                    if (cookie != null) {
                        PzSettingHelper.setValue("cookie", cookie);
                    }

                    // Decodes as UTF-8 whatever charset the headers declare. Java guarantees UTF-8
                    // support, so the catch below only satisfies the checked exception.
                    String str = new String(response.data, "UTF-8");

                    // parseCacheHeaders builds the cache entry from the same response headers.
                    return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        ValleToApplication.getInstance().addRequest(stringRequest);
    }

    private void handleShowMessage(ShowMessageFromWX.Req req) {
        WXMediaMessage mediaMessage = req.message;
        WXMediaMessage.IMediaObject mediaObject = mediaMessage.mediaObject;
        // Only music-video payloads are read; other media types are passed over.
        if (mediaObject instanceof WXMusicVideoObject) {
            //从这里获取消息
            String result = ((WXMusicVideoObject) mediaObject).identification;
            String extInfo = mediaMessage.messageExt;
        }
    }

    /**
     * Starts the target with the slide-right-in and slide-left-out animations, then finishes this
     * activity, so callers need not finish it themselves.
     */
    private void gotoActivity(Intent intent) {
        ActivityCompat.startActivity(this,
                intent,
                ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_right_in, R.anim.slide_left_out).toBundle());
        finish();
    }

    /**
     * Shortcut for an intent with no extras or flags, using the same slide transition and finish.
     */
    private void gotoSlideActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        gotoActivity(intent);
    }

    /**
     * Shared POST helper used by replaceDevice. Without a network it toasts, hides the progress
     * dialog and returns without calling the listener. Failures go to handleRequestError.
     */
    protected void postRequest(String url, final Map<String, String> params, Response.Listener<String> responseListener) {
        if (!NetworkUtils.isNetworkAvailable(WXEntryActivity.this)) {
            ToastUtils.showToast(getResources().getString(R.string.network_not_available));
            dismissProgressDialog();
            return;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, responseListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleRequestError(error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Returns the caller's map itself, so the body holds whatever the map contains
                // when Volley builds the request.
                return params;
            }

        };

        ValleToApplication.getInstance().addRequest(stringRequest);
    }

    /**
     * Hides the progress dialog first, then toasts by cause. 401, 500 and 404 get their own
     * messages. A timeout is checked only when there is no network response. Anything else, for
     * example a 403, gets the generic message.
     */
    private void handleRequestError(VolleyError error) {
        dismissProgressDialog();
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            int status = networkResponse.statusCode;
            if (status == 401) {
                ToastUtils.showToast("你还没有登录，请登陆后再试！");
                return;
            } else if (status == 500) {
                ToastUtils.showToast("服务器错误，请联系管理员！");
                return;
            } else if (status == 404) {
                //服务器接口错误
                ToastUtils.showToast("服务不可用，请稍后再试！");
                return;
            }
        } else if (error instanceof TimeoutError) {
            //请求超时
            ToastUtils.showToast("请求超时，请稍后再试！");
            return;
        }

        ToastUtils.showToast("请求服务器异常！");
    }

    /**
     * Re-parses a login reply returned by a risk page. The device list is read through getData
     * before the status check, so the reply must carry data. Status -1 with two or more devices
     * clears local data and shows the dialog; -1 with fewer does nothing; any other status toasts
     * the message.
     */
    protected void handleDeviceLimit(String response) {
        BaseResponse<WechatResponse> resData = GsonUtils.fromJsonStringType(response,
                new TypeToken<BaseResponse<WechatResponse>>() {
                }.getType());
        List<DeviceModel> devices = resData.getData().getDevices();
        if (resData.getStatus() == -1 && devices != null) {
            if (devices.size() >= 2) {
                // The student id here comes from the stored "userInfo" preference, not from the
                // reply, and is -1 if none is stored.
                ValleToApplication.getInstance().clearLocalData(getStudentId());
                showDeleteDevice("提示", devices);
            }
        } else {
            ToastUtils.showToast(resData.getMessage());
        }
    }

    /**
     * Asks the server to swap the chosen old device address for this device's UUID, type and info.
     * 200 goes home. 403 toasts, removes auto-login, then does what 401 does: logs out, goes home
     * and opens sign-in with need-goto-home true. Other statuses toast.
     */
    private void replaceDevice(String deviceAddress) {
        String url = "https://edu.example/api/app/v1/device/register";
        Map<String, String> params = new HashMap<String, String>();
        params.put("oldDeviceAddress", deviceAddress);
        params.put("newDeviceAddress", AppUtils.getUuid());
        params.put("newDeviceType", "2");
        params.put("newDeviceProperty", AppUtils.getDeviceInfo());

        postRequest(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLog.logInfo("replaceDevice" + response);
                BaseResponse baseResponse = GsonUtils.fromJsonString(response, BaseResponse.class);
                if (200 == baseResponse.getStatus()) {
                    Intent intent = new Intent(WXEntryActivity.this, V2HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    gotoActivity(intent);
                    finish();
                } else if (403 == baseResponse.getStatus()) {
                    ToastUtils.showToastRes(R.string.concurrent_login);
                    PreferenceUtils.remove("auto_login");
                    setLogoutAndSendMessage();
                    // Home is started and this activity finished before sign-in opens, so the
                    // sign-in screen sits above home.
                    gotoHomeActivity();
                    gotoLoginV3(true);
                } else if (401 == baseResponse.getStatus()) {
                    setLogoutAndSendMessage();
                    gotoHomeActivity();
                    gotoLoginV3(true);
                } else {
                    ToastUtils.showToast(baseResponse.getMessage());
                }
            }
        });
    }

    //遮罩
    public void showProgressDialog(String title, String message) {
        // Created once, and the user cannot cancel it; later calls only change the title and
        // message and show it again.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Any exception from dismiss is swallowed, so error paths that call this cannot fail on
        // it.
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * 删除设备
     *
     * @param title
     * @param devices
     */
    public void showDeleteDevice(String title, final List<DeviceModel> devices) {
        // The layout has exactly two device rows, filled from indexes 0 and 1; later entries are
        // not shown. Tapping a row replaces that device's address and closes the dialog. Cancel
        // closes it and finishes the activity.
        final View dialoglayout = getLayoutInflater().inflate(R.layout.dialog_device_list, null);
        TextView firstDevice = (TextView) dialoglayout.findViewById(R.id.tv_device1);
        TextView secondDevice = (TextView) dialoglayout.findViewById(R.id.tv_device2);
        firstDevice.setText(devices.get(0).getDeviceProperty());
        secondDevice.setText(devices.get(1).getDeviceProperty());
        firstDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceDevice(devices.get(0).getDeviceAddress());
                materialDialog.dismiss();
            }
        });
        secondDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceDevice(devices.get(1).getDeviceAddress());
                materialDialog.dismiss();
            }
        });

        materialDialog.setTitle(title)
                .setView(dialoglayout)
                .setNegativeButton(R.string.cancel_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        finish();
                    }
                });

        // Show the dialog
        materialDialog.show();
    }

    /**
     * Falls back to -1 when getStudentInfo finds no stored student.
     */
    protected int getStudentId() {
        int studentId = -1;
        Student student = getStudentInfo();
        if (student != null) {
            studentId = student.getStudentId();
        }

        return studentId;
    }

    /**
     * Static, so it can be called without an instance. It parses the "userInfo" preference as a
     * BaseResponse of Student and returns its data, or null when the parse yields nothing.
     */
    static public Student getStudentInfo() {

        Student studentInfo = null;
        BaseResponse<Student> userInfo;
        String defaultUserInfo = PreferenceUtils.getString2("userInfo");
        userInfo = GsonUtils.fromJsonStringType(defaultUserInfo, new TypeToken<BaseResponse<Student>>() {
        }.getType());

        if (userInfo == null) {
            return studentInfo;
        }

        studentInfo = userInfo.getData();

        return studentInfo;
    }

    /**
     * Uses fade animations and, unlike gotoActivity, does not finish this activity.
     */
    public void gotoActivityFade(Intent intent) {
        ActivityCompat.startActivity(this,
                intent,
                ActivityOptionsCompat.makeCustomAnimation(this, R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out).toBundle());
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP brings an existing home instance to the front, closing
     * activities above it, instead of creating another.
     */
    public void gotoHomeActivity() {
        Intent intentBind = new Intent(this, V2HomeActivity.class);
        intentBind.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentBind.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        gotoActivityFade(intentBind);
        finish();
    }

    /**
     * The flag is passed as the "need-goto-home" extra; this activity is not finished here.
     */
    public void gotoLoginV3(boolean isAutoLogin) {
        Intent intentBind = new Intent(this, V3SignInActivity.class);
        intentBind.putExtra("need-goto-home", isAutoLogin);
        gotoActivityFade(intentBind);
    }
    /**
     * 保存登录状态
     */
    public void setLoginAndSendMessage() {
        // Stores the logged-in flag, then posts LoginSuccessMessage on the default EventBus for
        // its subscribers.
        PzSettingHelper.setBooleanValue("is-login", true);
        LoginSuccessMessage message = new LoginSuccessMessage();
        EventBus.getDefault().post(message);
    }

    /**
     * 登出
     */
    public void setLogoutAndSendMessage() {
        // Clears the logged-in flag and the AgentWeb cookies before posting LogoutMessage on the
        // default EventBus.
        PzSettingHelper.setBooleanValue("is-login", false);
        AgentWebConfig.removeAllCookies();
        LogoutMessage message = new LogoutMessage();
        EventBus.getDefault().post(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from one of the risk pages continues. The page's "response-text" extra
        // is passed on to the device-limit check.
        if(REQUEST_CODE_RISK == requestCode && resultCode == RESULT_OK) {
            String response = data.getStringExtra("response-text");
            handleDeviceLimit(response);
        }
    }

    /**
     * Passes the raw login reply and the risk-checked flag, and starts for a result under the
     * shared risk code.
     */
    protected void gotoRiskLevelSmsPage(String response) {
        Intent intent = new Intent(this, RiskLevelSmsActivity.class);
        intent.putExtra("response-text", response);
        intent.putExtra("risk-checked-from", true);
        startActivityForResult(intent, REQUEST_CODE_RISK);
    }

    /**
     * Same as the SMS variant, with the student's email added as an extra.
     */
    protected void gotoRiskLevelPage(String email, String response) {
        Intent intent = new Intent(this, RiskLevelActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("response-text", response);
        intent.putExtra("risk-checked-from", true);
        startActivityForResult(intent, REQUEST_CODE_RISK);
    }
}
