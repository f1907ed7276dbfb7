/*
 * Checks a server for a newer build of the app and offers to install it. Both checkUpdate and
 * checkUpdateSilently go through requestUpdate. It fetches the update record with Volley and
 * compares its version code with the installed one. When the server's code is higher, it opens
 * showUpdateDialog. The silent path skips a version the user chose to ignore, whose code is kept
 * in preferences under IGNORE_VERSION_KEY. Confirming in the dialog hands the APK URL to
 * UpdateService through EXTRA_APK_URL, but only once storage write permission is held. The request
 * queue, the last parsed model and the current dialog live in static fields shared by every
 * caller.
 */
package com.valleto.classes.valleto.update;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.http.OkHttpStack;
import com.valleto.classes.valleto.api.AppConstants;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.lang.reflect.Type;

public class UpdateAgent {

    /**
     * Intent extra key: showUpdateDialog puts the APK URL under it and UpdateService reads it
     * back.
     */
    public static final String EXTRA_APK_URL = "apk_url";
    /**
     * Request code passed to ActivityCompat.requestPermissions for storage write access. The
     * result is delivered to the activity; nothing in this class handles it.
     */
    public static final int PERMISSION_REQUEST_CODE = 111;
    /**
     * Preference key holding the version code the user asked to skip; it reads as 0 when nothing
     * has been stored.
     */
    private static final String IGNORE_VERSION_KEY = "ignore_version";
    private static ThinDownloadManager downloader = new ThinDownloadManager();
    private static boolean enabled = true;
    /**
     * Last update record parsed by requestUpdate. Each response overwrites it, and a response
     * without data sets it to null.
     */
    public static UpdateModel updateModel = null;
    /**
     * Created on the first requestUpdate from that call's context, then reused by every later
     * check.
     */
    protected static RequestQueue requestQueue;
    protected static Gson gson = new Gson();
    private static String UPDATE_URL = "https://updates.example/api/app/v1/android/apk/official";
    private static String TAG = "UpdateAgent";
    /**
     * Most recently shown update dialog, replaced on each showUpdateDialog call. The button
     * handlers dismiss the dialog they captured, not this field.
     */
    private static Dialog updateDialog;

    /**
     * Does nothing when offline. Otherwise it queues a GET to UPDATE_URL, routed through
     * OkHttpStack.toServer, and handles the reply in Volley's listener. The manual flag decides
     * two things: whether an ignored version is still offered, and whether an up-to-date result is
     * announced with a toast.
     */
    private static void requestUpdate(final BaseActivity context, final boolean manual) {

        // Without a connection no request is made and no callback runs, so even a manual check
        // gives no feedback.
        if (!isNetworkConnected(context)) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.GET, OkHttpStack.toServer(UPDATE_URL),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.logInfo(TAG, UPDATE_URL + " = " + response);
                        try {
                            // The anonymous TypeToken subclass keeps the generic argument, so Gson
                            // builds an UpdateModel for the data field rather than a map.
                            Type responseType = new TypeToken<BaseResponse<UpdateModel>>() {
                            }.getType();
                            BaseResponse responseData = gson.fromJson(response, responseType);
                            // A 401 or 403 status calls context.setLogoutAndSendMessage(), and
                            // processing still continues to read the data field below.
                            if (responseData.getStatus() == 403 || responseData.getStatus() == 401) {
                                context.setLogoutAndSendMessage();
                            }
                            updateModel = (UpdateModel) responseData.getData();
                            // A null model, or one flagged disabled, ends the check silently, even
                            // for a manual check.
                            if (updateModel != null && !updateModel.isDisable()) {
                                AppLog.logInfo(TAG, "updateModel.getNewVersionCode()" + updateModel.getVersionCode());
                                AppLog.logInfo(TAG, "getVersionCode(context)" + getVersionCode2(context));
                                // Example: server code 42 against installed 41 shows the dialog;
                                // 41 against 41 only toasts, and only when manual.
                                if (updateModel.getVersionCode() > getVersionCode2(context)) {// 检测到新版本
                                    if (manual) {
                                        showUpdateDialog(context, updateModel);
                                    } else {
                                        // Silent checks skip the ignored version: with 42 stored
                                        // and 42 on the server nothing is shown, but a server code
                                        // of 43 prompts again.
                                        if (PreferenceUtils.getIntOrZero(IGNORE_VERSION_KEY) != updateModel.getVersionCode()) {
                                            showUpdateDialog(context, updateModel);// 静默询问更新
                                        }
                                    }
                                } else {
                                    if (manual) {
                                        ToastUtils.showToast("当前已是最新版本,不需要更新.");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }, new Response.ErrorListener() {
            // Network and HTTP errors are dropped, and so are parse failures above, so a failed
            // manual check shows the user nothing.
            @Override
            public void onErrorResponse(VolleyError error) {
                // ignore
            }
        });
        // The queue is built from the first caller's context and kept for later calls.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(request);

    }

    /**
     * Returns true only when an active network exists and reports both isConnected() and the
     * CONNECTED state. A missing ConnectivityManager counts as offline.
     */
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * User-initiated check: it offers even an ignored version and toasts when the app is already
     * current.
     */
    public static void checkUpdate(BaseActivity context) {
        requestUpdate(context, true);
    }

    /**
     * Returns the stored resource version only while the directory at
     * AppConstants.wwwDirectoryPath exists. If the directory is gone, the stored key is deleted
     * and -1 is returned. The result is also -1 when no version was ever stored.
     */
    public static int getLocalResourceVersion() {
        if (new File(AppConstants.wwwDirectoryPath).exists()) {
            return PreferenceUtils.getInt2("resource-version-key", -1);
        } else {
            PreferenceUtils.remove("resource-version-key");
            return -1;
        }

    }

    /**
     * Returns the installed versionCode of this package, or -1 if the package manager cannot find
     * it. requestUpdate compares the server's code against this value.
     */
    public static int getVersionCode2(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Looks up a view in the dialog window and returns it as whatever View subtype the call site
     * assigns it to, so callers need no cast. Because of generic erasure, the actual type check
     * happens at that assignment.
     */
    protected static <T extends View> T findView(Window window, int id) {
        try {
            return (T) window.findViewById(id);
        } catch (ClassCastException e) {
            Log.e(TAG, "getViewById ClassCastException ", e);
            throw e;
        }
    }

    private void installApk(String fileUrl, Context context) {
        File apkFile = new File(fileUrl);
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android" +
                ".package-archive");
        context.startActivity(intent);
    }

    public static boolean isEnabled() {

        return enabled;
    }

    /**
     * Looks only at the active network's type. It is used just to toggle the dialog's no-Wi-Fi
     * icon, not to block the download.
     */
    private static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        if (cm.getActiveNetworkInfo() == null)
            return false;
        return cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * No-op when write permission is already held. When shouldShowRequestPermissionRationale is
     * false (a first request, or after the user chose not to be asked again), a confirm dialog
     * comes first, and the system request follows only from its positive button. Otherwise the
     * system request is made directly.
     */
    private static void requestStoragePermission(final BaseActivity activity) {

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission
                .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(activity, "更新应用程序需要磁盘写入权限.是否同意？", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLog.logInfo("requestPermissions");
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest
                                .permission.WRITE_EXTERNAL_STORAGE,},
                                PERMISSION_REQUEST_CODE);

                    }
                });
                // Returning here keeps the system prompt from being raised twice; the request now
                // waits for the confirm button.
                return;
            }
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE,},
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Paired with getLocalResourceVersion, which ignores this value and deletes it while the
     * resource directory is missing.
     */
    public static void setResourceVersion(int version) {
        PreferenceUtils.putValue("resource-version-key", version);
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * The negative button has no listener, so it only closes the dialog.
     */
    private static void showConfirmDialog(final BaseActivity activity, String message,
                                          DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("确定", listener)
                .setNegativeButton("取消", null).create().show();
    }


    /**
     * Builds the update prompt from the update_dialog layout and wires its cancel and OK buttons
     * to the given model. The dialog is stored in updateDialog.
     */
    private static void showUpdateDialog(final BaseActivity activity, final UpdateModel model) {
        final Dialog dialog = new AlertDialog.Builder(activity).create();
        updateDialog = dialog;
        // Back presses and outside taps cannot close it; only the buttons dismiss it.
        updateDialog.setCancelable(false);
        updateDialog.show();
        // Set after show() because AlertDialog installs its own layout when it is first created
        // during show, which would replace a content view set earlier.
        updateDialog.getWindow().setContentView(R.layout.update_dialog);
        // Width fixed at 280 dp, height wrapped to the content.
        updateDialog.getWindow().setLayout(DensityUtils.dpToPx(280), ViewGroup.LayoutParams
                .WRAP_CONTENT);
        final Window window = updateDialog.getWindow();
        final CheckBox ignoreCheckBox = findView(window, R.id.chk_ignore);
        ImageView ivWifi = findView(window, R.id.iv_wifi_disable);


        // The icon only warns that the connection is not Wi-Fi; it does not change what the OK
        // button does.
        if (isWifiConnected(activity)) {
            ivWifi.setVisibility(View.INVISIBLE);
        } else {
            ivWifi.setVisibility(View.VISIBLE);
        }

        Button btnUpdateCancel = findView(window, R.id.btn_update_cancel);
        btnUpdateCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling with the box checked records this version code, so silent checks skip
                // it. Cancelling with the box unchecked clears any earlier skip, so every newer
                // version is offered again.
                if (ignoreCheckBox.isChecked()) {
                    PreferenceUtils.putValue(IGNORE_VERSION_KEY, model.getVersionCode());
                } else {
                    PreferenceUtils.remove(IGNORE_VERSION_KEY);
                }
            }
        });


        // A forced update hides cancel and the ignore box, leaving OK as the only way out of the
        // uncancelable dialog.
        if (model.isForceUpdate()) {// 强制更新
            btnUpdateCancel.setVisibility(View.GONE);
            ignoreCheckBox.setVisibility(View.GONE);
        } else {
            btnUpdateCancel.setVisibility(View.VISIBLE);
            ignoreCheckBox.setVisibility(View.VISIBLE);

        }

        Button btnOK = findView(window, R.id.btn_update_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With storage permission, UpdateService is started with the APK URL. Without it,
                // permission is only requested and no download starts from this tap; a forced
                // update keeps its dialog open then.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    dialog.dismiss();
                    Intent intent = new Intent(activity, UpdateService.class);
                    intent.putExtra(EXTRA_APK_URL, model.getApkUrl());
                    activity.startService(intent);
                } else {
                    if (!model.isForceUpdate()) {
                        dialog.dismiss();
                    }
                    requestStoragePermission(activity);
                }
            }
        });

        TextView tvUpdateContent = findView(window, R.id.tv_update_content);

        // The update log is rendered as HTML, so tags in the server text become formatting.
        tvUpdateContent.setText(Html.fromHtml(model.getUpdateLog()));


    }

    /**
     * Background check: an ignored version is not offered and an up-to-date result is not
     * announced. Exceptions thrown while building or queuing the request are swallowed.
     */
    public static void checkUpdateSilently(BaseActivity context) {
        try {
            requestUpdate(context, false);
        } catch (Exception e) {
            // ignore
        }
    }
}
