/*
 * Plays a reading's lesson videos in a Polyv video view beside a subject-grouped bullet list, and
 * hosts a WebView rich-text editor for the current bullet's note. The first onResume calls
 * loadReadingData, which fetches the details, picks currentDetail, builds the list and calls
 * playVideo; its switchSpeed sets the video id for the chosen speed and starts playback. Player
 * callbacks save progress in seconds, resume from lastProgress once the video is prepared, and
 * offer the next item on completion. The editor page calls back through NoteDetailJsInterface, and
 * its autoSave goes through saveNote. currentDetail, playbackSpeed, currentNote and noteDirty are
 * shared across these paths.
 */
package com.valleto.classes.valleto.activity.v2;

import android.annotation.TargetApi;
import android.app.PictureInPictureParams;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Rational;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.PolyvVideoViewListenerEvent;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureDoubleClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.v2.V2BulletsAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.common.data.GetDataTask;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.BulletNote;
import com.valleto.classes.valleto.model.event.NetworkChangeMessage;
import com.valleto.classes.valleto.model.event.PhoneMessage;
import com.valleto.classes.valleto.model.event.VideoProgressMessage;
import com.valleto.classes.valleto.model.event.v2.V2SubjectStatusUpdateMessage;
import com.valleto.classes.valleto.model.event.v2.V2VideoStatusUpdateMessage;
import com.valleto.classes.valleto.model.v2.V2BulletsGroup;
import com.valleto.classes.valleto.model.v2.V2ReadingDetail;
import com.valleto.classes.valleto.model.v2.V2VideoDetail;
import com.valleto.classes.valleto.model.v2.V2VideoWrap;
import com.valleto.classes.valleto.oss.StsTokenProvider;
import com.valleto.classes.valleto.service.V2AudioService;
import com.valleto.classes.valleto.utils.AnimatorUtils;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.FileUtils2;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ImageUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.TimeUtils;
import com.valleto.classes.valleto.utils.ReflectUtils;
import com.valleto.classes.valleto.video.MediaController;
import com.valleto.classes.valleto.video.PolyvPlayerLightView;
import com.valleto.classes.valleto.video.PolyvPlayerProgressView;
import com.valleto.classes.valleto.video.PolyvPlayerVolumeView;
import com.valleto.classes.valleto.view.KeyboardLayout;
import com.valleto.classes.valleto.view.MySurfaceView;

import expandable.recyclerview.adapter.ExpandableRecyclerAdapter;
import expandable.recyclerview.entity.BulletGroupItem;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class V2VideoActivity extends BaseActivity
{
    @Override
    protected int getLayoutResId()
    {
        return R.layout.v2_activity_video;
    }

    private static final int REQUEST_CODE_ALT = 9997;

    /**
     * Request code compared in onActivityResult; a result with this code copies its "note-content"
     * extra into noteTextView when that view is visible.
     */
    private static final int REQUEST_NOTE_EDIT = 9998;
    private static final String TAG = "VideoActivity";

    PolyvVideoView videoView;
    MediaController mediaController;
    ProgressBar bufferingBar;
    private MySurfaceView surfaceView;



    private ImageView screenshotButton;
    private ImageView fullscreenLockButton;
    private View lockMask;
    private View noteDetailBar;
    /**
     * Playback position in whole seconds, captured at the start of every back press before the
     * fullscreen check; it is the progress saved when the back press closes the screen.
     */
    private int lastBackPosition = 0;
    private TextView bulletNameView;
    private TextView readingNameView;
    private TextView bookmarkButton;


    private PolyvPlayerLightView lightView = null;
    private PolyvPlayerVolumeView volumeView = null;
    private PolyvPlayerProgressView progressView = null;

    private TextView downloadTextButton;
    private TextView noteShowButton;

    private View readingToolbar;
    private TextView downloadButton;

    private RecyclerView bulletListView;
    private ProgressBar noteLoading;

    private TextView noteTextView;
    private View noteView;
    /**
     * True while the video fills the screen. enterFullscreen and exitFullscreen flip it, and
     * onBackPressed uses it to choose between leaving fullscreen and closing the screen.
     */
    private boolean fullscreen = false;
    private V2BulletsAdapter bulletsAdapter;

    /**
     * Response data of loadReadingData. It is null until that request succeeds, so
     * buildPlaybackBundle, playVideo, saveProgress and the completion callback, which all read it,
     * require the reading to have loaded first.
     */
    private V2VideoWrap videoWrap;
    /**
     * The detail whose video is playing or about to play. loadReadingData chooses it, and list
     * clicks and the completion dialog replace it before calling playVideo. markBulletStudying,
     * markBulletFinished, saveVideoMode and the bookmark response all read this field rather than
     * a parameter.
     */
    private V2ReadingDetail currentDetail;
    /**
     * Set when the completion dialog opens a practice item; while it is true, loadReadingData
     * rebuilds the list on the next resume without starting playback.
     */
    private boolean fromPracticeNext = false;

    /**
     * Value of the "video-mode" extra, sent unchanged as the videoMode field by saveVideoMode.
     */
    private boolean videoMode = false;
    private TextView editNoteView;
    private TextView closeNoteView;

    private int courseId;
    private int readingId;
    /**
     * Id of the bullet to highlight and play, matched against getBulletIdBySuggestVideoType rather
     * than getBulletId. An intent value of -1 is replaced in initView by the "v2-playedVideo"
     * preference that playVideo writes, so the screen reopens on the last played bullet.
     */
    private int bulletId;
    private int groupId;
    /**
     * JSON text of a map from bullet id, as a string key, to suggest video type. initView parses
     * it into suggestTypeMap, and it is also forwarded untouched to the download screen. A suggest
     * type of 2 makes the code act on the detail's intensive bullet instead of on the detail
     * itself.
     */
    private String bulletSuggestType;
    private Map<String,Integer> suggestTypeMap = new HashMap<>();

    private boolean fromCamp = false;
    private int taskId;

    /**
     * Group items handed to the adapter. loadReadingData replaces this list with a new one on
     * every load and then builds a new adapter over it.
     */
    private List<BulletGroupItem> bulletGroups = new ArrayList<>();
    private int lastSeekProgress = 0;
    private TextView speedButton;

    private View speedPanel;
    private TextView speed1Button;
    private TextView speed13Button;
    private TextView speed15Button;
    private TextView speed2Button;
    private WebView noteWebView;
    /**
     * Swipe seek target in milliseconds, built up across the callbacks of one horizontal swipe.
     * Zero means no swipe is in progress, so the next callback seeds it from the current position.
     * The left swipe stores -1 instead of 0 once it reaches the start, so the target is not
     * reseeded.
     */
    private int seekTarget;

    /**
     * Speed index from 0 to 3, which speedLabel shows as the 1x, 1.3x, 1.5x and 2x labels; each
     * index selects a different video path through getVpathBySpeed. It starts from the "my-speed"
     * preference that saveDefaultSpeed writes.
     */
    private int playbackSpeed = PreferenceUtils.getInt2("my-speed", 0);
    /**
     * When true, saveVideoMode, reportVideoPlayed and saveProgress return before sending anything.
     */
    private boolean progressSyncDisabled = false;
    /**
     * Time in milliseconds of the last saveVideoMode call made from onPlay. onPlay uses it to send
     * at most one report per 2000 ms of play events.
     */
    private long lastPlayReport = 0;
    private View noteButtonView;
    private ImageView closeKeyboardButton;
    private ImageView timeTagButton;
    private ImageView captureButton;
    /**
     * Whether the video was playing when onPause paused it. onResume restarts the video when it is
     * true and reloads the reading data when it is false.
     */
    private boolean wasPlayingOnPause = false;
    private ImageView formulaButton;
    private ImageView getContentButton;
    /**
     * Set by the editor page through textChange and cleared only when saveNote's request succeeds.
     * Closing the note panel or destroying the activity calls autoSaveNote while it is set, so a
     * failed save is tried again at those points.
     */
    private boolean noteDirty = false;
    private TextView saveTipView;
    private ImageView boldButton;
    private ImageView colorButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private KeyboardLayout keyboardLayout;
    private GetDataTask dataTask;

    /**
     * loadUrl only queues the getEditorContent script, which runs later on the page. The value
     * returned here is therefore whatever setNoteDetailText stored last, either from
     * loadNoteEditor or from an earlier call by the page.
     */
    private String getEditorContent2()
    {
        noteWebView.loadUrl("javascript:getEditorContent();");
        return noteJsInterface.getNoteDetailText();
    }

    /**
     * Each of these helpers runs one function of the rich editor page through a javascript: URL.
     * The function exists only while loadNoteEditor's editor page is loaded in noteWebView.
     */
    private void insertFormula()
    {
        noteWebView.loadUrl("javascript:insertNewFormula();");
    }

    /**
     * Runs the page's autoSave function. The Java-side save happens when the page calls
     * NoteDetailJsInterface.autoSave with the content, which passes it to saveNote.
     */
    private void autoSaveNote()
    {
        noteWebView.loadUrl("javascript:autoSave();");
    }

    private void cancelNodeSave()
    {
        noteWebView.loadUrl("javascript:saveNodeCancel();");
    }

    /**
     * Runs the page's scrollToSelectionWrap function. Callers send it right after hiding the
     * keyboard, and the keyboard state listener in initView sends the same script.
     */
    private void scrollEditorToSelection()
    {
        if(null != noteWebView) {
            noteWebView.loadUrl("javascript:scrollToSelectionWrap();");
        }
    }

    private void toggleTextBold2()
    {
        noteWebView.loadUrl("javascript:toggleTextBold();");
    }

    private void undoEdit()
    {
        noteWebView.loadUrl("javascript:undo();");
    }

    private void redoEdit()
    {
        noteWebView.loadUrl("javascript:redo();");
    }

    private void openColorPicker2()
    {
        noteWebView.loadUrl("javascript:openColorPicker();");
    }


    public class NoteDetailJsInterface
    {
        /**
         * Text shared with the page. loadNoteEditor seeds it with the note's stored content before
         * loading the editor, and it is never null because setNoteDetailText turns null into an
         * empty string.
         */
        private String noteDetailText = "";

        /**
         * Receives the editor's formatting state as the strings "true" and "false"; any other
         * value, including null, leaves the matching button as it is. Enabled undo or redo buttons
         * are drawn at full opacity and disabled ones at 0.4, matching the initial state set in
         * initView.
         */
        @JavascriptInterface
        public void statusChangeHandler(String isBold, String color, String undo, String redo)
        {
            AppLog.logInfo("isBold="+isBold + ", color =  " + color+", undo =  " + undo+ ", redo =  " + redo);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if("true".equals(isBold)){
                        boldButton.setBackground(getResources().getDrawable(R.drawable.bg_note_detail_bold_selected));
                        boldButton.setSelected(true);
                    }else if("false".equals(isBold)){
                        boldButton.setBackground(null);
                        boldButton.setSelected(false);
                    }

                    if(TextUtils.isEmpty(color)){
                    }else {
                    }

                    if("true".equals(undo)){
                        undoButton.setEnabled(true);
                        undoButton.setAlpha(1f);
                    }else if("false".equals(undo)){
                        undoButton.setEnabled(false);
                        undoButton.setAlpha(0.4f);
                    }
                    if("true".equals(redo)){
                        redoButton.setEnabled(true);
                        redoButton.setAlpha(1f);
                    }else if("false".equals(redo)){
                        redoButton.setEnabled(false);
                        redoButton.setAlpha(0.4f);
                    }
                }
            });
        }

        @JavascriptInterface
        public String getNoteDetailText()
        {
            return noteDetailText;
        }

        /**
         * A null from the page is stored as "", so getNoteDetailText and getEditorContent2 always
         * return a string.
         */
        @JavascriptInterface
        public void setNoteDetailText(String noteDetailText)
        {
            this.noteDetailText = noteDetailText == null ? "" : noteDetailText;
        }

        /**
         * Runs on the JavaScript thread and only raises noteDirty. The actual save waits for
         * autoSaveNote or for the page's own autoSave call.
         */
        @JavascriptInterface
        public void textChange()
        {
            noteDirty = true;
        }

        /**
         * currentNote must already have been loaded by loadNote. The note is saved on the UI
         * thread, together with the "saving" tip.
         */
        @JavascriptInterface
        public void autoSave(String content)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    saveTipView.setText("自动保存中...");
                    saveTipView.setVisibility(View.VISIBLE);
                    currentNote.setContent(content);
                    saveNote(currentNote);
                }
            });
        }

        /**
         * Jumps to a time tag that insertTimeTag2 wrote with its seconds and speed index. At the
         * same speed, the current video just seeks. At another speed, that speed's video is loaded
         * and lastProgress is set so onPrepared seeks there. Example: tag (95, 0) clicked while
         * playing at index 2 saves speed 0, loads its video and, once prepared, seeks to 95000 ms.
         */
        @JavascriptInterface
        public void onTimeTagClick(final int seekSeconds, final int speed)
        {
            if(playbackSpeed != speed) {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // refreshDataBySpeed receives both the old and the new index, so it must
                        // run before playbackSpeed is overwritten.
                        bulletsAdapter.refreshDataBySpeed(playbackSpeed, speed);

                        saveDefaultSpeed(speed);

                        playbackSpeed = speed;

                        videoView.setVid(currentDetail.getVideo().getVpathBySpeed(playbackSpeed));

                        speedPanel.setVisibility(View.GONE);
                        speedButton.setText(speedLabel(playbackSpeed));

                        // Set after setVid, but read only by onPrepared once the new video is
                        // ready; onPrepared multiplies it by 1000 for the seek.
                        currentDetail.getVideo().setLastProgress(seekSeconds);

                        videoView.start();
                    }
                });
            }else {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The tag holds seconds and seekTo takes milliseconds, so 95 becomes
                        // 95000.
                        videoView.seekTo(seekSeconds * 1000);
                    }
                });
            }


        }
    }

    /**
     * Hides the panel and keyboard, then replaces the editor with an empty page, which discards
     * the editor's content and state. Callers that need unsaved text kept must call autoSaveNote
     * first, as the close button handler does.
     */
    private void closeNoteView()
    {
        AnimatorUtils.pzHide(noteView);
        KeyboardUtils.hideKeyboard(noteWebView, this);
        scrollEditorToSelection();
        noteWebView.loadUrl("file:///android_asset/rich_editor/empty.html");
    }

    /**
     * A single bridge reused for every note; loadNoteEditor overwrites its text and registers it
     * again each time a note opens.
     */
    private NoteDetailJsInterface noteJsInterface = new NoteDetailJsInterface();


    /**
     * Builds a new adapter over bulletGroups on each load, marks bulletId as current and wires
     * child clicks. A detail of type 1 is a video that starts playing here; type 2 is a practice
     * item opened in PracticeDetailSubjectActivity. Group clicks only refresh the list.
     */
    private void setupBulletList(final RecyclerView bulletListView)
    {
        bulletsAdapter = new V2BulletsAdapter(this, bulletGroups);
        bulletsAdapter.refreshCurrent(bulletId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        bulletListView.setLayoutManager(layoutManager);
        bulletListView.setHasFixedSize(true);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        bulletListView.setItemAnimator(animator);
        bulletsAdapter.setOnItemClickListener(new ExpandableRecyclerAdapter.OnItemClickListener()
        {
            @Override
            public void onItemChildClick(final int groupParentId, final int groupPosition, final int childPosition, View button)
            {
                BulletGroupItem child;
                child = bulletGroups.get(groupPosition);

                V2ReadingDetail thisDetail = (V2ReadingDetail) child.getChild(childPosition);
                if(thisDetail.getDetailType() == 1) {

                    // The old detail's progress must be saved before currentDetail is replaced,
                    // because saveProgress reads currentDetail for the bullet id. A paused video
                    // already had its progress saved by the player's onPause callback.
                    if(videoView != null && videoView.isPlaying()){
                        saveProgress(currentDetail, currentSeconds(videoView));
                    }

                    currentDetail = thisDetail;
                    // Uses the suggest-type id, so the adapter and the "v2-playedVideo" preference
                    // see the same id that loadReadingData matched.
                    bulletId = thisDetail.getBulletIdBySuggestVideoType();
                    bulletsAdapter.refreshCurrent(bulletId);

                    playVideo(thisDetail);
                    bulletsAdapter.notifyRecyclerViewData();
                }else if(thisDetail.getDetailType() == 2){
                    openPracticeDetail(thisDetail);
                }
            }

            @Override
            public void onItemClick(int tab, int position, View view)
            {
                bulletsAdapter.notifyRecyclerViewData();
            }
        });

        bulletListView.setAdapter(bulletsAdapter);
    }

    /**
     * The extras carry the plain bullet id from getBulletId, not the suggest-type id, along with a
     * fixed practice type of 1.
     */
    private void openPracticeDetail(V2ReadingDetail thisDetail)
    {
        Intent intent = new Intent(this, PracticeDetailSubjectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", courseId);
        bundle.putInt("readingId", readingId);
        bundle.putInt("bulletId", thisDetail.getBulletId());
        bundle.putInt("subjectId", thisDetail.getSubjectId());
        bundle.putString("subjectName", thisDetail.getSubjectName());
        bundle.putInt("practice-type-key", 1);
        intent.putExtras(bundle);
        gotoActivity(intent);

    }

    /**
     * Portrait video size in pixels. initPlayer computes it and exitFullscreen reuses it to
     * restore the inline player.
     */
    int videoHeight, screenWidth, screenHeight;
    float aspectRatio;
    RelativeLayout videoContainer;
    RelativeLayout bottomLayout;
    private WindowManager windowManager;

    /**
     * Sizes the inline player to the screen width at a 16:9 ratio, then connects the controller
     * and all gesture, prepare, error and play/pause listeners. Example: a 1080-pixel-wide screen
     * gives 1080 / 1.7778 = 607.5, rounded up to a 608-pixel-high container.
     */
    private void initPlayer()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        aspectRatio = 16f / 9f;
        videoHeight = (int) Math.ceil(screenWidth / aspectRatio);


        videoContainer = findViewById(R.id.v_video);
        bottomLayout = findViewById(R.id.botlayout);
        videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, videoHeight));

        videoView = (PolyvVideoView) findViewById2(R.id.videoview);
        bufferingBar = findViewById(R.id.loadingprogress);
        bufferingBar.setVisibility(View.GONE);
        videoView.setMediaBufferingIndicator(bufferingBar);
        videoView.setVideoLayout(0);

        mediaController = new MediaController(this, false);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setSeekType(1);

        videoView.setNeedGestureDetector(true);

        // Double tap shows the controller and toggles between pause and play.
        videoView.setOnGestureDoubleClickListener(new IPolyvOnGestureDoubleClickListener()
        {
            @Override
            public void callback()
            {
                if (V2VideoActivity.this.videoView != null)
                {
                    mediaController.show();
                    if (videoView.isPlaying())
                    {
                        videoView.pause();
                    }
                    else
                    {
                        videoView.start();
                    }
                }
            }
        });


        ((PolyvVideoViewListenerEvent)videoView).setOnPreparedListener(new IPolyvOnPreparedListener2()
        {

            // lastProgress is kept in seconds, so it is multiplied by 1000 for seekTo, and zero
            // leaves the video at its start. After a completion it is 1, so replaying that video
            // starts at 1000 ms. A value set by a speed switch or a time tag resumes at that
            // point.
            @Override
            public void onPrepared()
            {
                videoView.setVideoLayout(0);


                int progress = currentDetail.getVideo().getLastProgress()*1000;
                if(progress > 0) {
                    videoView.seekTo(progress);
                }
            }
        });



        videoView.setOnVideoPlayErrorListener(new IPolyvOnVideoPlayErrorListener2()
        {
            @Override
            public boolean onVideoPlayError(int what)
            {
                return false;
            }
        });

        // These callbacks drive the server reports. Pause saves progress, play reports the video
        // mode, and completion reports the play, marks the bullet finished and offers the next
        // item.
        videoView.setOnPlayPauseListener(new IPolyvOnPlayPauseListener()
        {
            @Override
            public void onCompletion()
            {
                // Completion runs in this order: report the play, set lastProgress to 1, mark the
                // bullet finished, send progress 1 to the server, then ask the adapter for the
                // next item before showing the dialog.
                reportVideoPlayed(currentDetail);

                currentDetail.getVideo().setLastProgress(1);

                markBulletFinished();

                updateVideoProgress(videoWrap.getCourseId(), currentDetail.getVideo(), 1);

                // Null when the finished item is the last one; the dialog's next button then shows
                // a toast instead of moving on.
                final V2ReadingDetail nextDetail = bulletsAdapter.getNextReadingVideo();

                showConfirm(R.string.v2_video_finish_title, R.string.v2_video_finish_message, R.string.video_finish_next, R.string.video_finish_close, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if (nextDetail != null)
                                {
                                    // A next video becomes current and plays here. A next practice
                                    // item opens in its own screen and sets fromPracticeNext, so
                                    // the reload on returning does not start playback.
                                    if (nextDetail.getDetailType() == 1)
                                    {
                                        nextDetail.setCurrent(true);
                                        bulletId = nextDetail.getBulletIdBySuggestVideoType();
                                        currentDetail = nextDetail;
                                        bulletsAdapter.refreshCurrent(bulletId);
                                        playVideo(currentDetail);

                                    }
                                    else if (nextDetail.getDetailType() == 2)
                                    {
                                        fromPracticeNext = true;
                                        openPracticeDetail(nextDetail);
                                    }

                                    bulletsAdapter.notifyDataSetChanged();

                                }
                                else
                                {
                                    ToastUtils.showToast("这是最后一个视频！");
                                }
                            }
                        }, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                            }
                        }
                );
            }

            // Pauses the overlay surface together with the video and saves the position in whole
            // seconds.
            @Override
            public void onPause()
            {
                surfaceView.pause();
                saveProgress(currentDetail, currentSeconds(videoView));
            }

            @Override
            public void onPlay()
            {
                // Throttles saveVideoMode. A report at 10000 ms blocks play events up to 12000 ms;
                // the next event after that, such as one at 12001 ms, reports again and resets the
                // window.
                long now = System.currentTimeMillis();
                if ((now - lastPlayReport) > 2000)
                {
                    saveVideoMode(currentDetail);
                    lastPlayReport = now;
                }

                surfaceView.resume();
            }
        });

        mediaController.setOnBoardChangeListener(new MediaController.OnBoardChangeListener()
        {
            @Override
            public void onEnterFullscreen()
            {
                enterFullscreen();
            }

            @Override
            public void onExitFullscreen()
            {
                exitFullscreen();
            }
        });


        // The controller's picture-in-picture button calls enterPip, which does nothing below API
        // 26.
        mediaController.setOnPictureInPictureClickListener(new MediaController.OnPictureInPictureClickListener()
        {
            @Override
            public void onPictureInPictureClick()
            {
                enterPip();
            }

        });


        // A vertical swipe up on the left side raises brightness by 5 and clamps it at 100, so 97
        // becomes 100. The light view is given the new value and whether the touch ended inside
        // the video view.
        videoView.setOnGestureLeftUpListener(new IPolyvOnGestureLeftUpListener()
        {
            @Override
            public void callback(boolean touchStartInVideoView, boolean touchEndInVideoView)
            {
                String.format("LeftUp %b %b brightness %d", touchStartInVideoView, touchEndInVideoView, videoView.getBrightness(V2VideoActivity.this));
                int brightness = videoView.getBrightness(V2VideoActivity.this);
                brightness += 5;
                if (brightness > 100)
                    brightness = 100;
                videoView.setBrightness(V2VideoActivity.this, brightness);
                lightView.updateValue(brightness, touchEndInVideoView);
            }
        });

        // Mirror of the up gesture: brightness falls by 5 and stops at 0, so 3 becomes 0.
        videoView.setOnGestureLeftDownListener(new IPolyvOnGestureLeftDownListener()
        {
            @Override
            public void callback(boolean touchStartInVideoView, boolean touchEndInVideoView)
            {
                String.format("LeftDown %b %b brightness %d", touchStartInVideoView, touchEndInVideoView, videoView.getBrightness(V2VideoActivity.this));
                int brightness = videoView.getBrightness(V2VideoActivity.this);
                brightness -= 5;
                if (brightness < 0)
                    brightness = 0;
                videoView.setBrightness(V2VideoActivity.this, brightness);
                lightView.updateValue(brightness, touchEndInVideoView);
            }
        });

        // Right-side swipes change volume in steps of 10 within 0 to 100: 95 becomes 100 going up,
        // and 5 becomes 0 going down.
        videoView.setOnGestureRightUpListener(new IPolyvOnGestureRightUpListener()
        {
            @Override
            public void callback(boolean touchStartInVideoView, boolean touchEndInVideoView)
            {
                String.format("RightUp %b %b volume %d", touchStartInVideoView, touchEndInVideoView, videoView.getVolume());
                int volume = videoView.getVolume();
                volume += 10;
                if (volume > 100)
                    volume = 100;
                videoView.setVolume(volume);
                volumeView.showVolume(volume, touchEndInVideoView);
            }
        });
        videoView.setOnGestureRightDownListener(new IPolyvOnGestureRightDownListener()
        {
            @Override
            public void callback(boolean touchStartInVideoView, boolean touchEndInVideoView)
            {
                String.format("RightDown %b %b volume %d", touchStartInVideoView, touchEndInVideoView, videoView.getVolume());
                int volume = videoView.getVolume();
                volume -= 10;
                if (volume < 0)
                    volume = 0;
                videoView.setVolume(volume);
                volumeView.showVolume(volume, touchEndInVideoView);
            }
        });

        // Each moving callback steps the target back 10 seconds, and the final callback seeks
        // there. Example: from 25000 ms, two moves give 15000 and 5000; a third gives -5000,
        // stored as -1; the final callback clamps -1 to 0 and seeks to 0. A finished video is
        // restarted after the seek.
        videoView.setOnGestureSwipeLeftListener(new IPolyvOnGestureSwipeLeftListener()
        {
            @Override
            public void callback(boolean touchStartInVideoView, boolean touchEndInVideoView)
            {
                String.format("SwipeLeft %b %b", touchStartInVideoView, touchEndInVideoView);
                if(seekTarget == 0){
                    seekTarget = videoView.getCurrentPosition();
                }
                if (touchEndInVideoView){
                    if(seekTarget < 0){
                        seekTarget = 0;
                    }
                    videoView.seekTo(seekTarget);
                    if(videoView.isCompletedState()){
                        videoView.start();
                    }
                    // Reset to 0 so the next swipe starts from the position current at that time.
                    seekTarget = 0;
                }else {
                    seekTarget = seekTarget - 1000 * 10;
                    if(seekTarget <= 0){
                        seekTarget = -1;
                    }
                }
                progressView.showProgress(seekTarget, videoView.getDuration(), touchEndInVideoView, false);
            }
        });

        // Steps the target forward 10 seconds per moving callback, clamped to the duration. On
        // release, an unfinished video seeks there. A finished video seeks and restarts only when
        // the target is before the end, so dragging a finished video to its very end leaves it
        // stopped.
        videoView.setOnGestureSwipeRightListener(new IPolyvOnGestureSwipeRightListener()
        {
            @Override
            public void callback(boolean touchStartInVideoView, boolean touchEndInVideoView)
            {
                String.format("SwipeRight %b %b", touchStartInVideoView, touchEndInVideoView);
                if(seekTarget == 0){
                    seekTarget = videoView.getCurrentPosition();
                }
                if (touchEndInVideoView){
                    if(seekTarget > videoView.getDuration())
                    {
                        seekTarget = videoView.getDuration();
                    }

                    if (!videoView.isCompletedState())
                    {
                        videoView.seekTo(seekTarget);
                    }
                    else
                    {
                        if (videoView.isCompletedState() && seekTarget != videoView.getDuration()){
                            videoView.seekTo(seekTarget);
                            videoView.start();
                        }
                    }

                    seekTarget = 0;

                }else {
                    seekTarget = seekTarget + 1000 * 10;
                    if(seekTarget > videoView.getDuration()){
                        seekTarget = videoView.getDuration();
                    }
                }
                progressView.showProgress(seekTarget, videoView.getDuration(), touchEndInVideoView, true);
            }
        });


        // A single tap toggles the controller, but only once the player is in a playback state.
        videoView.setOnGestureClickListener(new IPolyvOnGestureClickListener()
        {
            @Override
            public void callback(boolean touchStartInVideoView, boolean touchEngInVideoView)
            {
                if(videoView.isInPlaybackState() && mediaController != null){
                    if(mediaController.isShowing()){
                        mediaController.hide();
                    }else {
                        mediaController.show();
                    }
                }
            }
        });
    }

    /**
     * Picture-in-picture needs API 26, so older versions return early; the window keeps the 16:9
     * ratio of the inline player.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void enterPip()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return;
        }
        PictureInPictureParams.Builder pipParams = new PictureInPictureParams.Builder();
        Rational aspectRatio = new Rational(16, 9);
        pipParams.setAspectRatio(aspectRatio);
        enterPictureInPictureMode(pipParams.build());
    }

    /**
     * The image string is placed inside a single-quoted JavaScript literal, so it must contain no
     * single quote or line break for the script to run.
     */
    private void insertImage2(String imgSrc)
    {
        noteWebView.loadUrl("javascript:insertImage( '" + imgSrc + "' );");
    }

    /**
     * Writes a tag with the current whole second and speed index, the same pair onTimeTagClick
     * later receives. At 125 s on index 1 the script is insertTimeTag( 125 ,1).
     */
    private void insertTimeTag2()
    {
        int seconds = currentSeconds(videoView);
        noteWebView.loadUrl("javascript:insertTimeTag( " + seconds + " ," + playbackSpeed + ");");
    }


    /**
     * On every configuration change, such as the rotation requested by the fullscreen methods, the
     * controller and keyboard are hidden; the orientation cases add nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mediaController.hide();
        switch (newConfig.orientation)
        {
            case Configuration.ORIENTATION_LANDSCAPE: {
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                break;
            }
        }
        KeyboardUtils.hideKeyboard(noteWebView, this);
    }


    @Override
    public void onBackPressed()
    {
        // Read before either branch, but only the closing branch uses it.
        lastBackPosition = currentSeconds(videoView);

        // In fullscreen, back first unlocks the screen by hiding the mask and resetting the lock
        // button's image and tag, then leaves fullscreen instead of closing.
        if (fullscreen)
        {
            if (lockMask != null)
            {
                fullscreenLockButton.setImageResource(R.drawable.ic_action_lock_open);
                fullscreenLockButton.setTag(R.drawable.ic_action_lock_open);
                lockMask.setVisibility(View.GONE);
            }
            exitFullscreen();
        }
        else
        {
            // Closing path: save progress, release the player, return RESULT_OK and finish.
            saveProgress(currentDetail, lastBackPosition);
            if (videoView != null)
                videoView.release(true);

            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Reads the launch extras, finds every view, sets up the player and the OSS client, and
     * registers click handlers. The reading data is loaded in onResume, not here.
     */
    @Override
    protected void initView()
    {
        courseId = getIntExtra2("courseId");
        readingId = getIntExtra2("readingId");
        bulletId = getIntExtra2("bulletId");
        groupId = getIntExtra2("groupId");
        videoMode = getBooleanExtra2("video-mode");
        fromCamp = getBooleanExtra2("from-camp");
        taskId = getIntExtra2("task-id");
        bulletSuggestType = getStringExtra2("bulletSuggestType");
        Type type = new TypeToken<Map<String, Integer>>(){}.getType();
        // The parse result may be null; loadReadingData checks for that before applying suggest
        // types.
        suggestTypeMap = GsonUtils.fromJsonStringType(bulletSuggestType, type);

        AppLog.logInfo("V2VideoActivity", "courseId = " + courseId + "readingId = " + readingId + "bulletId = " + bulletId + "onlyVideo = " + videoMode + "groupId = " + groupId);

        if(bulletId == -1)
        {
            bulletId = PreferenceUtils.getIntOrZero("v2-playedVideo");
        }

        bulletListView = (RecyclerView) findViewById2(R.id.bulletList);

        surfaceView = (MySurfaceView) findViewById2(R.id.my_surface);

        fullscreenLockButton = (ImageView) findViewById2(R.id.iv_fullscreen_lock);
        fullscreenLockButton.setTag(R.drawable.ic_action_lock_open);
        fullscreenLockButton.setVisibility(View.GONE);

        screenshotButton = (ImageView) findViewById2(R.id.iv_screenshot);

        lockMask = findViewById2(R.id.v_mask);
        bulletNameView = (TextView) findViewById2(R.id.tv_bullet_name);
        readingNameView = (TextView) findViewById2(R.id.tv_reading_name);
        bookmarkButton = (TextView) findViewById2(R.id.tv_bookmark);
        downloadTextButton = (TextView) findViewById2(R.id.tv_download);
        noteShowButton = (TextView) findViewById2(R.id.tv_note_show);

        readingToolbar = findViewById2(R.id.v_reading_toolbar);
        downloadButton = (TextView) findViewById2(R.id.tv_download_1);

        noteLoading = (ProgressBar) findViewById2(R.id.pb_note_loading);


        noteTextView = (TextView) findViewById2(R.id.tv_note);
        noteTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        noteView = findViewById2(R.id.v_note);
        editNoteView = (TextView) findViewById2(R.id.tv_edit_note);
        noteButtonView = findViewById2(R.id.v_note_button);

        closeNoteView = (TextView) findViewById2(R.id.iv_close_note);
        // The mask consumes every touch, so while the fullscreen lock shows it, nothing beneath it
        // responds.
        lockMask.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        lightView = (PolyvPlayerLightView) findViewById2(R.id.polyv_player_light_view);
        volumeView = (PolyvPlayerVolumeView) findViewById2(R.id.polyv_player_volume_view);
        progressView = (PolyvPlayerProgressView) findViewById2(R.id.polyv_player_progress_view);

        speedButton = (TextView) findViewById2(R.id.tv_select_speed);
        speedPanel = findViewById2(R.id.v_speed);

        speed1Button = (TextView) findViewById2(R.id.tv_speed_1);
        speed13Button = (TextView) findViewById2(R.id.tv_speed_1_3);
        speed15Button = (TextView) findViewById2(R.id.tv_speed_1_5);
        speed2Button = (TextView) findViewById2(R.id.tv_speed_2);

        noteWebView = (WebView) findViewById2(R.id.wv_note_detail);
        noteDetailBar = findViewById2(R.id.v_note_detail_bar);
        timeTagButton = (ImageView) findViewById2(R.id.iv_note_video_flag);
        captureButton = (ImageView) findViewById2(R.id.iv_note_video_capture);
        formulaButton = (ImageView) findViewById2(R.id.iv_note_formula);
        getContentButton = (ImageView) findViewById2(R.id.iv_note_get_content);
        saveTipView = (TextView) findViewById2(R.id.tv_note_save_tip);

        boldButton = (ImageView) findViewById2(R.id.iv_note_bold);
        colorButton = (ImageView) findViewById2(R.id.iv_note_color);
        undoButton = (ImageView) findViewById2(R.id.iv_note_undo);
        redoButton = (ImageView) findViewById2(R.id.iv_note_redo);
        // Undo and redo start disabled and dimmed until the editor reports its state through
        // statusChangeHandler.
        undoButton.setEnabled(false);
        undoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);
        redoButton.setAlpha(0.4f);





        closeKeyboardButton = (ImageView) findViewById2(R.id.iv_note_close_keyboard);


        keyboardLayout = (KeyboardLayout) findViewById2(R.id.kv_note_detail);


        videoView = (PolyvVideoView) findViewById2(R.id.videoview);

        // initPlayer looks up the video view again and sizes its container before the click
        // handlers are wired.
        initPlayer();

        setOnClickListeners(bookmarkButton,  downloadTextButton, noteShowButton, noteButtonView, closeNoteView, speedButton, speed1Button, speed13Button, speed15Button, speed2Button,
                fullscreenLockButton, downloadButton, screenshotButton, timeTagButton, captureButton, closeKeyboardButton, formulaButton, getContentButton,
                boldButton, colorButton, undoButton, redoButton);

        // The OSS client must exist before captureScreenshot calls uploadNoteImage, which uses it.
        initOss(com.valleto.classes.valleto.common.http.OkHttpStack.toServer("http://oss-cn-beijing.aliyuncs.com"));

        keyboardLayout.setOnkbdStateListener(new KeyboardLayout.OnKeyboardStateListener()
        {
            @Override
            public void onKeyboardStateChanged(int state)
            {
                if (state == -3 && (null !=noteWebView))
                {
                    noteWebView.loadUrl("javascript:scrollToSelectionWrap();");
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Registration here is what delivers the network, phone and subject status events to the
        // @Subscribe handlers.
        EventBus.getDefault().register(this);
        // serviceBound is set when binding, so unbindAudioService also unbinds a service that
        // never connected.
        bindAudioService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the note-edit request code is handled, and the text is applied only while
        // noteTextView is visible.
        if (REQUEST_NOTE_EDIT == requestCode)
        {
            String noteContent = data.getStringExtra("note-content");
            if (noteTextView.getVisibility() == View.VISIBLE)
            {
                noteTextView.setText(noteContent);
            }
        }
    }

    /**
     * Dispatches clicks by view id. The note, bookmark, speed and download cases read
     * currentDetail or videoWrap, so they require loadReadingData to have finished.
     */
    @Override
    protected void onViewClicked(int id)
    {
        switch (id)
        {
            case R.id.iv_note_get_content:
                ToastUtils.showToast(getEditorContent2());
                break;
            case R.id.iv_note_formula:

                // Fast repeated taps are dropped, so one press inserts one formula.
                if(AppUtils.isFastClick()){
                    break;
                }

                insertFormula();
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.iv_fullscreen_lock:
                // The tag holds the drawable id of the lock image and serves as the lock state;
                // initView starts it at the open image.
                switch ((int) fullscreenLockButton.getTag())
                {
                    case R.drawable.ic_action_lock_open:
                        fullscreenLockButton.setImageResource(R.drawable.ic_action_lock_closed);
                        fullscreenLockButton.setTag(R.drawable.ic_action_lock_closed);
                        lockMask.setVisibility(View.VISIBLE);

                        break;
                    case R.drawable.ic_action_lock_closed:
                        fullscreenLockButton.setImageResource(R.drawable.ic_action_lock_open);
                        fullscreenLockButton.setTag(R.drawable.ic_action_lock_open);
                        lockMask.setVisibility(View.GONE);

                        break;
                }
                break;

            // Toggles the bookmark. For suggest type 2 the intensive bullet's id and collected
            // flag are used; otherwise the detail's own are used.
            case R.id.tv_bookmark:

                int subjectId = currentDetail.getSubjectId();

                int bulletId = currentDetail.getBulletId();
                if(currentDetail.getSuggestVideoType() != null && 2 == currentDetail.getSuggestVideoType()) {
                    bulletId = currentDetail.getIntensiveBullet().getBulletId();
                    collectBullet(videoWrap.getCourseId(), videoWrap.getBookId(), readingId, subjectId, bulletId, !currentDetail.getIntensiveBullet().isCollected());
                }else {
                    collectBullet(videoWrap.getCourseId(), videoWrap.getBookId(), readingId, subjectId, bulletId, !currentDetail.isCollected());
                }

                break;
            case R.id.iv_note_close_keyboard:
                noteWebView.clearFocus();
                KeyboardUtils.hideKeyboard(noteWebView, this);
                scrollEditorToSelection();

                break;
            // This button is shown only when loadNote found an empty note, so currentNote is set.
            // It opens the editor on that note's content and shows the toolbar.
            case R.id.v_note_button:
                noteButtonView.setVisibility(View.GONE);
                loadNoteEditor(noteWebView, currentNote.getContent());
                noteDetailBar.setVisibility(View.VISIBLE);
                break;


            case R.id.tv_note_show:
                loadNote(currentDetail.getBulletIdBySuggestVideoType());

                break;
            case R.id.iv_close_note:

                // The autoSave script is queued before closeNoteView replaces the page, because
                // the save runs inside the editor page.
                if (noteDirty)
                {
                    autoSaveNote();
                }

                closeNoteView();


                break;
            case R.id.tv_select_speed:
                // The button's selected state records whether the speed panel is open.
                if (!speedButton.isSelected())
                {
                    speedPanel.setVisibility(View.VISIBLE);
                    speedButton.setSelected(true);
                }
                else
                {
                    speedPanel.setVisibility(View.GONE);
                    speedButton.setSelected(false);
                }
                break;
            case R.id.iv_note_video_capture:

                // A 2000 ms guard, so one tap yields one screenshot and one upload.
                if(AppUtils.isFastClickWithin(2000))
                    break;

                captureScreenshot();


                break;
            case R.id.iv_note_video_flag:

                if(AppUtils.isFastClickWithin(2000))
                    break;

                insertTimeTag2();


                break;
            case R.id.iv_note_bold:
                toggleTextBold2();
                break;
            case R.id.iv_note_undo:
                undoEdit();
                break;
            case R.id.iv_note_redo:
                redoEdit();
                break;
            case R.id.iv_note_color:
                openColorPicker2();
                break;

            // Each speed button first stores the current second as lastProgress, so the other
            // speed's video resumes where this one stopped. Example: at 100 s the 1.5x button
            // stores 100 and calls switchSpeed(2), and onPrepared seeks to 100000 ms.
            case R.id.tv_speed_1_3:
                currentDetail.getVideo().setLastProgress(currentSeconds(videoView));
                switchSpeed(1, currentDetail);
                break;
            case R.id.tv_speed_1:
                currentDetail.getVideo().setLastProgress(currentSeconds(videoView));
                switchSpeed(0, currentDetail);
                break;
            case R.id.tv_speed_1_5:
                currentDetail.getVideo().setLastProgress(currentSeconds(videoView));
                switchSpeed(2, currentDetail);
                break;
            case R.id.tv_speed_2:
                currentDetail.getVideo().setLastProgress(currentSeconds(videoView));
                switchSpeed(3, currentDetail);
                break;
            case R.id.tv_download:
            case R.id.tv_download_1:

                // Opens the download screen with the reading data, the current speed, download
                // type 1, the bullet id (the intensive bullet's for suggest type 2), the raw
                // suggest-type JSON and the group id.
                Bundle data = new Bundle();
                data = buildPlaybackBundle();
                data.putInt("speed", playbackSpeed);
                data.putInt("download_type",1);

                if(currentDetail.getSuggestVideoType() != null && 2 == currentDetail.getSuggestVideoType()){
                    data.putInt("bulletId",currentDetail.getIntensiveBullet().getBulletId());
                }else{
                    data.putInt("bulletId",currentDetail.getBulletId());
                }
                data.putString("bulletSuggestType",bulletSuggestType);
                data.putInt("groupId",groupId);

                popActivityV2(200201, data);

                break;
        }
    }

    /**
     * Copies the course, book and reading fields from videoWrap, so it needs the reading data
     * loaded.
     */
    private Bundle buildPlaybackBundle()
    {
        Bundle data = new Bundle();

        data.putInt("courseId", videoWrap.getCourseId());
        data.putInt("bookId", videoWrap.getBookId());
        data.putString("bookName", videoWrap.getBookName());
        data.putString("bookIcon", videoWrap.getBookIcon());

        data.putInt("readingId", videoWrap.getReadingId());
        data.putString("readingName", videoWrap.getReadingName());
        return data;
    }

    private OSS ossClient;
    private ClientConfiguration conf;

    /**
     * Builds the OSS client used by uploadNoteImage, with credentials from StsTokenProvider,
     * 15-second connection and socket timeouts, at most 5 concurrent requests and 2 retries.
     */
    public OSS initOss(String endpoint)
    {

        StsTokenProvider credentialProvider = new StsTokenProvider();

        conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        ossClient = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
        return ossClient;
    }

    /**
     * The screenshot is inserted into the note at once as base64 and uploaded in the background.
     * saveNote later swaps the base64 text for the uploaded address if the upload has finished by
     * then. A null screenshot only shows a toast.
     */
    public void captureScreenshot()
    {

        Bitmap snapshot = videoView.screenshot();

        if (snapshot != null)
        {
            String imageBase64 = ImageUtils.encodeBase64(snapshot);
            insertImage2(imageBase64);
            uploadNoteImage(imageBase64, snapshot);

        }
        else
        {
            ToastUtils.showToast("视频截屏失败请确认视频正在播放...");
        }


    }

    /**
     * Maps each inserted base64 image string to its uploaded address. It is written on the UI
     * thread after an upload succeeds and read there by saveNote.
     */
    private Map<String, String> imageUrlMap = new HashMap<>();

    /**
     * Compresses the frame to JPEG at quality 100 and stores it under
     * image/notes/<studentId>/<current millis>.jpg; for example, student 42 at time t gets
     * image/notes/42/t.jpg.
     */
    public void uploadNoteImage(String  imageBase64, Bitmap snapshot)
    {
        int studentId = getStudentId();
        String key = System.currentTimeMillis() + ".jpg";
        String objectKey = "image/notes/" + studentId + "/" + key;


        ByteArrayOutputStream out = new ByteArrayOutputStream();
        snapshot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] data = out.toByteArray();


        PutObjectRequest put = new PutObjectRequest("example-bucket", objectKey, data);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>()
        {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize)
            {
                String msg = "currentSize: " + currentSize + " totalSize: " + totalSize;
                long progress = (currentSize / totalSize);
            }
        });


        // The public address is fixed before the upload starts and recorded only on success, keyed
        // by the same base64 text that was inserted into the note.
        final String imgSrc = "https://resources.classes.example/" + objectKey;
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>()
        {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result)
            {
                // Posted to the UI thread so imageUrlMap is only touched there.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        imageUrlMap.put(imageBase64, imgSrc);
                    }
                });
            }

            // Failures are only logged. The note keeps the base64 image, and saveNote then sends
            // it as it is.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException)
            {
                if (clientException != null)
                {
                    Log.e("updateNoteImage", clientException.getMessage());
                }
                if (serviceException != null)
                {
                    Log.e("updateNoteImage", serviceException.getMessage());
                }
            }
        });

    }




    /**
     * isInPictureInPictureMode exists from API 26; below that the result is always false.
     */
    private boolean isInPipMode()
    {
        boolean inPipMode;
        if (Build.VERSION.SDK_INT >= 26)
        {
            inPipMode = isInPictureInPictureMode();
        }
        else
        {
            inPipMode = false;
        }
        return inPipMode;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode)
    {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }


    /**
     * From API 24, outside multi-window mode, the playing state is remembered and playback paused.
     * In multi-window mode, and below API 24, the video is not paused here and wasPlayingOnPause
     * is left as it was.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void onPause()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if (!isInMultiWindowMode())
            {
                if (videoView != null)
                {
                    wasPlayingOnPause = videoView.isPlaying();
                    if (wasPlayingOnPause)
                    {
                        videoView.pause();
                    }
                }
            }
        }


        super.onPause();
    }

    /**
     * Closes the controller's popup window before the activity stops.
     */
    @Override
    protected void onStop()
    {
        mediaController.clearPopWindow();
        super.onStop();
    }

    private boolean inPipMode = false;

    /**
     * Hides the back and speed buttons while in picture-in-picture, and records the mode for
     * onResume.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig)
    {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        inPipMode = isInPictureInPictureMode;
        if (isInPictureInPictureMode)
        {
            backButton.setVisibility(View.GONE);
            speedButton.setVisibility(View.GONE);
        }
        else
        {
            backButton.setVisibility(View.VISIBLE);
            speedButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean pausedByPhone = false;

    /**
     * Outside picture-in-picture, a video paused by onPause is restarted; otherwise the reading is
     * loaded again. This is also how the first load happens after onCreate, since
     * wasPlayingOnPause starts false. While inPipMode is set, neither happens.
     */
    @Override
    public void onResume()
    {
        if (!inPipMode)
        {
            if (videoView != null)
            {
                if (wasPlayingOnPause)
                {
                    videoView.start();
                }
                else
                {
                    loadReadingData(readingId, groupId, fromCamp, courseId, taskId);
                }
            }

            inPipMode = false;
        }
        super.onResume();
    }


    @Override
    protected void onPostResume()
    {
        super.onPostResume();
    }

    /**
     * Every network change pauses the video first. With a non-Wi-Fi status and the "splash"
     * preference on, a plain dialog is shown; otherwise a confirm dialog resumes playback when
     * accepted.
     */
    @Subscribe
    public void onNetworkChangeMessage(NetworkChangeMessage messageEvent)
    {

        videoView.pause();

        if (messageEvent.getStatus() != NetworkUtils.STATUS_WIFI && PreferenceUtils.getBoolean2("splash", true))
        {
            showDialog(R.string.warning_title, R.string.network_not_available);
        }
        else
        {
            showConfirm(R.string.warning_title, R.string.not_wifi_video, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    videoView.resume();
                }
            });
        }


    }


    /**
     * Status 0 pauses a playing video and records that the pause came from the phone. Status 1
     * resumes only a video paused that way, so a video the user paused stays paused.
     */
    @Subscribe
    public void onPhoneStateChange(PhoneMessage messageEvent)
    {
        if (messageEvent.getStatus() == 0)
        {
            if (videoView == null)
            {
                return;
            }
            if (videoView.isPlaying())
            {
                pausedByPhone = true;
                videoView.pause();
            }
        }

        if (1 == messageEvent.getStatus()
                && pausedByPhone)
        {
            pausedByPhone = false;
            if (!videoView.isPlaying())
            {
                videoView.resume();
            }
        }
    }

    /**
     * Passes subject status updates to the adapter so the list redraws them.
     */
    @Subscribe
    public void onSubjectStatusUpdateMessage(final V2SubjectStatusUpdateMessage messageEvent)
    {
        bulletsAdapter.refreshSubjectMessage(messageEvent);
    }

    /**
     * Closes the note panel, stretches the video container to the whole screen, stores the current
     * second as lastProgress, locks landscape and hides the list.
     */
    public void enterFullscreen()
    {
        closeNoteView();
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        videoContainer.setLayoutParams(videoParams);

        currentDetail.getVideo().setLastProgress(currentSeconds(videoView));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        bulletListView.setVisibility(View.GONE);
        // The flag is flipped rather than set, so enter and exit must alternate for it to match
        // the screen.
        fullscreen = !fullscreen;

        videoView.setVideoLayout(0);

        fullscreenLockButton.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the 16:9 size from initPlayer, stores the current second, returns to portrait and
     * shows the list again.
     */
    public void exitFullscreen()
    {
        fullscreenLockButton.setVisibility(View.GONE);

        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(screenWidth, videoHeight);
        videoContainer.setLayoutParams(videoParams);

        currentDetail.getVideo().setLastProgress(currentSeconds(videoView));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        bulletListView.setVisibility(View.VISIBLE);
        fullscreen = !fullscreen;
    }

    /**
     * Fetches the reading's details from the camp URL when fromCamp is set, otherwise from the
     * plain reading URL, then rebuilds the list and starts playback from the response.
     */
    private void loadReadingData(final int readingId, final int groupId, final boolean fromCamp, final int courseId, int taskId)
    {
        String url = ApiUrls.readingVideosUrl(readingId, groupId);
        if (fromCamp)
        {
            url = ApiUrls.campReadingVideosUrl(taskId, courseId, readingId);
        }


        sendGetRequest(url, new BaseResponseListener(this)
        {
            @Override
            protected void processResponse(String response)
            {

                BaseResponse<V2VideoWrap> baseResponse = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<V2VideoWrap>>()
                {
                }.getType());

                videoWrap = baseResponse.getData();

                // Readings that allow marking show the full toolbar and hide the lone download
                // button; other readings show only the download button.
                if (videoWrap.isCanMarkVideo())
                {
                    readingToolbar.setVisibility(View.VISIBLE);

                    downloadButton.setVisibility(View.GONE);
                }
                else
                {
                    readingToolbar.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                }

                readingNameView.setText(videoWrap.getReadingName());

                // Defaults to the first detail, so a bulletId that matches no detail plays the
                // first one.
                if (videoWrap.getDetails() != null && videoWrap.getDetails().size() >= 1)
                {
                    currentDetail = videoWrap.getDetails().get(0);
                }


                V2BulletsGroup group;
                V2ReadingDetail lastReadingVideo = null;
                final List<V2BulletsGroup> groups = new ArrayList<>();
                bulletGroups = new ArrayList<>();
                List<V2ReadingDetail> items = new ArrayList<>();
                int beginIndex = 0;
                int currentIndex = 0;
                int currentGroupIndex = 0;
                int groupPosition = 0;
                int lastSubjectId = 0;
                // Walks the flat detail list once. Consecutive details with the same subject id
                // share a group, because items still points at the current group's bullet list; a
                // new subject starts a new group. currentIndex is the matching detail's flat
                // position and currentGroupIndex is its group's position. Example: A and B of
                // subject 1 then C of subject 2, with bulletId matching C, give currentIndex 2 and
                // currentGroupIndex 1.
                for (V2ReadingDetail thisItem : videoWrap.getDetails())
                {
                    // Suggest types are applied first, so the bulletId match below sees each
                    // detail's final suggest type.
                    if(suggestTypeMap != null) {
                        thisItem.setSuggestVideoType(suggestTypeMap.get("" + thisItem.getBulletId()));
                    }

                    if(bulletId == thisItem.getBulletIdBySuggestVideoType()) {
                        currentDetail = thisItem;
                        currentIndex = beginIndex;
                    }

                    if (lastSubjectId == thisItem.getSubjectId())
                    {
                        thisItem.setFirst(false);
                        items.add(thisItem);

                    }
                    else
                    {
                        lastSubjectId = thisItem.getSubjectId();

                        thisItem.setFirst(true);
                        thisItem.setSubjectGroupIndex(groupPosition);

                        group = new V2BulletsGroup();
                        group.setGroupId(groupId);
                        group.setGroupName(thisItem.getSubjectName());
                        if(bulletId == thisItem.getBulletIdBySuggestVideoType())
                        {
                            group.setCurrent(true);
                        }
                        items = new ArrayList<>();
                        items.add(thisItem);
                        group.setBullets(items);

                        groups.add(group);
                    }

                    // When the subject changes, marks the previous detail as the last of its group
                    // and advances groupPosition; when the subject is unchanged, marks the
                    // previous detail as not last.
                    if (lastReadingVideo == null)
                    {
                        thisItem.setLast(false);
                    }
                    else if (lastReadingVideo.getSubjectId() == lastSubjectId)
                    {
                        lastReadingVideo.setLast(false);
                    }
                    else
                    {
                        lastReadingVideo.setLast(true);
                        groupPosition++;
                    }

                    if(bulletId == thisItem.getBulletIdBySuggestVideoType())
                    {
                        currentGroupIndex = groupPosition;
                    }

                    lastReadingVideo = thisItem;
                    beginIndex++;
                }

                speedButton.setText(speedLabel(playbackSpeed));

                // Each group is wrapped collapsed, with its bullets as children.
                for (V2BulletsGroup groupA : groups)
                {
                    bulletGroups.add(new BulletGroupItem(groupA, groupA.getBullets(), false));
                }

                setupBulletList(bulletListView);


                final int groupPos = currentGroupIndex;
                final int scrollPos = currentIndex;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // After a 1000 ms delay, expands the current group by calling the
                        // adapter's expandGroup(int) through reflection, then scrolls to the
                        // current detail's flat index.
                        bulletListView.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                                ReflectUtils.invokeMethod(bulletsAdapter, "expandGroup", new Class<?>[]{int.class}, new Object[]{groupPos});
                                bulletListView.smoothScrollToPosition(scrollPos);

                            }
                        }, 1000);
                    }
                });


                // If the bound audio service is playing, the user must first choose between audio
                // and video. Otherwise playback starts, unless the screen is back from a practice
                // item opened by the completion dialog.
                if(null != audioService && audioService.isPlaying()){
                    showAudioConflictDialog();

                } else {
                    if(!fromPracticeNext){
                        playVideo(currentDetail);
                    }

                }

            }
        });
    }

    /**
     * Maps speed index 0 to 3 to its label; any other index yields "Error".
     */
    private String speedLabel(int playbackSpeed)
    {
        switch (playbackSpeed)
        {
            case 0:
                return getString(R.string.video_speed_1);
            case 1:
                return getString(R.string.video_speed_1_3);
            case 2:
                return getString(R.string.video_speed_1_5);
            case 3:
                return getString(R.string.video_speed_2);
        }
        return "Error";
    }

    private boolean serviceBound;
    /**
     * Set in onServiceConnected and null until then, which is why loadReadingData checks it before
     * asking whether audio is playing.
     */
    private V2AudioService audioService;

    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            V2AudioService.LocalBinder binder = (V2AudioService.LocalBinder) service;
            audioService = binder.getService();
            serviceBound = true;


        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
        }
    };

    private void bindAudioService()
    {
        Intent playerIntent = new Intent(this, V2AudioService.class);
        playerIntent.putExtra("studentId", getStudentId());
        serviceBound = bindService(playerIntent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindAudioService()
    {

        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
        }
    }



    /**
     * Saves a dirty note through the page, releases the player, posts a VideoProgressMessage for
     * other subscribers, unbinds the audio service and stops receiving events.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (noteDirty)
        {
            autoSaveNote();
        }

        if (videoView != null)
        {
            videoView.release();
        }
        EventBus.getDefault().post(new VideoProgressMessage());
        unbindAudioService();
        EventBus.getDefault().unregister(this);


    }

    /**
     * Shows a toast and returns when no detail is loaded yet. markBulletStudying reads
     * currentDetail, not the argument, so every caller sets currentDetail to the same detail
     * first. For suggest type 2, the intensive bullet's status decides whether a study report is
     * sent.
     */
    private void playVideo(final V2ReadingDetail bullet)
    {
        if(bullet == null){
            ToastUtils.showToast("视频没有加载完毕，稍后重试！");
            return;
        }

        if(bullet.getSuggestVideoType() != null && bullet.getIntensiveBullet() != null && 2 == bullet.getSuggestVideoType()) {
            if (bullet.getIntensiveBullet().getBulletStatus() == 0) {
                markBulletStudying();
            }
        }else {
            if (bullet.getBulletStatus() == 0) {
                markBulletStudying();
            }
        }


        videoWrap.setCurrentBullet(bullet.getBulletId());

        updateBulletInfo(bullet);


        // Stored for the bulletId -1 fallback in initView.
        PreferenceUtils.putValue("v2-playedVideo", bullet.getBulletIdBySuggestVideoType());

        // Read from the preference that saveDefaultSpeed keeps equal to playbackSpeed after each
        // change.
        final int speed = PreferenceUtils.getInt2("my-speed", 0);
        // Off Wi-Fi with the "splash" preference on, nothing plays until the warning is confirmed.
        if (!NetworkUtils.isWifiConnected(this) && PreferenceUtils.getBoolean2("splash", true))
        {
            showConfirm(R.string.warning_title, R.string.not_wifi_video, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switchSpeed(speed, bullet);
                }
            });
        }
        else
        {
            switchSpeed(speed, bullet);
        }
    }


    /**
     * OK stops the audio service and plays currentDetail; cancel closes the activity.
     */
    private void showAudioConflictDialog() {

        showConfirm(R.string.warning_title, R.string.warning_audio_playing_message, R.string.ok_text, R.string.cancel_text, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        audioService.stop();
                        if (videoView != null && currentDetail != null) {
                            playVideo(currentDetail);
                        }
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        finish();
                    }
                }
        );
    }

    /**
     * Sets the bullet name and the bookmark state; for suggest type 2 the state comes from the
     * intensive bullet.
     */
    private void updateBulletInfo(V2ReadingDetail detail)
    {
        bulletNameView.setText(detail.getBulletName());
        if(detail.getSuggestVideoType() != null && 2 == detail.getSuggestVideoType()){
            if(detail.getIntensiveBullet().isCollected()){
                bookmarkButton.setSelected(true);
            }else{
                bookmarkButton.setSelected(false);
            }
        }else{
            if(detail.isCollected()){
                bookmarkButton.setSelected(true);
            }else{
                bookmarkButton.setSelected(false);
            }
        }

    }

    /**
     * Only an actual change of speed refreshes the adapter and saves the default speed. The video
     * id for the speed is always set and playback started, so a call with the current speed sets
     * the same id again and starts it.
     */
    private void switchSpeed(final int speed, final V2ReadingDetail bullet)
    {
        if (playbackSpeed != speed)
        {
            bulletsAdapter.refreshDataBySpeed(playbackSpeed, speed);

            saveDefaultSpeed(speed);
        }

        playbackSpeed = speed;

        videoView.setVid(bullet.getVideo().getVpathBySpeed(playbackSpeed));


        speedPanel.setVisibility(View.GONE);
        speedButton.setText(speedLabel(playbackSpeed));
        videoView.start();
    }

    /**
     * Opens the note panel with a spinner and fetches the bullet's note. An empty note shows only
     * the start-writing button; otherwise the editor opens on the content. On error the spinner
     * hides and an error text is shown.
     */
    private void loadNote(int bulletId)
    {

        noteWebView.setVisibility(View.GONE);

        String url = String.format("https://classes.example/api/app/v1/bullets/notes/%1$s", bulletId);

        AnimatorUtils.pzShow(noteView);
        noteLoading.setVisibility(View.VISIBLE);

        sendGetRequest(url, new BaseResponseListener(this)
        {

            @Override
            protected void processError(String message)
            {
                noteLoading.setVisibility(View.GONE);
                noteTextView.setText(R.string.get_note_error);
                super.processError(message);
            }

            @Override
            protected void processResponse(String response)
            {
                BaseResponse<BulletNote> baseResponse = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<BulletNote>>()
                {
                }.getType());

                currentNote = baseResponse.getData();


                if (TextUtils.isEmpty(currentNote.getContent()))
                {
                    noteButtonView.setVisibility(View.VISIBLE);
                    noteDetailBar.setVisibility(View.GONE);
                }
                else
                {
                    noteButtonView.setVisibility(View.GONE);
                    loadNoteEditor(noteWebView, currentNote.getContent());
                    noteDetailBar.setVisibility(View.VISIBLE);

                }

                noteLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Web debugging is enabled only for debuggable builds. The bridge text is seeded before the
     * editor page loads, so the page can read the note. shouldOverrideUrlLoading returns true for
     * every URL, so links followed on the page never replace the editor; the loadUrl calls in this
     * class are not affected.
     */
    private void loadNoteEditor(WebView currentWebView, String content)
    {


        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings settings = currentWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        AppUtils.secureWebView(currentWebView);

        currentWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }
        });

        noteJsInterface.setNoteDetailText(content);

        currentWebView.addJavascriptInterface(noteJsInterface, "noteDetailJsInterface");

        currentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        currentWebView.loadUrl("file:///android_asset/rich_editor/rich-editor.html");
        currentWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView v, String url)
            {
                super.onPageFinished(v, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (url.startsWith("selectsub://"))
                {
                }

                return true;
            }
        });

        currentWebView.setVisibility(View.VISIBLE);



    }

    /**
     * Replaces each base64 image string with its uploaded address before posting the content to
     * the note's bullet and note id. On success it sets the done tip, hides it while keeping its
     * space, and clears noteDirty; a failure leaves noteDirty set.
     */
    private void saveNote(BulletNote note)
    {
        String content = note.getContent();

        for (Map.Entry<String, String> imgEntry : imageUrlMap.entrySet())
        {
            content = content.replace(imgEntry.getKey(), imgEntry.getValue());
        }
        note.setContent(content);


        String url = String.format("https://classes.example/api/app/v1/bullets/notes/%1$s/%2$s", note.getBulletId(), note.getNoteId());

        Map<String, String> params = new HashMap<>();
        params.put("content", note.getContent());

        sendPostRequest(url, params, new BaseResponseListener(this)
        {
            @Override
            protected void processResponse(String response)
            {

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        saveTipView.setText("自动保存成功.");
                        saveTipView.setVisibility(View.INVISIBLE);
                    }
                });

                noteDirty = false;

            }
        });


    }

    /**
     * Posts the bookmark change. On success it stores the new collected flag on currentDetail,
     * updates the button and shows a toast.
     */
    private void collectBullet(int courseId, final int bookId, final int readingId, int subjectId, int bulletId, final boolean toCollect)
    {

        String url = "https://classes.example/api/nuxt/videos/collect";
        Map<String, Object> params = new HashMap<>();
        params.put("courseId", courseId);
        params.put("bookId", bookId);
        params.put("readingId", readingId);
        params.put("subjectId", subjectId);
        params.put("bulletId", bulletId);
        params.put("toCollect", toCollect);
        sendPostJson(url, params, new BaseResponseListener(this)
        {
            @Override
            protected void processResponse(String response)
            {
                // Suggest type 2 bookmarks the intensive bullet, whose flag the button reads.
                if(currentDetail.getSuggestVideoType() != null && 2 == currentDetail.getSuggestVideoType() && currentDetail.getIntensiveBullet() != null){
                    currentDetail.getIntensiveBullet().setCollected(toCollect);
                }
                if (toCollect){
                    currentDetail.setCollected(true);
                    bookmarkButton.setSelected(true);
                    ToastUtils.showToastRes(R.string.favorite_video_message);
                }else {
                    currentDetail.setCollected(false);
                    bookmarkButton.setSelected(false);
                    ToastUtils.showToastRes(R.string.unfavorite_video_message);
                }

            }
        });

    }

    /**
     * Reports the current bullet as being studied, with its video path for the current speed. On
     * success the status becomes 1 (on both the intensive bullet and the detail for suggest type
     * 2), and other screens receive a V2VideoStatusUpdateMessage.
     */
    private void markBulletStudying()
    {
        String url = ApiUrls.bulletStatusUrl(currentDetail.getBulletIdBySuggestVideoType(), "study", courseId);

        Map<String, String> params = new HashMap<>();
        params.put("vpath", currentDetail.getVideo().getVpathBySpeed(playbackSpeed));

        sendPostRequest(url, params, new BaseResponseListener(this)
        {
            @Override
            protected void processResponse(String response)
            {
                AppLog.logInfo("修改bullet状态成功");
                if(currentDetail.getSuggestVideoType() != null && 2 == currentDetail.getSuggestVideoType() && currentDetail.getIntensiveBullet() != null){
                    currentDetail.getIntensiveBullet().setBulletStatus(1);
                    currentDetail.setBulletStatus(1);
                }else{
                    currentDetail.setBulletStatus(1);
                }

                postStatusUpdate(currentDetail.getBulletIdBySuggestVideoType(), 1);
                bulletsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The same report with "finish". Status 2 is stored on the intensive bullet for suggest type
     * 2, otherwise on the detail.
     */
    private void markBulletFinished()
    {
        String url = ApiUrls.bulletStatusUrl(currentDetail.getBulletIdBySuggestVideoType(), "finish", courseId);

        Map<String, String> params = new HashMap<>();
        params.put("vpath", currentDetail.getVideo().getVpathBySpeed(playbackSpeed));

        sendPostRequest(url, params, new BaseResponseListener(this)
        {
            @Override
            protected void processResponse(String response)
            {
                AppLog.logInfo("修改bullet状态为完成！");

                if(currentDetail.getSuggestVideoType() != null && 2 == currentDetail.getSuggestVideoType() && currentDetail.getIntensiveBullet() != null){
                    currentDetail.getIntensiveBullet().setBulletStatus(2);
                }else{
                    currentDetail.setBulletStatus(2);
                }

                postStatusUpdate(currentDetail.getBulletIdBySuggestVideoType(), 2);
                bulletsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets lastProgress locally before posting it with the speed index, so the next onPrepared
     * uses it even if the request fails. Any exception while sending is swallowed.
     */
    private void updateVideoProgress(int courseId, V2VideoDetail video, int lastProgress)
    {
        int videoId = video.getVideoId();

        video.setLastProgress(lastProgress);

        String logText = "updateVideoProgress , courseId =" + courseId
                + ", videoId =" + videoId
                + ", lastProgress =" + lastProgress
                + ", curSpeed =" + playbackSpeed
                ;
        Map<String, Object> params = new HashMap<>();
        try
        {
            params.put("courseId", courseId);
            params.put("videoId", videoId);
            params.put("lastProgress", lastProgress);
            params.put("videoSpeed", playbackSpeed);
            sendPostJson("https://classes.example/api/videos/lastprogress", params, new BaseResponseListener(this)
            {
                @Override
                protected void processResponse(String response)
                {
                    bulletsAdapter.notifyDataSetChanged();
                }
            });


        }
        catch (Exception e)
        {

        }
    }

    /**
     * The argument is used only for the null check; the body reads currentDetail. Exceptions are
     * logged rather than thrown.
     */
    private void saveVideoMode(V2ReadingDetail detail)
    {
        try
        {
            if (progressSyncDisabled)
            {
                return;
            }

            if (detail == null)
            {
                return;
            }

            V2VideoDetail video = currentDetail.getVideo();
            Map<String, Object> params = new HashMap<>();

            params.put("vpath", video.getVpathBySpeed(playbackSpeed));
            params.put("bulletId",currentDetail.getBulletIdBySuggestVideoType());
            params.put("videoId", video.getVideoId());
            params.put("videoMode", videoMode);

            sendPostJson(ApiUrls.videoModeUrl(), params, new BaseResponseListener(this)
            {
                @Override
                protected void processResponse(String response)
                {
                    AppLog.logInfo("修改视频状态成功");
                }
            });
        }
        catch (Exception e)
        {
            AppLog.logError("修改视频状态失败", e);
        }
    }

    /**
     * Sends the path, suggest-type bullet id and video id of a finished video. The video comes
     * from the argument and the bullet id from currentDetail.
     */
    private void reportVideoPlayed(V2ReadingDetail detail)
    {
        try
        {
            if (progressSyncDisabled)
            {
                return;
            }

            V2VideoDetail video = detail.getVideo();
            String url = ApiUrls.videoPlayedUrl();
            Map<String, Object> params = new HashMap<>();

            params.put("vpath", video.getVpathBySpeed(playbackSpeed));
            params.put("bulletId",currentDetail.getBulletIdBySuggestVideoType());
            params.put("videoId", video.getVideoId());

            sendPostJson(url, params, new BaseResponseListener(this)
            {
                @Override
                protected void processResponse(String response)
                {
                    AppLog.logInfo("修改视频状态成功");
                }
            });
        }
        catch (Exception e)
        {
            AppLog.logError("修改视频状态失败", e);
        }
    }

    /**
     * Sends the position to the progress endpoint, updates the adapter's local copy, then posts it
     * again through updateVideoProgress, which also stores it as the video's lastProgress.
     * Example: pausing at 150 s sends 150 twice, and the next onPrepared seeks to 150000 ms.
     */
    private void saveProgress(V2ReadingDetail detail, int lastProgress)
    {
        try
        {

            if (progressSyncDisabled)
            {
                return;
            }

            if (detail == null)
            {
                return;
            }

            V2VideoDetail video = detail.getVideo();
            Map<String, Object> params = new HashMap<>();

            params.put("bulletId",currentDetail.getBulletIdBySuggestVideoType());
            params.put("videoId", video.getVideoId());
            params.put("vpath", video.getVpathBySpeed(playbackSpeed));
            params.put("lastProgress", lastProgress);
            params.put("videoSpeed", playbackSpeed);

            sendPostJson(ApiUrls.videoProgressUrl(), params, new BaseResponseListener(this)
            {
                @Override
                protected void processResponse(String response)
                {
                    AppLog.logInfo("修改视频状态成功 ,lastProgress = " + lastProgress);
                }
            });

            bulletsAdapter.updateLocalProgress(detail.getBulletId(), lastProgress);


            updateVideoProgress(videoWrap.getCourseId(), detail.getVideo(), lastProgress);

        }
        catch (Exception e)
        {
            AppLog.logError("修改视频状态失败", e);
        }
    }

    /**
     * Note loaded by loadNote; the note button, the page's autoSave and saveNote all need it set.
     */
    private BulletNote currentNote;

    /**
     * Integer division truncates, so 125999 ms gives 125 seconds.
     */
    private int currentSeconds(PolyvVideoView videoView)
    {
        return videoView.getCurrentPosition() / 1000;
    }


    /**
     * Broadcasts a bullet status change together with this screen's reading and group ids.
     */
    private void postStatusUpdate(int bulletId, int status)
    {
        V2VideoStatusUpdateMessage msg = new V2VideoStatusUpdateMessage();
        msg.setReadingId(readingId);
        msg.setGroupId(groupId);
        msg.setBulletId(bulletId);
        msg.setBulletStatus(status);

        EventBus.getDefault().post(msg);
    }

    /**
     * The server request is sent and any exception is ignored; the local "my-speed" preference is
     * written either way.
     */
    private void saveDefaultSpeed(int speed)
    {
        try
        {
            Map<String, Object> params = new HashMap<>();
            params.put("videoSpeed", speed);
            sendPostJson("https://classes.example/api/students/defaultspeed", params, new BaseResponseListener(this)
            {
                @Override
                protected void processResponse(String response)
                {

                }
            });

        }
        catch (Exception e)
        {
        }

        PreferenceUtils.putValue("my-speed", speed);
    }

    /**
     * Saves the current frame to the screenshot directory under a name built from the video id,
     * the formatted position and a timestamp whose hour field (kk) runs from 1 to 24.
     */
    private void takeScreenshot()
    {
        Bitmap snapshot = videoView.screenshot();
        String noteDirectory = FileUtils2.getScreenshotDirectory();
        String key = videoView.getCurrentVid() + "_" + TimeUtils.formatDuration(videoView.getCurrentPosition()) + "_" + new SimpleDateFormat("yyyy-MM-dd_kk:mm:ss").format(new Date()) + ".jpg";



        ImageUtils.saveScreenshot(snapshot, noteDirectory, key);
    }
}
