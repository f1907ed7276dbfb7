/*
 * Event that a sender fills through its setters: the file id, a status, the sizes done and total,
 * and an error text for failures.
 */
package com.valleto.classes.valleto.model.event;

/**
 * Progress of one file download, posted by DownloadService. Status 3 carries errorMessage.
 */
public class FileDownloadMessage {
    private int fileId;
    private int status;
    /**
     * Held as int, so these sizes reach at most Integer.MAX_VALUE, while FileDownload keeps the
     * same figures as long.
     */
    private int downloadSize;
    private int total;
    private String errorMessage;

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
