/*
 * Maps one downloaded item in the V2Download table through ActiveAndroid. It holds the item's
 * place in the subject, book, course, bullet and reading hierarchy as ids, names and order
 * numbers, plus its remote path, local file path, sizes, playback speed, status flags and
 * timestamps. Most methods are plain accessors, while getAudioUrl, getFileSizeText and the two
 * speed-text methods derive values from stored fields. firstReading is the only field without a
 * column mapping, so it is never stored.
 */
package com.valleto.classes.valleto.model.db.v2;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.valleto.classes.valleto.utils.StorageUtils;

import java.util.Date;

@Table(name = "V2Download")
// 下载的对象
public class V2Download extends Model {

    /**
     * Public, as are bookIcon, fileName, vpath, total, studentId, downloadType, speed and
     * downloadSize, so code can assign these directly and bypass their setters.
     */
    @Column(name = "videoId")
    public int videoId;


    // 科目
    @Column(name = "subjectId")
    private int subjectId;
    // 科目顺序
    @Column(name = "subjectOrder")
    private int subjectOrder;
    //科目名字
    @Column(name = "subjectName")
    private String subjectName;

    //课本顺序
    @Column(name = "bookOrder")
    private int bookOrder;
    //课本ID
    @Column(name = "bookId")
    private int bookId;
    //课本名
    @Column(name = "bookName")
    private String bookName;
    //课本图标
    @Column(name = "bookIcon")
    public String bookIcon;


    //课程名
    @Column(name = "courseName")
    private String courseName;
    //课程ID
    @Column(name = "courseId")
    private int courseId;
    //课程顺序
    @Column(name = "courseOrder")
    private int courseOrder;


    @Column(name = "bulletId")
    private int bulletId;

    @Column(name = "bulletOrder")
    private int bulletOrder;

    //课ID
    @Column(name = "readingId")
    private int readingId;

    //课顺序
    @Column(name = "readingOrder")
    private int readingOrder;

    // 课名
    @Column(name = "bulletName")
    private String bulletName;

    // 课名
    @Column(name = "readingName")
    private String readingName;

    public boolean firstReading = false;


    @Column(name = "fileName")
    public String fileName;

    // 地址
    @Column(name = "vPath")
    public String vpath;


    // 标题
    @Column(name = "title")
    private String title;

    // 创建时间
    @Column(name = "createTime")
    private Date createTime = new Date();

    // 地址
    @Column(name = "filePath")
    private String filePath;

    @Column(name = "subtitle")
    private String subtitle;

    /**
     * Kept as a String rather than a number, so any arithmetic on the duration needs parsing
     * first.
     */
    @Column(name = "duration")
    private String duration;

    /**
     * total is the value getFileSizeText formats. downloadSize is a separate column and is not
     * used by that method.
     */
    @Column(name = "total")
    public long total;

    @Column(name = "hasQuestion")
    private boolean hasQuestion;

    @Column(name = "downloadQuestionStatus")
    private int downloadQuestionStatus;

    @Column(name = "expireDate")
    private Date expireDate;

    @Column(name = "studentId")
    public int studentId;

    @Column(name = "status")
    private int status = 0;

    @Column(name = "downloadType")
    public int downloadType;
    //下载的速度 0=原速，1=1.3x，2=1.5x,3=2x
    @Column(name = "speed")
    public int speed = 0;

    @Column(name = "downloadSize")
    public long downloadSize;
    //最后一次访问时间
    @Column(name = "lastVisitTime")
    private Date lastVisitTime = new Date();
    //删除标识
    @Column(name = "localDelete")
    private boolean localDelete = false;

    @Column(name = "bitrate")
    private int bitrate;

    public String getAudioUrl() {
        String url = this.vpath;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        } else {
            return "http://audio.example" + url.replace("/audio", "");
        }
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

    public int getBookOrder() {
        return bookOrder;
    }

    public int getBulletId() {
        return bulletId;
    }

    public String getBulletName() {
        return bulletName;
    }

    public int getBulletOrder() {
        return bulletOrder;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getCourseOrder() {
        return courseOrder;
    }

    /**
     * Non-null on a freshly built object, because createTime is initialised to the construction
     * time; lastVisitTime starts the same way. Either can become null only if a setter is given
     * null.
     */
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

    public String getDuration() {
        return duration;
    }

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
     * Formats total, not downloadSize, through StorageUtils.toSizeText.
     */
    public String getFileSizeText() {
        return StorageUtils.toSizeText(getTotal());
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

    public int getReadingOrder() {
        return readingOrder;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Uses the same speed codes as getSpeedText1 but wraps the label in parentheses, so speed 2
     * gives "(1.5x)". Any code outside 0 to 3 returns an empty string rather than null, so callers
     * can append the result directly.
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
     * Same mapping as getSpeedText without the parentheses. A new speed code has to be added to
     * both switches, or one of them will return an empty string for it.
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

    public int getSubjectOrder() {
        return subjectOrder;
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

    public boolean isFirstReading() {
        return firstReading;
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

    public void setBookOrder(int bookOrder) {
        this.bookOrder = bookOrder;
    }

    public void setBulletId(int bulletId) {
        this.bulletId = bulletId;
    }

    public void setBulletName(String bulletName) {
        this.bulletName = bulletName;
    }

    public void setBulletOrder(int bulletOrder) {
        this.bulletOrder = bulletOrder;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseOrder(int courseOrder) {
        this.courseOrder = courseOrder;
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

    public void setLocalDelete(boolean localDelete) {
        this.localDelete = localDelete;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public void setReadingName(String readingName) {
        this.readingName = readingName;
    }

    public void setReadingOrder(int readingOrder) {
        this.readingOrder = readingOrder;
    }

    /**
     * Accepts any int. Values outside 0 to 3 are kept as they are and make both speed-text methods
     * return an empty string.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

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

    public void setSubjectOrder(int subjectOrder) {
        this.subjectOrder = subjectOrder;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Changes the size that getFileSizeText reports.
     */
    public void setTotal(long total) {
        this.total = total;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    /**
     * The value set here decides which branch getAudioUrl takes: a full http or https URL is
     * passed through, and anything else is rewritten onto the audio host.
     */
    public void setVpath(String vpath) {
        this.vpath = vpath;
    }
}
