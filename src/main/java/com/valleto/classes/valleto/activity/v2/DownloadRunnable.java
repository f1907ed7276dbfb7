/*
 * Runs on the background thread started by DownloadConfirmListener. It passes the listener's book
 * id, file id, file name and URL to the activity's DownloadService to start the PDF download.
 */
package com.valleto.classes.valleto.activity.v2;

class DownloadRunnable implements Runnable {
    final DownloadConfirmListener listener;

    DownloadRunnable(DownloadConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.downloadService.startPdfDownload(listener.file.getBookId(), listener.file.getFileId(), listener.file.getFileName(), listener.url);
    }
}
