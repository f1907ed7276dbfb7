// Stand-in for the NetEase IM UI kit (com.netease.nim.uikit): no IM server here; written for this project from its callers.
package com.netease.nim.uikit.common.util.sys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;

/** Explains runtime permissions to the user. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    /**
     * After a refused permission request: names the refused permissions and offers the app's
     * system settings page. Shows nothing when every permission was granted.
     */
    public static void showNoPermissionDialog(final Activity activity, String[] permissions, int[] grantResults) {
        if (activity == null || activity.isFinishing() || permissions == null || grantResults == null) {
            return;
        }
        StringBuilder refused = new StringBuilder();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.append(refused.length() == 0 ? "" : "、").append(labelOf(permissions[i]));
            }
        }
        if (refused.length() == 0) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("权限未开启")
                .setMessage("缺少" + refused + "权限，相关功能无法使用。请在系统设置中为本应用开启。")
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Why the app asks for a permission, by the app's request code: 94 read storage, 95 write storage, 96 camera and storage. */
    @SuppressWarnings("deprecation")
    public static Spanned getPermissionDescByCode(int code) {
        String text;
        switch (code) {
            case 94:
                text = "需要<b>读取存储</b>权限，用于打开保存在本机的资料。";
                break;
            case 95:
                text = "需要<b>写入存储</b>权限，用于下载和保存资料。";
                break;
            case 96:
                text = "需要<b>相机</b>和<b>存储</b>权限，用于拍照和选择图片。";
                break;
            default:
                text = "需要相应权限才能继续。";
                break;
        }
        return Html.fromHtml(text);
    }

    private static String labelOf(String permission) {
        switch (permission) {
            case "android.permission.CAMERA":
                return "相机";
            case "android.permission.READ_EXTERNAL_STORAGE":
                return "读取存储";
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return "写入存储";
            case "android.permission.RECORD_AUDIO":
                return "麦克风";
            case "android.permission.READ_PHONE_STATE":
                return "电话";
            default:
                return permission.substring(permission.lastIndexOf('.') + 1);
        }
    }
}
