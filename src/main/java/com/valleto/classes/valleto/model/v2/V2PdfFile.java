package com.valleto.classes.valleto.model.v2;

import com.valleto.classes.valleto.model.db.PdfDownload;

/**
 * A handout file of a book. A static file is fetched from its own filePath; the others through
 * the course PDF URL built from nodeId and fileId. The JSON key of the static flag is "isStatic",
 * since "static" cannot name a Java field. pdfDownload is set on the client, before the list goes
 * as JSON to the file picker, to the stored download of the file (or null).
 */
public class V2PdfFile {
    private int fileId;
    private String fileName;
    private String filePath;
    private int nodeId;
    private int bookId;
    private int level;
    private boolean isStatic;
    private PdfDownload pdfDownload;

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

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    public PdfDownload getPdfDownload() {
        return pdfDownload;
    }

    public void setPdfDownload(PdfDownload pdfDownload) {
        this.pdfDownload = pdfDownload;
    }
}
