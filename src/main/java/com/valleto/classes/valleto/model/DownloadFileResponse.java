package com.valleto.classes.valleto.model;

/**
 * A downloadable file as the server lists it. FileDownloadHelper turns new ones into
 * FileDownload rows.
 */
public class DownloadFileResponse {
    private int fileId;
    private String fileName;
    private String filePath;
    private String fileType;
    private int courseId;
    private String courseName;

    public int getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }
}
