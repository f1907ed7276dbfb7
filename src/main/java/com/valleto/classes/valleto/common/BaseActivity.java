/*
 * Shared base for the app's screens. onCreate loads the sound pool, builds one click listener (the
 * back arrow goes to onBackPressed and every other registered view to onViewClicked), inflates
 * getLayoutResId, looks up the optional back, progress and mask views, then calls initView.
 * Subclasses reach the server through the Volley helpers, which add client headers, store any
 * Set-Cookie value and send failures to handleNetworkError, where a 401 logs the user out. Login
 * state lives in settings ("is-login", cookie, IM accId/token) and the stored student JSON.
 * setLoginAndSendMessage and setLogoutAndSendMessage change that state and announce it on
 * EventBus, and a login also fetches the IM token and signs in to the IM SDK. The remaining
 * helpers cover dialogs, popups, permission prompts, WeChat and Weibo sharing, flash card
 * preference keys and statistics events.
 */
package com.valleto.classes.valleto.common;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.just.agentweb.AgentWebConfig;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.business.team.activity.AdvancedTeamMemberInfoActivity;
import com.netease.nim.uikit.common.util.sys.PermissionUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.PopActivity;
import com.valleto.classes.valleto.activity.RiskLevelActivity;
import com.valleto.classes.valleto.activity.RiskLevelSmsActivity;
import com.valleto.classes.valleto.activity.v2.PopV2Activity;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.activity.v3.PopV3Activity;
import com.valleto.classes.valleto.activity.v3.RecentContactActivity;
import com.valleto.classes.valleto.activity.v3.V3BindMobileActivity;
import com.valleto.classes.valleto.activity.v3.V3SignInActivity;
import com.valleto.classes.valleto.activity.v3.V3VlidateMobileActivity;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.api.AppSession;
import com.valleto.classes.valleto.push.CustomPushContentProvider;
import com.valleto.classes.valleto.push.PushMessageHandler;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.DeviceModel;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.model.db.v2.FlashCardHelper;
import com.valleto.classes.valleto.model.db.v2.PzSettingHelper;
import com.valleto.classes.valleto.model.event.LoginSuccessMessage;
import com.valleto.classes.valleto.model.event.LogoutMessage;
import com.valleto.classes.valleto.model.event.v2.V2StudentInfoDoneMessage;
import com.valleto.classes.valleto.model.event.v2.YunxinLoginFailedMessage;
import com.valleto.classes.valleto.model.event.v2.YunxinLoginSuccessMessage;
import com.valleto.classes.valleto.model.event.v2.YunxinSdkInitCompletedMessage;
import com.valleto.classes.valleto.model.v2.YunXinToken;
import com.valleto.classes.valleto.model.wechat.WechatResponse;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.ImageUtils;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.PushUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.ValidateUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 所有Activity的基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * FAILED and SUCCESS, like LEVEL_UP and LEVELUP_MASTER, are keys of soundIds filled in
     * initSounds, so they are the only strings playSound can play.
     */
    public static final String FAILED = "F";
    public static final String LEVEL_UP = "LevelUp";
    public static final String LEVELUP_MASTER = "LevelUpMaster";
    private static final String TAG = "BaseActivity";
    /**
     * 成功
     */
    public static final String SUCCESS = "S";
    /**
     * Both risk-level screens are started with this one request code, so a subclass's
     * onActivityResult cannot tell them apart by the code alone.
     */
    protected static final int REQUEST_CODE = 999;
    /**
     * One Gson instance shared by every activity in the process.
     */
    protected static Gson gson = new Gson();
    /**
     * Static, so initWechatSdk creates it once and every activity in the process reuses it; each
     * sharing or login helper calls initWechatSdk before using it, because it stays null until
     * then.
     */
    protected static IWXAPI wxApi = null;
    /**
     * Also static, but initWeiboSdk replaces it on every call, so it is bound to the activity that
     * shared most recently.
     */
    protected static IWBAPI weiboApi = null;
    /**
     * 操作栏的返回按钮
     */
    protected ImageView backButton;
    /**
     * Built in onCreate before initView runs. setOnClickListeners hands out whatever this field
     * holds at call time, so it must be called after onCreate has built it, typically from
     * initView.
     */
    protected View.OnClickListener clickListener;
    /**
     * 加载对话框
     */
    protected ProgressDialog progressDialog;
    protected me.drakeet.materialdialog.MaterialDialog materialDialog;
    /**
     * Screen y of the scroll view, measured on the first scrollByDistance call and then reused; 0
     * means not yet measured.
     */
    protected int scrollOffset;
    protected SoundPool soundPool;//声明一个SoundPool
    public androidx.appcompat.app.AlertDialog titleDialog;

    /**
     * This view, progressBarPanel and progressBarText are looked up in onCreate and stay null when
     * the layout lacks them; every method that uses them checks for null first.
     */
    private View maskView;
    private View progressBarPanel;

    private TextView progressBarText;
    private TextView titleView;
    /**
     * Maps a sound key to the id returned by SoundPool.load; filled once per activity in
     * initSounds.
     */
    private Map<String, Integer> soundIds = new HashMap<>();
    protected Intent intent = null;
    protected boolean fromIntent = false;

    /**
     * -1 means no stored student. Kept in step with cachedStudent by loadStudentId, which is the
     * only place either is refreshed.
     */
    private int cachedStudentId = -1;
    protected Student cachedStudent = null;
    protected TextView toolbarTitleView = null;

    /** 删除设备提示框 */
    me.drakeet.materialdialog.MaterialDialog deleteDeviceDialog = new me.drakeet.materialdialog.MaterialDialog(this);
    /**
     * Matches zero or more digits, so isNumberic treats the empty string as numeric.
     */
    private Pattern digitPattern = Pattern.compile("[0-9]*");
    /**
     * Picture overlay, inflated lazily on first use and added to the content view; both
     * showPopPicture methods reuse the same instance afterwards.
     */
    private View popPictureView = null;

    /**
     * Sets the window alpha to 0.8 when dim is true and back to 1 otherwise, but shows maskView in
     * both cases, so the mask appears even without dimming. The popup helpers call this after
     * showing a popup, and their dismiss listeners undo it through restoreBackground.
     */
    private void dimBackground(boolean dim) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (dim) {
            lp.alpha = 0.8f;
        } else {
            lp.alpha = 1f;
        }
        if (maskView != null) {
            maskView.setVisibility(View.VISIBLE);
        }
        getWindow().setAttributes(lp);
    }

    /** 恢复背景透明度并隐藏遮罩 */
    private void restoreBackground() {
        // Counterpart of dimBackground: the window returns to full opacity and the mask is hidden,
        // whether or not dimming was requested.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * 计算颜色的深色
     *
     * @param color
     * @return
     */
    public static int getDarkerColor(int color) {
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);
        // Raises saturation and lowers value by 0.1 each: HSV (200, 0.50, 0.80) becomes (200,
        // 0.60, 0.70). Color.HSVToColor pins values outside 0..1, so a fully saturated color keeps
        // saturation 1, and the result always has full alpha, whatever alpha the input had.
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        int darkerColor = Color.HSVToColor(hsv);
        return darkerColor;
    }

    /**
     * 获取存储的登录信息
     *
     * @return student
     */
    @SuppressWarnings("unchecked")
    public static Student getStudentInfo() {
        // The stored value is a whole BaseResponse wrapper in JSON, not a bare Student; only its
        // data part is returned, and null comes back when parsing yields no wrapper. Each call
        // parses afresh, which is why loadStudentId keeps its own cache.
        String userInfo = PreferenceUtils.getString2("userInfo");
        TypeToken<BaseResponse<Student>> typeToken = new TypeToken<BaseResponse<Student>>() {
        };
        BaseResponse<Student> baseResponse = (BaseResponse<Student>) GsonUtils.fromJsonStringType(userInfo, typeToken.getType());
        if (baseResponse == null) {
            return null;
        } else {
            return baseResponse.getData();
        }
    }

    /**
     * 保存student学生的信息
     *
     * @param student 学生信息
     */
    @SuppressWarnings("unchecked")
    public static void saveStudentInfo(Student student) {
        // Reads the same "userInfo" wrapper that getStudentInfo parses and replaces only its data
        // part, so the stored status and message fields survive. Callers such as updateTurnOnVoice
        // read, change and write back through this pair.
        String userInfo = PreferenceUtils.getString2("userInfo");
        TypeToken<BaseResponse<Student>> typeToken = new TypeToken<BaseResponse<Student>>() {
        };
        BaseResponse<Student> baseResponse = (BaseResponse<Student>) GsonUtils.fromJsonStringType(userInfo, typeToken.getType());
        if (baseResponse != null) {
            baseResponse.setData(student);
        }
        PreferenceUtils.putValue("userInfo", GsonUtils.toJson(baseResponse));
    }

    /**
     * 设置裁剪圆角
     *
     * @param view
     * @param radius
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setClipViewCornerRadius(View view, final int radius) {
        // Does nothing below Lollipop, for a null view or for a radius of 0 or less.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (view == null) {
            return;
        }
        if (radius <= 0) {
            return;
        }
        // The provider reads the view's size each time the outline is requested, so the rounded
        // clip follows later resizes; a 200x100 view with radius 16 is clipped to a 200x100
        // rectangle with 16 px corners.
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * 设置状态栏颜色
     *
     * @param window
     * @param color
     * @param black  是否使用深色状态栏图标
     */
    public static void setStatusBarColor(@NonNull Window window, @ColorInt int color, boolean black) {
        // The bar color needs API 21 and the icon flag needs API 23, so older devices get only the
        // part they support. The OR and AND-NOT keep every other system UI flag: black true adds
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (dark icons), false clears only that bit.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int vis = window.getDecorView().getSystemUiVisibility();
            if (black) {
                window.getDecorView().setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                //取消黑色字体
                window.getDecorView().setSystemUiVisibility(vis & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            }
        }
    }

    /**
     * 向微信发送图片
     *
     * @param isTimeline 是否分享到朋友圈
     */
    protected void shareImageToWx(Bitmap bitmap, boolean isTimeline) {
        // initWechatSdk shows a toast and returns false when WeChat is not installed, so nothing
        // is sent in that case.
        if (!initWechatSdk()){
            return;
        }
        // The thumbnail set below is 150 px wide with its height scaled to keep the aspect ratio,
        // by integer division: a 1080x1920 bitmap gives 150 x (150*1920/1080) = 150x266.
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;
        //设置缩略图
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150 * bitmap.getHeight() / bitmap.getWidth(), true));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildUniqueId("img");//transaction字段用于唯一标识一个请求
        req.message = message;
        // Timeline posts to the moments feed; otherwise the message goes to a chat chosen by the
        // user.
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        //调用api接口，发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * 向微信发送文本
     *
     * @param isTimeline 是否分享到朋友圈
     */
    protected void shareTextToWx(String text, String title, boolean isTimeline) {
        if (!initWechatSdk()){
            return;
        }
        // The text parameter becomes the shared body and the title parameter only becomes the
        // description; sendWxMessage passes its title as text and its content as title here.
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObject;
        message.description = title;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildUniqueId("text");
        req.message = message;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        //调用api接口，发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * 向微信发送网页
     *
     * @param isTimeline 是否分享到朋友圈
     */
    protected void shareWebpageToWx(String url, String title, String description, Bitmap bitmap, boolean isTimeline) {
        // Same installation check as the other WeChat helpers; the bitmap is used unchanged as the
        // thumbnail.
        if (!initWechatSdk()){
            return;
        }

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = title;
        message.description = description;
        message.setThumbImage(bitmap);
        //构造Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // buildUniqueId prefixes the type with the current millisecond count, so two shares
        // started in the same millisecond would get the same transaction.
        req.transaction = buildUniqueId("webpage");//transaction字段用于唯一标识一个请求
        req.message = message;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        //调用api接口，发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * 按指定高度从底部弹出弹出框
     *
     * @param popupWindow
     * @param parent
     * @param dim
     * @param height
     */
    protected void showPopupWindowWithHeight(PopupWindow popupWindow, View parent, final boolean dim, int height) {
        // The dismiss listener is set before the popup is shown so the background is restored
        // however it closes; it replaces any listener the caller set earlier. The Thread objects
        // passed to runOnUiThread serve only as Runnables: they are never started, and run
        // executes on the UI thread.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        restoreBackground();
                    }
                }));
            }
        });
        popupWindow.setAnimationStyle(R.style.pzPopAnimation);
        // Height is applied before showAtLocation so the popup opens at that size, anchored to the
        // bottom of parent.
        popupWindow.setHeight(height);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                dimBackground(dim);
            }
        }));

    }

    /**
     * 设置状态栏背景状态
     *
     * @param window
     * @param lightIcons 默认false
     */
    public void setStatusBarTranslucent(@NonNull Window window, boolean lightIcons) {
        // Flags go to this activity's own window and replace all system UI flags with light status
        // bar plus layout-fullscreen and hide-navigation. setStatusBarColor then makes the bar
        // transparent and, when lightIcons is false, clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR again,
        // so only true keeps dark icons.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            //状态栏
            setStatusBarColor(window, Color.TRANSPARENT, lightIcons);
        }
    }

    /**
     * Every view gets the shared clickListener, so taps end up in onViewClicked unless the view's
     * id is iv_back.
     */
    protected void setOnClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(clickListener);
        }
    }

    //初始化声音
    private void initSounds() {
        // At most 2 sounds play at once on the music stream. load runs asynchronously and returns
        // the ids stored here immediately; playSound uses them later.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        soundIds.put(SUCCESS, soundPool.load(this, R.raw.question_correct, 1));
        soundIds.put(FAILED, soundPool.load(this, R.raw.question_incorrect, 1));
        soundIds.put(LEVEL_UP, soundPool.load(this, R.raw.book_level_up, 1));
        soundIds.put(LEVELUP_MASTER, soundPool.load(this, R.raw.level_up_master, 1));
    }

    /**
     * 登录微信
     */
    protected void loginWechat() {
        // Returns early when AppUtils says WeChat login should be skipped or when WeChat is
        // missing. The activity is finished before the request is sent, so the authorization
        // result is not handled by this screen; the state value is echoed back by WeChat in its
        // auth response.
        if (AppUtils.shouldSkipWechatLogin()){
            return;
        }
        if (!initWechatSdk()){
            return;
        }
        finish();
        SendAuth.Req req = new SendAuth.Req();
        //授权读取用户信息
        req.scope = "snsapi_userinfo";
        //自定义信息
        req.state = "pz_wx_login";
        //向微信发送请求
        wxApi.sendReq(req);
    }

    /** 云信 SDK 初始化完成以后执行. */
    protected void onYunxinSdkInitCompleted() {
        // Called by initYunxinSdk once NimUIKit reports init complete, or at once when AppSession
        // says the SDK was already initialized; the posted event lets other screens continue with
        // IM work.
        AppLog.logDebug(TAG,"On yunxinSDKInitCompleted... isInitComplete:" + NimUIKit.isInitComplete());

        // IM初始化完成后发送消息
        YunxinSdkInitCompletedMessage message = new YunxinSdkInitCompletedMessage();
        EventBus.getDefault().post(message);
    }

    /** 登录云信失败 */
    protected void onYunxinLoginFailed() {
        // Posted from loginIm when login fails with code 302 or 404 or throws, and only then.
        AppLog.logDebug(TAG,"On yunxinLogInSuccess" + NimUIKit.isInitComplete());
        YunxinLoginFailedMessage loginFailedMessage = new YunxinLoginFailedMessage();
        EventBus.getDefault().post(loginFailedMessage);
    }

    /** 登录云信成功 */
    protected void onYunxinLoginSuccess() {
        AppLog.logDebug(TAG,"On yunxinLogInSuccess" + NimUIKit.isInitComplete());
        // Posted after a successful loginIm, or directly by loginYunxin when
        // AppSession.isKickedOut() is already true.
        YunxinLoginSuccessMessage loginSuccessMessage = new YunxinLoginSuccessMessage();
        EventBus.getDefault().post(loginSuccessMessage);
    }

    protected void playSound(String type) {
        //判断设置是否为打开声音设置。
        if (!getStudentInfo().getProfile().isTurnOnVoice()) {
            return;
        }
        if (soundPool != null) {// SoundPool已经初始化好
            // Volume is the music stream's current level as a fraction of its maximum: level 9 of
            // 15 plays at 0.6 on both channels. The type must be a key loaded in initSounds; any
            // other key makes soundIds.get return null, which cannot be unboxed for play.
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);  // 返回当前AudioManager对象的音量值
            volumn = volumn / audioMaxVolumn;  // 把音量转换成0-1之间
            soundPool.play(soundIds.get(type), volumn, volumn, 0, 0, 1.0f);
        }
    }

    /**
     * build a unique id string for a share request.
     *
     * @param typeString the type string.
     * @return the unique id string.
     */
    private String buildUniqueId(String typeString) {
        // Null gives only the millisecond count; otherwise the type is prefixed, e.g. "img"
        // followed by the current millis.
        if (typeString == null) {
            return "" + System.currentTimeMillis();
        } else {
            return typeString + System.currentTimeMillis();
        }
    }

    /**
     * 选记
     *
     * @param bookId     图书 id
     * @param chapterId  章节 id
     * @param localType  1 为顺序，2 为乱序
     * @param readingIds 选记的 reading id 列表
     */
    protected void saveSelectedReadings(int bookId, int chapterId, int localType, ArrayList<Integer> readingIds) {
        // Keys look like "flashcard-sequence-readinds-12-3" for book 12, chapter 3;
        // getSelectedReadings and removeSelectedReading build the same keys, so all three must
        // change together. Types other than 1 or 2 throw.
        if (localType == 1) {
            PreferenceUtils.putIntegerList("flashcard-sequence-readinds-" + bookId + "-" + chapterId, readingIds);
        } else if (localType == 2) {
            PreferenceUtils.putIntegerList("flashcard-random-readinds-" + bookId + "-" + chapterId, readingIds);
        } else {
            throw new IllegalArgumentException("非法的类型参数");
        }
    }

    protected void saveSequenceIndex(int bookId, int chapterId, int index) {
        // Uses the same book/chapter suffix as the sequence reading list; removeSelectedReading
        // resets it to 0.
        PreferenceUtils.putValue("flashcard-sequence-index-" + bookId + "-" + chapterId, index);
    }

    /** 记录统计事件，附带学生 id */
    protected void onStatEvent(String eventCode, String eventLabel) {
        // 需要向统计SDK传的自定义属性和值必须是Map结构
        Map<String, String> param = new HashMap();
        // The uid attribute is only added when a stored student exists (id above 0); every event
        // is recorded with a count of 1.
        int studentId = getStudentId();
        if (studentId > 0) {
            param.put("uid", "" + studentId);
        }
        StatService.onEvent(this, eventCode, eventLabel, 1, param);
    }

    /** 可以记录带参数的事件. */
    protected void onStatEventWithParams(String eventCode, String eventLabel, int durationMs, Map<String, String> attributes) {
        // The caller's map is changed in place to carry uid. A null map is passed through
        // unchanged, with no uid added.
        if (attributes != null){
            int studentId = getStudentId();
            if (studentId > 0) {
                attributes.put("uid", "" + studentId);
            }
        }
        StatService.onEvent(this, eventCode, eventLabel, durationMs, attributes);
    }

    protected void sendGetRequest(String url, final BaseResponseListener listener) {
        // Offline, the request is never queued: a toast is shown, the progress dialog closed, and
        // the listener is never called.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast("当前网络不可用，请检查网络设置。");
            dismissProgressDialog();
            return;
        }
        // 创建一个get请求。
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleNetworkError(error);
            }
        }) {
            // 设置请求头的cookie
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Client headers come first and Volley's own headers are put on top, so a default
                // header replaces a client header with the same name; the map returned by
                // getClientHeaders must therefore be mutable.
                Map<String, String> headers = AppUtils.getClientHeaders();
                headers.putAll(super.getHeaders());
                return headers;
            }

            // 在解析网络回来的数据的时候，可以获取回来的cookie并且保存在本地。
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The superclass result is discarded: this override only saves the Set-Cookie
                    // header for later requests and decodes the body as UTF-8 whatever charset the
                    // server declares.
                    super.parseNetworkResponse(response);
                    String sessionID = response.headers.get("Set-Cookie");
                    if (sessionID != null) {
                        PzSettingHelper.setValue("cookie", sessionID);
                    }
                    return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Caching is off, so each call reaches the server.
        stringRequest.setShouldCache(false);
        ValleToApplication.getInstance().addRequest(stringRequest);

    }

    /**
     * Same flow as sendGetRequest, with the params map sent as a form body through getParams; the
     * offline toast here comes from a string resource.
     */
    protected void sendPostRequest(String url, final Map<String, String> params, final BaseResponseListener listener) {
        // 检查网络是否可用
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(getResources().getString(R.string.network_not_available));
            dismissProgressDialog();
            return;
        }

        // 创建一个post请求。
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleNetworkError(error);
            }
        }) {
            // 设置请求头的cookie
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = AppUtils.getClientHeaders();
                headers.putAll(super.getHeaders());
                return headers;
            }

            // 设置要上传到服务器的参数
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            // 在解析网络回来的数据的时候，可以获取回来的cookie并且保存在本地。
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // As in sendGetRequest, the parsed result of the superclass is not used; the
                    // cookie is stored and the body decoded as UTF-8.
                    super.parseNetworkResponse(response);
                    String sessionID = response.headers.get("Set-Cookie");
                    if (sessionID != null) {
                        PzSettingHelper.setValue("cookie", sessionID);
                    }
                    return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        stringRequest.setShouldCache(false);
        ValleToApplication.getInstance().addRequest(stringRequest);
    }

    /**
     * 处理volley错误
     *
     * @param error 错误
     */
    private void handleNetworkError(VolleyError error) {
        // Every failure first closes the progress dialog. With a response: 401 while logged in
        // triggers logout and the concurrent-login dialog, 500 and 404 show toasts, and other
        // codes show nothing. Without a response the error type chooses the toast.
        dismissProgressDialog();
        if (error.networkResponse != null) {
            int errorCode = error.networkResponse.statusCode;
            if (errorCode == 401) {
                // A 401 while already logged out is ignored, so repeated 401s after logout do
                // nothing more.
                if (isLogin()) {
                    setLogoutAndSendMessage();
                    // isShowDialog is static on BaseResponseListener, so it is shared by every
                    // activity. Several requests failing with 401 at once show a single dialog.
                    // Both flags are reset only when the user confirms it.
                    if (!BaseResponseListener.isShowDialog) {
                        BaseResponseListener.isShowDialog = true;
                        showDialog(R.string.v2_warning_title, R.string.concurrent_login, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BaseResponseListener.isLoginError = false;
                                BaseResponseListener.isShowDialog = false;
                                resetApp();
                            }
                        });
                    }
                }
            } else if (errorCode == 500) {
                //服务器错误
                ToastUtils.showToast("服务器错误，请联系管理员！");
            } else if (errorCode == 404) {
                //服务不可用
                ToastUtils.showToast("服务不可用，请稍后再试！");
            }
        } else {
            // isLoginError is a flag on BaseResponseListener; while it is true, failures without a
            // response stay silent. The only reset shown here is in the 401 dialog's confirm
            // handler.
            if (BaseResponseListener.isLoginError) {
                return;
            } else if (error instanceof TimeoutError) {
                // 请求超时
                ToastUtils.showToast("请求超时，请稍后再试！");
            } else if (error instanceof AuthFailureError) {
                ToastUtils.showToast("=============没有登录" + error.getMessage() + " , message = " + error.getMessage());
            } else {
                ToastUtils.showToast("请求服务器异常！");
            }
        }
    }

    protected void sendPostJson(final String url, final Map<String, Object> param, final BaseResponseListener listener) {
        // Unlike the form helpers there is no network check here; an offline request fails in
        // Volley and reaches handleNetworkError.
        AppLog.logInfo("sendPostRequestBody", "sendPostRequestBody url :" + url + ", Param : " + GsonUtils.toJson(param));

        // The map becomes a JSON object body, e.g. {"videoSpeed": 2} for updateVideoSpeed.
        JSONObject body = new JSONObject(param);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // 向监听器传结果
                listener.onResponse(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleNetworkError(error);
            }
        }) {
            // 设置请求头的header
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only the client headers are sent here, without the Volley defaults, and no
                // Set-Cookie is stored from these responses.
                return AppUtils.getClientHeaders();
            }
        };
        request.setShouldCache(false);
        ValleToApplication.getInstance().addRequest(request);
    }

    protected void sendPostJsonObject(final String url, JSONObject postJson, final BaseResponseListener listener) {
        // Same as sendPostJson but with a JSON body built by the caller.
        AppLog.logInfo("sendPostRequestBody", "sendPostRequestBody url :" + url + ", Param : " + GsonUtils.toJson(postJson));
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, postJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // 向监听器传结果
                listener.onResponse(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleNetworkError(error);
            }
        }) {
            // 设置请求头的header
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtils.getClientHeaders();
            }
        };
        request.setShouldCache(false);
        ValleToApplication.getInstance().addRequest(request);
    }

    protected void setToolbarTitleRes(int res) {
        // Resolves the string resource and delegates to setToolbarTitle.
        setToolbarTitle(getString(res));
    }

    protected void setToolbarTitle(CharSequence title) {
        // The layout must contain tv_toolbar_title; when it doesn't, a toast reports the failure
        // instead of throwing. setCommonTitleText does the same silently.
        toolbarTitleView = (TextView) findViewById2(R.id.tv_toolbar_title);
        if (toolbarTitleView != null) {
            toolbarTitleView.setText(title);
        } else {
            ToastUtils.showToast("设置标题失败，请检查");
        }
    }

    /** 下载并保存闪卡图书图标 */
    protected void downloadCardBookIcon(final int bookId, String url) {
        // Width and height 0 mean Volley decodes the image at full size as ARGB_8888. The bitmap
        // goes to FlashCardHelper on success, and failures are dropped without notice.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                FlashCardHelper.saveCardBookIcon(bookId, bitmap);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        ValleToApplication.getInstance().getRequestQueue().add(request);
    }

    protected void replaceFragment(int containerId, BaseFragment fragment) {
        // commit is asynchronous and throws IllegalStateException if called after the activity
        // state has been saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        transaction.commit();
    }

    /**
     * 检查相机和存储权限，未授权时弹框并申请
     *
     * @param requestCode 申请权限的请求码
     * @return 是否已授权
     */
    protected boolean checkCameraAndStoragePermission(final int requestCode) {
        // 0 is PackageManager.PERMISSION_GRANTED, so true is returned only when both camera and
        // write storage are granted.
        int cameraPermission = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
        int storagePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (cameraPermission == 0 && storagePermission == 0) {
            return true;
        }
        // When the system wants a rationale for both permissions, the settings dialog and the
        // system request are issued together; the cancel button only closes the dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")
                && ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showConfirm(R.string.warning_title, R.string.v2_no_permission_message_record_audio_camera,
                    R.string.setting_text, R.string.cancel_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(settingsIntent);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return false;
        }
        // Otherwise an explanation dialog is shown and the system request is made only after the
        // user confirms; the result always arrives later, so this call returns false.
        showConfirm(R.string.warning_title, PermissionUtils.getPermissionDescByCode(96), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(BaseActivity.this,
                        new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            }
        });
        return false;
    }

    /**
     * 处理登录返回的设备信息，设备数已满时弹出删除设备的对话框
     *
     * @param response 登录返回
     */
    @SuppressWarnings("unchecked")
    protected void handleLoginResponse(String response) {
        // Status -1 with a device list means the account's device slots are taken: with 2 or more
        // devices local data for the current student is cleared and the delete-device dialog
        // opens. With fewer devices, or any other status, the user is marked logged in and sent
        // home. E.g. status -1 with one device logs in normally.
        TypeToken<BaseResponse<List<DeviceModel>>> typeToken = new TypeToken<BaseResponse<List<DeviceModel>>>() {
        };
        BaseResponse<List<DeviceModel>> baseResponse = (BaseResponse<List<DeviceModel>>) GsonUtils.fromJsonStringType(response, typeToken.getType());
        List<DeviceModel> devices = baseResponse.getData();
        if (baseResponse.getStatus() == -1 && devices != null) {
            if (devices.size() >= 2) {
                ValleToApplication.getInstance().clearLocalData(getStudentId());
                showDeleteDevice("提示", devices);
            } else {
                setLoginAndSendMessage();
                gotoHomeActivity();
            }
            return;
        }
        setLoginAndSendMessage();
        gotoHomeActivity();
    }

    /**
     * 处理微信登录返回的设备信息
     *
     * @param response 微信登录返回
     */
    @SuppressWarnings("unchecked")
    protected void handleWechatResponse(String response) {
        TypeToken<BaseResponse<WechatResponse>> typeToken = new TypeToken<BaseResponse<WechatResponse>>() {
        };
        // Unlike handleLoginResponse, this never logs the user in. Status -1 with 2 or more
        // devices opens the delete-device dialog, status -1 with fewer devices returns silently,
        // and any other case, including a null device list, shows the server message. The response
        // must have a data part.
        BaseResponse<WechatResponse> baseResponse = (BaseResponse<WechatResponse>) GsonUtils.fromJsonStringType(response, typeToken.getType());
        List<DeviceModel> devices = baseResponse.getData().getDevices();
        if (baseResponse.getStatus() == -1 && devices != null) {
            if (devices.size() >= 2) {
                ValleToApplication.getInstance().clearLocalData(getStudentId());
                showDeleteDevice("提示", devices);
            }
            return;
        }
        ToastUtils.showToast(baseResponse.getMessage());
    }

    /** 检查读存储权限，未授权时弹框并申请 */
    protected boolean checkReadStoragePermission() {
        // Request code 94 is used both here and in the confirm handler, so results for this
        // permission arrive under 94.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
            // No rationale wanted (first request or "don't ask again"): an explanation dialog is
            // shown and the request follows on confirm.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                showConfirm(R.string.warning_title, PermissionUtils.getPermissionDescByCode(94), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(BaseActivity.this,
                                new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 94);
                    }
                });
                return false;
            }
            // Rationale wanted: the settings dialog opens and the system request is issued at the
            // same moment.
            showConfirm(R.string.warning_title, R.string.v2_no_permission_message_write_storage,
                    R.string.setting_text, R.string.cancel_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(settingsIntent);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 94);
            return false;
        }
        return true;
    }

    /** 检查写存储权限，未授权时弹框并申请 */
    protected boolean checkWriteStoragePermission() {
        // Same flow as checkReadStoragePermission, for write storage with request code 95.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirm(R.string.warning_title, PermissionUtils.getPermissionDescByCode(95), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(BaseActivity.this,
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 95);
                    }
                });
                return false;
            }
            showConfirm(R.string.warning_title, R.string.v2_no_permission_message_write_storage,
                    R.string.setting_text, R.string.cancel_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(settingsIntent);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 95);
            return false;
        }
        return true;
    }

    /** 修改是否自动移除错题 */
    protected void updateAutoRemoveWronglist(final boolean autoRemove) {
        // The server is updated first; the local stored profile changes only in processResponse,
        // so a failed request leaves the local setting as it was.
        Map<String, Object> params = new HashMap<>();
        params.put("autoRemoveWronglist", autoRemove);
        updateProfileSettings(params, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                Student student = getStudentInfo();
                student.getProfile().setAutoRemoveWronglist(autoRemove);
                saveStudentInfo(student);
                ToastUtils.showToast("修改设置成功！");
            }
        });
    }

    /** 修改视频播放速度 */
    protected void updateVideoSpeed(final int videoSpeed) {
        // Same pattern as updateAutoRemoveWronglist for the video speed value.
        Map<String, Object> params = new HashMap<>();
        params.put("videoSpeed", videoSpeed);
        updateProfileSettings(params, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                Student student = getStudentInfo();
                student.getProfile().setVideoSpeed(videoSpeed);
                saveStudentInfo(student);
                ToastUtils.showToast("修改是否播放声音设置成功！");
            }
        });
    }

    /**
     * Returns null when the key is absent; the intent must carry extras.
     */
    protected List<Integer> getIntegerListExtra(String key) {
        // 从Bundle中读入数据
        Bundle bundle = getIntent().getExtras();
        return bundle.getIntegerArrayList(key);
    }

    /** 提交学生设置 */
    protected void updateProfileSettings(Map<String, Object> params, BaseResponseListener listener) {
        // Settings go as a JSON body through sendPostJson, so this path has no offline check of
        // its own.
        sendPostJson(ApiUrls.getUpdateProfileUrl(), params, listener);
    }

    protected boolean getBooleanExtra2(String key) {
        Bundle bundle = getIntent().getExtras();
        // Bundle.getBoolean gives false when the key is absent.
        return bundle.getBoolean(key);
    }

    /** 修改是否播放声音 */
    protected void updateTurnOnVoice(final boolean turnOnVoice) {
        // On success the stored profile is updated, which playSound reads on its next call.
        Map<String, Object> params = new HashMap<>();
        params.put("turnOnVoice", turnOnVoice);
        updateProfileSettings(params, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                Student student = getStudentInfo();
                student.getProfile().setTurnOnVoice(turnOnVoice);
                saveStudentInfo(student);
                ToastUtils.showToast("修改设置成功！");
            }
        });
    }

    public TextView buildLegalTextView(int textRes) {
        String rawString = getString(textRes);
        SpannableStringBuilder ssb = new SpannableStringBuilder(rawString);
        // The resource string must contain both markers; indexOf gives -1 otherwise and setSpan
        // rejects a negative start. Each marker is 6 characters including the brackets, hence the
        // +6.
        int privacyIndex = rawString.indexOf("《隐私政策》");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                // The t parameter is the current millis, so each tap opens a different URL; the
                // page opens in PopV2Activity with fragment id 100 and JavaScript enabled.
                bundle.putString("webview-fragment-url-key",
                        "http://resources.learnhub.example/privacy.html?t=" + System.currentTimeMillis());
                bundle.putString("webview-fragment-title", "隐私政策");
                bundle.putBoolean("webview-fragment-js-enabled", true);
                popActivityV2(100, bundle);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(getResources().getColor(R.color.v2_blue_text_color));
                textPaint.setUnderlineText(true);
            }
        }, privacyIndex, privacyIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same 6-character span logic for the second marker.
        int legalIndex = rawString.indexOf("《用户协议》");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("webview-fragment-url-key",
                        "https://resources.learnhub.example/legal.html?t=" + System.currentTimeMillis());
                bundle.putString("webview-fragment-title", "用户协议");
                bundle.putBoolean("webview-fragment-js-enabled", true);
                popActivityV2(100, bundle);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(getResources().getColor(R.color.v2_blue_text_color));
                textPaint.setUnderlineText(true);
            }
        }, legalIndex, legalIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The highlight color is transparent so the tapped span does not stay tinted, and
        // LinkMovementMethod is what makes the spans react to taps.
        TextView textView = new TextView(this);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(ssb);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    public void dismissProgressDialog() {
        // Any exception from dismiss is swallowed, so handleNetworkError, onDestroy and the
        // offline paths can call this at any time.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // we just handle the exception and the method does not
            // throw any exceptions
        }
    }

    protected List<Integer> getIntArrayExtraAsList(String key) {
        List<Integer> result = new ArrayList<Integer>();
        Bundle bundle = getIntent().getExtras();
        // A missing key gives an empty list, not null, unlike getIntegerListExtra.
        int[] aa = bundle.getIntArray(key);
        if (aa == null) {
            return result;
        }
        for (int i = 0; i < aa.length; ++i) {
            result.add(aa[i]);
        }
        return result;
    }

    protected int getIntExtra2(String key) {
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt gives 0 when the key is absent.
        return bundle.getInt(key);
    }

    /**
     * 获取颜色的更亮的颜色
     *
     * @param color
     * @return
     */
    public int getBrighterColor(int color) {
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);
        // Mirror of getDarkerColor: HSV (200, 0.60, 0.70) becomes (200, 0.50, 0.80). Pinning at 0
        // and 1 means the two are not exact inverses near the ends of the range.
        hsv[1] -= 0.1f;
        hsv[2] += 0.1f;
        int darkerColor = Color.HSVToColor(hsv);
        return darkerColor;
    }

    /**
     * 获取是否读了法律协议
     */
    public boolean getReadLegal() {
        // Must match the key in setReadLegal; a changed key makes every user appear not to have
        // read the terms.
        String LEGAL_CHECK = "legal-2020-12-2867";
        return PreferenceUtils.getBoolean2(LEGAL_CHECK, false);
    }

    /**
     * 获取学生 id
     *
     * @return
     */
    public int getStudentId() {
        // Returns the cached id: a student saved later is not seen until someone calls
        // loadStudentId(true).
        return loadStudentId(false);
    }

    public void gotoActivity(Intent intent) {
        // Slide-in from the right while this screen slides out left.
        Bundle bundle = androidx.core.app.ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_right_in, R.anim.slide_left_out).toBundle();
        ActivityCompat.startActivity(this, intent, bundle);
    }

    public void gotoActivityFade(Intent intent) {
        // Fade animations; used by the home and login navigation helpers.
        Bundle bundle = androidx.core.app.ActivityOptionsCompat.makeCustomAnimation(this, R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out).toBundle();
        ActivityCompat.startActivity(this, intent, bundle);
    }

    public void gotoActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void gotoHomeActivity() {
        // CLEAR_TOP removes screens above an existing home activity. The current activity is
        // finished unless it is the home activity itself.
        Intent homeIntent = new Intent(this, V2HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        gotoActivityFade(homeIntent);
        if (!(this instanceof V2HomeActivity)) {
            finish();
        }
    }

    public void gotoHomeActivityWithParamter(Uri param) {
        Intent homeIntent = new Intent(this, V2HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Same as gotoHomeActivity, with the Uri attached as the intent data for the home screen
        // to read.
        homeIntent.setData(param);
        gotoActivityFade(homeIntent);
        if (!(this instanceof V2HomeActivity)) {
            finish();
        }

    }

    public void gotoLogin(boolean needGotoHome) {
        // Always goes to the V3 sign-in screen.
        gotoLoginV3(needGotoHome);
    }

    public void gotoLoginV3(boolean needGotoHome) {
        Intent intent = new Intent(this, V3SignInActivity.class);
        // The sign-in screen reads need-goto-home to decide where to go after login.
        intent.putExtra("need-goto-home", needGotoHome);
        gotoActivityFade(intent);
    }

    protected ValleToApplication getAppInstance() {
        return (ValleToApplication) getApplication();
    }

    public void hideDialog() {
        // Only the most recent dialog is closed, since every show method overwrites
        // materialDialog.
        if (materialDialog != null) {
            materialDialog.dismiss();
        }
    }

    public void hideProgressBarPanel() {
        if (progressBarPanel == null) {
            return;
        }
        progressBarPanel.setVisibility(View.GONE);
    }

    protected View getContentView() {
        View view = getWindow().getDecorView().findViewById(android.R.id.content);
        return view;
    }

    public boolean isLogin() {
        // Set by setLoginAndSendMessage and cleared by setLogoutAndSendMessage; handleNetworkError
        // reads it to decide whether a 401 logs out.
        return PzSettingHelper.getBooleanValue("is-login", false);
    }

    public boolean isNumberic(String string) {
        // "123" and "" give true, "12a" gives false; a null string throws from Pattern.matcher.
        Matcher isNum = digitPattern.matcher(string);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /** 闪卡获取选记的reading **/
    protected ArrayList<Integer> getSelectedReadings(int bookId, int chapterId, int localType) {
        // Returns the list saved by saveSelectedReadings under the same key; types other than 1 or
        // 2 throw.
        if (localType == 1) {
            return PreferenceUtils.getIntegerList("flashcard-sequence-readinds-" + bookId + "-" + chapterId);
        } else if (localType == 2) {
            return PreferenceUtils.getIntegerList("flashcard-random-readinds-" + bookId + "-" + chapterId);
        } else {
            throw new IllegalArgumentException("非法的类型参数");
        }
    }

    /**
     * 获取顺序播放的 index
     */
    protected int getSequenceIndex(int bookId, int chapterId) {
        // 0 when nothing was saved or after removeSelectedReading reset it.
        return PreferenceUtils.getInt2("flashcard-sequence-index-" + bookId + "-" + chapterId, 0);
    }

    protected String getStringExtra2(String key) {
        Bundle bundle = getIntent().getExtras();
        return bundle.getString(key);
    }

    /** 打开微信小程序 */
    public void launchMiniProgram(String userName, String path) {
        if (!initWechatSdk()){
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        // An empty path leaves path unset, so the mini program opens at its default page; the
        // release build is always launched.
        if (!TextUtils.isEmpty(path)) {
            req.path = path; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxApi.sendReq(req);
    }



    public void loginIm(final String accId, String token) {
        LoginInfo loginInfo = new LoginInfo(accId, token);
        // Credentials and the session flag are stored only on success. Failure or an exception
        // always removes the stored accId and token, so the next loginYunxin fetches a fresh
        // token.
        NimUIKit.login(loginInfo, new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                PreferenceUtils.putValue("accId", param.getAccount());
                PreferenceUtils.putValue("token", param.getToken());
                // The account passed in, not the one returned, goes to AppSession;
                // setKickedOut(true) is what makes loginYunxin skip the next login.
                AppSession.setAccount(accId);
                AppSession.setKickedOut(true);
                onYunxinLoginSuccess();
            }

            @Override
            public void onFailed(int code) {
                // Only codes 302 and 404 post the failure event; any other code just clears the
                // credentials and posts nothing.
                if (code == 302 || code == 404) {
                    onYunxinLoginFailed();
                }
                PreferenceUtils.remove("accId");
                PreferenceUtils.remove("token");
            }

            @Override
            public void onException(Throwable exception) {
                PreferenceUtils.remove("accId");
                PreferenceUtils.remove("token");
                onYunxinLoginFailed();
            }
        });
    }

    /** 登录网易云信 */
    public void loginYunxin() {
        // Three paths: stored credentials with AppSession.isKickedOut() true count as already
        // logged in; stored credentials otherwise log in again; no stored accId fetches a new
        // token from the server, which then calls loginIm.
        final String accId = PreferenceUtils.getStringOrDefault("accId", null);
        final String token = PreferenceUtils.getStringOrDefault("token", null);

        if (accId != null) {
            if (AppSession.isKickedOut()) {
                onYunxinLoginSuccess();
            } else {
                loginIm(accId, token);
            }
        } else {
            fetchYunxinToken();
        }
    }

    /**
     * 获取学生 id，必要时重新读取存储的学生信息
     *
     * @param reload 是否强制重新读取
     */
    protected int loadStudentId(boolean reload) {
        // The stored student is parsed again when reload is true or nothing is cached yet; with no
        // stored student the id becomes -1. A cached null student is parsed again on each call
        // until one exists.
        if (reload || cachedStudent == null) {
            cachedStudent = getStudentInfo();
            if (cachedStudent != null) {
                cachedStudentId = cachedStudent.getStudentId();
            } else {
                cachedStudentId = -1;
            }
        }
        return cachedStudentId;
    }

    protected <T extends View> T findViewById2(int id) {
        T t = null;
        try {
            // Returns null when the id is not in the layout; callers such as onCreate check for
            // null before using the view.
            t = (T) findViewById(id);
        } catch (ClassCastException e) {
            Log.e(TAG, "getViewById ClassCastException ", e);
            throw e;
        }
        return t;
    }

    /**
     * Called twice in onCreate, once for setContentView and once for the transition, so it must
     * return the same id both times.
     */
    abstract protected int getLayoutResId();

    protected void gotoRiskLevelActivity(String email, String riskLevel) {
        Intent intent = new Intent(this, RiskLevelActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("response-text", riskLevel);
        // risk-checked-from false is sent by both risk-level helpers; results come back under
        // REQUEST_CODE.
        intent.putExtra("risk-checked-from", false);
        gotoActivityForResult(intent, REQUEST_CODE);
    }


    public void scrollByDistance(NestedScrollView scrollView, int y) {
        // Example: the scroll view's top at screen y 200 and a target at y 900 give 700. fling and
        // smoothScrollTo both receive that value; smoothScrollTo treats it as an absolute position
        // inside the scroll view.
        if (scrollOffset == 0) {
            int[] location = new int[2];
            scrollView.getLocationOnScreen(location);
            scrollOffset = location[1];
        }

        int scrollByDistance = y - scrollOffset;
        scrollView.fling(scrollByDistance);
        int distance = y - scrollOffset;
        scrollView.smoothScrollTo(0, distance);
    }

    public void scrollToView(NestedScrollView scrollView, View view) {
        int[] location = new int[2];
        // The target's screen y is passed on, so the view should be laid out on screen before this
        // is called.
        view.getLocationOnScreen(location);
        scrollByDistance(scrollView, location[1]);
    }

    public void sendSinaWeiboMessage(int messageType, String title, String content, String url, Bitmap localImage, Bitmap networkImage) {
        // Returns when the Weibo app is missing; the statistics event is only logged after that
        // check passes.
        if (!initWeiboSdk()){
            return;
        }

        // 需要向统计SDK传的自定义属性和值必须是Map结构
        Map<String, String> param = new HashMap();
        param.put("shareType", "" + messageType);
        param.put("title", title);
        param.put("text", content);

        onStatEventWithParams("分享", "微博分享", 1, param);

        WeiboMultiMessage message = new WeiboMultiMessage();

        // Type 1 sends text, 2 an image (local image as data, network image as thumbnail), 3 a
        // webpage with the network image as thumbnail; any other type sends an empty message.
        if (messageType == 1) {
            message.textObject = createTextObject(title, content, url);
        } else if (messageType == 2) {
            message.imageObject = createImageObject(localImage, networkImage);
        } else if (messageType == 3) {
            message.mediaObject = createWebpageObject(title, content, networkImage, url, title);
        }
        // 发送请求消息到微博，唤起微博分享界面
        weiboApi.shareMessage(message, true);
    }

    public void sendWxMessage(int shareType, String title, String content, String url, Bitmap bitmap, boolean isTimeline) {
        // 需要向统计SDK传的自定义属性和值必须是Map结构
        Map<String, String> param = new HashMap();
        param.put("shareType", "" + shareType);
        param.put("title", title);
        param.put("text", content);
        param.put("isTimeLine", "" + isTimeline);

        // The statistics event is logged before the share helpers run, so it is recorded even when
        // WeChat is missing and the share stops at initWechatSdk.
        if (isTimeline) {
            //事件以及属性的统计
            onStatEventWithParams("分享", "微信朋友圈分享", 1, param);
        } else {
            //事件以及属性的统计
            onStatEventWithParams("分享", "微信分享",  1, param);
        }

        // Types 1 to 3 choose text, image or webpage; other types only log the event.
        if (shareType == 1) {
            shareTextToWx(title, content, isTimeline);
        } else if (shareType == 2) {
            shareImageToWx(bitmap, isTimeline);
        } else if (shareType == 3) {
            shareWebpageToWx(url, title, content, bitmap, isTimeline);
        }
    }

    public void setCommonTitleText(String title) {
        // Like setToolbarTitle but silent when the view is missing; the found view is not kept in
        // the field.
        TextView toolbarTitleView = (TextView) findViewById2(R.id.tv_toolbar_title);
        if (toolbarTitleView != null) {
            toolbarTitleView.setText(title);
        }
    }

    /**
     * 设置已经登录，并且发送广播告知所有等待登录的页面
     */
    public void setLoginAndSendMessage() {
        // 设置登录成功
        PzSettingHelper.setBooleanValue("is-login", true);
        // The flag is set before the event is posted, so listeners already see isLogin() as true;
        // the IM token fetch then logs in to the IM SDK.
        LoginSuccessMessage loginSuccessMessage = new LoginSuccessMessage();
        EventBus.getDefault().post(loginSuccessMessage);

        // 加载 IM 环境
        fetchYunxinToken();
    }

    /**
     * 设置已经退出登录，清除登录信息并发送广播
     */
    public void setLogoutAndSendMessage() {
        // Local state is cleared before and after the event: login flag, cookie and web view
        // cookies first, then the IM credentials. Any exception from NimUIKit.logout is only
        // logged, so logout always completes locally.
        PzSettingHelper.setBooleanValue("is-login", false);
        PzSettingHelper.removeValue("cookie");
        AgentWebConfig.removeAllCookies();
        LogoutMessage logoutMessage = new LogoutMessage();
        EventBus.getDefault().post(logoutMessage);
        PreferenceUtils.remove("accId");
        PreferenceUtils.remove("token");
        try {
            NimUIKit.logout();
        } catch (Exception e) {
            AppLog.logInfo("Exception");
        }
    }

    /**
     * 设置读了法律
     *
     * @param ifReadLegal
     */
    public void setReadLegal(boolean ifReadLegal) {
        // Must match the key read by getReadLegal.
        String LEGAL_CHECK = "legal-2020-12-2867";
        PreferenceUtils.putValue(LEGAL_CHECK, ifReadLegal);
    }

    public void setTitleText(String title) {
        // Keeps the found view in titleView; nothing happens when the layout has no tv_title.
        titleView = (TextView) findViewById2(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showChallengeConfirm(int titleRes, int inputHintRes, com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback callback,
            Integer resId, com.afollestad.materialdialogs.MaterialDialog.ListCallback itemCallback) {
        // resId names a string array whose entries become the list items; a null resId cannot be
        // unboxed. Only one positive button is shown, and a tap outside does not close the dialog.
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(this);
        String[] source = getResources().getStringArray(resId);
        builder.dividerColor(getResources().getColor(R.color.black))
                .title(titleRes)
                .content(inputHintRes)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.v2_challenge_cancel)
                .onAny(callback)
                .items(source)
                .itemsGravity(com.afollestad.materialdialogs.GravityEnum.CENTER)
                .itemsColor(getResources().getColor(R.color.blue_color))
                .itemsCallback(itemCallback)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                    }
                })
                .show();

    }

    public void showConfirm(int title, Spanned message, final View.OnClickListener listener) {
        // The new dialog replaces materialDialog; the confirm button closes it and then runs
        // listener, while cancel only closes it.
        materialDialog = new me.drakeet.materialdialog.MaterialDialog(this);
        materialDialog.setTitle(getString(title))
                .setMessage(message)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        listener.onClick(view);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                    }
                });

        materialDialog.show();
    }

    public void showConfirmV2(int titleText, int messageText, Integer positiveText, Integer negativeText, Integer neutralText,
            com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback callback, String[] itemsArray,
            com.afollestad.materialdialogs.MaterialDialog.ListCallback itemCallback) {
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(this);
        // The Integer button texts go straight to the builder, and the same callback receives
        // every button press through onAny.
        builder.title(titleText)
                .content(messageText)
                .cancelable(true)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .neutralText(neutralText)
                .btnSelector(R.drawable.v2_button_bg_selector)
                .onAny(callback)
                .items(itemsArray)
                .itemsCallback(itemCallback)
                .show();
    }

    public com.afollestad.materialdialogs.MaterialDialog showCustomViewConfirm(int titleRes, int customView,
            com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback callback) {
        // The returned dialog is already showing; its window is then centered and resized.
        com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .dividerColor(getResources().getColor(R.color.black))
                .title(titleRes)
                .titleGravity(com.afollestad.materialdialogs.GravityEnum.CENTER)
                .customView(customView, false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.v2_challenge_cancel)
                .onAny(callback)
                .itemsGravity(com.afollestad.materialdialogs.GravityEnum.CENTER)
                .btnStackedGravity(com.afollestad.materialdialogs.GravityEnum.CENTER)
                .itemsColor(getResources().getColor(R.color.blue_color))
                .show();

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        //设置window宽度为屏幕的0.8
        int width = (int) (dm.widthPixels * 0.8);

        //设置窗口高度为包裹内容
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //将属性设置给窗体
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * 弹出删除设备详情dialog
     * @param title 设备提示信息
     * @param devices 设备信息
     */
    public void showDeleteDevice(String title, List<DeviceModel> devices) {

        // Only the first two devices are shown, so the list must hold at least two; both callers
        // check size >= 2 first.
        View itemView = getLayoutInflater().inflate(R.layout.dialog_device_list, null);
        TextView tvDevice1 = (TextView) itemView.findViewById(R.id.tv_device1);
        TextView tvDevice2 = (TextView) itemView.findViewById(R.id.tv_device2);

        tvDevice1.setText(devices.get(0).getDeviceProperty());
        tvDevice2.setText(devices.get(1).getDeviceProperty());

        // Tapping a device replaces it with this one on the server; the dialog closes immediately
        // without waiting for the reply.
        tvDevice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceDevice(devices.get(0).getDeviceAddress());
                deleteDeviceDialog.dismiss();
            }
        });

        tvDevice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceDevice(devices.get(1).getDeviceAddress());
                deleteDeviceDialog.dismiss();
            }
        });

        // deleteDeviceDialog is one instance created with the activity and reused each time this
        // runs. Cancelling closes it and finishes the activity, so the user leaves without logging
        // in.
        deleteDeviceDialog.setTitle(title)
                .setView(itemView)
                .setNegativeButton(R.string.cancel_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteDeviceDialog.dismiss();
                        finish();
                    }
                });
        deleteDeviceDialog.show();
    }


    /**
     * 替换设备
     *
     * @param oldDeviceAddress old device identity
     */
    private void replaceDevice(final String oldDeviceAddress) {
        // This device is registered under AppUtils.getUuid() in place of the chosen one. Success
        // runs the mobile check with needGotoHome false, which finishes this screen once the
        // mobile is valid; failure finishes it straight away.
        final Map<String, String> params = new HashMap<>();
        params.put("oldDeviceAddress", oldDeviceAddress);
        params.put("newDeviceAddress", AppUtils.getUuid());
        params.put("newDeviceType", "2");
        params.put("newDeviceProperty", AppUtils.getDeviceInfo());
        sendPostRequest("https://learnhub.example/api/app/v1/device/register", params, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                AppLog.logInfo("replaceDevice" + response);
                checkStudentMobileStatusAndGoToHome(false);

            }

            @Override
            protected void processError(String error) {
                finish();
            }
        });
    }

    /**
     * 弹出提示框
      */
    public void showDialog(int title, int message) {
        materialDialog = new me.drakeet.materialdialog.MaterialDialog(this);
        // Info dialog whose only button closes it.
        materialDialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                    }
                });

        materialDialog.show();
    }

    /**
     * 弹出图片
     *
     * @param view 图片资源 id
     * @param closeListener 关闭事件
     */
    public void showPopPicture(int view, final View.OnClickListener closeListener) {

        // The overlay is added to the content view only on first use; later calls just swap the
        // image and listener and make it visible again.
        if (popPictureView == null) {
            FrameLayout content =  getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            popPictureView = getLayoutInflater().inflate(R.layout.v2_pop_picture, null);
            content.addView(popPictureView);
        }
        ImageView contentView = (ImageView) popPictureView.findViewById(R.id.iv_content);
        contentView.setImageResource(view);

        ImageView closeIcon = (ImageView) popPictureView.findViewById(R.id.iv_close);
        // Closing hides the overlay, keeping it for reuse, and passes it to closeListener, which
        // must not be null.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popPictureView != null) {
                    popPictureView.setVisibility(View.GONE);
                    closeListener.onClick(popPictureView);
                }
            }
        });

        popPictureView.setVisibility(View.VISIBLE);
    }

    /**
     * 弹出网络图片
     *
     * @param url 图片地址
     * @param closeListener 关闭事件
     */
    public void showPopPictureWithUrl(String url, final View.OnClickListener closeListener) {

        // Same overlay as showPopPicture, with the image loaded through the shared ImageLoader.
        if (popPictureView == null) {
            FrameLayout content =  getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            popPictureView = getLayoutInflater().inflate(R.layout.v2_pop_picture, null);
            content.addView(popPictureView);
        }
        final ImageView imageView = (ImageView) popPictureView.findViewById(R.id.iv_content);

        ImageLoader loader = ImageCacheManager.getInstance().getImageLoader();
        // On a cache miss the loader calls onResponse at once with a null bitmap, which clears the
        // view until the real image arrives; errors show the default book icon.
        loader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                imageView.setImageBitmap(response.getBitmap());
            }
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //加载失败时显示默认图片
                imageView.setImageResource(R.drawable.icon_book_default);
            }
        });

        ImageView closeIcon = popPictureView.findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popPictureView != null) {
                    popPictureView.setVisibility(View.GONE);
                    closeListener.onClick(popPictureView);
                }
            }
        });

        popPictureView.setVisibility(View.VISIBLE);
    }

    /**
     * 弹出播放器
     *
     * @param p 播放器
     */
    public void showPopWindow(final PopupWindow p, final boolean dim) {
        // Anchored to the bottom of the content view; dimming and restoring work as in
        // showPopupWindowWithHeight, with the popup's own height.
        View parent = getWindow().getDecorView().findViewById(android.R.id.content);
        p.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //关闭以后恢复背景
                runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        restoreBackground();
                    }
                }));
            }
        });
        p.setAnimationStyle(R.style.pzPopAnimation);
        p.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                dimBackground(dim);
            }
        }));
    }

    public void showProgressBarPanel(String progressText) {
        // Does nothing when the layout has no progress panel. Null or empty text keeps the text
        // shown previously.
        if (progressBarPanel == null) {
            return;
        }
        if (!ValidateUtils.isNullOrEmpty(progressText)) {
            if (progressBarText != null) {
                progressBarText.setText(progressText);
            }
        }
        progressBarPanel.setVisibility(View.VISIBLE);
    }

    public void showProgressDialog(String title, String message) {
        // One dialog per activity is created lazily and reused. It cannot be cancelled by the
        // user, so it stays until dismissProgressDialog, which the network error paths call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void showTip() {
        // Shown 80 dp below the position the dialog theme gives, with no horizontal offset; the
        // dialog is kept in titleDialog so a subclass can close it.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.V2PracticeTipStyle);
        View parent = LayoutInflater.from(this).inflate(R.layout.v2_pop_practice_tip, null);
        ImageView closeIcon = parent.findViewById(R.id.iv_close_icon);
        ImageView tipDemoIcon = parent.findViewById(R.id.iv_icon);
        TextView tipTitle = parent.findViewById(R.id.tv_title);
        TextView tipMessage = parent.findViewById(R.id.tv_sub_title);

        builder.setView(parent);
        titleDialog = builder.create();
        Window window = titleDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = DensityUtils.dpToPx(0);
        attributes.y = DensityUtils.dpToPx(80);
        window.setAttributes(attributes);

        titleDialog.show();
    }

    /**
     * 弹出带有view的提示框
     *
     * @param title 标题
     * @param itemView 内容 view
     */
    public void showViewDialog(String title, View itemView, int rightText, int leftTest,final View.OnClickListener listener) {
        materialDialog = new me.drakeet.materialdialog.MaterialDialog(this);
        // rightText labels the positive button that closes and then calls listener; leftTest
        // labels the negative button that only closes.
        materialDialog.setTitle(title)
                .setContentView(itemView)
                .setPositiveButton(rightText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        listener.onClick(view);
                    }
                })
                .setNegativeButton(leftTest, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                    }
                });


        materialDialog.show();
    }

    protected void gotoRiskLevelSmsActivity(String riskLevelResponse, String mobile) {
        Intent intent = new Intent(this, RiskLevelSmsActivity.class);
        intent.putExtra("response-text", riskLevelResponse);
        intent.putExtra("mobile", mobile);
        intent.putExtra("risk-checked-from", false);
        // Same request code as gotoRiskLevelActivity; the screen receives the server response text
        // and the mobile number.
        gotoActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; subclasses override it to handle REQUEST_CODE results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void hideBackButton() {
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
    }

    protected void dismissPopup(PopupWindow popup) {
        // Dismissing triggers the popup's dismiss listener, which restores the background set by
        // the popup helpers.
        popup.dismiss();
    }

    @Override
    public void onBackPressed() {
        // finish is called directly rather than super.onBackPressed, so back always closes this
        // activity.
        finish();
        com.lantador.activityoptions.TransitionCompat.finishAfterTransition(this);
    }

    /**
     * Receives the id of every view registered through setOnClickListeners except iv_back.
     */
    protected abstract void onViewClicked(int viewId);

    /** 跳转到pop Activity
     * @param fragmentId 跳转的弹出 fragment id
     * @param bundle 带参数调用。
     */
    public void popActivity(int fragmentId, Bundle bundle) {
        // A null bundle is replaced with a new one; otherwise the caller's bundle is changed in
        // place by adding fragmentId, which PopActivity reads to choose the fragment.
        androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_right_in, R.anim.slide_left_out);

        if (bundle == null) {
            bundle = new Bundle();
        }
        Intent intent = new Intent(this, PopActivity.class);
        bundle.putInt("fragmentId", fragmentId);
        intent.putExtras(bundle);

        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    /** 跳转到Pop Activity V2
     * @param fragmentId 跳转的弹出 fragment id
     * @param bundle 带参数调用。
     */
    public void popActivityV2(int fragmentId, Bundle bundle) {
        // Same as popActivity but opens PopV2Activity, which the legal text spans use with
        // fragment id 100.
        androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_right_in, R.anim.slide_left_out);

        if (bundle == null) {
            bundle = new Bundle();
        }
        Intent intent = new Intent(this, PopV2Activity.class);
        bundle.putInt("fragmentId", fragmentId);
        intent.putExtras(bundle);

        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    public void popActivityV3(int fragmentId, Bundle bundle) {
        // Same pattern for PopV3Activity.
        androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_right_in, R.anim.slide_left_out);

        if (bundle == null) {
            bundle = new Bundle();
        }
        Intent intent = new Intent(this, PopV3Activity.class);
        bundle.putInt("fragmentId", fragmentId);
        intent.putExtras(bundle);
        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    public void popActivityWithOptions(int fragmentId, Bundle bundle, androidx.core.app.ActivityOptionsCompat options) {
        // The caller supplies the transition options, which must not be null since toBundle is
        // called on them.
        if (bundle == null) {
            bundle = new Bundle();
        }
        Intent intent = new Intent(this, PopActivity.class);
        bundle.putInt("fragmentId", fragmentId);
        intent.putExtras(bundle);

        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    public void popRecentContactActivity(Bundle bundle) {
        // No fragmentId is added here; a null bundle simply means no extras.
        androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_right_in, R.anim.slide_left_out);
        Intent intent = new Intent(this, RecentContactActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    protected boolean initWeiboSdk() {
        // 创建微博分享接口实例
        weiboApi = WBAPIFactory.createWBAPI(this);
        // 将应用注册到微博客户端
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback", "");
        weiboApi.registerApp(this, authInfo);

        // Returns false with a toast when the Weibo app is missing, and callers stop there.
        if (!weiboApi.isWBAppInstalled()) {
            ToastUtils.showToast("没有安装新浪微信客户端");
            return false;
        }
        return true;
    }

    /**
     * 初始化微信
     */
    protected boolean initWechatSdk() {
        // Created and registered only once per process; whether WeChat is installed is checked on
        // every call.
        if (wxApi == null){
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }

        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showToast("没有安装微信客户端");
            return false;
        }
        return true;
    }

    /** 初始化网易云信。 */
    protected void initYunxinSdk() {
        // The whole block runs only while AppSession reports the SDK as not initialized; otherwise
        // completion is signalled at once.
        if (!AppSession.isInitialized()) {
            AppSession.setNotificationEnabled(true);

            // 初始化SDK
            NIMClient.initSDK();

            // 初始化 UI 组件
            NimUIKit.init(this);

            // 关闭听筒模式
            NimUIKit.setEarPhoneModeEnable(false);

            // 自定义push通知
            NimUIKit.setCustomPushContentProvider(new CustomPushContentProvider());

            // 注册自定义推送消息处理
            NIMPushClient.registerMixPushMessageHandler(new PushMessageHandler());

            // 设置头像点击事件
            NimUIKit.setSessionListener(new SessionEventListener() {
                @Override
                public void onAvatarClicked(Context context, IMMessage message) {
                    //群聊中跳转到群成员信息
                    if (message.getSessionType() == SessionTypeEnum.Team) {
                        AdvancedTeamMemberInfoActivity.startActivityForResult(BaseActivity.this, message.getFromAccount(), message.getSessionId());
                    }
                }

                @Override
                public void onAckMsgClicked(Context context, IMMessage message) {
                }

                @Override
                public void onAvatarLongClicked(Context context, IMMessage message) {

                }
            });

            // On devices PushUtils identifies as Huawei a push token is requested through HMS;
            // other devices register push once, when PushUtils says they are not registered yet.
            if (PushUtils.isHuaweiDevice()) {
                initHuaweiPush();
            } else {
                if (PushUtils.isPushRegistered() == false) {
                    PushUtils.registerPush();
                }
            }

            //等待 SDK 初始化完成
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    AppLog.logDebug(TAG,"On initYunxinSdk... isInitComplete:" + NimUIKit.isInitComplete());

                    if (!NimUIKit.isInitComplete()){
                        new Handler().postDelayed(this, 100);
                    } else {
                        onYunxinSdkInitCompleted();
                    }
                }
            };

            // The first check runs right away. While init is incomplete, the same runnable is
            // posted again every 100 ms on a Handler bound to the calling thread's Looper, so this
            // must run on a thread with a Looper, such as the main thread.
            runnable.run();
        } else {
            onYunxinSdkInitCompleted();
        }
    }

    /**
     * 弹出提示框。
     *
     * @param title   标题
     * @param message 信息
     */
    public void showDialog(String title, String message) {
        materialDialog = new me.drakeet.materialdialog.MaterialDialog(this);
        // Same info dialog as showDialog(int, int), with plain strings.
        materialDialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                    }
                });

        materialDialog.show();
    }

    /**
     * 弹出播放器
     *
     * @param p         播放器
     * @param isShowing 是否使用透明遮罩
     */
    public void showPopWindow(final PopupWindow p, final boolean isShowing, int height) {
        // Anchored to the decor view rather than the content view. isShowing only decides the
        // dimming; the mask is shown either way.
        View parent = getWindow().getDecorView();
        p.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //关闭以后恢复背景
                runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        restoreBackground();
                    }
                }));
            }
        });
        // Height is set before showing so the popup opens at that size.
        p.setHeight(height);
        p.setAnimationStyle(R.style.pzPopAnimation);
        p.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                dimBackground(isShowing);
            }
        }));
    }

    public void showConfirm(int title, TextView message, int msgLft, int msgRight,
            final View.OnClickListener leftListener, final View.OnClickListener RightListner) {
        // The TextView becomes the dialog body. Both buttons close the dialog before their
        // listener runs, and neither listener may be null.
        materialDialog = new me.drakeet.materialdialog.MaterialDialog(this);
        materialDialog.setTitle(getString(title))
                .setContentView(message)
                .setPositiveButton(msgLft, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        leftListener.onClick(view);
                    }
                })
                .setNegativeButton(msgRight, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        RightListner.onClick(view);
                    }
                });
        materialDialog.show();
    }

    public void showDialog(int title, String message) {
        // Title from a resource and message as a plain string; the single button only closes the
        // dialog.
        materialDialog = new me.drakeet.materialdialog.MaterialDialog(this);
        materialDialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                    }
                });

        materialDialog.show();
    }

    public void buildLegalTextView(TextView textView) {
        String rawString = getString(R.string.read_legal_text);
        SpannableStringBuilder ssb = new SpannableStringBuilder(rawString);
        // Both markers here are 8 characters long including the brackets, and
        // R.string.read_legal_text must contain both.
        int agreementIndex = rawString.indexOf("《品职用户协议》");
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                // Unlike the other buildLegalTextView, these URLs have no millisecond parameter
                // and JavaScript is not switched on in the bundle.
                String url = "https://resources.learnhub.example/legal.html";
                bundle.putString("webview-fragment-url-key", url);
                bundle.putString("webview-fragment-title", "示例用户协议");
                popActivityV2(100, bundle);
            }

            @Override
            public void updateDrawState(final TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(getResources().getColor(R.color.v3_blue_text_color));
            }
        };
        ssb.setSpan(agreementSpan, agreementIndex, agreementIndex + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same 8-character span calculation for the privacy marker.
        int privacyIndex = rawString.indexOf("《隐私保护协议》");
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                String url = "http://resources.learnhub.example/privacy.html";
                bundle.putString("webview-fragment-url-key", url);
                bundle.putString("webview-fragment-title", "隐私保护协议");
                popActivityV2(100, bundle);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(getResources().getColor(R.color.v3_blue_text_color));
                textPaint.setUnderlineText(true);      //设置下划线
            }
        };
        ssb.setSpan(privacySpan, privacyIndex, privacyIndex + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明，否则会一直出现高亮
        textView.setText(ssb);
        //必须要加上，否则点击无反应。
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void showConfirm(int title, Spanned message, int msgLeft, int msgRight,
            final View.OnClickListener leftListener, final View.OnClickListener RightListner) {
        // Spanned body with custom button labels; both listeners run after the dialog closes and
        // must not be null.
        materialDialog = new me.drakeet.materialdialog.MaterialDialog(this);
        materialDialog.setTitle(getString(title))
                .setMessage(message)
                .setPositiveButton(msgLeft, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        leftListener.onClick(view);
                    }
                })
                .setNegativeButton(msgRight, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        RightListner.onClick(view);
                    }
                });
        materialDialog.show();
    }

    public void showDialog(int title, int message, final View.OnClickListener listener) {
        // The listener runs after the dialog closes; handleNetworkError uses this overload for the
        // 401 concurrent-login dialog.
        materialDialog = new me.drakeet.materialdialog.MaterialDialog(this);
        materialDialog.setTitle(title)
                .setMessage(message)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        listener.onClick(view);
                    }
                });

        materialDialog.show();
    }

    /**
     * 弹出确认框
     *
     * @param title
     * @param message
     * @param listener
     */
    public void showConfirm(int title, int message, final View.OnClickListener listener) {
        // Both title and message are string resources; cancel only closes the dialog.
        materialDialog = new me.drakeet.materialdialog.MaterialDialog(this);

        materialDialog.setTitle(getString(title))
                .setMessage(getString(message))
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        listener.onClick(view);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                    }
                });
        materialDialog.show();
    }

    public void showConfirm(int title, int message, int msgLeft, int msgRight,
            final View.OnClickListener leftListener, final View.OnClickListener RightListner) {
        // Left and right labels map to the positive and negative buttons, and each button runs its
        // listener after closing.
        materialDialog = new me.drakeet.materialdialog.MaterialDialog(this);
        materialDialog.setTitle(getString(title))
                .setMessage(getString(message))
                .setPositiveButton(msgLeft, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        leftListener.onClick(view);
                    }
                })
                .setNegativeButton(msgRight, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        RightListner.onClick(view);
                    }
                });
        materialDialog.show();
    }

    /**
     * Runs at the end of onCreate, after the layout is set and the shared views are looked up, so
     * subclasses can find views and register clickListener here.
     */
    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sounds are loaded before the layout so playSound works as soon as initView has run.
        initSounds();

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.iv_back:
                        onBackPressed();
                        break;
                    default:
                        onViewClicked(v.getId());
                        break;
                }
            }
        };
        // The click listener is built before the layout so the back button and initView can use
        // it.
        setContentView(getLayoutResId());
        intent = getIntent();

        backButton = (ImageView) findViewById2(R.id.iv_back);
        if (backButton != null) {
            setOnClickListeners(backButton);
        }

        progressBarPanel = findViewById2(R.id.v_progressBar);
        progressBarText = (TextView) findViewById2(R.id.tv_progressbar_progress_text);
        maskView = findViewById2(R.id.v_mask);
        initView();

        com.lantador.activityoptions.TransitionCompat.startTransition(this, getLayoutResId());
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed before the activity goes away, and the sound pool is released and
        // cleared so no later playSound uses it.
        dismissProgressDialog();
        hideDialog();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are reported to the statistics SDK in pairs for every activity.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    public void openBrowser(String link) {

        Map<String, String> param = new HashMap();
        // The original, still encoded link is logged as the event parameter.
        param.put("url", "" + link);

        onStatEventWithParams("分享", "打开浏览器",  1, param);

        String url;
        try {
            // The link is URL-decoded before opening: "%2F" becomes "/" and "+" becomes a space.
            // An unsupported encoding stops with a toast.
            url = URLDecoder.decode(link, "utf-8");
        } catch (UnsupportedEncodingException e) {
            ToastUtils.showToast("非法的url！！！");
            return;
        }
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    /**
     * 根据资源id从父容器中获取子view
     *
     * @param parent      父容器
     * @param resourcedID 资源id
     * @return 返回的id
     */
    protected <T extends View> T findViewIn(View parent, int resourcedID) {
        // Like findViewById2 but searches inside parent; returns null when the id is not found.
        T t = null;
        try {
            t = (T) parent.findViewById(resourcedID);
        } catch (ClassCastException e) {
            Log.e(TAG, "getViewById ClassCastException ", e);
            throw e;
        }
        return t;
    }

    protected WebpageObject createWebpageObject(String title, String content, Bitmap thumbImage, String actionUrl, String defaultText) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = buildUniqueId("webpage");
        mediaObject.title = title;
        mediaObject.description = content;

        BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo);
        // The thumbnail bytes come from thumbImage as PNG; the identify value is "webpage" plus
        // the current millis.
        mediaObject.thumbData = ImageUtils.bitmapToPngBytes(thumbImage);

        mediaObject.actionUrl = actionUrl;
        mediaObject.defaultText = defaultText;
        return mediaObject;
    }

    public void resetApp() {

        // The cookie is removed and the request queue reset before logout, then home is opened;
        // because this activity is not home, it finishes.
        PzSettingHelper.removeValue("cookie");
        getAppInstance().resetRequestQueue();
        setLogoutAndSendMessage();
        gotoHomeActivity();
    }

    /**
     * 拉取网易云信token
     */
    @SuppressWarnings("unchecked")
    protected void fetchYunxinToken() {
        // Sent as a GET with the stored cookie; on success the returned accId and token go
        // straight to loginIm, which stores them only if login succeeds.
        sendGetRequest("https://learnhub.example/api/nuxt/chat/token", new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                TypeToken<BaseResponse<YunXinToken>> tokenTypeToken = new TypeToken<BaseResponse<YunXinToken>>() {
                };
                BaseResponse<YunXinToken> yunXinTokenBaseResponse = (BaseResponse<YunXinToken>) GsonUtils.fromJsonStringType(response, tokenTypeToken.getType());
                YunXinToken data = yunXinTokenBaseResponse.getData();

                // 登录
                loginIm(data.getAccId(), data.getToken());
            }
        });
    }

    /** 刷新学生信息 */
    @SuppressWarnings("unchecked")
    public void refreshStudentInfo() {
        // Saves the studentId, stores the raw response and posts the refreshed student.
        // cachedStudent is not updated here, so getStudentId keeps the old value until
        // loadStudentId(true). Errors are ignored.
        sendGetRequest("https://learnhub.example/api/nuxt/student/info", new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                TypeToken<BaseResponse<Student>> typeToken = new TypeToken<BaseResponse<Student>>() {
                };
                BaseResponse<Student> studentBaseResponse = (BaseResponse<Student>) GsonUtils.fromJsonStringType(response, typeToken.getType());
                PreferenceUtils.putValue("studentId", studentBaseResponse.getData().getStudentId());
                Student student = studentBaseResponse.getData();

                //保存学生信息
                PreferenceUtils.saveUserInfo(response);

                V2StudentInfoDoneMessage message = new V2StudentInfoDoneMessage(student);
                EventBus.getDefault().post(message);
            }

            @Override
            protected void processError(String error) {
            }
        });
    }

    /**
     * 移除已经选中的reading
     *
     * @param bookId       图书 id
     * @param chapterId    章节 id
     * @param localLocalType 对应的是顺序还是乱序
     */
    public void removeSelectedReading(int bookId, int chapterId, int localLocalType) {
        // Type 1 also resets the sequence index to 0 so playback restarts from the beginning;
        // other types throw.
        if (localLocalType == 1) {
            //重置顺序功能
            saveSequenceIndex(bookId, chapterId, 0);
            PreferenceUtils.remove("flashcard-sequence-readinds-" + bookId + "-" + chapterId);
        } else if (localLocalType == 2) {
            PreferenceUtils.remove("flashcard-random-readinds-" + bookId + "-" + chapterId);
        } else {
            throw new IllegalArgumentException("非法的类型参数");
        }
    }

    protected void initHuaweiPush(){

        // The token request runs on a new thread; an empty token is not uploaded, and an
        // ApiException is only logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = "YOUR_HMS_APP_ID";
                    String token = HmsInstanceId.getInstance(BaseActivity.this).getToken(appId, "HCM");
                    if (!TextUtils.isEmpty(token)) {
                        uploadPushToken(token);
                    }
                } catch (ApiException e) {
                    AppLog.logInfo("getToken", "get token failed, " + e.getMessage());
                }
            }
        }.start();
    }

    private void uploadPushToken(String token){

       // Currently only logs the token; nothing is sent anywhere.
       AppLog.logDebug("getToken", "sending token to server. token:" + token);

    }

    /** 检查网络状态 */
    public boolean checkNetWorkStatus() {
        // Offline it shows the toast, closes the progress dialog and returns false; otherwise it
        // returns true.
        boolean netWorkStatus = true;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToastRes(R.string.network_not_available);
            dismissProgressDialog();
            netWorkStatus = false;
        }
        return netWorkStatus;
    }

    /** 检查学生手机号状态，绑定或者验证手机号 */
    @SuppressWarnings("unchecked")
    public void checkStudentMobileStatusAndGoToHome(final boolean needGotoHome) {
        // 设置登陆成功
        setLoginAndSendMessage();
        // The user is marked logged in before the profile is fetched, so the IM login starts in
        // parallel. The response is saved and announced before any navigation; errors are ignored
        // and the screen stays open.
        sendGetRequest("https://learnhub.example/api/nuxt/student/info", new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                TypeToken<BaseResponse<Student>> typeToken = new TypeToken<BaseResponse<Student>>() {
                };
                BaseResponse<Student> studentBaseResponse = (BaseResponse<Student>) GsonUtils.fromJsonStringType(response, typeToken.getType());
                PreferenceUtils.putValue("studentId", studentBaseResponse.getData().getStudentId());
                Student student = studentBaseResponse.getData();

                //保存学生信息
                PreferenceUtils.saveUserInfo(response);

                //发送学生信息完成的消息：
                V2StudentInfoDoneMessage message = new V2StudentInfoDoneMessage(student);
                EventBus.getDefault().post(message);

                // An unvalidated mobile routes the user: hasChinaMobile is true when the mobile is
                // empty, which leads to binding a number; otherwise the existing number is
                // validated. A validated mobile goes home or simply finishes, depending on
                // needGotoHome.
                if (!student.getProfile().isMobileValided()) {
                    boolean hasChinaMobile = TextUtils.isEmpty(student.getMobile());
                    // 没有手机号时去绑定手机号
                    if (hasChinaMobile) {
                        Intent intent = new Intent(BaseActivity.this, V3BindMobileActivity.class);
                        intent.putExtra("is-register", false);
                        intent.putExtra("cant-back", -1);
                        gotoActivity(intent);
                    } else {
                        // 已有手机号时去验证手机号
                        Intent intent = new Intent(BaseActivity.this, V3VlidateMobileActivity.class);
                        intent.putExtra("need-goto-home", needGotoHome);
                        gotoActivity(intent);
                    }
                } else {
                    if (needGotoHome) {
                        gotoHomeActivity();
                    } else {
                        finish();
                    }
                }
            }

            @Override
            protected void processError(String error) {

            }
        });
    }

    protected ImageObject createImageObject(Bitmap sinaLogo, Bitmap sinaLogo1) {
        // 创建图片消息对象
        ImageObject imageObject = new ImageObject();
        // The first bitmap becomes the full image and the second the thumbnail, both as PNG bytes.
        imageObject.imageData = ImageUtils.bitmapToPngBytes(sinaLogo);
        imageObject.thumbData = ImageUtils.bitmapToPngBytes(sinaLogo1);
        imageObject.identify = buildUniqueId("img");
        return imageObject;
    }

    protected TextObject createTextObject(String title, String content, String actionUrl) {
        // 创建文本消息对象。
        TextObject textObject = new TextObject();
        // The content is the shared text and the title a separate field; the identify value uses
        // the "img" prefix.
        textObject.text = content;
        textObject.title = title;
        textObject.actionUrl = actionUrl;
        textObject.identify = buildUniqueId("img");
        return textObject;
    }
}
