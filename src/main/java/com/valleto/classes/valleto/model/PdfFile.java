package com.valleto.classes.valleto.model;

/**
 * A handout file of an older-style Book. A static file is fetched from its own filePath; the
 * others through the course PDF URL. The JSON key of the static flag is "isStatic", since
 * "static" cannot name a Java field.
 */
public class PdfFile {
    private int fileId;
    private String fileName;
    private String filePath;
    private int nodeId;
    private int level;
    private boolean isStatic;

    public int getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getNodeId() {
        return nodeId;
    }

    public int getLevel() {
        return level;
    }

    public boolean isStatic() {
        return isStatic;
    }
}
