/*
 * Shows the download dialog and starts a PDF download for one book file once the user confirms the
 * non-Wi-Fi warning. It keeps the activity, file and URL in fields and hands itself to a
 * DownloadRunnable on a new thread, which reads those fields.
 */
package com.valleto.classes.valleto.activity.v2;

import android.view.View;

import com.valleto.classes.valleto.model.v2.V2PdfFile;

class DownloadConfirmListener implements View.OnClickListener {
    final V2BaseBookActivity activity;
    final V2PdfFile file;
    final String url;

    DownloadConfirmListener(V2BaseBookActivity activity, V2PdfFile file, String url) {
        this.activity = activity;
        this.file = file;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        activity.showDownloadDialog(file.getFileName());

        // 将下载请求加入任务
        (new Thread(new DownloadRunnable(this))).start();
    }
}
