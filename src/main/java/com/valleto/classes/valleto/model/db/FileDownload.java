/*
 * Holds one student's course file download as an ActiveAndroid row of the FileDownload table:
 * whose it is, which course and file, and how far its download has come. The setters only change
 * fields in memory, and the row is written when the save inherited from Model runs. The size text
 * comes from total alone.
 */
package com.valleto.classes.valleto.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.valleto.classes.valleto.utils.StorageUtils;

/**
 * A downloadable course file of one student (local data). FileDownloadHelper adds rows from the
 * server's file list at status 0; DownloadService moves them on.
 */
@Table(name = "FileDownload")
public class FileDownload extends Model {
    /**
     * Each column name equals its field name, so queries on this table use the same strings, such
     * as studentId or fileId.
     */
    @Column(name = "studentId")
    private int studentId;
    @Column(name = "courseId")
    private int courseId;
    @Column(name = "courseName")
    private String courseName;
    @Column(name = "fileId")
    private int fileId;
    @Column(name = "fileName")
    private String fileName;
    @Column(name = "filePath")
    private String filePath;
    @Column(name = "fileType")
    private String fileType;
    @Column(name = "status")
    private int status;
    /**
     * downloadSize and total are long, so values above the int limit of 2,147,483,647 still fit.
     */
    @Column(name = "downloadSize")
    private long downloadSize;
    @Column(name = "total")
    private long total;

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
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

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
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

    /**
     * A new instance keeps total and downloadSize at 0, the Java default for long, until these
     * setters run.
     */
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
