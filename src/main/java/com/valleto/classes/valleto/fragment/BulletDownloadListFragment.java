/*
 * Lets a student pick items of one course, book and reading (identified by ids passed as
 * arguments) and queue them for offline download as video or audio at a chosen speed. initViews
 * reads the arguments, sets up the list and calls switchDownloadType, which sets the type,
 * highlights its speed and fetches the items through loadBulletList. A download click first passes
 * a storage permission check. startDownload then checks the selection against a per-type quota,
 * may ask for confirmation when off Wi-Fi, posts download records with saveDownloadRecords and
 * hands each new item to the bound DownloadService via enqueueDownloads, which closes the
 * activity. The service is bound in onAttach and unbound in onDetach, and enqueueDownloads uses
 * the service object stored when that binding connects.
 */
package com.valleto.classes.valleto.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.netease.nim.uikit.common.util.sys.PermissionUtils;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.SubjectBulletAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.SubjectBullet;
import com.valleto.classes.valleto.model.SubjectResponseModel;
import com.valleto.classes.valleto.model.Video;
import com.valleto.classes.valleto.model.db.DownloadHelper;
import com.valleto.classes.valleto.offline.OfflineSyncUtils;
import com.valleto.classes.valleto.service.DownloadService;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.StorageUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BulletDownloadListFragment extends BaseFragment {
    private TextView videoTypeView;
    private TextView audioTypeView;
    private TextView speed1View;
    private TextView speed13View;
    private TextView speed15View;
    private TextView speed2View;
    private TextView sdcardInfoView;
    private SuperRecyclerView bulletList;
    /**
     * Created with the fragment so initViews can hand it to the sticky header decoration before
     * any data has arrived.
     */
    private SubjectBulletAdapter bulletAdapter = new SubjectBulletAdapter();
    private TextView downloadButton;
    private TextView cancelButton;
    private StickyRecyclerHeadersDecoration stickyHeaderDecoration;
    private int downloadType;// 1:视频，2:音频
    /**
     * Speed indexes 0 to 3, kept per type so switching type restores the last choice for that
     * type; selectSpeed writes into whichever one matches downloadType.
     */
    private int videoSpeed = 0;
    private int audioSpeed = 0;
    private int courseId;
    private String courseName;
    private int bookId;
    private String bookName;
    private String bookIcon;

    private int readingId;
    private String readingName;

    /**
     * Id of the item to pre-check when the list loads, read from the bulletId argument.
     */
    private int bulletId;

    /**
     * Assigned only in onServiceConnected; enqueueDownloads calls it directly.
     */
    DownloadService downloadService;
    private boolean serviceBound;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to the service's LocalBinder to reach the service instance in the
            // same process.
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) iBinder;
            downloadService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    private void bindDownloadService() {
        Intent intent = new Intent(getBaseActivity(), DownloadService.class);
        // The return value is what unbindDownloadService later tests before unbinding.
        serviceBound = getBaseActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    // 1:超过数量上限不让下载,0:通过,2:没有选择

    private int checkDownloadLimit(int type, List<SubjectBullet> beans) {
        // Counts only items that are checked and not yet downloaded, and returns 2 when there are
        // none. Otherwise it adds the student's stored downloads of this type and compares the sum
        // with 50 for audio and 20 for anything else. Example: 45 audio downloads plus 6 checked
        // gives 51 > 50, so 1; 45 plus 5 gives 50, so 0.
        int checkedCount = 0;
        for (SubjectBullet bean : beans) {
            if (!bean.isDownloaded() && bean.isChecked()) {
                checkedCount++;
            }
        }
        if (checkedCount == 0) {
            return 2;
        }
        int downloadCount = DownloadHelper.getDownloadListCountByType(getStudentId(), type);
        if (downloadCount + checkedCount > (type == 2 ? 50 : 20)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 加载子项目下载信息。
     */
    private void loadBulletList(final int courseId, final int bookId, final int readingId) {
        // The path takes reading, book and course ids in that order, the reverse of the parameter
        // order.
        String loadUrl = String.format("https://learning.example/api/tree/subjectList/%1$s/%2$s/%3$s", readingId, bookId, courseId);
        requestGet(loadUrl, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String data) {
                BaseResponse responseObj = GsonUtils.fromJsonStringType(data, new TypeToken<BaseResponse<SubjectResponseModel>>() {
                }.getType());
                SubjectResponseModel modelData = (SubjectResponseModel) responseObj.getData();
                List<SubjectBullet> beans = modelData.getBulletList();
                // 标记已经下载的数据
                for (SubjectBullet bean : beans) {
                    // Any speed other than -1 for this student and type counts as an existing
                    // download. That keeps the item out of the quota count and out of
                    // enqueueDownloads.
                    if (bean.getDownloadSpeed(getStudentId(), downloadType) != -1) {
                        bean.setDownloaded(true);
                    } else {
                        bean.setDownloaded(false);
                    }
                    // Pre-checks the item the screen was opened for, unless it is already
                    // downloaded.
                    if(bulletId == bean.getBulletId() && !bean.isDownloaded()){
                        bean.setChecked(true);
                    }
                }
                // Replacing the data fires the observer registered in initViews, which refreshes
                // the sticky headers.
                bulletAdapter.setData(beans);
                bulletList.setAdapter(bulletAdapter);
            }
        });
    }


    private void startDownload() {
        // Final so the same list can be used inside the Wi-Fi confirmation callback.
        final List<SubjectBullet> beans = bulletAdapter.getItems();
        int checkResult = checkDownloadLimit(downloadType, beans);
        if (checkResult == 2) {
            // 未选择项目
            if (downloadType == 1) {
                ToastUtils.showToastRes(R.string.down_load_video_not_selected);
            } else {
                ToastUtils.showToastRes(R.string.down_load_audio_not_selected);
            }
        } else if (checkResult == 0) {
            // The prompt appears only when not on Wi-Fi and the boolean preference "splash" (read
            // with true as the second argument) is true; otherwise records and tasks are created
            // at once.
            if (!NetworkUtils.isWifiConnected(getBaseActivity()) && PreferenceUtils.getBoolean2("splash", true)) {
                // 目前为非wifi网络(g3/g4/wap)，是否接着下载？
                getBaseActivity().showConfirm(R.string.warning_title, R.string.not_wifi_download, new View.OnClickListener() {
                    // Records are posted before enqueueing because enqueueDownloads finishes the
                    // activity.
                    @Override
                    public void onClick(View view) {
                        // 保存下载记录
                        saveDownloadRecords(downloadType, beans);
                        // 创建下载任务
                        enqueueDownloads(downloadType, beans);
                    }
                });
            } else {
                // 创建下载队列
                // 保存下载记录
                saveDownloadRecords(downloadType, beans);
                // 创建下载任务
                enqueueDownloads(downloadType, beans);
            }
        } else {
            // Result 1: the selection would exceed the quota for this type.
            if (downloadType == 1) {
                ToastUtils.showToastRes(R.string.down_load_video_more_than_max);
            } else {
                ToastUtils.showToastRes(R.string.down_load_audio_more_than_max);
            }
        }
    }


    @Override
    protected void initViews(View rootView) {
        videoTypeView = findView(rootView, R.id.tv_download_type_video);
        audioTypeView = findView(rootView, R.id.tv_download_type_audio);
        speed1View = findView(rootView, R.id.tv_speed_1);
        speed13View = findView(rootView, R.id.tv_speed_1_3);
        speed15View = findView(rootView, R.id.tv_speed_1_5);
        speed2View = findView(rootView, R.id.tv_speed_2);

        // For audio there is no index 3, because switchDownloadType hides speed2View in audio
        // mode, so audio falls back to 2. Example: speed 3 gives video 3 and audio 2; speed 1
        // gives 1 for both.
        videoSpeed = getArgInt("speed");
        if (videoSpeed == 3) {
            audioSpeed = 2;
        } else {
            audioSpeed = videoSpeed;
        }

        courseId = getArgInt("courseId");
        courseName = getArgString("courseName");
        bookId = getArgInt("bookId");
        bookName = getArgString("bookName");
        bookIcon = getArgString("bookIcon");
        readingId = getArgInt("readingId");
        readingName = getArgString("readingName");

        // Any download_type other than 2 maps to video. downloadType is still 0 at this point, so
        // this call always passes the early return and loads the list once.
        switchDownloadType(getArgInt("download_type") == 2 ? 2 : 1, courseId, bookId, readingId);

        downloadButton = findView(rootView, R.id.tv_download);
        cancelButton = findView(rootView, R.id.tv_cancel);
        sdcardInfoView = findView(rootView, R.id.tv_sdcard_info);
        // Shows storage usage text from StorageUtils next to the buttons.
        sdcardInfoView.setText(StorageUtils.getStorageUsageText());

        // This sets the type again from the argument but does not reload the list.
        downloadType = getArgInt("download_type");
        bulletId = getArgInt("bulletId");

        // Mirrors the selected type on the two toggle views.
        if (downloadType == 1) {
            videoTypeView.setSelected(true);
            audioTypeView.setSelected(false);
        } else {
            videoTypeView.setSelected(false);
            audioTypeView.setSelected(true);
        }

        // 文章列表
        bulletList = findView(rootView, R.id.dowloadList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        bulletList.setLayoutManager(manager);
        bulletList.getRecyclerView().setHasFixedSize(false);
        bulletList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        // The decoration reads header views from the adapter and caches them. The observer below
        // invalidates them on every full data change, such as setData.
        stickyHeaderDecoration = new StickyRecyclerHeadersDecoration(bulletAdapter);
        bulletList.addItemDecoration(stickyHeaderDecoration);
        // Tells the adapter which media type the rows describe.
        bulletAdapter.setMediaType(downloadType);
        bulletAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyHeaderDecoration.invalidateHeaders();
            }
        });

        bulletAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SubjectBullet>() {
            @Override
            public void onItemClick(int position, SubjectBullet item) {

            }
        });
        // All eight views route clicks through onViewClick.
        setClickListeners(downloadButton, cancelButton, videoTypeView, audioTypeView, speed1View, speed13View, speed15View, speed2View);
    }

    private void switchDownloadType(int newType, int courseId, int bookId, int readingId) {
        // Clicking the type already shown does nothing, so there is no refetch. downloadType is
        // assigned before selectSpeed because selectSpeed stores the speed into the field of the
        // current type.
        if (downloadType == newType) {
            return;
        }
        downloadType = newType;
        if (downloadType == 2) {
            selectSpeed(audioSpeed);
            // Hides the index 3 speed for audio; the constructor fallback keeps audioSpeed off
            // that index.
            speed2View.setVisibility(View.GONE);
            videoTypeView.setSelected(false);
            audioTypeView.setSelected(true);
        } else {
            selectSpeed(videoSpeed);
            speed2View.setVisibility(View.VISIBLE);
            videoTypeView.setSelected(true);
            audioTypeView.setSelected(false);
        }

        // 加载文章
        loadBulletList(courseId, bookId, readingId);
    }

    private void selectSpeed(int speed) {
        // Clears all four views so that exactly one stays highlighted afterwards.
        speed1View.setSelected(false);
        speed13View.setSelected(false);
        speed15View.setSelected(false);
        speed2View.setSelected(false);
        if (downloadType == 2) {
            audioSpeed = speed;
        } else {
            videoSpeed = speed;
        }
        // A value outside 0 to 3 is still stored but leaves no view selected.
        switch (speed) {
            case 0:
                speed1View.setSelected(true);
                break;
            case 1:
                speed13View.setSelected(true);
                break;
            case 2:
                speed15View.setSelected(true);
                break;
            case 3:
                speed2View.setSelected(true);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bullet_download_list;
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.tv_download_type_video:
                // 切换音频/视频
                switchDownloadType(1, courseId, bookId, readingId);
                break;
            case R.id.tv_download_type_audio:
                // 切换音频/视频
                switchDownloadType(2, courseId, bookId, readingId);
                break;
            case R.id.tv_speed_1:
                selectSpeed(0);
                break;
            case R.id.tv_speed_1_3:
                selectSpeed(1);
                break;
            case R.id.tv_speed_1_5:
                selectSpeed(2);
                break;
            case R.id.tv_speed_2:
                selectSpeed(3);
                break;
            case R.id.tv_cancel:
                // Cancel closes the host activity without saving anything.
                getActivity().finish();
                break;
            case R.id.tv_download:
                // When checkStoragePermission returns false, nothing happens here. A later grant
                // reaches startDownload through onRequestPermissionsResult.
                if (!checkStoragePermission()) {
                    return;
                }
                startDownload();
                break;

            default:
                // Any other registered view shows a diagnostic toast.
                ToastUtils.showToast("not handle click ！");
        }
    }

    public void saveDownloadRecords(int downloadType, List<SubjectBullet> beans) {
        try {
            // Builds entries of the form videoId#path#speed, joined by commas, from the first
            // video of every checked item. Example: checked ids 7 and 9 at speed 1 with paths p7
            // and p9 give "7#p7#1,9#p9#1".
            String videoIds = "";

            for (SubjectBullet bean : beans) {
                if (bean.isChecked()) {
                    Video video = bean.getVideos().get(0);
                    // A single speed applies to every entry, taken from the current type.
                    int speed = downloadType == 2 ? audioSpeed : videoSpeed;
                    String filePathName = downloadType == 2 ? video.getAudioPathBySpeed(speed) : video.getVpathBySpeed(speed);
                    // 拼接下载记录参数
                    if (!TextUtils.isEmpty(videoIds)) {
                        // A comma is added only once there is a previous entry, so there is no
                        // leading or trailing comma.
                        videoIds += "," + video.getVideoId() + "#" + filePathName + "#" + speed;
                    } else {
                        videoIds = video.getVideoId() + "#" + filePathName + "#" + speed;
                    }
                }
            }

            Map<String, String> params = new HashMap<>();
            // Sent as the form fields "params" and "type"; the response body is not read.
            params.put("params", videoIds);
            params.put("type", downloadType + "");

            requestPost("https://learning.example/api/app/v1/download/batchInsert", params, new BaseResponseListener(getBaseActivity()) {
                @Override
                protected void processResponse(String data) {

                }
            });
        } catch (Exception e) {
            // Any exception while building, such as an item with an empty video list, is logged,
            // and then no request is sent.
            AppLog.logError("insertDownload Error", e);
        }
    }

    private void enqueueDownloads(int downloadType, List<SubjectBullet> subjects) {
        // All tasks in one batch share the speed chosen for the current type.
        int speed = downloadType == 2 ? audioSpeed : videoSpeed;
        for (SubjectBullet bean : subjects) {
            // These two values are read for every item, before the skip test below.
            int videoId = bean.getVideo().getVideoId();
            Date expireDate = bean.getExpireDate();
            // Uses the same filter as checkDownloadLimit, so exactly the counted items are
            // enqueued.
            if (bean.isDownloaded() || !bean.isChecked()) continue;
            Video video = bean.getVideos().get(0);

            if (downloadType == 2) {
                // 下载任务音频
                String audioPath = video.getAudioPathBySpeed(speed);
                // The download URL is the resource base followed directly by the stored path.
                String audioUrl = "https://class.learning.example/resource" + audioPath;

                AppLog.logInfo("audio ==== videoId = " + videoId + ", title" + bean.getSubjectName() + " ,subtitle = " + bean.getBulletName() + " ,speed = " + speed + ", audioPath =" + audioPath + ",date = " + expireDate);
                // An item with no audio path gets a toast and is skipped; the other items
                // continue.
                if (audioPath != null) {
                    downloadService.startAudioDownload((videoId), bean.getSubjectName(), bean.getBulletName(), audioPath, audioUrl, speed, expireDate, courseId, courseName, bookId, bookName, bookIcon, bean.getSubjectId(), bean.getSubjectName(), readingId, readingName, bean.getBulletId(), bean.getBulletName());
                } else {
                    ToastUtils.showToast("音频路径为空，不能下载。");
                }
            } else if (downloadType == 1) {
                // 下载任务视频
                String vid = video.getVpathBySpeed(speed);
                AppLog.logInfo("videoId = " + video.getVideoId() + ", title" + bean.getSubjectName() + " ,subtitle = " + bean.getBulletName() + " ,speed = " + speed + ", vid =" + vid + ",date = " + expireDate);

                downloadService.downloadVideo((video.getVideoId()), bean.getSubjectName(), bean.getBulletName(), vid, speed, bean.getQuestionCount() > 0, 0, expireDate, courseId, courseName, bookId, bookName, bookIcon, readingId, readingName, bean.getSubjectId(), bean.getSubjectName(), bean.getBulletId(), bean.getBulletName());

                // Items with questions also have their question images fetched through
                // OfflineSyncUtils for this student, item and course.
                if(bean.getQuestionCount() > 0) {
                    int bulletId = bean.getBulletId();
                    int studentId = getStudentId();
                    OfflineSyncUtils.fetchQuestionImages(studentId, bulletId, courseId);
                }
            }
        }
        // The activity closes after every task has been handed to the service, then the toast
        // confirms the type that was queued.
        getBaseActivity().finish();

        if (downloadType == 2) {
            ToastUtils.showToastRes(R.string.down_load_audio);
        } else {
            ToastUtils.showToastRes(R.string.down_load_video);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // serviceBound becomes true as soon as bindService succeeds.
        bindDownloadService();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The binding is released even if detach comes before the connection callback.
        unbindDownloadService();
    }

    private void unbindDownloadService() {
        if (serviceBound) {
            // Unbinds only when the bind succeeded, and clears the flag so a repeated call does
            // nothing.
            getBaseActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Resumes the download only for request code 95 with exactly one granted result; any other
        // outcome shows the no-permission dialog.
        if (requestCode == 95) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            } else {
                PermissionUtils.showNoPermissionDialog(getBaseActivity(), permissions, grantResults);
            }
        }
    }

    @Override
    protected String getPageName() {
        return "BulletDownloadListFragment";
    }

}
