/*
 * Runs the app's downloads for the user id from PreferenceUtils.getStudentId2 as a bound service:
 * Polyv SDK videos, plus audio, PDF and general files through one ThinDownloadManager queue.
 * Clients bind, get the instance through LocalBinder, and call its start, pause, cancel and delete
 * methods; the audio, PDF and file start methods refresh userId, delete any old local file, make
 * sure a database record exists, then queue the transfer. Download callbacks update the records
 * through the database helpers and post EventBus messages for screens, while video callbacks go
 * through two Handlers so their database writes run on the thread that built the service. Request
 * ids and progress counters sit in string-keyed maps that the queueing code, the callbacks and the
 * cancel methods all share, and a network-loss event or onDestroy stops every download.
 */
package com.valleto.classes.valleto.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.webkit.CookieSyncManager;

import androidx.annotation.RequiresApi;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.common.http.OkHttpStack;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.db.Download;
import com.valleto.classes.valleto.model.db.DownloadHelper;
import com.valleto.classes.valleto.model.db.FileDownload;
import com.valleto.classes.valleto.model.db.FileDownloadHelper;
import com.valleto.classes.valleto.model.db.PdfDownload;
import com.valleto.classes.valleto.model.db.PdfDownloadHelper;
import com.valleto.classes.valleto.model.db.v2.PzSettingHelper;
import com.valleto.classes.valleto.model.db.v2.V2Download;
import com.valleto.classes.valleto.model.db.v2.V2DownloadHelper;
import com.valleto.classes.valleto.model.event.AudioDownloadMessage;
import com.valleto.classes.valleto.model.event.BaseMessage;
import com.valleto.classes.valleto.model.event.FileDownloadMessage;
import com.valleto.classes.valleto.model.event.NetworkChangeMessage;
import com.valleto.classes.valleto.model.event.PdfDownloadMessage;
import com.valleto.classes.valleto.model.event.VideoDownloadMessage;
import com.valleto.classes.valleto.model.event.v2.V2AudioDownloadMessage;
import com.valleto.classes.valleto.model.event.v2.V2VideoDownloadMessage;
import com.valleto.classes.valleto.model.v2.V2ReadingDetail;
import com.valleto.classes.valleto.model.v2.V2VideoWrap;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.FileUtils2;
import com.valleto.classes.valleto.utils.FileUtils3;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownloadService extends Service {

    /**
     * Single queue for audio, PDF and file downloads; it exists from onCreate until onDestroy
     * releases it, so all queueing and cancelling must happen inside that window.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private ThinDownloadManager downloadManager;

    /**
     * Per PDF key "book_<bookId>_<fileId>", how many progress callbacks have arrived since the
     * last posted event; this is what keeps events to one per ten callbacks.
     */
    private Map<String, Integer> pdfProgressCounts = new HashMap<String, Integer>();

    /**
     * Ids returned by downloadManager.add for audio, keyed "<videoId>_<quality>"; the V1 and V2
     * audio paths use this one map with the same key format, and cancelAudio and cancelAudioTask
     * read the id from here.
     */
    private Map<String, Integer> audioRequestIds = new HashMap<String, Integer>();

    /**
     * Progress throttle counters for audio, under the same keys as audioRequestIds.
     */
    private Map<String, Integer> audioProgressCounts = new HashMap<String, Integer>();

    /**
     * User id that every database call here passes; onBind and most public entry points reset it
     * from PreferenceUtils.getStudentId2, and download callbacks read it when they fire, not when
     * their download was queued.
     */
    int userId;

    /**
     * Built with no looper argument while the service is constructed, so it handles messages on
     * that thread's looper; VideoProgressListener and VideoLoadedListener reach it through
     * sendVideoMessage, which keeps V1 video record writes on that thread. msg.what 1 carries
     * progress, 2 a finished download with its file size, 3 a failure.
     */
    final private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    int videoId = bundle.getInt("videoId");
                    String vid = bundle.getString("vid");
                    int downloaded = bundle.getInt("downloaded");
                    int tatal = bundle.getInt("tatal");
                    DownloadHelper.updateDownloadStatus(userId,videoId, vid, 1, 1, downloaded, tatal);
                    break;
                case 2:
                    Bundle data = msg.getData();
                    int _videoId = data.getInt("videoId");
                    String _vid = data.getString("vid");
                    int downloaded2 = data.getInt("downloaded");
                    int tatal2 = data.getInt("tatal");
                    AppLog.logInfo("DOWNLOAD_STATUS_FINISHED =====" + tatal2);
                /*
                添加到数据库
                 */
                    DownloadHelper.updateDownloadStatus(userId,_videoId, _vid, 2, 1, downloaded2, tatal2);
                    break;
                case 3:
                    Bundle bundle3 = msg.getData();
                    int videoId3 = bundle3.getInt("videoId");
                    String vid3 = bundle3.getString("vid");
                    // A failure message carries no sizes, so null is written for both.
                    DownloadHelper.updateDownloadStatus(userId,videoId3, vid3, 3, 1, null, null);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Ids of queued general-file requests, keyed "file_<fileId>", read by cancelFile.
     */
    private Map<String, Integer> fileRequestIds = new HashMap<>();

    /**
     * Progress throttle counters for general files, same keys as fileRequestIds.
     */
    private Map<String, Integer> fileProgressCounts = new HashMap<>();

    /**
     * Queues one general file: turns the relative server path into a full encoded URL, then stores
     * the request id so cancelFile can stop it. Both completion and failure drop the key from both
     * maps before updating the record, so a later start begins with a fresh counter.
     */
    private void downloadFile(final int fileId, String url, String localPath) {

        final String key = "file_" + fileId;
        // Server paths are relative; the fixed host is prepended and the whole string is encoded
        // afterwards.
        String tempUrl = "https://class.learning.example" + url;
        try {
            // URLEncoder encodes for HTML forms, turning spaces into '+' and ':' and '/' into %3A
            // and %2F; the replacements undo those. Example: path "/files/my doc.pdf" ends up as
            // the host followed by "/files/my%20doc.pdf". Other reserved characters such as '?',
            // '&' or '=' stay percent-encoded.
            tempUrl = URLEncoder.encode(tempUrl, "utf-8"
            ).replaceAll("\\+", "%20");
            tempUrl = tempUrl.replaceAll("%3A",":").replaceAll("%2F","/");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AppLog.logInfo("downloadFile url" + tempUrl);

        final String downloadUrl = tempUrl;

        Uri downloadUri = Uri.parse(OkHttpStack.toServer(downloadUrl));

        Uri destinationUri = Uri.parse(localPath);

        // DefaultRetryPolicy(360000, 1, 1.0F) sets a 360-second timeout, one retry and no backoff
        // growth; every ThinDownloadManager request in this class uses the same policy and HIGH
        // priority.
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setRetryPolicy(new DefaultRetryPolicy(
                        360000, 1, 1.0F
                ))
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        AppLog.logInfo("downloadFile.onDownloadComplete = " + id + ".");
                        fileRequestIds.remove(key);
                        fileProgressCounts.remove(key);
                        FileDownloadHelper.updateFileDownloadStatus(userId, fileId, 2);
                        postFileDownloadEvent(fileId, 2,0, 0,"下载完成");
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                        AppLog.logInfo("downloadFile. progress = " + progress + "% ," + "totalBytes =" +
                                totalBytes + ",downlaodedBytes =" + downloadedBytes);
                        // The first callback for a key writes the sizes to the record and posts an
                        // event, then counts from 1. Later callbacks post only when the count
                        // reaches 10, which also resets it to 0. Trace: callback 1 posts,
                        // callbacks 2 to 9 stay silent, callback 10 posts, then callbacks 20, 30
                        // and so on.
                        Integer progressCount = fileProgressCounts.get(key);
                        if (progressCount == null) {
                            FileDownloadHelper.updateFileDownloadSize(userId, fileId, 3, (int) downloadedBytes, (int) totalBytes);
                            postFileDownloadEvent(fileId, 1, (int) downloadedBytes, (int) totalBytes, "");
                            fileProgressCounts.put(key, 1);
                        } else {
                            progressCount += 1;
                            fileProgressCounts.put(key, progressCount);
                            if (progressCount % 10 == 0) {
                                fileProgressCounts.put(key, 0);
                                postFileDownloadEvent(fileId, 1, (int) downloadedBytes, (int) totalBytes, "");
                            }
                        }
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        AppLog.logInfo("downloadFile.onDownloadFailed = " + id + ", errorCode =  " + errorCode + ", errorMessage =" + errorMessage);
                        fileRequestIds.remove(key);
                        fileProgressCounts.remove(key);
                        // The error text from the library is appended to the failure message shown
                        // to subscribers.
                        FileDownloadHelper.updateFileDownloadStatus(userId, fileId, 3);
                        postFileDownloadEvent(fileId, 3, 0, 0, "下载失败：" + errorMessage);
                    }
                });
        // add returns the id that cancel needs; it is stored under the same key the callbacks
        // remove.
        int requestId = downloadManager.add(downloadRequest);
        fileRequestIds.put(key, requestId);
    }

    /**
     * Ids of queued PDF requests, keyed "book_<bookId>_<fileId>", read by cancelPdf.
     */
    private Map<String, Integer> pdfRequestIds = new HashMap<String, Integer>();

    /**
     * Queues a PDF to localPath, sending the stored cookie as a request header; url is either the
     * caller's resource URL or the address returned by the generate call in startPdfDownload.
     * Callbacks throttle and clean up the same way downloadFile does, but report through
     * PdfDownloadHelper and PdfDownloadMessage.
     */
    private void downloadPdf(final int bookId, final int fileId, String url, String localPath) {

        final String key = "book_" + bookId + "_" + fileId;

        Uri downloadUri = Uri.parse(OkHttpStack.toServer(url));

        Uri destinationUri = Uri.parse(localPath);

        // Cookie string saved under the "cookie" setting; it is sent as the Cookie header of this
        // request.
        String value = PzSettingHelper.getValue("cookie");

        CookieSyncManager.getInstance().startSync();

        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .addCustomHeader("Cookie", value)
                .setRetryPolicy(new DefaultRetryPolicy(
                        360000, 1, 1.0F
                ))
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        AppLog.logInfo("downloadPdf.onDownloadComplete = " + id + ".");
                        pdfRequestIds.remove(key);
                        pdfProgressCounts.remove(key);
                        PdfDownloadHelper.updatePdfStatus(userId, bookId, fileId, 2, 0);
                        postPdfDownloadEvent(bookId, fileId, 2, 0, 0, "下载完成");
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                        AppLog.logInfo("downloadPdf. progress = " + progress + "% ," + "totalBytes =" +
                                totalBytes + ",downlaodedBytes =" + downloadedBytes);

                        Integer progressCount = pdfProgressCounts.get(key);
                        if (progressCount == null) {
                            // The first callback stores the total size with status 1; later ones
                            // only post throttled events, and the record's size is not updated
                            // again.
                            PdfDownloadHelper.updatePdfStatus(userId, bookId, fileId, 1, (int) totalBytes);
                            postPdfDownloadEvent(bookId, fileId, 1, downloadedBytes, totalBytes, "");
                            pdfProgressCounts.put(key, 1);
                        } else {
                            progressCount += 1;
                            pdfProgressCounts.put(key, progressCount);
                            if (progressCount % 10 == 0) {
                                pdfProgressCounts.put(key, 0);
                                postPdfDownloadEvent(bookId, fileId, 1, downloadedBytes, totalBytes, "");
                            }
                        }
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        AppLog.logInfo("downloadPdf.onDownloadFailed = " + id + ", errorCode =  " + errorCode + ", errorMessage =" + errorMessage);
                        pdfRequestIds.remove(key);
                        pdfProgressCounts.remove(key);
                        PdfDownloadHelper.updatePdfStatus(userId, bookId, fileId, 3, 0);
                        postPdfDownloadEvent(bookId, fileId, 3, 0, 0, "下载失败：" + errorMessage);
                    }
                });
        int requestId = downloadManager.add(downloadRequest);
        pdfRequestIds.put(key, requestId);
    }

    private String appName = "learning";

    private int downloadMode = 1;

    /**
     * Returned by onBind; a bound client in the same process calls getService to reach this
     * instance's public methods directly.
     */
    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Creates the queue and subscribes this instance to EventBus for netWorkChanged; onDestroy
     * undoes both, so the two must stay paired.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = new ThinDownloadManager();
        EventBus.getDefault().register(this);
    }

    /*
    监听网络情况变化
     */
    @Subscribe()
    public void netWorkChanged(NetworkChangeMessage message) {
        // Runs on the thread that posted the event, EventBus's default mode. Only the unavailable
        // status acts: every download stops, and a BaseMessage with code 1 asks the UI to show the
        // network text.
        AppLog.logInfo("netWorkChanged on Download Service" + GsonUtils.toJson(message));
        if (message.getStatus() == NetworkUtils.NETWORK_UNAVAILABLE) {
            stopAllDownloads();
            BaseMessage uiMessage = new BaseMessage(1, "网络不可用，请稍后再试！");
            EventBus.getDefault().post(uiMessage);
        }
    }

    /**
     * On Android 8.0 (API 26) and later, each start command puts the service in the foreground
     * with a silent notification; earlier versions skip that step.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= 26) {
            createForegroundNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /*
     * 8.0以上增加的通知栏组件
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createForegroundNotification() {
        // Builds channel "my_channel_01" with importance NONE, no lights and no vibration, then
        // posts the notification through startForeground. Creating a channel whose id already
        // exists does not change its importance, so repeat calls leave the user's settings in
        // place.
        NotificationManager notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Create a notification and update the notification manager
        Integer importance = NotificationManager.IMPORTANCE_NONE;
        String channelName = getString(R.string.app_name);
        NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", channelName, importance);
        notificationChannel.setDescription("");
        notificationChannel.enableLights(false);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationChannel.enableVibration(false);
        notifiManager.createNotificationChannel(notificationChannel);

        Notification notification = new Notification.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(channelName)
                .setContentText(" ")
                .setSmallIcon(getNotificationIcon())
                .setChannelId("my_channel_01")
                .build();
        // startForeground needs a non-zero id; the notification's channel id must match the
        // channel created above.
        startForeground(1, notification);
    }

    private int getNotificationIcon() {
        // From Lollipop (API 21) on, the status bar draws small icons from their alpha channel
        // alone, so the icon without a background is picked there.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_notification_no_bg : R.drawable.icon_notification;

    }

    /**
     * Refreshes userId before handing out the binder; each bind gets a new LocalBinder, and all of
     * them return this same service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        userId = PreferenceUtils.getStudentId2();
        return new LocalBinder();
    }

    /**
     * stopAllDownloads still uses downloadManager, so it runs before release; unregistering first
     * stops netWorkChanged from reaching a service that is being torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAllDownloads(); //暂停所有下载。
        EventBus.getDefault().unregister(this);
        downloadManager.release();
    }

    /**
     * Marks audio, video and PDF records stopped for userId, stops every Polyv downloader, cancels
     * every queued request and clears the three throttle counters, so the first progress callback
     * after a restart counts as the first again.
     */
    private void stopAllDownloads() {
        DownloadHelper.stopAudio(userId);
        DownloadHelper.stopVideo(userId);
        PdfDownloadHelper.stopPdf(userId);
        PolyvDownloaderManager.stopAll();
        downloadManager.cancelAll();
        audioProgressCounts.clear();
        fileProgressCounts.clear();
        pdfProgressCounts.clear();
    }

    /**
     * Deletes the local file of a V2 audio record when one exists and resets the record's size and
     * status to 0, keeping the record itself.
     */
    private void clearV2AudioFile(int videoId, String callId, int quality) {
        V2Download downloadAudio = V2DownloadHelper.getDownloadAudio(userId, videoId, callId, quality);
        if (downloadAudio != null) {
            FileUtils2.deleteFileByPath(downloadAudio.getFilePath());
        }
        V2DownloadHelper.updateDownloadAudioStatus(userId, videoId, callId, quality, 0, 0);
    }

    /**
     * V2 counterpart of cancelAudio: cancels the queued request when an id is known for
     * "<videoId>_<quality>", drops the throttle counter, then removes the file and resets the V2
     * record; it also works when nothing is queued.
     */
    @SuppressWarnings("SuspiciousMethodCalls")
    public void cancelAudioTask(int videoId, String callId, int quality) {
        String key = videoId + "_" + quality;
        Integer requestId = audioRequestIds.get(key);
        if (requestId != null) {
            downloadManager.cancel(requestId);
        }
        audioProgressCounts.remove(key);
        clearV2AudioFile(videoId,callId, quality);
    }

    /**
     * Packs the values under the keys videoHandler reads ("videoId", "vid", "downloaded",
     * "tatal"); renaming a key on only one side makes the handler read 0 or null.
     */
    void sendVideoMessage(int msgWhat, int videoId, String vid, int progressRate, int tatal) {
        Message msg = new Message();
        msg.what = msgWhat;
        Bundle builder = new Bundle();
        builder.putInt("videoId", videoId);
        builder.putString("vid", vid);
        builder.putInt("downloaded", progressRate);
        builder.putInt("tatal", tatal);
        msg.setData(builder);
        videoHandler.sendMessage(msg);
    }

    /**
     * Posts an AudioDownloadMessage; callers pass the quality as size, which goes into setSpeed,
     * and status 1, 2 or 3 for progress, done or failed.
     */
    private void postAudioDownloadEvent(int videoId, int size, int status, long downloadSize, long total, String errorMessage) {
        AudioDownloadMessage audioDownloadMessage = new AudioDownloadMessage();
        audioDownloadMessage.setVideoId(videoId);
        audioDownloadMessage.setSpeed(size);
        audioDownloadMessage.setStatus(status);
        audioDownloadMessage.setDownloadSize(downloadSize);
        audioDownloadMessage.setTotal(total);
        audioDownloadMessage.setMessage(errorMessage);
        EventBus.getDefault().post(audioDownloadMessage);
    }

    /**
     * Same as postAudioDownloadEvent but with the V2 message type, so V1 and V2 subscribers
     * receive separate event classes.
     */
    private void postV2AudioDownloadEvent(int videoId, int size, int status, long downloadSize, long total, String errorMessage) {
        V2AudioDownloadMessage audioDownloadMessage = new V2AudioDownloadMessage();
        audioDownloadMessage.setVideoId(videoId);
        audioDownloadMessage.setSpeed(size);
        audioDownloadMessage.setStatus(status);
        audioDownloadMessage.setDownloadSize(downloadSize);
        audioDownloadMessage.setTotal(total);
        audioDownloadMessage.setMessage(errorMessage);
        EventBus.getDefault().post(audioDownloadMessage);
    }

    /**
     * Sizes are ints here, so the file callbacks narrow their long byte counts before calling.
     */
    private void postFileDownloadEvent(int fileId, int downloadStatus, int downloadSize, int total, String errorMessage) {
        FileDownloadMessage message = new FileDownloadMessage();
        message.setFileId(fileId);
        message.setStatus(downloadStatus);
        message.setDownloadSize(downloadSize);
        message.setTotal(total);
        message.setErrorMessage(errorMessage);
        EventBus.getDefault().post(message);
    }

    /**
     * Unlike the file event, the PDF event keeps sizes as long.
     */
    private void postPdfDownloadEvent(int bookId, int fileId, int downloadStatus, long downloadSize, long total, String errorMessage) {
        PdfDownloadMessage message = new PdfDownloadMessage();
        message.setBookId(bookId);
        message.setFileId(fileId);
        message.setStatus(downloadStatus);
        message.setDownloadSize(downloadSize);
        message.setTotal(total);
        message.setErrorMessage(errorMessage);
        EventBus.getDefault().post(message);
    }

    /**
     * Removes the V1 record first, then asks the Polyv downloader for this callId to delete its
     * files; a failure there is only logged, so the record is gone even if files remain on disk.
     */
    public void deleteVideo(int videoId, String callId) {
        DownloadHelper.deleteDownloadVideo(userId,videoId, callId);
        PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(callId, 1);
        if (polyvDownloader != null) {
            try {
                polyvDownloader.deleteVideo(callId, 1);
            } catch (Exception e) {
                AppLog.logError("删除文件失败", e);
            }
        }
    }

    /**
     * Same as deleteVideo against the V2 table, with userId refreshed first.
     */
    public void deleteV2Video(int videoId, String callId) {
        userId = PreferenceUtils.getStudentId2();
        V2DownloadHelper.deleteDownloadVideo(userId, videoId, callId);
        PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(callId, 1);
        if (polyvDownloader != null) {
            try {
                polyvDownloader.deleteVideo(callId, 1);
            } catch (Exception e) {
                AppLog.logError("删除文件失败", e);
            }
        }
    }

    /**
     * Looks up the V1 audio record by vid and speed, deletes its file when a path is set, then
     * deletes the record; cancelAudio, by contrast, keeps the record with status 0.
     */
    public void deleteAudio(int videoId, String vid, int speed) {
        Download downloadAudio = DownloadHelper.getDownloadAudio(userId, videoId, vid, speed);
        if (downloadAudio != null) {
            String filePath = downloadAudio.getFilePath();
            if (filePath != null) {
                FileUtils2.deleteFileByPath(filePath);
            }
        }
        DownloadHelper.deleteDownloadAudio(userId, videoId, vid, speed);
    }

    public void deleteV2Audio(int videoId, String vid, int speed) {
        userId = PreferenceUtils.getStudentId2();
        V2Download downloadAudio = V2DownloadHelper.getDownloadAudio(userId, videoId, vid, speed);
        if (downloadAudio != null) {
            String filePath = downloadAudio.getFilePath();
            if (filePath != null) {
                FileUtils2.deleteFileByPath(filePath);
            }
        }
        V2DownloadHelper.deleteDownloadAudio(userId, videoId, vid, speed);
    }

    /**
     * Keeps the file record but deletes its local file and sets status 0; with no record nothing
     * happens.
     */
    public void deleteFile(int fileId) {
        FileDownload fileDownload = FileDownloadHelper.getFileDownload(userId, fileId);
        if (fileDownload != null) {
            FileUtils2.deleteFileByPath(fileDownload.getFilePath());
            fileDownload.setStatus(0);
            fileDownload.save();
        }
    }

    /**
     * Unlike deleteFile, this removes the PDF record itself after deleting its file.
     */
    public void deletePdf(int bookId, int fileId) {
        PdfDownload pdfDownload = PdfDownloadHelper.getPdfDownload(userId, bookId, fileId);
        if (pdfDownload != null) {
            FileUtils2.deleteFileByPath(pdfDownload.getFilePath());
            pdfDownload.delete();
        }
    }

    /**
     * Writes status 4 to the record before stopping the Polyv downloader for vid; downloadVideo
     * can later resume, since it reuses an existing record and starts the downloader again.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void pauseVideo(int videoId, String vid) {
        DownloadHelper.updateDownloadStatus(userId, videoId, vid, 4,1,null,null);
        PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(vid, 1);
        polyvDownloader.stop();
    }

    /**
     * V2 version of pauseVideo; it uses userId as last set and does not refresh it.
     */
    public void pauseV2Video(int videoId, String vid) {
        V2DownloadHelper.updateDownloadStatus(userId, videoId, vid, 4,1,null,null);
        PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(vid, 1);
        polyvDownloader.stop();
    }

    final long getVideoSize(String vid) {
        return 0;
    }

    /**
     * 下载视频
     */

    public void downloadVideo(int videoId, String title, String callId, String vid, int orderNo, boolean teacherRangeEnable,
                              int duration, Date remarkTime, int classId, String className, int gradeId, String
                                      gradeName, String teacherId, int subjectId, String subjectName, int bookId,
                              String bookName, int readingId, String orderTitle) {
        userId = PreferenceUtils.getStudentId2();
        // A record is created only on the first call for this videoId and vid, so calling again
        // after a pause keeps the existing record and its metadata.
        Download download = DownloadHelper.getDownloadVideo(userId, videoId, vid);
        if (download == null) {
            long filesize = getVideoSize(vid);
            DownloadHelper.saveDownloadVideo(userId, videoId, vid, title, callId, orderNo, filesize, teacherRangeEnable, 0,
                remarkTime, classId,className,gradeId,gradeName,teacherId,subjectId,subjectName,bookId,bookName,
                readingId,orderTitle);
        }
        // Pause and delete look the downloader up with the same (vid, 1) arguments; the progress
        // listener is set before start so it is in place before the first callback.
        PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(vid, 1);
        polyvDownloader.setPolyvDownloadProressListener(new VideoProgressListener(this, videoId,vid));
        polyvDownloader.start();
    }

    public void downloadV2Video(int videoId, String title, String callId, String vid, int orderNo, Date remarkTime, V2VideoWrap videoWrap, V2ReadingDetail
            readingDetail) {
        // V2 version of downloadVideo: metadata comes as V2VideoWrap and V2ReadingDetail, the
        // second listener interface is used, and start receives the base context.
        userId= PreferenceUtils.getStudentId2();
        V2Download download = V2DownloadHelper.getDownloadVideo(userId,videoId,vid);
        if(download == null) {
            long filesize = getVideoSize(vid);
            V2DownloadHelper.saveDownloadVideo(userId,videoId, vid, title, callId, orderNo, filesize, remarkTime,
                    videoWrap, readingDetail);
        }
        PolyvDownloader polyvDownloader = PolyvDownloaderManager.getPolyvDownloader(vid, 1);
        polyvDownloader.setPolyvDownloadProressListener2(new V2VideoProgressListener(this,videoId,vid));
        polyvDownloader.start(getBaseContext());
    }

    public void startAudioDownload(int videoId, String title, String vid,
                                   String callId, String audioUrl, int quality,
                                   Date remarkTime, int classId, String className, int gradeId,
                                   String gradeName, String teacherId, int subjectId, String subjectName,
                                   int bookId, String bookName, int readingId,
                                   String orderTitle) {
        userId= PreferenceUtils.getStudentId2();
        String audioDirectory = FileUtils2.getAudioDirectory();
        String fileName = getAudioFileName(audioUrl);
        // The name comes from the URL with ".mp3" turned into ".pz"; for an audioUrl ending in
        // "/unit3/lesson1.mp3" the file is saved as the audio directory followed by "lesson1.pz".
        String localPath = audioDirectory + fileName;
        // Any old file at the target path is deleted first, so each start downloads from scratch.
        FileUtils2.deleteFileByPath(localPath);
        // Lookup and save use callId and quality; an existing record is reused as is, without
        // updating its title or class details.
        if (DownloadHelper.getDownloadAudio(userId, videoId, callId, quality) == null) {
            DownloadHelper.saveDownloadAudio(userId, videoId, localPath, title, vid, quality, callId
                    , remarkTime, classId, className, gradeId,
                    gradeName, teacherId, subjectId, subjectName, bookId, bookName, readingId,
                    orderTitle);
        }
        downloadAudio(videoId, callId, quality, audioUrl, localPath);
    }

    public void startV2AudioDownload(int videoId, String title, String vid,
                                   String callId, String audioUrl, int quality,
                                   Date remarkTime, V2VideoWrap videoWrap, V2ReadingDetail readingDetail) {
        userId= PreferenceUtils.getStudentId2();
        String audioDirectory = FileUtils2.getAudioDirectory();
        String fileName = getAudioFileName(audioUrl);
        String localPath = audioDirectory + fileName;
        // As in startAudioDownload: the old file goes first, and an existing V2 record is reused
        // unchanged.
        FileUtils2.deleteFileByPath(localPath);
        if (V2DownloadHelper.getDownloadAudio(userId, videoId, callId, quality) == null) {
            V2DownloadHelper.saveDownloadAudio(userId, videoId, localPath, title, vid, quality, callId
                    , remarkTime, videoWrap, readingDetail);
        }
        downloadV2Audio(videoId, callId, quality, audioUrl, localPath);
    }

    public void startPdfDownload(int bookId, int fileId, String bookName, String resourceUrl) {
        userId= PreferenceUtils.getStudentId2();
        String pdfDirectory = FileUtils2.getPdfDirectory();
        // bookName alone is the file name, so two books with the same name share one local path.
        String localPath = pdfDirectory + bookName;
        FileUtils2.deleteFileByPath(localPath);
        if (PdfDownloadHelper.getPdfDownload(userId, bookId, fileId) == null) {
            PdfDownloadHelper.savePdfDownload(userId, bookId, fileId, bookName, resourceUrl, localPath);
        }
        // resourceUrl is first turned into a generate URL; only when that result has the form
        // ".../api/nuxt/pdf/generate/<n>/<n>/<n>" is the server asked to build the PDF, and the
        // address it returns in data is downloaded. Any other form downloads resourceUrl directly.
        String pdfGenerateUrl = ApiUrls.toPdfGenerateUrl(resourceUrl);
        boolean generated = pdfGenerateUrl.matches("https://learning.example/api/nuxt/pdf/generate/\\d+/\\d+/\\d+");
        if (generated) {
            sendAuthenticatedRequest(pdfGenerateUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    BaseResponse<String> baseResponse = (BaseResponse<String>) GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<String>>() {
                    }.getType());
                    String data = baseResponse.getData();
                    // Status 500 means generation failed: the server's message is shown and
                    // nothing is queued.
                    if (baseResponse.getStatus() == 500) {
                        ToastUtils.showToast(baseResponse.getMessage());
                    } else {
                        downloadPdf(bookId, fileId, data, localPath);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.showToast("生成pdf失败！");
                    // A network or HTTP error on the generate call marks the record failed with
                    // status 3.
                    PdfDownloadHelper.updatePdfStatus(userId, bookId, fileId, 3, 0);
                }
            });
        } else {
            downloadPdf(bookId, fileId, resourceUrl, localPath);
        }
    }

    /**
     * Sends a GET through the application's Volley queue with the client headers added. When no
     * network is available it only shows a toast and returns, so neither listener is called.
     */
    protected void sendAuthenticatedRequest(String url, Response.Listener<String> listener, Response.ErrorListener
            errorListener) {
        if (!NetworkUtils.isNetworkAvailable(ValleToApplication.getInstance().getApplicationContext())) {
            ToastUtils.showToast("当前网络不可用，请检查网络设置。");
            return;
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Client headers are put first and Volley's own headers on top, so a key present
                // in both takes Volley's value.
                Map<String, String> headers = AppUtils.getClientHeaders();
                Map<String, String> superHeaders = super.getHeaders();

                headers.putAll(superHeaders);
                return headers;
            }
        };
        ValleToApplication.getInstance().addRequest(request);
    }

    public void startFileDownload(int fileId, String filePath, String fileName, String
            extension) {
        userId= PreferenceUtils.getStudentId2();
        String directory = FileUtils2.getFilesDirectory();
        String localPath = directory + fileName;
        // Zip files are saved under the file id instead of their name, compared ignoring case:
        // fileId 42 with extension "ZIP" goes to the files directory followed by "42.zip".
        if ("zip".equalsIgnoreCase(extension)) {
            localPath = directory + fileId + ".zip";
        }
        FileUtils2.deleteFileByPath(localPath);
        // An existing record is left as it is; the callbacks update it once the download runs.
        if (FileDownloadHelper.getFileDownload(userId, fileId) == null) {
            FileDownloadHelper.updateFileDownloadStatus(userId, fileId, 1);
        }
        downloadFile(fileId, filePath, localPath);
    }

    /**
     * Queues a V1 audio file. Unlike the PDF and file paths, the first progress callback only
     * stores the total size with status 1 and posts no event; events then follow every tenth
     * callback.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void downloadAudio(int videoId, String callId, int quality, final String
            downloadPath, String localPath) {
        final String key = videoId + "_" + quality;
        Uri downloadUri = Uri.parse(OkHttpStack.toServer(downloadPath));

        Uri destinationUri = Uri.parse(localPath);

        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setRetryPolicy(new DefaultRetryPolicy(
                        360000, 1, 1.0F
                ))
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        AppLog.logInfo("onDownloadComplete = " + id + ".");
                        // The file is decrypted in place before the record is marked complete, so
                        // status 2 means the file at localPath has already been processed; the V2
                        // path has no such step.
                        FileUtils3.decryptInPlace(localPath);

                        audioRequestIds.remove(key);
                        audioProgressCounts.remove(key);
                        DownloadHelper.updateDownloadAudioStatus(userId, videoId, callId, quality, 0, 2);
                        postAudioDownloadEvent(videoId, quality, 2, 0, 0, "");
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                        AppLog.logInfo("progress = " + progress + "%");

                        Integer progressCount = audioProgressCounts.get(key);
                        if (progressCount == null) {
                            DownloadHelper.updateDownloadAudioStatus(userId, videoId, callId, quality, totalBytes, 1);
                            audioProgressCounts.put(key, 1);
                        } else {
                            progressCount += 1;
                            audioProgressCounts.put(key, progressCount);
                            if (progressCount % 10 == 0) {
                                audioProgressCounts.put(key, 0);
                                postAudioDownloadEvent(videoId, quality, 1, downloadedBytes, totalBytes, "");
                            }
                        }
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        AppLog.logInfo("onDownloadFailed = " + id + ", errorCode =  " + errorCode + ", errorMessage =" + errorMessage);
                        // Failure resets the stored size to 0 with status 3 and forwards the
                        // library's error message unchanged.
                        DownloadHelper.updateDownloadAudioStatus(userId, videoId, callId, quality, 0,
                                3);
                        audioRequestIds.remove(key);
                        audioProgressCounts.remove(key);

                        postAudioDownloadEvent(videoId, quality, 3, 0, 0, errorMessage);
                    }
                });
        int requestId = downloadManager.add(downloadRequest);
        audioRequestIds.put(key, requestId);
    }

    /**
     * Same as downloadAudio but writes through V2DownloadHelper, posts V2AudioDownloadMessage and
     * skips decryption; it shares audioRequestIds and audioProgressCounts, so a V1 and a V2
     * download with the same videoId and quality use one key.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void downloadV2Audio(int videoId, String callId, int quality, final String
            downloadPath, String localPath) {
        final String key = videoId + "_" + quality;
        Uri downloadUri = Uri.parse(OkHttpStack.toServer(downloadPath));

        Uri destinationUri = Uri.parse(localPath);

        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setRetryPolicy(new DefaultRetryPolicy(
                        360000, 1, 1.0F
                ))
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        AppLog.logInfo("onDownloadComplete = " + id + " downloadPath =" + localPath + ", downloadUrl= " + downloadPath);

                        audioRequestIds.remove(key);
                        audioProgressCounts.remove(key);
                        V2DownloadHelper.updateDownloadAudioStatus(userId, videoId, callId, quality, 0, 2);
                        postV2AudioDownloadEvent(videoId, quality, 2, 0, 0, "");
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                        AppLog.logInfo("progress = " + progress + "%");

                        Integer progressCount = audioProgressCounts.get(key);
                        if (progressCount == null) {
                            V2DownloadHelper.updateDownloadAudioStatus(userId, videoId, callId, quality, totalBytes, 1);
                            audioProgressCounts.put(key, 1);
                        } else {
                            progressCount += 1;
                            audioProgressCounts.put(key, progressCount);
                            if (progressCount % 10 == 0) {
                                audioProgressCounts.put(key, 0);
                                postV2AudioDownloadEvent(videoId, quality, 1, downloadedBytes, totalBytes, "");
                            }
                        }
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        AppLog.logInfo("onDownloadFailed = " + id + ", errorCode =  " + errorCode + ", errorMessage =" + errorMessage);
                        V2DownloadHelper.updateDownloadAudioStatus(userId, videoId, callId, quality, 0, 3);
                        audioRequestIds.remove(key);
                        audioProgressCounts.remove(key);

                        postV2AudioDownloadEvent(videoId, quality, 3, 0, 0, errorMessage);
                    }
                });
        int requestId = downloadManager.add(downloadRequest);
        audioRequestIds.put(key, requestId);
    }

    /**
     * Takes everything after the last '/', or the whole string when there is none, and replaces
     * every ".mp3" in it with ".pz"; the backslash in the replacement makes the dot literal.
     * Example: "/unit3/lesson1.mp3" becomes "lesson1.pz".
     */
    private String getAudioFileName(String audioUrl) {
        String fileName = audioUrl.substring(audioUrl.lastIndexOf("/") + 1, audioUrl.length());
        fileName = fileName.replaceAll("\\.mp3", "\\.pz");
        return fileName;

    }

    /**
     * V1 counterpart of cancelAudioTask: cancels the queued request when its id is known, drops
     * the counter, then clearAudioFile deletes the file and resets the record to status 0.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void cancelAudio(int videoId, String callId, int quality) {
        String key = videoId + "_" + quality;
        Integer requestId = audioRequestIds.get(key);
        if (requestId != null) {
            downloadManager.cancel(requestId);
        }
        audioProgressCounts.remove(key);
        clearAudioFile(videoId,callId, quality);
    }

    /**
     * Cancels the queued request if there is one, then deleteFile removes the local file and keeps
     * the record with status 0.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void cancelFile(int fileId) {
        Integer requestId = fileRequestIds.get("file_" + fileId);
        if (requestId != null) {
            downloadManager.cancel(requestId);
        }
        fileProgressCounts.remove("file_" + fileId);
        deleteFile(fileId);
    }

    /**
     * Cancels the queued request, then deletes both the PDF file and its record.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void cancelPdf(int bookId, int fileId) {
        String key = "book_" + bookId + "_" + fileId;
        Integer requestId = pdfRequestIds.get(key);
        if (requestId != null) {
            downloadManager.cancel(requestId);
        }
        pdfProgressCounts.remove(key);
        deletePdf(bookId, fileId);
    }

    /**
     * Used by cancelAudio; it keeps the V1 record but sets its size and status to 0 after deleting
     * the file.
     */
    public void clearAudioFile(int videoId, String callId, int quality) {
        Download downloadAudio = DownloadHelper.getDownloadAudio(userId, videoId, callId, quality);
        if (downloadAudio != null) {
            FileUtils2.deleteFileByPath(downloadAudio.getFilePath());
        }
        DownloadHelper.updateDownloadAudioStatus(userId, videoId, callId, quality, 0, 0);
    }

    /**
     * Called by V2VideoProgressListener and V2VideoLoadedListener with status 1 for progress, 2
     * for done and 3 for failed; vpath receives the vid.
     */
    final void postV2VideoDownloadEvent(int videoId, String vpath, int status, int downloadSize, int total) {
        V2VideoDownloadMessage videoDownloadMessage = new V2VideoDownloadMessage();
        videoDownloadMessage.setVideoId(videoId);
        videoDownloadMessage.setVpath(vpath);
        videoDownloadMessage.setStatus(status);
        videoDownloadMessage.setDownloadSize(downloadSize);
        videoDownloadMessage.setTotal(total);
        EventBus.getDefault().post(videoDownloadMessage);
    }

    /**
     * V1 counterpart of postV2VideoDownloadEvent, called by VideoProgressListener and
     * VideoLoadedListener with the same status values.
     */
    final void postVideoDownloadEvent(int videoId, String vpath, int status, int downloadSize, int total) {
        VideoDownloadMessage videoDownloadMessage = new VideoDownloadMessage();
        videoDownloadMessage.setVideoId(videoId);
        videoDownloadMessage.setVpath(vpath);
        videoDownloadMessage.setStatus(status);
        videoDownloadMessage.setDownloadSize(downloadSize);
        videoDownloadMessage.setTotal(total);
        EventBus.getDefault().post(videoDownloadMessage);
    }

    /**
     * Same Bundle layout as sendVideoMessage, with vpath stored under "vid", so v2VideoHandler
     * reads it the same way videoHandler does.
     */
    final void sendV2VideoMessage(int msgWhat, int videoId, String vpath, int downloadSize, int total) {
        Message msg = new Message();
        msg.what = msgWhat;
        Bundle builder = new Bundle();
        builder.putInt("videoId", videoId);
        builder.putString("vid", vpath);
        builder.putInt("downloaded", downloadSize);
        builder.putInt("tatal", total);
        msg.setData(builder);
        v2VideoHandler.sendMessage(msg);
    }

    /**
     * V2 twin of videoHandler, writing through V2DownloadHelper. It is declared last, but all
     * field initializers run during construction, so it exists before any listener can call
     * sendV2VideoMessage.
     */
    final private Handler v2VideoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    int videoId = bundle.getInt("videoId");
                    String vid = bundle.getString("vid");
                    int downloaded = bundle.getInt("downloaded");
                    int tatal = bundle.getInt("tatal");
                    V2DownloadHelper.updateDownloadStatus(userId, videoId, vid, 1, 1, downloaded, tatal);
                    break;
                case 2:
                    Bundle data = msg.getData();
                    int _videoId = data.getInt("videoId");
                    String _vid = data.getString("vid");
                    int downloaded2 = data.getInt("downloaded");
                    int tatal2 = data.getInt("tatal");
                    AppLog.logInfo("DOWNLOAD_STATUS_FINISHED =====" + tatal2);
                /*
                添加到数据库
                 */
                    V2DownloadHelper.updateDownloadStatus(userId, _videoId, _vid, 2, 1, downloaded2, tatal2);
                    break;
                case 3:
                    Bundle bundle3 = msg.getData();
                    int videoId3 = bundle3.getInt("videoId");
                    String vid3 = bundle3.getString("vid");
                    // A failure carries no sizes, so null is written for both.
                    V2DownloadHelper.updateDownloadStatus(userId, videoId3, vid3, 3, 1, null, null);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
