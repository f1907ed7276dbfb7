/*
 * Sets up the app process in onCreate: the ORM database, a process-wide accept-all cookie handler,
 * the image disk cache, the instant-messaging SDK with its push settings, and the statistics
 * service, and it starts a background sweep of expired downloads. It also exposes itself through a
 * static instance and lazily builds one shared OkHttp-backed Volley queue. That queue's HTTP stack
 * adds a stored cookie to each request and turns transport failures into synthetic responses.
 * Other helpers clear a student's local data, configure the video SDK from a decrypted preference,
 * finish tracked activities and restart the process. getInstance returns null until onCreate has
 * assigned it.
 */
package com.valleto.classes.valleto;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import androidx.multidex.MultiDex;

import com.activeandroid.ActiveAndroid;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.support.common.ActivityMgr;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.valleto.classes.valleto.activity.v3.RecentContactActivity;
import com.valleto.classes.valleto.api.AppSession;
import com.valleto.classes.valleto.common.http.OkHttpStack;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.db.Download;
import com.valleto.classes.valleto.model.db.DownloadHelper;
import com.valleto.classes.valleto.model.db.PdfDownloadHelper;
import com.valleto.classes.valleto.model.db.PzMessageHelper;
import com.valleto.classes.valleto.model.db.v2.PzSettingHelper;
import com.valleto.classes.valleto.push.PushMessageHandler;
import com.valleto.classes.valleto.service.PzService;
import com.valleto.classes.valleto.update.UpdateAgent;
import com.valleto.classes.valleto.utils.AesUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.FileUtils2;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.ProtocolException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class ValleToApplication extends Application {
    /**
     * Stays null until getRequestQueue or getHttpClient first runs, because the client is only
     * created while the queue is being built.
     */
    public OkHttpClient okHttpClient;
    private static ValleToApplication instance;
    private RequestQueue requestQueue;
    /**
     * Static, so it outlives any single activity; finishAllActivities finishes every non-null
     * entry and then empties it.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();
    public static final String TAG = "ValleToApplication";
    private File downloadDir;
    /**
     * 300 * 1024 * 1024 = 314,572,800 bytes, passed to ImageCacheManager as the disk cache size.
     */
    private static int cacheSize = 300 * 1024 * 1024;//medias cache size 300
    //covers cache config
    private static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG; // compression format
    /**
     * Bitmap.compress ignores quality for lossless PNG, so this value only matters if
     * compressFormat changes.
     */
    private static int compressQuality = 100; // compression quality

    /**
     * Kept as a field so the click listener created in showConfirmDialog can dismiss the dialog it
     * belongs to.
     */
    MaterialDialog dialog;

    class EmptyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Runs on a new thread and returns at once. Each download whose expiry is before the current
     * time is removed: type 2 deletes the file and then the audio row (keyed by video id, path and
     * speed), and type 1 clears the video through the video SDK and then deletes the video row.
     * Any exception ends the whole sweep silently.
     */
    private void cleanExpiredDownloads() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // One timestamp is taken up front, so every download is compared against the
                    // same instant.
                    final Date date = new Date();
                    int userId = PreferenceUtils.getStudentId2();
                    // -1 means no student id is stored, so there are no records to sweep.
                    if (userId == -1) return;
                    List<Download> downloadList = DownloadHelper.getDownloadList(userId);
                    for (Download download : downloadList) {
                        if (download.getExpireDate() != null && download.getExpireDate().getTime() < date.getTime()) {
                            // download type 2: audio
                            if (download.getDownloadType() == 2) {
                                AppLog.logInfo("delete audio", download.getFilePath());
                                FileUtils2.deleteFileByPath(download.getFilePath());
                                DownloadHelper.deleteDownloadAudio(userId, download.getVideoId(), download.getVpath(), download.getSpeed());
                            }
                            // download type 1: video
                            if (download.getDownloadType() == 1) {
                                AppLog.logInfo("delete vido", download.getVpath());
                                PolyvDownloaderManager.clearPolyvDownload(download.getVpath(), 1);
                                DownloadHelper.deleteDownloadVideo(userId, download.getVideoId(), download.getVpath());
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Called only on Android P and later. Looks up the current ActivityThread and sets its
     * mHiddenApiWarningShown flag to true, which marks the warning as already shown. The two try
     * blocks are independent, so a failure in the first still lets the second run.
     */
    private void bypassHiddenApiRestrictions() {
        try {
            //反射获得Class对象
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            //获得构造器
            Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(new Class[]{String.class});
            //暴力反射
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //反射获得方法
            Method forName = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentActivityThread", new Class[0]);
            //暴力反射
            forName.setAccessible(true);
            //执行方法，获得返回值。由于是静态方法，所以不传参数
            Object invoke = forName.invoke(null, new Object[0]);
            //反射获得属性
            Field declaredField = Class.forName("android.app.ActivityThread").getDeclaredField("mHiddenApiWarningShown");
            declaredField.setAccessible(true);
            declaredField.setBoolean(invoke, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized ValleToApplication getInstance() {
        return instance;
    }

    //定义跳转到是否有通知栏图标的系统版本
    private int getNotificationIcon() {
        // Lollipop and later take the icon without a background; older versions keep the regular
        // icon.
        boolean whiteIcon = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.icon_notification_no_bg : R.drawable.icon_notification;
    }

    /**
     * getInstance() must already be assigned when this runs, since the storage root is read from
     * its cache directory. The status-bar config is also handed to AppSession, and tapping a
     * notification opens RecentContactActivity.
     */
    private SDKOptions createNimOptions() {
        SDKOptions options = new SDKOptions();
        // 配置保存图片，文件，log等数据的目录
        options.sdkStorageRootPath = getInstance().getCacheDir().getPath();
        StatusBarNotificationConfig statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.statusBarNotificationConfig = statusBarNotificationConfig;
        statusBarNotificationConfig.ring = true;
        statusBarNotificationConfig.vibrate = true;
        statusBarNotificationConfig.notificationEntrance = RecentContactActivity.class; // 点击通知栏跳转到该Activity
        options.sessionReadAck = true;
        AppSession.setNotificationConfig(statusBarNotificationConfig);
        options.preloadAttach = true;
        options.teamNotificationMessageMarkUnread = true;
        MixPushConfig pushConfig = new MixPushConfig();
        // 小米推送
        pushConfig.xmAppId = "YOUR_XIAOMI_APP_ID";
        pushConfig.xmAppKey = "YOUR_XIAOMI_APP_KEY";
        pushConfig.xmCertificateName = "xiaomi";
        // 华为推送
        pushConfig.hwAppId = "YOUR_HUAWEI_APP_ID";
        pushConfig.hwCertificateName = "huawei";

        // fcm 推送
        pushConfig.fcmCertificateName = "google";

        options.mixPushConfig = pushConfig;
        return options;
    }

    /**
     * Finishes the tracked activities, asks ActivityManager to restart the package, then kills its
     * own process. Exceptions are swallowed, so a throw at any step skips the steps after it.
     */
    public void restartApp(Context context) {
        try {
            finishAllActivities();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(context.getPackageName());
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before any class from a secondary dex is loaded.
        MultiDex.install(this);
    }

    /**
     * The TAG tag lets cancelRequests(TAG) drop these requests. The policy has a 30 s timeout, one
     * retry and backoff multiplier 1.0, so the retry waits 30000 + 30000 * 1.0 = 60000 ms.
     */
    public <T> void addRequest(Request<T> req) {
        req.setTag(TAG);
        AppLog.logInfo("Volly url ====", req.getUrl());
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(req);
    }

    /**
     * A null or empty tag falls back to TAG. No retry policy is set here, so the request keeps
     * whatever policy it already carries.
     */
    public <T> void addRequestWithTag(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        AppLog.logInfo("Volly url ====", req.getUrl());
        getRequestQueue().add(req);
    }

    /**
     * Does nothing if the queue has not been built yet.
     */
    public void cancelRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * Database records are cleared for the given student, but the audio and video directories are
     * deleted as a whole, whatever the student. Types 2 and 1 match audio and video as in the
     * expiry sweep.
     */
    public void clearLocalData(int studentId) {
        PdfDownloadHelper.clearPdfDown(studentId);
        DownloadHelper.clearLocalDownload(studentId, 2);
        FileUtils2.deleteDirectory(new File(FileUtils2.getAudioDirectory()));
        DownloadHelper.clearLocalDownload(studentId, 1);
        FileUtils2.deleteDirectory(new File(FileUtils2.getVideoDirectory()));
        PzMessageHelper.clearMessage(studentId);
    }

    public void initDiskCache() {
        ImageCacheManager.getInstance().initialize(this, getPackageCodePath(), cacheSize, compressFormat, compressQuality, ImageCacheManager.CacheType.DISK);
    }

    public void finishAllActivities() {
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            // Null entries are skipped, and the stack is cleared only after every entry has been
            // visited.
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    public OkHttpClient getHttpClient() {
        // After resetRequestQueue the old client is still non-null, so this keeps returning it
        // until getRequestQueue runs again and replaces it.
        if (okHttpClient == null) {
            getRequestQueue();
        }
        return okHttpClient;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built only together with the queue. It uses a 15-minute read timeout and a 5-minute
            // connect timeout, and it follows redirects.
            okHttpClient = new OkHttpClient();
            okHttpClient.setReadTimeout(15, TimeUnit.MINUTES);
            okHttpClient.setConnectTimeout(5, TimeUnit.MINUTES);
            okHttpClient.setFollowRedirects(true);
            OkHttpStack httpStack = new OkHttpStack(okHttpClient) {
                @Override
                public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
                    try {
                        // The cookie is read from settings on every request, so an updated cookie
                        // applies without rebuilding the queue.
                        String cookie = PzSettingHelper.getValue("cookie");
                        if (!TextUtils.isEmpty(cookie)) {
                            // Volley may hand over an unmodifiable (empty) map, so the cookie
                            // goes into a copy.
                            additionalHeaders = new HashMap<>(additionalHeaders);
                            additionalHeaders.put("Cookie", cookie);
                        }
                        return super.performRequest(request, additionalHeaders);
                    } catch (IOException e) {
                        // A ProtocolException becomes a 401 response whose JSON body carries
                        // status 403 and a message asking the user to log in again, so callers see
                        // a readable result instead of an exception. Any other IOException becomes
                        // a bare 500 response whose reason phrase is the exception message.
                        if (e instanceof ProtocolException) {
                            HttpResponse response = new BasicHttpResponse(new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), 401, "message"));
                            BaseResponse result = new BaseResponse();
                            result.setStatus(403);
                            result.setMessage("你的账号在其他地方登陆，请重新登陆。");
                            String json = GsonUtils.toJson(result);
                            response.setEntity(new StringEntity(json, "UTF-8"));
                            return response;
                        }
                        return new BasicHttpResponse(new ProtocolVersion("HTTP", 1, 1), 500, e.getMessage());
                    }
                }
            };
            AppLog.logInfo("init mRequestQueue ");
            requestQueue = Volley.newRequestQueue(getApplicationContext(), httpStack);
        }
        return requestQueue;
    }

    /**
     * Creates the video directory only if external storage is mounted, and mkdir makes just one
     * level. The "all-config" preference is decrypted and parsed into a string map, and four of
     * its keys feed setConfig. The viewer id is the student id as text, for example 42 becomes
     * "42" and no student becomes "-1".
     */
    public void initPolyvSdk() {
        /* 保利威视SDK配置 */
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //创建下载文件夹
            downloadDir = new File(FileUtils2.getVideoDirectory());
            if (!downloadDir.exists()) {
                downloadDir.mkdir();
            }
        }
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        HashMap<String, String> key = GsonUtils.fromJsonStringType(AesUtils.decrypt("AES_KEY_PLACEHOL",
                "AES_IV_PLACEHOLD", PreferenceUtils.getString2("all-config")), new TypeToken<HashMap<String, String>>() {
        }.getType());
        client.setConfig(key.get("userid"), key.get("secretKey"), key.get("readToken"), key.get("writeToken"));
        client.initDatabaseService(this.getApplicationContext());
        // downloadDir is a field, so a directory set by an earlier call is reused even if storage
        // is unmounted now.
        if (downloadDir != null) {
            client.setDownloadDir(downloadDir);
        }
        client.startService(this.getApplicationContext(), PzService.class);
        client.setViewerId(PreferenceUtils.getStudentId2() + "");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.
                VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            bypassHiddenApiRestrictions();
        }
        try {
            // The "splash" preference defaults to true, and any failure reading it also enables
            // updates.
            boolean enabled = PreferenceUtils.getBoolean2("splash", true);
            UpdateAgent.setEnabled(enabled);
        } catch (Exception e) {
            UpdateAgent.setEnabled(true);
        }

        ActiveAndroid.initialize(this);
        ActiveAndroid.setLoggingEnabled(false);
        // Installs a process-wide handler that accepts every cookie, for code that goes through
        // java.net's default CookieHandler.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
        // Must be assigned before createNimOptions below, which calls getInstance().
        instance = this;
        initDiskCache();

        cleanExpiredDownloads();

        // Configured in every process, but ActivityMgr and the push message handler are set up
        // only in the main process.
        NIMClient.config(this, null, createNimOptions());
        if (NIMUtil.isMainProcess(this)) {
            ActivityMgr.INST.init(this);
            NIMPushClient.registerMixPushMessageHandler(new PushMessageHandler());
        }
        // Statistics stay unauthorized unless this preference was stored as true.
        boolean isAuthorized = PreferenceUtils.getBoolean2("legal-2020-12-2867", false);
        StatService.setAuthorizedState(this, isAuthorized);
        StatService.setDebugOn(true);
        // Reports the build flavor, "official", as the channel.
        StatService.setAppChannel(this, BuildConfig.FLAVOR, true);
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        PreferenceUtils.remove("stop-audio-type");
        super.onTerminate();
        PolyvSDKClient.getInstance().stopService(this.getApplicationContext(), PzService.class);
        ActiveAndroid.dispose();
    }

    public void resetRequestQueue() {
        // The next getRequestQueue call builds a fresh client and queue; the old queue is not
        // stopped or cancelled here.
        requestQueue = null;
    }

    public void showConfirmDialog(int title, int content, final View.OnClickListener listener) {
        // Built on the application context. The positive button dismisses the dialog before
        // passing the click on to the caller's listener.
        dialog = new MaterialDialog(this);
        dialog.setTitle(title).setMessage(content).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        dialog.show();
    }
}
