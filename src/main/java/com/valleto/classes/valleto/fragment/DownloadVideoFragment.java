/*
 * Lists the current student's downloaded course videos, grouped under sticky headers, and controls
 * each download through a bound DownloadService. onAttach starts the bind and onDetach ends it.
 * downloadService is filled in only when the connection callback runs. The adapter's start button
 * checks connectivity and hands the video's full metadata to the service, while pause and delete
 * call the service by video id and path. VideoDownloadMessage events update matching rows in
 * place, and the host can enable multi-selection of every row and then delete the selected videos.
 */
package com.valleto.classes.valleto.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.VideoDownloadAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.db.Download;
import com.valleto.classes.valleto.model.db.DownloadHelper;
import com.valleto.classes.valleto.model.event.VideoDownloadMessage;
import com.valleto.classes.valleto.service.DownloadService;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 *
 * 课程视频下载
 */
public class DownloadVideoFragment extends BaseFragment {

    private SuperRecyclerView downloadList;
    private VideoDownloadAdapter adapter;
    private StickyRecyclerHeadersDecoration stickyHeaders;
    private MultiSelector selector = new MultiSelector();
    /**
     * Rows as last read from DownloadHelper; onVideoMessage finds rows here by video id and path,
     * edits them and redraws the same index in the adapter.
     */
    private List<Download> downloads;
    private boolean isBound;
    DownloadService downloadService;
    /**
     * Set by a long press; in this class a later ordinary click only clears it, since clicks
     * outside selection mode open nothing.
     */
    private boolean suppressClick = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the bound service handing back its LocalBinder, which gives
            // direct access to the service object.
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            downloadService = binder.getService();
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void initViews(View root) {
        AppLog.logInfo("DownloadCenterVideoFragment = initView ");
        downloadList = findView(root, R.id.downloadVideoList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        downloadList.setLayoutManager(layoutManager);
        downloadList.getRecyclerView().setHasFixedSize(true);
        // With no item animator, the frequent notifyItemChanged calls from progress events redraw
        // rows without a change animation.
        downloadList.getRecyclerView().setItemAnimator(null);

        adapter = new VideoDownloadAdapter(selector);
        // The header decoration is built from the same adapter, so the adapter's data drives both
        // the rows and their group headers.
        stickyHeaders = new StickyRecyclerHeadersDecoration(adapter);
        downloadList.addItemDecoration(stickyHeaders);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Download>() {
            @Override
            public void onItemClick(int position, Download item) {
                // Clicks only matter in selection mode, where they toggle the row; outside it they
                // open nothing.
                if (selector.isSelectable()) {
                    selector.tapSelection(position, 0);
                } else {
                    if (suppressClick) {
                        suppressClick = false;
                    }
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<Download>() {
            @Override
            public void onItemLongClick(final int position, final Download item) {
                confirmDeleteVideo(position, item);
                suppressClick = true;
            }
        });
        adapter.setListener(new VideoDownloadAdapter.OnVideoActionListener() {
            @Override
            public void onStart(final int position, final Download bean) {
                // Offline, nothing is sent to the service; the row is only marked status 3 and
                // redrawn.
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    ToastUtils.showToastRes(R.string.off_line_cant_download);
                    bean.setStatus(3);
                    adapter.notifyItemChanged(position);
                    return;
                }
                // A non-Wi-Fi connection asks for confirmation only while the "splash" preference
                // is true (its default), and the service call then runs from the dialog's click
                // handler; otherwise it runs at once.
                if (!NetworkUtils.isWifiConnected(getBaseActivity()) && PreferenceUtils.getBoolean2("splash", true)) {
                    getBaseActivity().showConfirm(R.string.warning_title, R.string.not_wifi_download, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadService.downloadVideo(bean.getVideoId(), bean.getTitle(), bean.getSubtitle(), bean.getVpath(), bean.getSpeed(), bean.isHasQuestion(),
                                    bean.getDownloadQuestionStatus(), bean.getExpireDate(), bean.getCourseId(), bean.getCourseName(), bean.getBookId(), bean.getBookName(),
                                    bean.getBookIcon(), bean.getReadingId(), bean.getReadingName(), bean.getSubjectId(), bean.getSubjectName(), bean.getBulletId(), bean.getBulletName());

                            ToastUtils.showToastRes(R.string.down_load_video);
                            bean.setStatus(1);
                            adapter.notifyItemChanged(position);
                        }
                    });
                } else {
                    // The service receives every field it needs straight from the row, then the
                    // row is set to status 1 and redrawn.
                    downloadService.downloadVideo(bean.getVideoId(), bean.getTitle(), bean.getSubtitle(), bean.getVpath(), bean.getSpeed(), bean.isHasQuestion(),
                            bean.getDownloadQuestionStatus(), bean.getExpireDate(), bean.getCourseId(), bean.getCourseName(), bean.getBookId(), bean.getBookName(),
                            bean.getBookIcon(), bean.getReadingId(), bean.getReadingName(), bean.getSubjectId(), bean.getSubjectName(), bean.getBulletId(), bean.getBulletName());

                    ToastUtils.showToastRes(R.string.down_load_video);
                    bean.setStatus(1);
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onPause(final int position, Download bean) {
                // Unlike the start path, the row is marked status 4 and redrawn before the service
                // is told to pause, and a toast confirms the stop.
                ToastUtils.showToastRes(R.string.stop_down_load_video);
                bean.setStatus(4);
                adapter.notifyItemChanged(position);
                downloadService.pauseVideo(bean.getVideoId(), bean.getVpath());
            }
        });
        loadVideoList(getStudentId());
    }

    public void refreshList() {
        loadVideoList(getStudentId());
    }

    private void bindDownloadService() {
        Intent intent = new Intent(getBaseActivity(), DownloadService.class);
        intent.putExtra("studentId", getStudentId());
        // isBound takes bindService's return value, so it is true once the bind request is
        // accepted, before onServiceConnected runs; the student id goes to the service as an
        // extra.
        isBound = getBaseActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void confirmDeleteVideo(final int position, final Download bean) {
        getBaseActivity().showConfirm(R.string.delete_title, R.string.delete_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "stopPosition_" preference for this video id is cleared before the service
                // deletes the video, then the row at the position captured at long-press time is
                // removed.
                PreferenceUtils.remove("stopPosition_" + bean.getVideoId());

                downloadService.deleteVideo(bean.getVideoId(), bean.getVpath());
                adapter.removeItem(position);
            }
        });
    }

    /**
     * 加载视频列表
     */
    private void loadVideoList(int uid) {
        // Type 1 picks which downloads the helper returns; the adapter is reattached and every
        // selection is cleared, which is what refreshList relies on.
        downloads = DownloadHelper.getDownloadListByType(uid, 1);
        adapter.setData(downloads);
        downloadList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        selector.clearSelections();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_center_video;
    }

    @Override
    protected void onViewClick(int viewId) {

    }

    /**
     * 删除选中的视频
     */
    public void deleteSelected() {
        // Walks from the last row down so that removals do not shift rows still to be checked:
        // with rows 0 to 4 and rows 1 and 3 selected, removing 3 first leaves row 1 at index 1.
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
            if (selector.isSelected(i, 0)) {
                Download download = (Download) adapter.getItems().get(i);
                downloadService.deleteVideo(download.getVideoId(), download.getVpath());
                adapter.removeItem(i);
            }
        }
    }

    @Override
    protected String getPageName() {
        return "DownloadCenterVideoFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindDownloadService();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (selector != null) {
            // Selection mode is switched off before unbinding; the next onAttach binds again.
            setSelectionMode(false);
        }
        unbindDownloadService();
    }

    @Subscribe
    public void onVideoMessage(VideoDownloadMessage event) {
        int videoId = event.getVideoId();
        String vPath = event.getVpath();
        int total = event.getTotal();
        int size = downloads.size();
        for (int i = 0; i < size; i++) {
            Download download = downloads.get(i);
            if (download.getVideoId() == videoId && download.getVpath().equals(vPath)) {
                AppLog.logInfo("downloaded : " + event.getDownloadSize() + "/ total" + event.getTotal() + " / status = " + event.getStatus());
                download.setDownloadSize(event.getDownloadSize());
                download.setStatus(event.getStatus());
                download.setTotal(total);
                // Status 3 shows a fixed failure toast, not a message carried by the event.
                if (event.getStatus() == 3) {
                    ToastUtils.showToast("下载视频失败，请稍后再试！");
                }
                adapter.notifyItemChanged(i);
            }
        }
    }

    private void unbindDownloadService() {
        // The isBound check stops a second unbind, or one after a refused bind, which
        // unbindService would reject with IllegalArgumentException.
        if (isBound) {
            getBaseActivity().unbindService(serviceConnection);
            isBound = false;
        }
    }

    /**
     * 支持选中下载的视频
     */
    public void setSelectionMode(boolean enabled) {
        selector.setSelectable(enabled);
        if (enabled) {
            // tapSelection toggles each row, so starting from the cleared state left by
            // loadVideoList this selects every row.
            for (int j = 0; j < adapter.getItemCount(); j++) {
                selector.tapSelection(j, 0);
            }
        }
    }
}
