/*
 * Lists a student's downloaded audio items from the local database and drives their download,
 * cancel and delete actions through a bound DownloadService. The service is bound in onAttach and
 * unbound in onDetach; its reference arrives asynchronously in serviceConnection and is used by
 * the row listeners, confirmDelete and deleteSelected. The downloads list loaded from
 * DownloadHelper is handed to the adapter, and onAudioMessage updates entries in it as
 * AudioDownloadMessage events arrive, then refreshes the matching row. A MultiSelector shared with
 * the adapter switches row taps between normal clicks and selection toggling for bulk deletion.
 */
package com.valleto.classes.valleto.fragment;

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

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.DownloadAudioAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.db.Download;
import com.valleto.classes.valleto.model.db.DownloadHelper;
import com.valleto.classes.valleto.model.event.AudioDownloadMessage;
import com.valleto.classes.valleto.service.DownloadService;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Displays download audios
 */

public class DownloadAudioFragment extends BaseFragment {
    /**
     * Null until onServiceConnected runs, which happens some time after bindService returns.
     */
    DownloadService service;
    /**
     * Tracks selection by adapter position; every call in this class passes 0 as the item id.
     */
    private com.bignerdranch.android.multiselector.MultiSelector multiSelector = new com.bignerdranch.android.multiselector.MultiSelector();
    private DownloadAudioAdapter adapter;
    private SuperRecyclerView audioList;
    private com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration headersDecoration;
    /**
     * Set by a long press so that the item click delivered for the same touch is ignored once.
     */
    private boolean actionPending = false;
    /**
     * Set from the bindService result and again on connection; unbindDownloadService checks it so
     * unbindService runs only while bound.
     */
    private boolean serviceBound;
    private View audioPlayView;
    private ImageView actionIcon;
    private TextView progressText2, titleView, durationText;
    private SeekBar progressBar2;
    /**
     * onAudioMessage searches this list by video id and speed and uses the index as the adapter
     * position, so it relies on this list and the adapter rows being in the same order.
     */
    private List<Download> downloads;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // This cast holds only because DownloadService returns its LocalBinder for a local
            // bind.
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) iBinder;
            service = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    private void bindDownloadService() {

        Intent downloadIntent = new Intent(getBaseActivity(), DownloadService.class);
        downloadIntent.putExtra("studentId", getStudentId());
        // BIND_AUTO_CREATE creates the service if it isn't running; the return value only says the
        // binding was started, not that service is set yet.
        serviceBound = getBaseActivity().bindService(downloadIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only the positive button of the dialog acts: it deletes the files through the service,
     * removes the row at position and closes the dialog.
     */
    private void confirmDelete(final int position, final Download download) {
        getBaseActivity().showConfirm(R.string.delete_title, R.string.delete_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                service.deleteAudio(download.getVideoId(), download.getVpath(), download.getSpeed());
                adapter.removeItem(position);
                getBaseActivity().hideDialog();
            }
        });
    }

    /**
     * The value 2 selects which download type DownloadHelper returns for this student.
     */
    private void loadDownloads(int studentId) {
        downloads = DownloadHelper.getDownloadListByType(studentId, 2);
        adapter.setData(downloads);
        audioList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Selections are position-based, so after a reload old positions may point at different
        // rows and are cleared.
        multiSelector.clearSelections();
    }

    private void unbindDownloadService() {
        if (serviceBound) {
            getBaseActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    protected String getPageName() {
        return "DownloadCenterAudioFragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_center_audio;
    }

    @Override
    protected void initViews(View rootView) {

        audioPlayView = findView(rootView, R.id.v_audio_play);
        audioPlayView.setVisibility(View.GONE);
        actionIcon = (ImageView) findView(rootView, R.id.iv_action);
        progressBar2 = (SeekBar) findView(rootView, R.id.sb_progress);
        titleView = (TextView) findView(rootView, R.id.tv_title);
        progressText2 = (TextView) findView(rootView, R.id.tv_progress);
        durationText = (TextView) findView(rootView, R.id.tv_duration);

        audioList = (SuperRecyclerView) findView(rootView, R.id.downloadAudioList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        audioList.setLayoutManager(layoutManager);
        audioList.getRecyclerView().setHasFixedSize(true);
        // With no item animator, the frequent notifyItemChanged calls from progress events redraw
        // rows without change animations.
        audioList.getRecyclerView().setItemAnimator(null);
        adapter = new DownloadAudioAdapter(multiSelector);
        headersDecoration = new com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration(adapter);
        audioList.addItemDecoration(headersDecoration);

        adapter.setOnItemActionListener(new DownloadAudioAdapter.ActionListener() {
            @Override
            public void onStartRequested(final int position, final Download download) {

                // When offline the service is not called; the row is set to status 3 and redrawn.
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    ToastUtils.showToastRes(R.string.off_line_cant_download);
                    download.setStatus(3);
                    adapter.notifyItemChanged(position);
                } else {
                    // With no Wi-Fi and the "splash" preference true (true when unset), the
                    // download starts only after the user confirms the warning; on Wi-Fi, or with
                    // the preference false, it starts at once.
                    if (!NetworkUtils.isWifiConnected(getBaseActivity()) && PreferenceUtils.getBoolean2("splash", true)) {
                        getBaseActivity().showConfirm(R.string.warning_title, R.string.not_wifi_download, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ToastUtils.showToastRes(R.string.down_load_audio);
                                service.startAudioDownload(download.getVideoId(), download.getTitle(), download.getTitle(), download.getVpath(), download.getAudioUrl(), download.getSpeed(), download.getExpireDate(), download.getCourseId(), download.getCourseName(), download.getBookId(),
                                        download.getBookName(), download.getBookIcon(), download.getSubjectId(), download.getSubjectName(), download.getReadingId(), download.getReadingName(), download.getBulletId(), download.getBulletName());
                                adapter.notifyItemChanged(position);
                            }
                        });
                    } else {
                        ToastUtils.showToastRes(R.string.down_load_audio);
                        service.startAudioDownload(download.getVideoId(), download.getTitle(), download.getTitle(), download.getVpath(), download.getAudioUrl(), download.getSpeed(), download.getExpireDate(), download.getCourseId(), download.getCourseName(), download.getBookId(),
                                download.getBookName(), download.getBookIcon(), download.getSubjectId(), download.getSubjectName(), download.getReadingId(), download.getReadingName(), download.getBulletId(), download.getBulletName());
                        adapter.notifyItemChanged(position);
                    }
                }
            }

            @Override
            public void onPauseOrResume(int position, Download download) {
                ToastUtils.showToastRes(R.string.stop_down_load_audio);
                // Status is reset to 0 locally right after the cancel call, so the row changes
                // before any service event arrives.
                service.cancelAudio(download.getVideoId(), download.getVpath(), download.getSpeed());
                download.setStatus(0);
                adapter.notifyItemChanged(position);
            }
        });

        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<Download>() {
            @Override
            public void onItemLongClick(int position, Download download) {
                confirmDelete(position, download);
                // Set after the dialog is shown so the click handler below swallows the click from
                // this same gesture.
                actionPending = true;
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Download>() {
            @Override
            public void onItemClick(int position, Download item) {

                // While selection mode is on, a tap toggles the row's selection instead of acting
                // on the item.
                if (multiSelector.isSelectable()) {
                    multiSelector.tapSelection(position, 0);
                } else {
                    AppLog.logInfo("status = " + item.getStatus());
                    if (actionPending) {
                        actionPending = false;
                        return;
                    }
                    item.getStatus();
                }
            }
        });

        loadDownloads(getStudentId());


    }

    @Override
    protected void onViewClick(int resId) {

    }

    /**
     * Rereads the database and rebuilds the adapter, which also drops all selections.
     */
    public void refreshList() {
        loadDownloads(getStudentId());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Binding starts on attach, before initViews, so the connection has time to complete
        // before the user taps a row.
        bindDownloadService();
    }

    /**
     * Every entry whose video id and speed both match is updated, so the same video stored at two
     * speeds is tracked as separate rows.
     */
    @Subscribe
    public void onAudioMessage(AudioDownloadMessage message) {
        int videoId = message.getVideoId();
        int speed = message.getSpeed();
        int size = downloads.size();
        for (int i = 0; i < size; i++) {

            Download download = downloads.get(i);
            if (download.getVideoId() == videoId && download.getSpeed() == speed) {
                AppLog.logInfo("downloaded : " + message.getDownloadSize() + "/ total" + message.getTotal());
                download.setDownloadSize(message.getDownloadSize());
                // A status-2 message updates downloadSize and status but keeps the stored total.
                if (message.getStatus() != 2) {
                    download.setTotal(message.getTotal());
                }
                if (message.getStatus() == 3) {
                    // A status-3 message also shows its message text as a toast.
                    ToastUtils.showToast(message.getMessage());
                }
                download.setStatus(message.getStatus());
                adapter.notifyItemChanged(i);
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Selection mode is turned off before unbinding from the service.
        if (multiSelector != null)
            setSelectionMode(false);
        unbindDownloadService();
    }

    /**
     * Walks from the last row to the first so a removal never shifts a row not yet checked; with
     * rows 0 to 4 and rows 1 and 3 selected, removing row 3 first leaves row 1 at position 1.
     */
    public void deleteSelected() {
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
            if (multiSelector.isSelected(i, 0)) {
                Download download = adapter.getItems().get(i);
                service.deleteAudio(download.getVideoId(), download.getVpath(), download.getSpeed());
                adapter.removeItem(i);
            }
        }
    }

    /**
     * tapSelection toggles, so starting with nothing selected, enabling selection mode selects
     * every row; any row already selected would become unselected instead.
     */
    public void setSelectionMode(boolean isChecked) {
        multiSelector.setSelectable(isChecked);
        if (isChecked) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                multiSelector.tapSelection(i, 0);
            }
        }
    }


}
