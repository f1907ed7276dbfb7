/*
 * Shows the student's downloaded audio entries in a sticky-header list and drives their downloads
 * through a bound DownloadService. onAttach binds the service, and initViews wires the adapter
 * callbacks and loads rows from V2DownloadHelper. Progress events arrive as V2AudioDownloadMessage
 * through the @Subscribe method, which updates row status and sizes in place. Row actions start,
 * cancel, delete or play an entry, and each one finishes by redrawing only its own row. A
 * multi-select mode, switched from outside, supports batch deletion, and onDetach leaves that mode
 * and unbinds.
 */
package com.valleto.classes.valleto.fragment.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v2.V2AudioPlayActivity;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.DownloadListAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.db.v2.V2Download;
import com.valleto.classes.valleto.model.db.v2.V2DownloadHelper;
import com.valleto.classes.valleto.model.event.v2.V2AudioDownloadMessage;
import com.valleto.classes.valleto.service.DownloadService;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class DownloadAudioFragment extends BaseFragment {

    /**
     * Null until onServiceConnected runs; every download, cancel and delete action calls into it.
     */
    DownloadService downloadService;
    private SuperRecyclerView recyclerView;
    private DownloadListAdapter audioAdapter;
    private StickyRecyclerHeadersDecoration headersDecoration;
    /**
     * Tracks multi-select state by adapter position; every call here passes 0 as the item id
     * argument.
     */
    private com.bignerdranch.android.multiselector.MultiSelector selector = new com.bignerdranch.android.multiselector.MultiSelector();
    /**
     * Rows loaded by loadDownloads; onAudioMessage searches this list to find the rows a progress
     * event belongs to.
     */
    private List<V2Download> downloads;
    private View playerView;
    private ImageView actionButton;
    private SeekBar progressBar3;
    private TextView titleView, progressView, durationView;
    /**
     * Set when the bind request succeeds, so the unbind in onDetach runs whenever a bind is
     * outstanding.
     */
    private boolean bound;
    /**
     * Set by a long press so the click delivered after it does not also open the player; the next
     * click outside selection mode clears it.
     */
    private boolean ignoreNextClick = false;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because the service is bound in-process and hands back its
            // LocalBinder.
            DownloadService.LocalBinder localBinder = (DownloadService.LocalBinder) service;
            downloadService = localBinder.getService();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void initViews(View rootView) {
        playerView = findView(rootView, R.id.v_audio_play);
        playerView.setVisibility(View.GONE);
        actionButton = (ImageView) findView(rootView, R.id.iv_action);
        progressBar3 = (SeekBar) findView(rootView, R.id.sb_progress);
        titleView = (TextView) findView(rootView, R.id.tv_title);
        progressView = (TextView) findView(rootView, R.id.tv_progress);
        durationView = (TextView) findView(rootView, R.id.tv_duration);

        recyclerView = (SuperRecyclerView) findView(rootView, R.id.downloadAudioList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getRecyclerView().setHasFixedSize(true);
        // With no item animator, the frequent notifyItemChanged calls from progress events redraw
        // rows without change animations.
        recyclerView.getRecyclerView().setItemAnimator(null);
        audioAdapter = new DownloadListAdapter(selector);
        headersDecoration = new StickyRecyclerHeadersDecoration(audioAdapter);
        recyclerView.addItemDecoration(headersDecoration);
        // The decoration caches header views, so a full data change must invalidate them or stale
        // headers stay drawn.
        audioAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecoration.invalidateHeaders();
            }
        });

        audioAdapter.setListener(new DownloadListAdapter.OnItemActionListener() {

            @Override
            public void onDownloadRequested(final int position, final V2Download download) {
                // Status values set in this class: 1 after a download is started, 0 after it is
                // cancelled, and 3 when it cannot run (offline here, or an error event). Only
                // status 2 lets a row be played.
                if (!NetworkUtils.isNetworkConnected(getBaseActivity())) {
                    ToastUtils.showToastRes(R.string.off_line_cant_download);
                    download.setStatus(3);
                    audioAdapter.notifyItemChanged(position);
                } else if (!NetworkUtils.isWifiConnected(getBaseActivity()) && PreferenceUtils.getBoolean2("splash", true)) {
                    getBaseActivity().showConfirm(R.string.warning_title, R.string.not_wifi_download, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtils.showToastRes(R.string.down_load_audio);
                            downloadService.startV2AudioDownload(download.getVideoId(), download.getTitle(), download.getTitle(), download.getVpath(), download.getAudioUrl(), download.getSpeed(), download.getExpireDate(), null, null);
                            // Status becomes 1 only after the service call, then just this row is
                            // redrawn.
                            download.setStatus(1);
                            audioAdapter.notifyItemChanged(position);
                        }
                    });
                } else {
                    ToastUtils.showToastRes(R.string.down_load_audio);
                    downloadService.startV2AudioDownload(download.getVideoId(), download.getTitle(), download.getTitle(), download.getVpath(), download.getAudioUrl(), download.getSpeed(), download.getExpireDate(), null, null);
                    download.setStatus(1);
                    audioAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onPlayRequested(final int position, final V2Download download) {
                // Cancels the running task for this audio id, path and speed, then shows the entry
                // as not downloaded (status 0).
                ToastUtils.showToastRes(R.string.stop_down_load_audio);
                downloadService.cancelAudioTask(download.getVideoId(), download.getVpath(), download.getSpeed());
                download.setStatus(0);
                audioAdapter.notifyItemChanged(position);
            }
        });

        audioAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<V2Download>() {
            @Override
            public void onItemLongClick(int position, V2Download download) {
                confirmDelete(position, download);
                // Set after the delete dialog is shown, so the click that follows the long press
                // is dropped in onItemClick.
                ignoreNextClick = true;
            }
        });
        audioAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2Download>() {
            @Override
            public void onItemClick(int position, V2Download download) {
                // In selection mode a tap toggles the row instead of playing it, and
                // ignoreNextClick is left unchanged.
                if (selector.isSelectable()) {
                    selector.tapSelection(position, 0);
                } else {
                    AppLog.logInfo("status = " + download.getStatus());
                    if (ignoreNextClick) {
                        ignoreNextClick = false;
                        return;
                    }
                    // Only finished entries (status 2) open the player. The last-visit time is
                    // stored first, then the activity gets the id, path and speed that together
                    // identify the entry.
                    if (download.getStatus() == 2) {
                        V2DownloadHelper.updateDownloadLastVisitTime(getStudentId(), download.videoId, download.getVpath(), download.getSpeed(), 2);
                        Intent intent = new Intent(getBaseActivity(), V2AudioPlayActivity.class);
                        intent.putExtra("audioId", download.getVideoId());
                        intent.putExtra("vpath", download.getVpath());
                        intent.putExtra("speed", download.getSpeed());
                        getBaseActivity().gotoActivity(intent);
                    } else {
                        ToastUtils.showToast("未完成的音频不能播放！");
                    }
                }
            }
        });

        loadDownloads(getStudentId());
    }


    private void loadDownloads(int studentId) {
        // Queries entries of type 2 for this student, reattaches the adapter and clears any
        // previous selection, so selector positions match the new rows.
        downloads = V2DownloadHelper.getDownloadListByType(studentId, 2);
        audioAdapter.setData(downloads);

        recyclerView.setAdapter(audioAdapter);
        audioAdapter.notifyDataSetChanged();
        selector.clearSelections();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fragment attach comes before view creation, so the connection can start before initViews
        // wires the actions.
        bindDownloadService();
    }

    private void bindDownloadService() {
        Intent intent = new Intent(getBaseActivity(), DownloadService.class);
        intent.putExtra("studentId", getStudentId());
        // bindService returns whether the bind was accepted; onServiceConnected also sets bound.
        bound = getBaseActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Subscribe
    public void onAudioMessage(V2AudioDownloadMessage msg) {
        int audioId = msg.getVideoId();
        int speed = msg.getSpeed();
        // A row matches on both id and speed, so the same audio at two speeds is two rows. The
        // loop does not stop at the first match, so every matching row is updated.
        for (int i = 0, size = downloads.size(); i < size; i++) {
            V2Download download = downloads.get(i);
            if (download.getVideoId() == audioId && download.getSpeed() == speed) {
                AppLog.logInfo("downloaded : " + msg.getDownloadSize() + "/ total" + msg.getTotal());
                download.setDownloadSize(msg.getDownloadSize());
                // A status-2 message keeps the stored total and only updates the downloaded size.
                if (msg.getStatus() != 2) {
                    download.setTotal(msg.getTotal());
                }

                // Status 3 carries a message from the service, which is shown as a toast.
                if (msg.getStatus() == 3) {
                    ToastUtils.showToast(msg.getMessage());
                }

                download.setStatus(msg.getStatus());
                audioAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Leaves selection mode before unbinding, so the selector is not left selectable for the
        // next attach.
        if (selector != null) {
            setSelectionMode(false);
        }
        unbindDownloadService();
    }

    private void unbindDownloadService() {
        if (bound) {
            getBaseActivity().unbindService(connection);
            bound = false;
        }
    }

    public void refresh() {
        loadDownloads(getStudentId());
    }

    private void confirmDelete(final int position, final V2Download download) {
        getBaseActivity().showConfirm(R.string.delete_title, R.string.delete_message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes through the service, then removes the row at the position captured at
                // long-press time and closes the dialog.
                downloadService.deleteV2Audio(download.getVideoId(), download.getVpath(), download.getSpeed());
                audioAdapter.removeItem(position);
                getBaseActivity().hideDialog();
            }
        });

    }


    @Override
    protected void onViewClick(int viewId) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_center_audio;
    }

    @Override
    protected String getPageName() {
        return "V2DownloadCenterAudioFragment";
    }

    public void deleteSelected() {
        // Walks from the last position down so removing a row does not shift rows still to be
        // checked. With rows 1 and 3 selected, row 3 goes first and row 1 keeps its index.
        for (int i = audioAdapter.getItemCount() - 1; i >= 0; i--) {
            if (selector.isSelected(i, 0)) {
                V2Download download = audioAdapter.getItems().get(i);
                downloadService.deleteV2Audio(download.getVideoId(), download.getVpath(), download.getSpeed());
                audioAdapter.removeItem(i);
            }
        }
    }

    public void setSelectionMode(boolean multiSelect) {
        selector.setSelectable(multiSelect);
        if (multiSelect) {
            // Taps every row once after turning selection on, so starting from an empty selection
            // all rows end up selected.
            for (int i = 0; i < audioAdapter.getItemCount(); i++) {
                selector.tapSelection(i, 0);
            }
        }
    }
}
