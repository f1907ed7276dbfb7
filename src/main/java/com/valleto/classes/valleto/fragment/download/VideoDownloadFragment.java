/*
 * Lists the student's downloaded videos grouped under sticky headers, plays finished ones locally,
 * and starts, pauses and deletes downloads through DownloadService. The service is bound in
 * onAttach and unbound in onDetach. downloadService is only set in onServiceConnected, so each
 * action that calls it needs that connection first. V2VideoDownloadMessage events update the
 * V2Download matched by video id and vpath, then refresh its row. A shared MultiSelector tracks
 * rows for bulk deletion, and the host drives it through setSelectionMode, deleteSelected and
 * reloadVideos.
 */
package com.valleto.classes.valleto.fragment.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v2.V2LocalVideoActivity;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.VideoDownloadAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.db.v2.V2Download;
import com.valleto.classes.valleto.model.db.v2.V2DownloadHelper;
import com.valleto.classes.valleto.model.event.v2.V2VideoDownloadMessage;
import com.valleto.classes.valleto.service.DownloadService;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class VideoDownloadFragment extends BaseFragment {

    private SuperRecyclerView recyclerView;
    private VideoDownloadAdapter videoAdapter;
    private List<V2Download> videos;
    /**
     * Header decoration built from the adapter. It caches header views, which must be invalidated
     * whenever the whole data set changes.
     */
    private StickyRecyclerHeadersDecoration stickyDecoration;

    private boolean serviceBound;
    private MultiSelector selector = new MultiSelector();
    // Set by a long click so that the click following it is ignored
    private boolean ignoreNextClick = false;

    DownloadService downloadService;

    @Override
    protected void initViews(View rootView) {
        AppLog.logInfo("DownloadCenterVideoFragment = initView ");
        recyclerView = (SuperRecyclerView) findView(rootView, R.id.downloadVideoList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.getRecyclerView().setItemAnimator(null);

        videoAdapter = new VideoDownloadAdapter(selector);
        stickyDecoration = new StickyRecyclerHeadersDecoration(videoAdapter);
        recyclerView.addItemDecoration(stickyDecoration);
        // onChanged fires for notifyDataSetChanged, so a full reload also rebuilds the headers.
        // Per-row notifyItemChanged calls do not reach this observer method.
        videoAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyDecoration.invalidateHeaders();
            }
        });

        videoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2Download>() {
            @Override
            public void onItemClick(int position, V2Download video) {
                // In selection mode a tap only toggles that row and returns before the long-click
                // flag is checked.
                if(selector.isSelectable()){
                    selector.tapSelection(position,0);
                    return;
                }
                if(ignoreNextClick){
                    ignoreNextClick = false;
                    return;
                }
                // Only status 2 plays. First the last-visit time is recorded for this student,
                // video, vpath and speed; then V2LocalVideoActivity opens with the extras videoId
                // and vid, where vid holds the vpath. Any other status only shows a toast.
                if(video.getStatus() == 2){
                    V2DownloadHelper.updateDownloadLastVisitTime(getStudentId(),video.videoId,video.getVpath(),video.getSpeed(),1);

                    Intent intent = new Intent(getBaseActivity(), V2LocalVideoActivity.class);
                    intent.putExtra("videoId", video.getVideoId());
                    intent.putExtra("vid",video.getVpath());
                    getBaseActivity().gotoActivity(intent);
                }else{
                    ToastUtils.showToast("未下载完成的视频不能播放！");
                }

            }
        });
        videoAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<V2Download>() {
            @Override
            public void onItemLongClick(int position, V2Download video) {
                confirmDelete(position,video);
                ignoreNextClick = true;
            }
        });

        videoAdapter.setListener(new VideoDownloadAdapter.VideoActionListener() {
            // This callback pauses the download: it shows the stop toast, sets status 4 locally
            // and asks the service to pause the video for this id and vpath.
            @Override
            public void onStart(int position, V2Download video) {
                ToastUtils.showToastRes(R.string.stop_down_load_video);
                video.setStatus(4);
                videoAdapter.notifyItemChanged(position);
                downloadService.pauseV2Video(video.getVideoId(),video.getVpath());

            }

            @Override
            public void onPause(final int position, final V2Download video) {

                if(!NetworkUtils.isNetworkConnected(getBaseActivity())){
                    ToastUtils.showToastRes(R.string.off_line_cant_download);
                    return;
                }

                if(!NetworkUtils.isWifiConnected(getBaseActivity()) && PreferenceUtils.getBoolean2("splash", true)){
                    getBaseActivity().showConfirm(R.string.warning_title, R.string.not_wifi_download, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadService.downloadV2Video(video.getVideoId(),video.getTitle(),video.getSubtitle(),video.getVpath(),video.getSpeed(),video.getExpireDate(),null,null);
                            ToastUtils.showToastRes(R.string.down_load_video);
                            video.setStatus(1);
                            videoAdapter.notifyItemChanged(position);
                        }
                    });
                }else{
                    downloadService.downloadV2Video(video.getVideoId(),video.getTitle(),video.getSubtitle(),video.getVpath(),video.getSpeed(),video.getExpireDate(),null,null);
                    ToastUtils.showToastRes(R.string.down_load_video);
                    video.setStatus(1);
                    videoAdapter.notifyItemChanged(position);
                }

            }
        });

        loadVideos(getStudentId());
    }

    /**
     * On confirm, the saved preference "stopPosition_" plus the video id is removed; for video 42
     * the key is "stopPosition_42". The files are then deleted through the service, and the row
     * captured by the long click is removed.
     */
    private void confirmDelete(final int position, final V2Download video) {
        getBaseActivity().showConfirm(R.string.delete_title, R.string.delete_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.remove("stopPosition_" + video.getVideoId());
                downloadService.deleteV2Video(video.getVideoId(),video.getVpath());
                videoAdapter.removeItem(position);
            }
        });
    }

    private void bindDownloadService() {
        Intent intent = new Intent(getBaseActivity(), DownloadService.class);
        intent.putExtra("studentId", getStudentId());
        // serviceBound records whether bindService accepted the request. BIND_AUTO_CREATE starts
        // the service if needed, and the bind intent carries the studentId extra.
        serviceBound = getBaseActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void loadVideos(int studentId) {
        // Reads the student's downloads of type 1 and attaches the adapter again. The full notify
        // also rebuilds the sticky headers through the observer. Selections are cleared because
        // old positions may now point at other videos.
        videos = V2DownloadHelper.getDownloadListByType(studentId, 1);
        videoAdapter.setData(videos);
        recyclerView.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();
        selector.clearSelections();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_center_video;
    }

    @Override
    protected String getPageName() {
        return "V2DownloadCenterVideoFragment";
    }

    @Override
    protected void onViewClick(int viewId) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindDownloadService();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(selector!=null){
            setSelectionMode(false);
        }
        unbindDownloadService();
    }

    private void unbindDownloadService() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so
        // only a binding that was successfully requested is released.
        if (serviceBound) {
            getBaseActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            DownloadService.LocalBinder b = (DownloadService.LocalBinder) binder;
            downloadService = b.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * EventBus delivers each V2VideoDownloadMessage here once the fragment is registered. The
     * total is always taken from the message, and status 3 shows a fixed failure toast. Every
     * matching row is updated, and the loop index is used as the adapter position.
     */
    @Subscribe
    public void onVideoMessage(V2VideoDownloadMessage message){
        int videoId = message.getVideoId();
        String vpath = message.getVpath();
        int total = message.getTotal();
        int size = videos.size();
        for (int i = 0; i < size; i++) {
            V2Download video = videos.get(i);
                if(video.getVideoId() == videoId && video.getVpath().equals(vpath) ){
                    AppLog.logInfo("downloaded : " + message.getDownloadSize() + "/ total" + message.getTotal() + " / status = " + message.getStatus());
                    video.setDownloadSize(message.getDownloadSize());
                    video.setStatus(message.getStatus());
                    video.setTotal(total);
                    if(message.getStatus() == 3) {
                        ToastUtils.showToast("下载视频失败，请稍后再试！");
                    }
                    videoAdapter.notifyItemChanged(i);
                }
            }
    }

    public void reloadVideos() {
        loadVideos(getStudentId());
    }

    public void deleteSelected() {
        // Walks from the last row down because removeItem shifts later rows up while the selector
        // keeps tracking positions. Going upward would check moved rows against the wrong
        // selection entries.
        for (int i = videoAdapter.getItemCount() - 1; i >= 0 ; i--) {
            if(selector.isSelected(i,0)){
                V2Download video = (V2Download) videoAdapter.getItems().get(i);
                downloadService.deleteV2Video(video.getVideoId(),video.getVpath());
                videoAdapter.removeItem(i);
            }
        }
    }

    /**
     * Each position is tapped once and tapSelection toggles it, so from a cleared selection every
     * row becomes selected. Passing false only makes the selector non-selectable.
     */
    public void setSelectionMode(boolean selectable) {
        selector.setSelectable(selectable);
        if(selectable){
            for (int i = 0; i < videoAdapter.getItemCount(); i++) {
                selector.tapSelection(i,0);
            }
        }
    }
}
