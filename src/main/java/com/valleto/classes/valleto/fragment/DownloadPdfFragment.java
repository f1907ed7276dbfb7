/*
 * Shows the current student's PDF downloads from the local store and runs each row's download
 * through a bound DownloadService. onAttach starts the bind and onDetach ends it. downloadService
 * stays null until the connection callback runs, and the start, cancel and delete calls in this
 * class all go through it. Row clicks open finished files, long clicks offer deletion, and the
 * adapter's start and pause buttons set a row's status and redraw it. PdfDownloadMessage events
 * then update the matching row in place, while the host can switch on multi-selection and delete
 * the selected rows.
 */
package com.valleto.classes.valleto.fragment;

import android.content.ActivityNotFoundException;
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
import com.valleto.classes.valleto.adapter.PdfDownloadAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.db.PdfDownload;
import com.valleto.classes.valleto.model.db.PdfDownloadHelper;
import com.valleto.classes.valleto.model.event.PdfDownloadMessage;
import com.valleto.classes.valleto.service.DownloadService;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.FileIntents;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 下载页- Pdf下载
 */
public class DownloadPdfFragment extends BaseFragment {
    private SuperRecyclerView downloadList;
    private PdfDownloadAdapter pdfAdapter;
    private MultiSelector selector = new MultiSelector();
    /**
     * Rows as last read from PdfDownloadHelper; onPdfMessage searches these objects by book and
     * file id, edits them and redraws the same index in the adapter.
     */
    private List<PdfDownload> pdfDownloads;
    private boolean isBound;
    DownloadService downloadService;
    /**
     * A long press sets this, so the next ordinary click on a finished row only clears the flag
     * instead of opening the file.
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
        downloadList = findView(root, R.id.downloadPdfList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        downloadList.setLayoutManager(layoutManager);
        downloadList.getRecyclerView().setHasFixedSize(true);
        // With no item animator, the frequent notifyItemChanged calls from progress events redraw
        // rows without a change animation.
        downloadList.getRecyclerView().setItemAnimator(null);
        pdfAdapter = new PdfDownloadAdapter(getBaseActivity(), selector);
        pdfAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<PdfDownload>() {
            @Override
            public void onItemClick(int position, PdfDownload item) {
                // Only status 2 lets a row be selected or opened; any other status shows a toast
                // asking the user to finish the download first.
                if (item.getStatus() == 2) {
                    if (selector.isSelectable()) {
                        selector.tapSelection(position, 0);
                    } else {
                        if (suppressClick) {
                            suppressClick = false;
                            return;
                        }
                        String path = item.getFilePath();
                        // The text after the last dot becomes the extension, e.g. "/x/notes.pdf"
                        // gives "pdf"; with no dot, lastIndexOf returns -1 and the whole path is
                        // used.
                        String extension = path.substring(path.lastIndexOf(".") + 1);
                        Intent son = FileIntents.createIntentForExtension(getBaseActivity(), path, extension);
                        try {
                            // If no installed app handles the intent, startActivity throws
                            // ActivityNotFoundException and a toast replaces the crash.
                            startActivity(son);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.showToastRes(R.string.cant_open_file);
                        }
                    }
                } else {
                    ToastUtils.showToast("该文件没有下载完毕，请下载后播放");
                }
            }
        });
        pdfAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<PdfDownload>() {
            @Override
            public void onItemLongClick(final int position, final PdfDownload item) {
                // Deletion waits for the confirm dialog; on confirm the service deletes the
                // download, the row at the position captured at long-press time is removed, and
                // the dialog is closed.
                getBaseActivity().showConfirm(R.string.delete_title, R.string.delete_message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadService.deletePdf(item.getBookId(), item.getFileId());
                        pdfAdapter.removeItem(position);
                        getBaseActivity().hideDialog();
                    }
                });
                suppressClick = true;
            }
        });
        pdfAdapter.setListener(new PdfDownloadAdapter.OnPdfActionListener() {
            @Override
            public void onStart(final int position, final PdfDownload bean) {
                // Offline, nothing is sent to the service; the row is only marked status 3 and
                // redrawn.
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    ToastUtils.showToastRes(R.string.off_line_cant_download);
                    bean.setStatus(3);
                    pdfAdapter.notifyItemChanged(position);
                    return;
                }
                // A non-Wi-Fi connection asks for confirmation only while the "splash" preference
                // is true (its default), and the download then starts from the dialog's click
                // handler; otherwise it starts at once.
                if (!NetworkUtils.isWifiConnected(getBaseActivity()) && PreferenceUtils.getBoolean2("splash", true)) {
                    getBaseActivity().showConfirm(R.string.warning_title, R.string.not_wifi_download, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.showToastRes(R.string.down_load_pdf);
                            // The row is set to status 1 and redrawn before the service call, so
                            // it changes state without waiting for a progress event.
                            bean.setStatus(1);
                            pdfAdapter.notifyItemChanged(position);
                            downloadService.startPdfDownload(bean.getBookId(), bean.getFileId(), bean.getFileName(), bean.getUrl());
                        }
                    });
                } else {
                    ToastUtils.showToastRes(R.string.down_load_pdf);
                    bean.setStatus(1);
                    pdfAdapter.notifyItemChanged(position);
                    downloadService.startPdfDownload(bean.getBookId(), bean.getFileId(), bean.getFileName(), bean.getUrl());
                }
            }

            @Override
            public void onPause(final int position, PdfDownload bean) {
                //暂停下载不给提示
                downloadService.cancelPdf(bean.getBookId(), bean.getFileId());
                // The service cancel runs first, then the row is marked status 3 locally; no toast
                // is shown here.
                bean.setStatus(3);
                pdfAdapter.notifyItemChanged(position);
            }
        });
        loadPdfList();
    }

    private void bindDownloadService() {
        Intent intent = new Intent(getBaseActivity(), DownloadService.class);
        intent.putExtra("studentId", getStudentId());
        // isBound takes bindService's return value, so it is true once the bind request is
        // accepted, before onServiceConnected runs; the student id goes to the service as an
        // extra.
        isBound = getBaseActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void refreshList() {
        loadPdfList();
    }

    /**
     * 加载Pdf列表
     */
    private void loadPdfList() {
        // Re-reads the whole list for the current student, reattaches the adapter and clears every
        // selection, which is what refreshList relies on.
        pdfDownloads = PdfDownloadHelper.getPdfDownloadList(getStudentId());
        pdfAdapter.setData(pdfDownloads);
        downloadList.setAdapter(pdfAdapter);
        pdfAdapter.notifyDataSetChanged();
        selector.clearSelections();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_center_pdf;
    }

    @Override
    protected void onViewClick(int viewId) {

    }

    @Override
    protected String getPageName() {
        return "DownloadCenterPdfFragment";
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
    public void onPdfMessage(PdfDownloadMessage event) {
        int bookId = event.getBookId();
        int fileId = event.getFileId();

        int size = pdfDownloads.size();
        for (int i = 0; i < size; i++) {
            PdfDownload download = pdfDownloads.get(i);
            if (download.getBookId() == bookId && download.getFileId() == fileId) {
                AppLog.logInfo("downloaded : " + event.getDownloadSize() + "/ total" + event.getTotal() + " / status = " + event.getStatus());
                download.setDownloadSize(event.getDownloadSize());
                // For status 2 the stored total is kept from earlier events; any other status
                // replaces it with the event's total.
                if (event.getStatus() != 2) {
                    download.setTotal(event.getTotal());
                }
                if (event.getStatus() == 3) {
                    ToastUtils.showToast(event.getErrorMessage());
                }
                download.setStatus(event.getStatus());
                pdfAdapter.notifyItemChanged(i);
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
     * 删除选中Pdf
     */
    public void deleteSelected() {
        // Walks from the last row down so that removals do not shift rows still to be checked:
        // with rows 0 to 4 and rows 1 and 3 selected, removing 3 first leaves row 1 at index 1.
        for (int i = pdfAdapter.getItemCount() - 1; i >= 0; i--) {
            if (selector.isSelected(i, 0)) {
                PdfDownload download = (PdfDownload) pdfAdapter.getItems().get(i);
                downloadService.deletePdf(download.getBookId(), download.getFileId());
                pdfAdapter.removeItem(i);
            }
        }
    }

    /**
     * 选中下载Pdf
     */
    public void setSelectionMode(boolean enabled) {
        selector.setSelectable(enabled);
        if (enabled) {
            // tapSelection toggles each row, so starting from the cleared state left by
            // loadPdfList this selects every row.
            for (int j = 0; j < pdfAdapter.getItemCount(); j++) {
                selector.tapSelection(j, 0);
            }
        }
    }
}
