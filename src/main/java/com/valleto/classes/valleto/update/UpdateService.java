/*
 * Downloads the update APK through the system DownloadManager and opens the package installer when
 * it finishes. onStartCommand registers a completion receiver tied to the downloadId that
 * startDownload enqueues. The receiver resolves the local file path and checks that the archive
 * has this app's package name and the same signing certificates as the installed app. A mismatched
 * file is deleted; otherwise the receiver launches an install intent and stops the service.
 * onDestroy unregisters the receiver.
 */
package com.valleto.classes.valleto.update;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateService extends Service {

    /**
     * Every download is requested under this same name in the public Downloads directory.
     */
    private static final String APK_FILE_NAME = "update.apk";
    private static final String DOWNLOAD_DIR = "/download/";
    /**
     * Set by startDownload and queried by the receiver once the matching download completes.
     */
    private DownloadManager downloadManager;
    private BroadcastReceiver downloadReceiver;
    /**
     * Id of the latest enqueued download; completion broadcasts carrying any other id are ignored.
     */
    private long downloadId;

    /**
     * Routes the URL through OkHttpStack.toServer, as the update check does, then enqueues it.
     * DownloadManager performs the transfer and announces the finish with an
     * ACTION_DOWNLOAD_COMPLETE broadcast.
     */
    private void startDownload(String apkUrl) {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(com.valleto.classes.valleto.common.http.OkHttpStack.toServer(apkUrl)));
        request.setMimeType("application/vnd.android.package-archive");

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, APK_FILE_NAME);

        // enqueue returns the id synchronously, so it is stored before any matching broadcast can
        // be handled.
        downloadId = downloadManager.enqueue(request);

    }

    /**
     * Returns true only when all of these hold: the archive parses, both sides report at least one
     * signature, the archive's package name equals this app's, and the two signature sets are
     * equal. Any missing data or lookup failure returns false, so an unreadable file is treated
     * like a foreign one.
     */
    private boolean hasSameSigner(String apkPath) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Compared as sets, so order is ignored: {A,B} matches {B,A}, but {A} does not match
            // {A,B}.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {

        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start unregisters the previous receiver and later overwrites downloadId, so
        // only the newest download's completion is acted on.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadManager.Query query = new DownloadManager.Query();
                // Defaults to 0 when the broadcast carries no id extra.
                long downloadCompletedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                if (downloadCompletedId != downloadId) {
                    return;
                }
                query.setFilterById(downloadCompletedId);
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                    String filePath = null;
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    String fileUri = c.getString(columnIndex);
                    // Above API 23 the path comes from COLUMN_LOCAL_URI; older versions read
                    // COLUMN_LOCAL_FILENAME directly.
                    if (Build.VERSION.SDK_INT > 23) {
                        if (fileUri != null) {
                            filePath = Uri.parse(fileUri).getPath();
                        }
                    } else {
                        int fileNameIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                        filePath = c.getString(fileNameIdx);
                    }
                    // The cursor is closed on both branches before the signature check and the
                    // install begin.
                    c.close();
                    if (filePath != null) {
                        File file = new File(filePath);
                        // A file whose package or signing does not match is deleted, and the
                        // service stops without prompting.
                        if (!hasSameSigner(filePath)) {
                            file.delete();
                            stopSelf();
                            return;
                        }
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= 24) { // 运行的安卓7.0
                            Uri apkUri = FileProvider.getUriForFile(context,
                                    "com.valleto.classes.valleto.fileProvider", file);
                            // NEW_TASK is required because the installer activity is started from
                            // a service, not from an activity.
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        } else { // 运行的安卓6.0系统
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd" +
                                    ".android.package-archive");
                        }
                        startActivity(installIntent);
                        stopSelf();
                    }
                } else {
                    c.close();
                }
            }
        };
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager
                .ACTION_DOWNLOAD_COMPLETE));
        startDownload(intent.getStringExtra(UpdateAgent.EXTRA_APK_URL));

        // If the process is killed, the service is restarted with the same intent, which
        // re-registers the receiver and enqueues the download again.
        return START_REDELIVER_INTENT;
    }
}
