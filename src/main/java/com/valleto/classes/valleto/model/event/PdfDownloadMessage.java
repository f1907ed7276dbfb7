/*
 * A plain event holder: DownloadService fills it through the setters, since there is no
 * constructor taking values, and receivers read it back through the getters. It holds no logic,
 * and any field never set keeps its Java default of 0 or null.
 */
package com.valleto.classes.valleto.model.event;

/**
 * Progress of one PDF download, posted by DownloadService. A PDF is identified by bookId and
 * fileId together. Status 3 carries errorMessage.
 */
public class PdfDownloadMessage {
    private int bookId;
    private int fileId;
    private int status;
    /**
     * Both sizes are long, unlike the int sizes of VideoDownloadMessage, so values above the int
     * range fit here.
     */
    private long downloadSize;
    private long total;
    /**
     * Stays null unless the sender sets it.
     */
    private String errorMessage;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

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

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
