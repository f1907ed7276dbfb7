/*
 * Holds one book's data: icon, name, order, progress counters, video totals, a demo flag, an
 * expiry string, and its PDF files and readings. It extends V2BaseBook and overrides getV2Files,
 * which converts the stored PdfFile list into V2PdfFile objects field by field. One display value,
 * the video duration text, is computed on each call. The others come from the fields as they were
 * set.
 */
package com.valleto.classes.valleto.model;

import com.valleto.classes.valleto.model.v2.V2BaseBook;
import com.valleto.classes.valleto.model.v2.V2PdfFile;
import com.valleto.classes.valleto.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class Book extends V2BaseBook {
    private String bookIcon;
    private int bookId;
    private String bookName;
    private int bookOrder;
    private int bookPassed;
    private int bookStatus;
    private int bookTotal;
    private int bookVideoCount;
    private int bookVideoDuration;
    private boolean demoDisplay;
    private String expireTimeString;
    private List<PdfFile> files;
    private List<Reading> readings;
    private int totalVideoTime;
    private String totalVideoTimeText;


    /**
     * Copies six fields (id, name, path, node id, level and the static flag) into a new V2PdfFile,
     * so later edits to the result do not touch the source PdfFile.
     */
    private V2PdfFile convertPdf(PdfFile oldFile){
        V2PdfFile newFile = new V2PdfFile();
        newFile.setFileId(oldFile.getFileId());
        newFile.setFileName(oldFile.getFileName());
        newFile.setFilePath(oldFile.getFilePath());
        newFile.setNodeId(oldFile.getNodeId());
        newFile.setLevel(oldFile.getLevel());
        newFile.setStatic(oldFile.isStatic());
        return newFile;
    }

    /**
     * Starts expireTimeString as an empty string, so getExpireTimeString returns null only if
     * setExpireTimeString is later given null.
     */
    public Book(){
        expireTimeString = "";
    }

    public String getBookIcon() {
        return bookIcon;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getBookOrder() {
        return bookOrder;
    }

    public int getBookPassed() {
        return bookPassed;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public int getBookTotal() {
        return bookTotal;
    }

    public int getBookVideoCount() {
        return bookVideoCount;
    }

    public int getBookVideoDuration() {
        return bookVideoDuration;
    }

    /**
     * Formats bookVideoDuration with DateTimeUtils.formatSecondsAsClock on every call, so it
     * follows setBookVideoDuration. totalVideoTimeText, by contrast, is returned exactly as
     * stored.
     */
    public String getBookVideoDurationText(){
        return DateTimeUtils.formatSecondsAsClock(bookVideoDuration);
    }

    public String getExpireTimeString() {
        return expireTimeString;
    }

    public List<PdfFile> getFiles() {
        return files;
    }

    public List<Reading> getReadings() {
        return readings;
    }

    public int getTotalVideoTime() {
        return totalVideoTime;
    }

    public String getTotalVideoTimeText() {
        return totalVideoTimeText;
    }

    public boolean isDemoDisplay() {
        return demoDisplay;
    }

    /**
     * Builds a new list on each call, converting each PdfFile in order through convertPdf. Adding
     * to or removing from the result leaves files unchanged, and an empty files list gives an
     * empty result.
     */
    @Override
    public List<V2PdfFile> getV2Files(){
        List<V2PdfFile> newFiles = new ArrayList<>();
        // Requires files to be set first, because iterating a null list throws
        // NullPointerException.
        for(PdfFile pdfFile : files){
            newFiles.add(convertPdf(pdfFile));
        }
        return newFiles;
    }

    public void setBookIcon(String bookIcon) {
        this.bookIcon = bookIcon;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookOrder(int bookOrder) {
        this.bookOrder = bookOrder;
    }

    public void setBookPassed(int bookPassed) {
        this.bookPassed = bookPassed;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public void setBookTotal(int bookTotal) {
        this.bookTotal = bookTotal;
    }

    public void setBookVideoCount(int bookVideoCount) {
        this.bookVideoCount = bookVideoCount;
    }

    public void setBookVideoDuration(int bookVideoDuration) {
        this.bookVideoDuration = bookVideoDuration;
    }

    public void setDemoDisplay(boolean demoDisplay) {
        this.demoDisplay = demoDisplay;
    }

    public void setExpireTimeString(String expireTimeString) {
        this.expireTimeString = expireTimeString;
    }

    public void setFiles(List<PdfFile> files) {
        this.files = files;
    }

    public void setReadings(List<Reading> readings) {
        this.readings = readings;
    }

    public void setTotalVideoTime(int totalVideoTime) {
        this.totalVideoTime = totalVideoTime;
    }

    public void setTotalVideoTimeText(String totalVideoTimeText) {
        this.totalVideoTimeText = totalVideoTimeText;
    }
}
