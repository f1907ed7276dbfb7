/*
 * Confirmation handler for starting a download off Wi-Fi. On click it repeats the start steps of
 * DownloadCenterFileFragment.startDownload: toast, status 1, save, redraw the row, then a service
 * call on a new thread. It reads the fragment's adapter and downloadService at click time, so the
 * service must be connected by then.
 */
package com.valleto.classes.valleto.fragment;

import android.view.View;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.db.FileDownload;
import com.valleto.classes.valleto.utils.ToastUtils;

class DownloadConfirmListener implements View.OnClickListener {
    final DownloadCenterFileFragment fragment;
    final FileDownload download;
    final int position;

    DownloadConfirmListener(DownloadCenterFileFragment fragment, FileDownload download, int position) {
        this.fragment = fragment;
        this.download = download;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ToastUtils.showToastRes(R.string.down_load_file);
        download.setStatus(1);
        download.save();
        fragment.adapter.notifyItemChanged(position);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Kept off the main thread, like the direct path in startDownload.
                fragment.downloadService.startFileDownload(download.getFileId(), download.getFilePath(), download.getFileName(), download.getFileType());
            }
        }).start();
    }
}
