/*
 * Lists the student's PDF downloads, opens finished files with an external app, and drives starts,
 * pauses and deletes through DownloadService. The fragment binds the service in onAttach and
 * unbinds it in onDetach. downloadService is only assigned in onServiceConnected, so each action
 * that calls the service relies on that callback having run. Progress arrives as
 * PdfDownloadMessage events, which update the matching PdfDownload in the loaded list and refresh
 * its row. A shared MultiSelector marks rows for bulk deletion, and the host drives it through
 * setSelectionMode, deleteSelected and reloadPdfs.
 */
package com.valleto.classes.valleto.fragment.download;

import android.content.ActivityNotFoundException;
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

public class PdfDownloadFragment extends BaseFragment {

    private SuperRecyclerView recyclerView;
    private PdfDownloadAdapter pdfAdapter;
    private List<PdfDownload> pdfs;

    /**
     * Set when bindService accepts the request or the service connects, and cleared again after
     * unbinding. It guards unbindDownloadService.
     */
    private boolean serviceBound;
    private MultiSelector selector = new MultiSelector();
    // Set by a long click so that the click following it is ignored
    private boolean ignoreNextClick = false;

    DownloadService downloadService;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_center_pdf;
    }

    @Override
    protected String getPageName() {
        return "V2DownloadCenterPdfFragment";
    }

    @Override
    protected void initViews(View rootView) {
        recyclerView = (SuperRecyclerView) findView(rootView, R.id.downloadPdfList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.getRecyclerView().setHasFixedSize(true);
        // With no item animator, the frequent notifyItemChanged calls from progress events redraw
        // rows in place instead of running a change animation.
        recyclerView.getRecyclerView().setItemAnimator(null);

        pdfAdapter = new PdfDownloadAdapter(getBaseActivity(),selector);
        pdfAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<PdfDownload>() {
            @Override
            public void onItemClick(int position, PdfDownload pdf) {
                // In selection mode a tap only toggles that row and returns before the long-click
                // flag is checked, so the flag stays pending.
                if(selector.isSelectable()){
                    selector.tapSelection(position,0);
                    return;
                }
                if(ignoreNextClick){
                    ignoreNextClick = false;
                    return;
                }

                // The extension is the text after the last dot, so "/files/notes.pdf" gives "pdf".
                // For a path with no dot, lastIndexOf returns -1, the substring starts at 0, and
                // the whole path is used as the extension.
                String filePath = pdf.getFilePath();
                String extension = filePath.substring(filePath.lastIndexOf(".")+1);

                // Only status 2 builds a viewer intent. If startActivity throws
                // ActivityNotFoundException, no installed app handles the file and the user sees a
                // toast instead of a crash.
                if(pdf.getStatus() == 2){
                    Intent intent = FileIntents.createIntentForExtension(getBaseActivity(),filePath,extension);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showToastRes(R.string.cant_open_file);
                    }
                }else{
                    ToastUtils.showToast("未下载完成的文件不能打开！");
                }
            }
        });
        pdfAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<PdfDownload>() {
            @Override
            public void onItemLongClick(int position, PdfDownload pdf) {
                // The confirm button deletes the file through the service, drops the row at the
                // position captured by the long click, and then closes the dialog.
                getBaseActivity().showConfirm(R.string.delete_title, R.string.delete_message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadService.deletePdf(pdf.getBookId(),pdf.getFileId());
                        pdfAdapter.removeItem(position);
                        getBaseActivity().hideDialog();
                    }
                });
                ignoreNextClick = true;
            }
        });

        pdfAdapter.setListener(new PdfDownloadAdapter.OnPdfActionListener() {
            @Override
            public void onStart(final int position, final PdfDownload pdfDownload) {

                // When offline, no download starts; the item is set to status 3 and its row is
                // redrawn.
                if(!NetworkUtils.isNetworkConnected(getBaseActivity())){
                    ToastUtils.showToastRes(R.string.off_line_cant_download);
                    pdfDownload.setStatus(3);
                    pdfAdapter.notifyItemChanged(position);
                    return;
                }

                // Off Wi-Fi, and while the "splash" preference (default true) is set, the download
                // waits for the user to confirm the warning dialog. On Wi-Fi, or with the
                // preference off, it starts at once. Either way the row is set to status 1 before
                // the service call.
                if(!NetworkUtils.isWifiConnected(getBaseActivity()) && PreferenceUtils.getBoolean2("splash", true)){
                    getBaseActivity().showConfirm(R.string.warning_title, R.string.not_wifi_download, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.showToastRes(R.string.down_load_pdf);
                            pdfDownload.setStatus(1);
                            pdfAdapter.notifyItemChanged(position);
                            downloadService.startPdfDownload(pdfDownload.getBookId(),pdfDownload.getFileId(),pdfDownload.getFileName(),pdfDownload.getUrl());
                        }
                    });
                }else{
                    ToastUtils.showToastRes(R.string.down_load_pdf);
                    pdfDownload.setStatus(1);
                    pdfAdapter.notifyItemChanged(position);
                    downloadService.startPdfDownload(pdfDownload.getBookId(),pdfDownload.getFileId(),pdfDownload.getFileName(),pdfDownload.getUrl());
                }
            }

            @Override
            public void onPause(int position, PdfDownload pdfDownload) {
                // Cancels the transfer in the service and marks the row status 3 locally, without
                // waiting for a progress event.
                downloadService.cancelPdf(pdfDownload.getBookId(),pdfDownload.getFileId());
                pdfDownload.setStatus(3);
                pdfAdapter.notifyItemChanged(position);
            }
        });

        loadPdfs();
    }

    private void bindDownloadService() {
        Intent intent = new Intent(getBaseActivity(), DownloadService.class);
        intent.putExtra("studentId", getStudentId());
        // bindService returns whether the binding was requested, and that value becomes
        // serviceBound. BIND_AUTO_CREATE creates the service if it is not running, and the bind
        // intent carries the studentId extra.
        serviceBound = getBaseActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * pdfs keeps the list handed to the adapter, and it is the list onPdfMessage searches.
     * Selections are cleared because the old positions may no longer match the rows.
     */
    private void loadPdfs() {
        pdfs = PdfDownloadHelper.getPdfDownloadList(getStudentId());
        pdfAdapter.setData(pdfs);
        recyclerView.setAdapter(pdfAdapter);
        pdfAdapter.notifyDataSetChanged();
        selector.clearSelections();
    }

    @Override
    protected void onViewClick(int viewId) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Binding here pairs with the unbind in onDetach, so each attach holds at most one
        // binding.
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
     * EventBus delivers each PdfDownloadMessage here once this fragment is registered with it.
     * Every row with the same book and file id is updated, not just the first. The loop index
     * doubles as the adapter position for notifyItemChanged.
     */
    @Subscribe
    public void onPdfMessage(PdfDownloadMessage message){
        int bookId = message.getBookId();
        int fileId = message.getFileId();

        int size = pdfs.size();
        for (int i = 0; i < size; i++) {
                PdfDownload pdf = pdfs.get(i);
                if(pdf.getBookId() == bookId && pdf.getFileId() == fileId){
                    AppLog.logInfo("downloaded : " + message.getDownloadSize() + "/ total" + message.getTotal() + " / status = " + message.getStatus());
                    pdf.setDownloadSize(message.getDownloadSize());
                    // For status 2 the stored total is kept and only the downloaded size comes
                    // from the message; any other status also replaces the total. Status 3
                    // additionally shows the message's error text as a toast.
                    if(message.getStatus() != 2) {
                        pdf.setTotal(message.getTotal());
                    }
                    if(message.getStatus() == 3) {
                        ToastUtils.showToast(message.getErrorMessage());
                    }
                    pdf.setStatus(message.getStatus());
                    pdfAdapter.notifyItemChanged(i);
                }
            }
    }

    public void reloadPdfs() {
        loadPdfs();
    }

    public void deleteSelected() {
        // Iterates from the last row down because removeItem shifts later rows up while the
        // selector tracks positions. Going upward would test moved rows against the wrong
        // selection entries.
        for (int i = pdfAdapter.getItemCount() - 1; i >= 0 ; i--) {
            if(selector.isSelected(i,0)){
                PdfDownload pdf = (PdfDownload) pdfAdapter.getItems().get(i);
                downloadService.deletePdf(pdf.getBookId(),pdf.getFileId());
                pdfAdapter.removeItem(i);
            }
        }

    }

    /**
     * Tapping every position once toggles each row, so from a cleared selection all rows become
     * selected. Passing false only makes the selector non-selectable.
     */
    public void setSelectionMode(boolean selectable) {
        selector.setSelectable(selectable);
        if(selectable){
            for (int i = 0; i < pdfAdapter.getItemCount(); i++) {
                selector.tapSelection(i,0);
            }
        }
    }
}
