/*
 * Plays a student's downloaded audio items in the background and keeps a notification, the UI and
 * a stop policy in step with the player. playAudio looks the item up in the download map, decrypts
 * its file into a hidden directory and hands it to an IjkMediaPlayer that prepares asynchronously.
 * onMediaPrepared then starts playback, switches the notification to the playing state and starts
 * a progress loop. That loop posts V2AudioPlayMessage updates on EventBus once a second and
 * enforces the policy stored in preferences ("mins", "section" or "off"). The completion listener
 * either posts V2NextAudioMessage, leaving the choice of the next item to a subscriber, or ends
 * playback. Notification buttons come back as broadcasts to ButtonBroadcastReceiver, and bound
 * clients reach the instance through LocalBinder.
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
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyv.mediasdk.player.IjkMediaPlayer;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.model.db.v2.V2Download;
import com.valleto.classes.valleto.model.db.v2.V2DownloadHelper;
import com.valleto.classes.valleto.model.event.PhoneMessage;
import com.valleto.classes.valleto.model.event.v2.V2AudioPlayMessage;
import com.valleto.classes.valleto.model.event.v2.V2NextAudioMessage;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.FileUtils2;
import com.valleto.classes.valleto.utils.FileUtils3;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 音频播放后台服务
 */
public class V2AudioService extends Service {

    /**
     * Static, so the value outlives any one service instance; each new instance copies it into
     * currentIndex when it is constructed.
     */
    public static int lastPlayIndex = -1; // 最后一次播放文件

    /**
     * These status codes are used only by updatePlaybackNotification, to pick the play/pause icon
     * or to remove the notification.
     */
    private static final int STATUS_PLAYING = 1;  // 正在播放
    private static final int STATUS_PAUSED = 2; //播放暂停
    private static final int STATUS_DONE = 3; //播放结束


    /**
     * The notification's play/pause and close buttons broadcast this action, with EXTRA_BUTTON_ID
     * saying which button was pressed; onCreate registers buttonReceiver for it.
     */
    public static final String ACTION_BUTTON_CLICK = "com.valleto.class.radio.action.ButtonClick"; // 控制按钮点击事件
    public static final String ACTION_CHANGE_STATUS = "com.valleto.class.radio.changeStatus"; // 播放状态改变响应
    public static final String EXTRA_BUTTON_ID = "ButtonId"; // 控制栏按钮标识

    public static final int BUTTON_PLAY_PAUSE = 1; // 控制栏播放/暂停按钮
    public static final int BUTTON_CLOSE = 2; // 控制栏关闭按钮
    /**
     * startForeground, notify and cancel all use this one id, so each update replaces the same
     * notification.
     */
    public static final int NOTIFICATION_ID = 9999; // 播放状态栏通知ID


    /**
     * Stays -1 until onBind reads it from the bind intent; it selects which downloads
     * getDownloadMapByType returns.
     */
    private int studentId = -1;// 学员ID
    private LocalBinder binder; // 供绑定方获取服务实例
    private IjkMediaPlayer mediaPlayer; // 音乐播放器
    private NotificationManager notificationManager; // 通知消息管理对象
    private NotificationCompat.Builder notificationBuilder; // Notification构建器
    private RemoteViews remoteViews;  // 通知栏布局控制器
    public ButtonBroadcastReceiver buttonReceiver;
    /**
     * Both the timer and the task are null when no progress loop runs. stopProgressTimer nulls
     * them so the next start builds new ones, because a cancelled java.util.Timer cannot be
     * scheduled again.
     */
    private Timer progressTimer;  // 播放进度、停止策略定时器
    private TimerTask progressTask; // 定时器任务

    /**
     * Key into downloadMap for the item being played; it is also the request code of the
     * notification's content intent.
     */
    private int currentIndex = lastPlayIndex;  //当前播放文件

    /**
     * Keyed by item index; playAudio reloads it on every call, and getCurrentDownload loads it
     * lazily if playAudio has not run yet.
     */
    private Map<Integer, V2Download> downloadMap; // 文件Map
    /**
     * True until the progress loop posts its first message; setFirst lets a client set it again so
     * the next progress message is flagged as first.
     */
    private boolean first = true;  // 是否为首次发送进度

    /**
     * Every progress post reuses this one object, and its remaining field is written only under
     * "mins" or "section", so it keeps the last value otherwise.
     */
    V2AudioPlayMessage playMessage = new V2AudioPlayMessage();

    /**
     * Set only when a call pauses audio that was playing, so the end of the call resumes only what
     * the call interrupted and not audio the user had paused.
     */
    private boolean pausedByPhone = false; // 是否因来电而暂停

    /**
     * Example with a stored count of 3: after item 1, 3-1=2>0, so this becomes 2 and the next item
     * is requested; after item 2, 3-2=1>0, so it becomes 3; after item 3, 3-3=0, so playback
     * finishes and this resets to 1.
     */
    private int sectionIndex = 1; // 集数计数 (第一集为1)
    /**
     * Zero means no countdown is running. startProgressTimer keeps a nonzero value, so pausing and
     * resuming does not restart the "mins" countdown, and paused time counts against it.
     */
    private long startTime = 0; // 当前策略起始时间

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    /**
     * These three getters return false or 0 when there is no player, for example before the first
     * playAudio or after finishPlayback has released it.
     */
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public long getCurrentPosition() {
        if (mediaPlayer == null) {
            return 0;
        }

        return mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        if (mediaPlayer == null) {
            return 0;
        }

        return mediaPlayer.getDuration();
    }


    public V2Download getCurrentDownload() {
        if (downloadMap == null) {
            downloadMap = V2DownloadHelper.getDownloadMapByType(studentId, 2);
        }
        // Returns null when no download is stored under currentIndex.
        return downloadMap.get(currentIndex);
    }

    /**
     * The service never picks the next item itself; it posts an empty message and leaves the
     * choice to whichever subscriber handles it.
     */
    public void postNextAudio() {
        V2NextAudioMessage message = new V2NextAudioMessage();
        EventBus.getDefault().post(message);
    }


    /**
     * 策略结束，停止播放音频
     */
    public void stopAudio() {
        // Runs when the "mins" countdown expires. It drops the notification, posts status 2 with
        // first set to false, clears startTime so a later start begins a fresh countdown, and
        // removes the stored policy key.
        updatePlaybackNotification(STATUS_DONE); // 更新通知状态
        V2AudioPlayMessage message = new V2AudioPlayMessage();
        message.setFirst(false);
        message.setStatus(2);
        EventBus.getDefault().post(message); // 通知界面播放已停止

        startTime = 0; // 关闭时间策略
        stopProgressTimer();// 关闭定时器
        PreferenceUtils.remove("stop-audio-type"); //  清除策略
        pause();  // 暂停音频播放
    }

    /**
     * 通知栏展示控制按钮响应，暂停，开始，关闭
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {

        /**
         * Play/pause toggles on the player's current state, so one button serves both actions.
         * Close goes through stop(), which also removes the notification and the decrypted files.
         * A missing extra reads as 0, and any id other than the two buttons is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (notificationBuilder == null) {
                notificationBuilder = new NotificationCompat.Builder(V2AudioService.this);
            }
            String action = intent.getAction();
            if (action.equals(ACTION_BUTTON_CLICK)) {
                // 通过传递Intent进行控制栏按钮响应
                int buttonId = intent.getIntExtra(EXTRA_BUTTON_ID, 0);
                switch (buttonId) {
                    case BUTTON_PLAY_PAUSE: // 修改播放/暂停按钮状态
                        if (mediaPlayer.isPlaying()) {
                            pause();
                        } else {
                            resume();
                        }
                        break;
                    case BUTTON_CLOSE: // 关闭按钮
                        stop();
                        break;
                }
            }
        }


    }

    //-----------------------------------------------------------------------------------------------------------------------

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.logInfo("AudioService onBind");
        // Read again on every bind; an intent without the extra leaves -1.
        studentId = intent.getIntExtra("studentId", -1);
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Setting the policy to "off" when the service is created makes playback continue from
        // item to item until a client stores another policy.
        PreferenceUtils.putValue("stop-audio-type", "off"); // 启动停止策略
        binder = new LocalBinder();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 注册广播
        buttonReceiver = new ButtonBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BUTTON_CLICK);
        // The broadcasts come from the notification's PendingIntents; onDestroy unregisters this
        // receiver.
        registerReceiver(buttonReceiver, filter);
        // Registration is what delivers PhoneMessage events to onPhoneStateChange; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 对象的初始化放在onCreate中
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 根据播放状态更新通知控制栏
     */
    private void updatePlaybackNotification(int status) {
        // The builder is created lazily, but until showPlayingNotification has built remoteViews
        // the method returns without touching any notification. Playing and paused differ only in
        // the iv_play icon and both re-notify under NOTIFICATION_ID, while done leaves the
        // foreground state and cancels the notification.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(V2AudioService.this);
        }
        if (remoteViews == null) {
            return;
        }
        switch (status) {
            case STATUS_PLAYING: // 修改播放/暂停图标为 暂停
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_action_playback_pause);
                notificationBuilder.setContent(remoteViews) // 设置自定义布局
                        .setContentIntent(createContentIntent(currentIndex)) // 控制栏绑定点击事件,参数跳转路由==点击按钮项
                        .setWhen(System.currentTimeMillis()) // 控制栏时间
                        .setTicker("正在播放") //通知消息标题
                        .setPriority(Notification.PRIORITY_DEFAULT) // 控制栏优先级
                        .setOngoing(true) // 常驻
                        .setSmallIcon(getNotificationIcon());  // 通知图标
                Notification notification = notificationBuilder.build();
                // Assigning flags overwrites whatever the builder set, leaving only
                // FLAG_ONGOING_EVENT.
                notification.flags = Notification.FLAG_ONGOING_EVENT; // 不可清除
                notificationManager.notify(NOTIFICATION_ID, notification); // 按消息ID更新状态
                break;
            case STATUS_PAUSED: // 修改播放/暂停图标为 播放
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_action_playback_play);
                notificationBuilder.setContent(remoteViews)
                        .setContentIntent(createContentIntent(currentIndex)) // 控制栏绑定点击事件,参数跳转路由==点击按钮项
                        .setWhen(System.currentTimeMillis()) // 控制栏时间
                        .setTicker("正在播放") //通知消息标题
                        .setPriority(Notification.PRIORITY_DEFAULT) // 控制栏优先级
                        .setOngoing(true)
                        .setSmallIcon(getNotificationIcon());
                Notification notification2 = notificationBuilder.build();
                notification2.flags = Notification.FLAG_ONGOING_EVENT;
                notificationManager.notify(NOTIFICATION_ID, notification2);
                break;
            case STATUS_DONE: // 清空控制项
                remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_action_playback_play);
                // stopForeground(true) ends the foreground state and removes its notification; the
                // cancel call then targets the same id.
                stopForeground(true);
                notificationManager.cancel(NOTIFICATION_ID); // 消除当前notificationId通知栏
                break;
            default:
                break;
        }
    }

    /**
     * 控制栏绑定点击事件
     * 不同的id,不同的事件
     *
     * @param requestId 控制栏页面路由跳转传参id
     * @return 打开首页的PendingIntent
     */
    public PendingIntent createContentIntent(int requestId) {
        Intent intent = new Intent(getApplicationContext(), V2HomeActivity.class);
        intent.putExtra("audioId", requestId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The index is used as the request code, so each item gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes that one's extras. For index 5, tapping the notification
        // opens V2HomeActivity with audioId 5 and clears the activities above it.
        return PendingIntent.getActivity(getApplicationContext(), requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 停止音频文件播放，清除notification
     */
    public void stop() {
        // Unlike finishPlayback, this keeps the player for reuse by playAudio; the decrypted
        // copies are deleted once playback stops.
        if (mediaPlayer == null) return;
        stopProgressTimer();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        updatePlaybackNotification(STATUS_DONE);
        FileUtils2.clearHiddenDirectory(); // 删除解密文件
    }


    public void playAudio(int index) {
        try {
            // currentIndex is set first so the notification and the progress loop refer to the new
            // item. The player is created if needed, the map reloaded and the file decrypted into
            // the hidden directory under its own name. reset() clears the previous source before
            // setDataSource. prepareAsync returns at once, and onMediaPrepared starts playback
            // later. A missing entry shows the toast without touching the player.
            currentIndex = index;
            initMediaPlayer();
            if (mediaPlayer.isPlaying()) {
                stop();
            }
            downloadMap = V2DownloadHelper.getDownloadMapByType(studentId, 2);
            V2Download download = downloadMap.get(index);
            if (download == null) {
                ToastUtils.showToast("音频加载失败，请重试！");
                return;
            }
            String filePath = download.getFilePath();

            File file = new File(filePath);
            String destFile = FileUtils2.getHiddenDirectory() + file.getName();
            FileUtils3.decryptFile(filePath, destFile);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(destFile);
            mediaPlayer.prepareAsync();

            // Shown right after prepareAsync, before any audio plays, already with the pause icon.
            showPlayingNotification(index, download.getTitle());
        } catch (IOException e) {
            AppLog.logError("AudioService", e);
            ToastUtils.showToast("音频加载失败，请重试！");
        }
    }

    /**
     * 显示正在播放的通知控制栏，并以前台服务运行
     *
     * @param index 音频索引
     * @param title 标题
     */
    public void showPlayingNotification(int index, String title) {

        // API 26 and later require a channel. Its id is the index as a string, for example index 7
        // gives channel "7", so each item gets its own channel.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            NotificationChannel mChannel =
                    new NotificationChannel(String.valueOf(index), "正在播放", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(false);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setDescription(title);
            notificationManager.createNotificationChannel(mChannel);
        }
        // A new builder on each call keeps content from the previous item from carrying over.
        notificationBuilder = new NotificationCompat.Builder(V2AudioService.this);
        notificationBuilder.setChannelId(String.valueOf(index));

        // 1、创建自定义的通知控制栏
        remoteViews = new RemoteViews(getPackageName(), R.layout.audio_bar);
        remoteViews.setImageViewResource(R.id.iv_icon, R.mipmap.ic_launcher); // 设置状态栏图标
        remoteViews.setTextViewText(R.id.tv_title, title); // 设置标题文本
        remoteViews.setImageViewResource(R.id.iv_play, R.drawable.ic_action_playback_pause);

        // 2、给播放、关闭等按钮定义点击事件
        // 播放/暂停 按钮设置对应PendingIntent (通过广播发送事件)
        Intent pauseButtonIntent = new Intent(ACTION_BUTTON_CLICK); // 绑定控制栏事件广播接收器
        pauseButtonIntent.putExtra(EXTRA_BUTTON_ID, BUTTON_PLAY_PAUSE);
        // The same Intent object is reused for both buttons. PendingIntents are matched by intent
        // and request code, not by extras, so the distinct request codes 1 and 2 keep the close
        // extra from replacing the play/pause one under FLAG_UPDATE_CURRENT.
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), BUTTON_PLAY_PAUSE, pauseButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_play, pausePendingIntent);

        // 关闭 按钮设置对应PendingIntent （通过广播发送事件）
        pauseButtonIntent.putExtra(EXTRA_BUTTON_ID, BUTTON_CLOSE);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), BUTTON_CLOSE, pauseButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_close, closePendingIntent);

        // 3、2步生成的remoteViews传入builder
        notificationBuilder.setContent(remoteViews) // 设置自定义布局
                .setContentIntent(createContentIntent(index)) // 控制栏绑定点击事件,参数跳转路由==点击按钮项
                .setWhen(System.currentTimeMillis()) // 控制栏时间
                .setTicker("正在播放") //通知消息标题
                .setPriority(Notification.PRIORITY_HIGH) // 控制栏优先级
                .setOngoing(true) // 常驻状态
                .setSmallIcon(getNotificationIcon());  // 通知图标

        Notification notification = notificationBuilder.build(); // 创建Notification
        notification.flags = Notification.FLAG_ONGOING_EVENT; // 不可清除
        // Later state changes go through notify under the same NOTIFICATION_ID, so they update
        // this foreground notification instead of adding another.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * 5.0及以上使用无背景的通知图标
     *
     * @return 通知图标资源
     */
    private int getNotificationIcon() {
        // API 21 and later get the icon without a background.
        boolean useWhiteIcon =
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_notification_no_bg :
                R.drawable.icon_notification;

    }

    /**
     * 8.0以上版本创建通知渠道并以前台服务启动
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createForegroundNotification() {
        // Builds a minimal notification on a channel with importance NONE and makes the service
        // foreground under id 1, which differs from NOTIFICATION_ID.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final String NOTIFICATION_CHANNEL_ID = "my_channel_01";
        String channelName = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_NONE;
        NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
        mChannel.setDescription("");
        mChannel.enableLights(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mChannel.enableVibration(false);
        mNotificationManager.createNotificationChannel(mChannel);
        Notification.Builder notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setAutoCancel(true).setContentTitle(channelName)
                .setContentText(" ")
                .setSmallIcon(getNotificationIcon())
                .setChannelId(NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.build();
        startForeground(1, notification);

    }


    /**
     * The timer is started even if audio is already playing; startProgressTimer does not add a
     * second loop when a task exists.
     */
    public void resume() {
        if (mediaPlayer == null) return;
        startProgressTimer();
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            updatePlaybackNotification(STATUS_PLAYING);
        }
    }

    /**
     * The timer is stopped before pausing so the loop stops posting; the notification changes only
     * if audio was actually playing.
     */
    public void pause() {
        if (mediaPlayer == null) return;
        stopProgressTimer();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updatePlaybackNotification(STATUS_PAUSED);
        }
    }

    public void seekTo(int progress) {
        if (mediaPlayer == null) return;
        // Does nothing when no player exists.
        mediaPlayer.seekTo(progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop() cancels the timer and notification and deletes the decrypted files. Release then
        // runs under the service lock, which the progress loop also holds, so the loop cannot read
        // the player while it is being released.
        stop();
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        notificationManager.cancel(NOTIFICATION_ID);
        stopForeground(true);
        if (buttonReceiver != null) {
            unregisterReceiver(buttonReceiver);
        }
        PreferenceUtils.putValue("stop-audio-type", "off"); // 重启时修改停止类型
        EventBus.getDefault().unregister(this);
        FileUtils2.clearHiddenDirectory(); // 删除解密文件
    }

    /**
     * 来电状态变化：状态0时暂停播放，状态1时恢复因来电暂停的播放
     *
     * @param message 来电状态消息
     */
    @Subscribe
    public void onPhoneStateChange(PhoneMessage message) {
        // Status 0 pauses only audio that is playing; status 1 resumes only if that earlier pause
        // set pausedByPhone.
        if (message.getStatus() == 0) {
            if (mediaPlayer == null) return;
            if (mediaPlayer.isPlaying()) {
                pausedByPhone = true;
                pause();
            }
        }
        if (1 == message.getStatus() && pausedByPhone) {
            pausedByPhone = false;
            resume();
        }
    }


    private void initMediaPlayer() {
        // Listeners are attached once, when the player is created. After finishPlayback releases
        // the player, the next playAudio builds a new one here with fresh listeners.
        if (mediaPlayer == null) {
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {
                    onMediaPrepared();
                }
            });

            mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    String stopAudioType = PreferenceUtils.getStopAudioType();
                    int stopAudioCount;
                    // "section" continues while the stored count minus sectionIndex is positive
                    // (see sectionIndex). "off" always continues, and any other value, including
                    // "mins" or a missing key, ends playback.
                    if ("section".equals(stopAudioType)) {
                        stopAudioCount = PreferenceUtils.getStopAudioCount(); // 获取分节数值
                        stopAudioCount = stopAudioCount - sectionIndex;
                        if (stopAudioCount > 0) {
                            sectionIndex++ ;
                            postNextAudio();
                        } else {
                            finishPlayback();
                            sectionIndex = 1;
                        }
                    } else if ("off".equals(stopAudioType)) {
                        sectionIndex++;
                        postNextAudio();
                    } else {
                        finishPlayback();
                    }
                }
            });
        }
    }

    /**
     * 启动 播放进度、停止策略定时器
     */
    private void startProgressTimer() {
        // A nonzero startTime is kept, so a resume continues the existing countdown.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        // The task is scheduled only when none exists, so repeated calls do not stack loops.
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // run() loops on its own with one-second sleeps while holding the service lock
                    // for each pass. It returns as soon as the player is missing or not playing,
                    // or the current item is absent from the map.
                    while (true) {
                        synchronized (V2AudioService.this) {
                            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                                return;
                            }
                            V2Download download = downloadMap.get(currentIndex);
                            if (download == null) {
                                return;
                            }
                            String stopAudioType = PreferenceUtils.getStopAudioType();
                            long remaining;
                            // 按时间计数
                            if ("mins".equals(stopAudioType)) {
                                int stopAudioCount = PreferenceUtils.getStopAudioCount(); // 获取分钟数
                                // Example: a stored 30 gives 1,800,000 ms; after 1,799,000 ms
                                // elapsed, 1000 ms remain.
                                remaining = remainingMillis(stopAudioCount);
                                playMessage.setRemaining(remaining);

                                // 时间到，手动停止
                                if (remaining <= 0) {
                                    // At zero the loop stops the player and then ends the policy;
                                    // return leaves the loop so nothing more is posted for this
                                    // item.
                                    stop();
                                    stopAudio();
                                    return; // 必须return
                                }
                            }
                            // 按集数计数
                            if ("section".equals(stopAudioType)) {
                                int stopAudioCount = PreferenceUtils.getStopAudioCount(); // 获取分(节)数值
                                // Example: a count of 3 while the second item plays gives a
                                // remaining value of 1.
                                playMessage.setRemaining(stopAudioCount - sectionIndex);
                            }

                            playMessage.setProgress((int) mediaPlayer.getCurrentPosition());
                            playMessage.setDuration((int) mediaPlayer.getDuration());
                            playMessage.setTitle(download.getTitle());
                            playMessage.setSubTitle(download.getSubtitle());
                            playMessage.setFirst(first);

                            EventBus.getDefault().post(playMessage); // 发送播放进度

                            // Cleared after the first post, so only that message carries first as
                            // true.
                            first = false;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // 忽略中断，继续循环
                        }
                    }
                }
            };
            if (progressTimer != null && progressTask != null) {
                progressTimer.schedule(progressTask, 0, 300); // 立即启动该任务，每间隔300ms再次重复执行
            }
        }
    }

    /**
     * 停止 播放进度、停止策略定时器
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            // cancel() stops further runs, and purge() drops cancelled tasks from the timer's
            // queue.
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    public void onMediaPrepared() {
        if (mediaPlayer == null) return;
        // The timer starts after start() so that the loop's isPlaying check passes on its first
        // pass.
        mediaPlayer.start();
        updatePlaybackNotification(STATUS_PLAYING);
        startProgressTimer();
    }

    /**
     * 结束所有播放
     */
    public void finishPlayback() {
        // Unlike stop(), this releases the player and posts status 3, so the next playAudio must
        // build a new player through initMediaPlayer.
        updatePlaybackNotification(STATUS_DONE);
        V2AudioPlayMessage message = new V2AudioPlayMessage();
        message.setFirst(false);
        message.setStatus(3);
        EventBus.getDefault().post(message); // 播放结束，发送数据修改按钮状态
        startTime = 0; // 关闭时间控制策略
        stopProgressTimer(); // 关闭定时器
        PreferenceUtils.remove("stop-audio-type"); // 清除停止策略
        synchronized (this) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 剩余毫秒数
     *
     * @param mins 定时分钟数
     * @return 剩余毫秒数
     */
    private long remainingMillis(int mins) {
        // Remaining time is the limit minus the wall-clock time since startTime; it turns negative
        // once the limit has passed.
        long current = System.currentTimeMillis();
        long stopAudio = mins * 60 * 1000;
        return stopAudio - (current - startTime);
    }


    /**
     * Hands clients the service instance itself, for callers in the same process.
     */
    public class LocalBinder extends Binder {
        public V2AudioService getService() {
            return V2AudioService.this;
        }
    }

    /**
     * Called when the policy changes: "mins" restarts the countdown from now, "section" restarts
     * the count at 1, and anything else clears both.
     */
    public void resetTimer() {
        // 修改时初始化开始时间
        String stopAudioType = PreferenceUtils.getStopAudioType();
        if ("mins".equals(stopAudioType)) {
            startTime = System.currentTimeMillis();
        } else if ("section".equals(stopAudioType)) {
            sectionIndex = 1;
        } else {
            startTime = 0;
            sectionIndex = 1;
        }
    }

}
