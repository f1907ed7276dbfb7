/*
 * Holds one student's PDF handout download as an ActiveAndroid row of the PdfDownload table, with
 * its book and file, the source url, the local filePath and the download progress. The setters
 * only change the object in memory, and the row is written when the save inherited from Model
 * runs. The size text comes from total alone.
 */
package com.valleto.classes.valleto.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.valleto.classes.valleto.utils.StorageUtils;

/**
 * A PDF handout download of one student (local data), identified by bookId and fileId together.
 * url is where the file is fetched from, filePath where it is stored.
 */
@Table(name = "PdfDownload")
public class PdfDownload extends Model {
    /**
     * Column names equal the field names, so queries on this table name them directly, such as
     * studentId or bookId.
     */
    @Column(name = "studentId")
    private int studentId;
    @Column(name = "bookId")
    private int bookId;
    @Column(name = "fileId")
    private int fileId;
    @Column(name = "fileName")
    private String fileName;
    @Column(name = "filePath")
    private String filePath;
    @Column(name = "url")
    private String url;
    @Column(name = "status")
    private int status;
    @Column(name = "downloadSize")
    private long downloadSize;
    /**
     * total and downloadSize are long, so values above the int limit of 2,147,483,647 still fit,
     * and both start at 0 in a new instance.
     */
    @Column(name = "total")
    private long total;

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    /**
     * The total size with its unit on a second line, the same way as Download.getFileSizeText.
     */
    public String getFileSizeText() {
        // Uses total, not downloadSize, so the text shows the whole file size however far the
        // download has come.
        return StorageUtils.toSizeText(getTotal());
    }
}
