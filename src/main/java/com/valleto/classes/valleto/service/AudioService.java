/*
 * Plays downloaded audio in a bound service through an IJK media player and mirrors its state in
 * an ongoing notification with play/pause and close buttons. A client binds with a studentId, then
 * calls playAudio. That looks up the Download for the audio id, copies its file to a temp
 * directory and prepares the player asynchronously. onPlayerPrepared starts playback, updates the
 * notification and starts a timer that posts AudioPlayMessage progress events on EventBus.
 * Notification buttons, a play_action broadcast and a phone-state listener all drive the same
 * pause, resume and stop methods. Player release and the progress loop both synchronize on the
 * service instance.
 */
package com.valleto.classes.valleto.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyv.mediasdk.player.IjkMediaPlayer;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.HomeActivity;
import com.valleto.classes.valleto.model.db.Download;
import com.valleto.classes.valleto.model.db.DownloadHelper;
import com.valleto.classes.valleto.model.event.AudioPlayMessage;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.FileUtils;
import com.valleto.classes.valleto.utils.FileUtils2;
import com.valleto.classes.valleto.utils.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 音频播放服务类
 */
public class AudioService extends Service {

    /**
     * Sentinel for "no audio selected"; currentAudioId starts with this value, and
     * getCurrentDownload returns null for it unless the map has that key.
     */
    public static int initialAudioId = -1;

    private IjkMediaPlayer player;//IJK播放器
    private AudioBinder binder;
    private Timer progressTimer;
    /**
     * Non-null only while a progress task is scheduled; startProgressTimer returns early when it
     * is set, so the loop is never scheduled twice.
     */
    private TimerTask progressTask;

    public static final String buttonClickAction = "com.valleto.class.radio.action.ButtonClick";
    public static final String changeStatusAction = "com.valleto.class.radio.changeStatus";
    public static final String buttonIdKey = "ButtonId";
    /**
     * Also used as the PendingIntent request code. Both button intents share one action, so
     * distinct codes (1 and 2) keep FLAG_UPDATE_CURRENT from overwriting one button's extras with
     * the other's.
     */
    public static final int playButtonId = 1;//暂停播放按钮
    public static final int closeButtonId = 2;//关闭按钮

    /**
     * Shared by startForeground, notify and cancel, so every status update replaces the same
     * notification entry.
     */
    public static final int notificationId = 9999;

    /**
     * Taken from the bind intent. It must be set before the download map first loads, because the
     * map is cached with whatever id is present then.
     */
    private int studentId = -1;

    /**
     * Loaded lazily with type 2, keyed by audio id, and only assigned when still null, so later
     * changes to studentId do not reload it.
     */
    private Map<Integer, Download> downloads;

    private PlayActionReceiver playActionReceiver;

    private NotificationManager notificationManager;
    private RemoteViews remoteViews;
    private NotificationCompat.Builder notificationBuilder;

    private int currentAudioId = initialAudioId;
    /**
     * Copied into the first flag of each progress message and cleared after the first post;
     * clients can set it again through setFirstPlay.
     */
    private boolean isFirstPlay = true;

    /**
     * Reused for every progress post; the completion handler posts a fresh instance instead.
     */
    AudioPlayMessage playMessage = new AudioPlayMessage();
    /**
     * Set only when a call pauses audio that was playing, so returning to idle resumes only
     * playback this listener paused.
     */
    private boolean pausedByCall = false;
    private PhoneCallListener phoneCallListener;

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.logDebug("AudioService onBind");
        // Defaults to -1 when the binding intent carries no studentId.
        studentId = intent.getIntExtra("studentId", -1);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new AudioBinder();

        // 注册电话监听
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneCallListener = new PhoneCallListener();
        // Removed with LISTEN_NONE in onDestroy.
        tm.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);


        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        playActionReceiver = new PlayActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioService.changeStatusAction);
        // Both receivers are unregistered in onDestroy.
        registerReceiver(playActionReceiver, intentFilter);

        buttonReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(buttonClickAction);
        registerReceiver(buttonReceiver, intentFilter2);
    }

    /**
     * Local binder: clients in the same process get the service object and call its methods
     * directly.
     */
    public class AudioBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopAudio first stops the progress timer, cancels the notification and clears temp
        // files. The player is then released under the service lock, so the progress loop never
        // reads it halfway through release.
        stopAudio();
        synchronized (this) {
            if (player != null) {
                player.release();
                player = null;
            }
        }
        notificationManager.cancel(notificationId);
        // Also removes the API 26+ foreground notification posted by startForegroundNotification.
        stopForeground(true);

        //取消监听
        if (phoneCallListener != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        }
        if (buttonReceiver != null) {
            unregisterReceiver(buttonReceiver);
        }
        if (playActionReceiver != null) {
            unregisterReceiver(playActionReceiver);
        }

        //清理复制的多余文件
        FileUtils.clearTempFiles();
    }

    /**
     * 更新音频的播放状态
     *
     * @param status 要更新成的状态 1 播放 2 暂停 3 停止
     */
    private void updateNotification(int status) {
        // The builder is created lazily, but remoteViews exists only after showAudioNotification
        // has run. Without it there is no layout to update, so the call does nothing.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(AudioService.this);
        }
        if (remoteViews == null) {
            return;
        }
        // Status 1 shows the pause icon (audio playing) and 2 the play icon (paused); both re-post
        // under notificationId. Status 3 leaves the foreground state and removes the notification.
        switch (status) {
            case 1:
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_action_playback_pause);
                notificationBuilder.setContent(remoteViews)
                        .setContentIntent(createContentIntent(currentAudioId))
                        .setWhen(System.currentTimeMillis())
                        .setTicker("正在播放")
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setOngoing(true)//设置常掌通知栏
                        .setSmallIcon(getNotificationIcon());
                Notification notification = notificationBuilder.build();
                // Assigning the field replaces every flag the builder set with FLAG_ONGOING_EVENT
                // alone.
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                notificationManager.notify(notificationId, notification);
                break;
            case 2:
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_action_playback_play);
                notificationBuilder.setContent(remoteViews)
                        .setContentIntent(createContentIntent(currentAudioId))
                        .setWhen(System.currentTimeMillis())
                        .setTicker("正在播放")
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setOngoing(true)//设置常掌通知栏
                        .setSmallIcon(getNotificationIcon());
                notification = notificationBuilder.build();
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                notificationManager.notify(notificationId, notification);
                break;

            case 3:
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_action_playback_play);
                stopForeground(true);
                notificationManager.cancel(notificationId);//终止通知
                break;
        }

    }

    /**
     * 创建通知栏被点击响应PendingIntent
     */
    public PendingIntent createContentIntent(int notificationID) {
        // The activity receives the audio id as the "audioId" extra. CLEAR_TOP brings an existing
        // HomeActivity forward instead of stacking a new one.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.putExtra("audioId", notificationID);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The audio id doubles as the request code, so each audio gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        return PendingIntent.getActivity(getApplicationContext(), notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public boolean isPlaying() {
        // The player is null before the first play and again after completion releases it; both
        // cases report false.
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public boolean isFirstPlay() {
        return isFirstPlay;
    }

    public void setFirstPlay(boolean firstPlay) {
        isFirstPlay = firstPlay;
    }

    public ButtonBroadcastReceiver buttonReceiver;

    /**
     * 自定义的通知栏按钮点击事件接收器
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Created lazily in case a button broadcast arrives before any notification was built.
            if (notificationBuilder == null) {
                notificationBuilder = new NotificationCompat.Builder(AudioService.this);
            }
            String action = intent.getAction();
            if (action.equals(buttonClickAction)) {
                // A missing extra yields 0, which matches neither button and is ignored.
                int buttonId = intent.getIntExtra(buttonIdKey, 0);
                switch (buttonId) {
                    case playButtonId:
                        // The play button toggles: active playback is paused, otherwise playback
                        // resumes.
                        if (player.isPlaying()) {
                            pausePlayback();
                        } else {
                            resumePlayback();
                        }
                        break;

                    case closeButtonId:
                        stopAudio();
                        break;
                }
            }
        }
    }

    /**
     * Builds the player only once per release cycle. The completion handler nulls it, so the next
     * playAudio creates a new one with fresh listeners.
     */
    private void initPlayer() {
        if (player == null) {
            player = new IjkMediaPlayer();

            player.setOnPreparedListener(
                    new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer mp) {
                            onPlayerPrepared();
                        }
                    });

            // On natural end the notification is cancelled and a status-3 message (first=false) is
            // posted. The timer is then stopped and the player released under the service lock.
            player.setOnCompletionListener(
                    new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            updateNotification(3);

                            AudioPlayMessage playMessage = new AudioPlayMessage();
                            playMessage.setFirst(false);
                            playMessage.setStatus(3);
                            EventBus.getDefault().post(playMessage);

                            stopProgressTimer();
                            synchronized (AudioService.this) {
                                player.release();
                                player = null;
                            }
                        }
                    });
        }
    }

    /**
     * Uses the same lazy map load as playAudio. Returns null when the current id has no entry, for
     * example the initial -1.
     */
    public Download getCurrentDownload() {
        if (downloads == null) {
            downloads = DownloadHelper.getDownloadMapByType(studentId, 2);
        }
        Download download = downloads.get(currentAudioId);
        return download;
    }

    /**
     * Returns 0 when no player exists, so callers need no null check.
     */
    public long getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    public long getDuration() {
        if (player == null) {
            return 0;
        }
        return player.getDuration();
    }


    /**
     * On API 26+ the service is put in the foreground with a minimal notification under id 1. A
     * later showAudioNotification calls startForeground with notificationId, replacing it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startForegroundNotification() {
        NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelID = "my_channel_01";
        String channelName = getString(R.string.app_name);

        // IMPORTANCE_NONE keeps this placeholder channel silent and out of sight.
        NotificationChannel chan = new NotificationChannel(channelID,
                channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setDescription("");
        chan.enableLights(false);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        chan.enableVibration(false);
        mManager.createNotificationChannel(chan);

        Notification notification = new Notification.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(channelName)
                .setContentText(" ")
                .setSmallIcon(getNotificationIcon())
                .setChannelId(channelID).build();

        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only API 26+ needs the placeholder notification; older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Flow: record the id, make sure a player exists, stop any running audio, look up the
     * Download, copy its file to temp and prepare asynchronously. Playback itself starts in
     * onPlayerPrepared.
     */
    public void playAudio(int audioId) {
        try {
            // Assigned before the lookup, so a failed lookup still leaves currentAudioId pointing
            // at the requested id.
            currentAudioId = audioId;

            initPlayer();

            if (player.isPlaying()) {
                // Stopping first cancels the old notification and clears old temp copies before
                // the new file is copied.
                stopAudio();
            }

            if (downloads == null) {
                downloads = DownloadHelper.getDownloadMapByType(studentId, 2);
            }

            Download download = downloads.get(audioId);
            // An unknown id shows a toast and returns; the player is left unprepared.
            if (download == null) {
                ToastUtils.showToast("音频加载失败，请重试！");
                return;
            }
            String filePath = download.getFilePath();
            File mp3File = new File(filePath);
            /**
             *设置保存文件路径
             */
            String tempPath = FileUtils2.getTempDirectory() + mp3File.getName();
            FileUtils.copyFile(filePath, tempPath);
            // Reset clears any earlier data source so setDataSource can be called on a reused
            // player.
            player.reset();
            player.setDataSource(tempPath);
            // Returns immediately; the prepared listener later calls onPlayerPrepared.
            player.prepareAsync();
            // The notification appears at once with the pause icon, before preparation has
            // finished.
            showAudioNotification(audioId, download.getTitle());
        } catch (IOException e) {
            // Copy or data-source errors end up here; they are only logged, and no notification is
            // shown.
            AppLog.logError("AudioService", e);
        }
    }

    public void stopAudio() {
        if (player == null) {
            return;
        }
        // The timer stops first so the progress loop is not left running once playback ends.
        stopProgressTimer();
        if (player.isPlaying()) {
            player.stop();
        }
        // Leaves the foreground state and cancels the notification; the player object itself is
        // kept.
        updateNotification(3);

        //每次停止播放结束时，清空复制的文件
        FileUtils.clearTempFiles();
    }


    public void resumePlayback() {
        if (player == null) {
            return;
        }
        // The timer may start before player.start(). A run that finds the player idle returns, and
        // the timer runs it again 300 ms later.
        startProgressTimer();
        if (!player.isPlaying()) {
            player.start();
            updateNotification(1);
        }
    }

    public void pausePlayback() {
        if (player == null) {
            return;
        }
        // The timer stops before the pause, so no further progress events follow it.
        stopProgressTimer();
        if (player.isPlaying()) {
            player.pause();
            updateNotification(2);
        }
    }

    /**
     * The value goes to the player unchanged; with no player the call is ignored.
     */
    public void seekTo(int currentLength) {
        if (player == null) {
            return;
        }
        player.seekTo(currentLength);
    }

    /**
     * 在通知栏显示正在播放的信息
     */
    public void showAudioNotification(int audioId, String title) {

        // On API 26+ each audio gets its own channel, with the audio id as the channel id. Audio
        // 42 uses channel "42" and takes the title as its description.
        String channelId = null;
        String channelName = "正在播放";
        if (Build.VERSION.SDK_INT >= 26) {
            channelId = String.valueOf(audioId);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(true); //是否在久按桌面图标时显示此渠道的通知
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setDescription(title);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // A new builder replaces the previous one, so no settings from earlier audio carry over.
        notificationBuilder = new NotificationCompat.Builder(AudioService.this);
        notificationBuilder.setChannelId(String.valueOf(audioId));

        // New views each time, so the icon, title and button intents all match the current audio.
        remoteViews = new RemoteViews(getPackageName(), R.layout.audio_bar);
        remoteViews.setImageViewResource(R.id.iv_icon, R.mipmap.ic_launcher);
        remoteViews.setTextViewText(R.id.tv_title, title);

        // Starts with the pause icon, assuming playback will begin once preparation finishes.
        remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_action_playback_pause);

        Intent playIntent = new Intent(buttonClickAction);
        playIntent.putExtra(buttonIdKey, playButtonId);
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                playButtonId, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_play, playPendingIntent);

        Intent closeIntent = new Intent(buttonClickAction);
        closeIntent.putExtra(buttonIdKey, closeButtonId);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                closeButtonId, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_close, closePendingIntent);

        notificationBuilder.setContent(remoteViews)
                .setContentIntent(createContentIntent(audioId))
                .setWhen(System.currentTimeMillis())
                .setTicker("正在播放")
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true)
                .setSmallIcon(getNotificationIcon());
        Notification notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // Uses notificationId, so this replaces the placeholder as the foreground notification.
        startForeground(notificationId, notification);
    }

    public void onPlayerPrepared() {
        // The completion handler may already have released the player.
        if (player == null) {
            return;
        }
        player.start();
        updateNotification(1);
        startProgressTimer();
    }

    /**
     * The guard, the Timer and the TimerTask are all rebuilt after stopProgressTimer nulls them.
     */
    private void startProgressTimer() {
        if (progressTask != null) {
            return;
        }
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // Holding the service lock keeps the player from being released mid-read.
                    // wait(1000) releases the lock between posts, so the player can be released
                    // during the pause, and progress is posted about once a second while audio
                    // plays.
                    synchronized (AudioService.this) {
                        while (true) {
                            if (player != null && player.isPlaying()) {

                                // A missing map entry ends this run of the loop without posting.
                                Download download = downloads.get(currentAudioId);
                                if (download == null) {
                                    return;
                                }

                                playMessage.setProgress((int) player.getCurrentPosition());
                                playMessage.setDuration((int) player.getDuration());
                                playMessage.setTitle(download.getTitle());
                                playMessage.setSubTitle(download.getSubtitle());
                                playMessage.setFirst(isFirstPlay);
                                EventBus.getDefault().post(playMessage);
                                // Only the first message after setFirstPlay(true) carries
                                // first=true.
                                isFirstPlay = false;
                                try {
                                    AudioService.this.wait(1000);
                                } catch (InterruptedException e) {

                                }
                            } else {
                                return;
                            }
                        }
                    }
                }
            };
        }

        if (progressTimer != null && progressTask != null) {
            // Delay 0 with a 300 ms fixed-delay period. Whenever the loop returns (paused or
            // idle), the timer starts it again 300 ms later until the task is cancelled.
            progressTimer.schedule(progressTask, 0, 300);
        }
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            // A cancelled Timer cannot be reused, so it is nulled and startProgressTimer creates a
            // new one.
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            // Nulling the task reopens the guard in startProgressTimer.
            progressTask = null;
        }
    }

    private int getNotificationIcon() {
        // From Lollipop on, the no-background icon is used; older versions get the regular one.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_notification_no_bg : R.drawable.icon_notification;
    }

    class PlayActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Value 1 replays the current audio, 2 resumes and 3 stops; a missing extra is 0 and
            // does nothing.
            int action = intent.getIntExtra("play_action", 0);
            if (action == 1) {
                playAudio(currentAudioId);
            } else if (action == 2) {
                resumePlayback();
            } else if (action == 2) {
                pausePlayback();
            } else if (action == 3) {
                stopAudio();
            }
        }
    }

    // 自定义电话监听器
    class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:// 空闲状态（没有任何活动）
                    // Resumes only if this listener paused the audio, and clears the flag so that
                    // happens once per call.
                    if (pausedByCall) {
                        pausedByCall = false;
                        resumePlayback();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机状态（拨打或者通话中）
                case TelephonyManager.CALL_STATE_RINGING:// 响铃状态
                    // With no player there is nothing to pause.
                    if (player == null) {
                        return;
                    }
                    if (player.isPlaying()) { // 音频播放时有电话打入时暂停播放
                        pausedByCall = true;
                        pausePlayback();
                    }
                    break;
            }
        }
    }
}
