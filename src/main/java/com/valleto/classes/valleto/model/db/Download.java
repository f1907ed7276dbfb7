/*
 * Stores one downloaded media item through ActiveAndroid. The Download table records who
 * downloaded it and which book, course, subject, reading or bullet it belongs to, along with its
 * remote path, local file, speed code, sizes and status flags. Besides plain accessors, the class
 * builds a full audio address from vpath, a readable size from total, and two speed labels from
 * the speed code. Several fields are public and can be written without their setters, and the
 * getters return those directly written values. Only fields marked @Column are saved, so
 * firstReading exists in memory only.
 */
package com.valleto.classes.valleto.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.valleto.classes.valleto.utils.StorageUtils;

import java.util.Date;

@Table(name = "Download")
public class Download extends Model {
    @Column(name = "bulletId")
    private int bulletId;
    @Column(name = "bulletName")
    private String bulletName;
    @Column(name = "videoId")
    public int videoId;
    @Column(name = "title")
    private String title;
    @Column(name = "studentId")
    public int studentId;
    /**
     * Saved under the column name vPath, with a capital P unlike the field, so queries on this
     * column must use that spelling.
     */
    @Column(name = "vPath")
    public String vpath;
    @Column(name = "bookName")
    private String bookName;
    @Column(name = "bookId")
    private int bookId;
    @Column(name = "courseId")
    private int courseId;
    @Column(name = "courseName")
    private String courseName;
    @Column(name = "subjectId")
    private int subjectId;
    @Column(name = "subjectName")
    private String subjectName;
    @Column(name = "readingId")
    private int readingId;
    @Column(name = "readingName")
    private String readingName;
    @Column(name = "subtitle")
    private String subtitle;
    @Column(name = "createTime")
    private Date createTime;
    @Column(name = "lastVisitTime")
    private Date lastVisitTime;
    @Column(name = "fileName")
    public String fileName;
    @Column(name = "filePath")
    private String filePath;
    /**
     * Uses the same speed codes 0 to 3 as Video.getVpathBySpeed; getSpeedText and getSpeedText1
     * turn the code into a label.
     */
    @Column(name = "speed")
    public int speed;
    @Column(name = "expireDate")
    private Date expireDate;
    @Column(name = "bitrate")
    private int bitrate;
    /**
     * A new record starts at status 0.
     */
    @Column(name = "status")
    private int status = 0;
    //本地删除状态
    @Column(name = "localDelete")
    private boolean localDelete = false;
    @Column(name = "bookIcon")
    public String bookIcon;
    @Column(name = "hasQuestion")
    private boolean hasQuestion;
    /**
     * Kept alongside total. getFileSizeText formats total and never reads this field.
     */
    @Column(name = "downloadSize")
    public long downloadSize;
    @Column(name = "total")
    public long total;
    @Column(name = "downloadType")
    public int downloadType;
    @Column(name = "downloadQuestionStatus")
    private int downloadQuestionStatus;
    //是否第一次阅读下载
    public boolean firstReading = false;
    //音频文件时长
    @Column(name = "duration")
    private String duration;


    public Download() {
    }

    /**
     * Appends vpath directly to a fixed base address without adding a separator. Following Java
     * string concatenation, a null vpath is appended as the text null.
     */
    public String getAudioUrl() {
        return "https://media.example/resource" + getVpath();
    }

    public int getBitrate() {
        return bitrate;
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

    public int getBulletId() {
        return bulletId;
    }

    public String getBulletName() {
        return bulletName;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public int getDownloadQuestionStatus() {
        return downloadQuestionStatus;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public int getDownloadType() {
        return downloadType;
    }

    /**
     * Returned as the stored text; no parsing or unit conversion happens here.
     */
    public String getDuration() {
        return duration;
    }

    /**
     * Unlike SubjectBullet.getExpireDate, this is already stored as a Date column and needs no
     * parsing.
     */
    public Date getExpireDate() {
        return expireDate;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Formats total through StorageUtils.toSizeText; downloadSize is not used.
     */
    public String getFileSizeText() {
        return StorageUtils.toSizeText(getTotal());
    }

    public boolean isFirstReading() {
        return firstReading;
    }

    public Date getLastVisitTime() {
        return lastVisitTime;
    }

    public int getReadingId() {
        return readingId;
    }

    public String getReadingName() {
        return readingName;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Turns the speed code into a bracketed label; for example, speed 2 gives "(1.5x)". Codes
     * outside 0 to 3 give an empty string, so no label appears.
     */
    public String getSpeedText() {
        switch (speed) {
            case 0:
                return "(1.0x)";
            case 1:
                return "(1.3x)";
            case 2:
                return "(1.5x)";
            case 3:
                return "(2.0x)";
            default:
                return "";
        }
    }

    /**
     * Uses the same table as getSpeedText but without brackets; for example, speed 3 gives "2.0x".
     */
    public String getSpeedText1() {
        switch (speed) {
            case 0:
                return "1.0x";
            case 1:
                return "1.3x";
            case 2:
                return "1.5x";
            case 3:
                return "2.0x";
            default:
                return "";
        }
    }

    public int getStatus() {
        return status;
    }

    public int getStudentId() {
        return studentId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public long getTotal() {
        return total;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getVpath() {
        return vpath;
    }

    public boolean isHasQuestion() {
        return hasQuestion;
    }

    public boolean isLocalDelete() {
        return localDelete;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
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

    public void setBulletId(int bulletId) {
        this.bulletId = bulletId;
    }

    public void setBulletName(String bulletName) {
        this.bulletName = bulletName;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDownloadQuestionStatus(int downloadQuestionStatus) {
        this.downloadQuestionStatus = downloadQuestionStatus;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFirstReading(boolean firstReading) {
        this.firstReading = firstReading;
    }

    public void setHasQuestion(boolean hasQuestion) {
        this.hasQuestion = hasQuestion;
    }

    public void setLastVisitTime(Date lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }

    /**
     * Changes only this flag: it neither removes the record nor touches the file at filePath.
     */
    public void setLocalDelete(boolean localDelete) {
        this.localDelete = localDelete;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public void setReadingName(String readingName) {
        this.readingName = readingName;
    }

    /**
     * Values outside 0 to 3 are still stored, but both speed text methods return an empty label
     * for them.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * No validation: any int is saved as the status code.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }
}
