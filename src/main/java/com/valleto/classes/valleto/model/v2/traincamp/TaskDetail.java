/*
 * Carries one row of a training-camp task: book, reading, subject and bullet identifiers and
 * names, point counts, media paths and a layer level, all filled through setters. Besides the
 * plain accessors, some getters derive display values: drawable resource IDs chosen from
 * bulletStatus and layerLevel, and labels that join a name with its duration or its points. The
 * isFirst flag is not derived here; TaskList.handleDetails sets it by comparing the reading names
 * of neighbouring rows.
 */
package com.valleto.classes.valleto.model.v2.traincamp;

import com.valleto.classes.valleto.R;

public class TaskDetail {
    private int bookId;
    private String bookName;
    private int currentPoint;
    private boolean canAccess;
    private int readingId;
    private String readingName;
    private int subjectId;
    private String subjectName;
    private int taskId;
    private int totalPoint;
    private String nodeType;
    private int videoId;
    private String vpath;
    private String vpath_1_3;
    private String vpath_1_5;
    private String vpath_2;
    private String audioPath;
    private String audioPath_1_3;
    private String audioPath_1_5;
    private int bulletId;
    private int bulletStatus;//0,1,2
    private String bulletName;
    private int durationX1;
    private String durationX1String;
    private int layerLevel;

    /**
     * Set by TaskList.handleDetails, which marks it true only for a row whose reading name differs
     * from the row before it; it is false until then.
     */
    private boolean isFirst;


    public String getAudioPath() {
        return audioPath;
    }

    public String getAudioPath_1_3() {
        return audioPath_1_3;
    }

    public String getAudioPath_1_5() {
        return audioPath_1_5;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    /**
     * Maps bulletStatus to a drawable: 2 gives the finished icon and 1 the started icon. Both 0
     * and any other value, such as 5 or -1, give the not-started icon.
     */
    public int getBulletIcon(){
        switch (bulletStatus){
            case 2:
                return R.drawable.play_finished;
            case 1:
                return R.drawable.play_start;
            case 0:
                return R.drawable.play_not_start;
            default:
                return R.drawable.play_not_start;
        }
    }

    public int getBulletId() {
        return bulletId;
    }

    public String getBulletName() {
        return bulletName;
    }

    public int getBulletStatus() {
        return bulletStatus;
    }

    /**
     * Joins bulletName and durationX1String, so "Intro" with "3:20" gives "Intro(3:20)"; string
     * concatenation renders a null field as the text null.
     */
    public String getBulletText(){
        return bulletName + "(" + durationX1String + ")";
    }

    public int getCurrentPoint() {
        return currentPoint;
    }

    public int getDurationX1() {
        return durationX1;
    }

    public String getDurationX1String() {
        return durationX1String;
    }

    public int getLayerLevel() {
        return layerLevel;
    }

    public String getNodeType() {
        return nodeType;
    }

    public int getReadingId() {
        return readingId;
    }

    public String getReadingName() {
        return readingName;
    }

    /**
     * Maps layerLevel 0 to 4 onto the building drawable with the same number; any value outside
     * that range, for example 7, falls back to the level-0 drawable.
     */
    public int getSubjectIcon(){
        switch (layerLevel){
            case 4:
                return R.drawable.buliding_4;
            case 3:
                return R.drawable.buliding_3;
            case 2:
                return R.drawable.buliding_2;
            case 1:
                return R.drawable.buliding_1;
            case 0:
                return R.drawable.buliding_0;
            default:
                return R.drawable.buliding_0;
        }
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    /**
     * Builds a progress label from subjectName, currentPoint and totalPoint, so "Math" with 2 of 5
     * points gives "Math(2/5)"; the two counts are not checked against each other.
     */
    public String getSubjectText(){
        return subjectName + "(" + currentPoint + "/" + totalPoint + ")";
    }

    public int getTaskId() {
        return taskId;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getVpath() {
        return vpath;
    }

    public String getVpath_1_3() {
        return vpath_1_3;
    }

    public String getVpath_1_5() {
        return vpath_1_5;
    }

    public String getVpath_2() {
        return vpath_2;
    }

    public boolean isCanAccess() {
        return canAccess;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setAudioPath_1_3(String audioPath_1_3) {
        this.audioPath_1_3 = audioPath_1_3;
    }

    public void setAudioPath_1_5(String audioPath_1_5) {
        this.audioPath_1_5 = audioPath_1_5;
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

    public void setBulletStatus(int bulletStatus) {
        this.bulletStatus = bulletStatus;
    }

    public void setCanAccess(boolean canAccess) {
        this.canAccess = canAccess;
    }

    public void setCurrentPoint(int currentPoint) {
        this.currentPoint = currentPoint;
    }

    public void setDurationX1(int durationX1) {
        this.durationX1 = durationX1;
    }

    public void setDurationX1String(String durationX1String) {
        this.durationX1String = durationX1String;
    }

    /**
     * TaskList.handleDetails writes this flag for every row it walks, so a value set here by hand
     * is replaced the next time that method runs.
     */
    public void setFirst(boolean first) {
        isFirst = first;
    }

    public void setLayerLevel(int layerLevel) {
        this.layerLevel = layerLevel;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public void setReadingName(String readingName) {
        this.readingName = readingName;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * The argument is dropped, and getSubjectIcon recomputes its value from layerLevel on each
     * call, so setLayerLevel is the only setter that changes the icon.
     */
    public void setSubjectIcon(int subjectIcon){
        // derived value, nothing to store
    }

    public void setSubjectText(String subjectText){
        // derived value, nothing to store
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }

    public void setVpath_1_3(String vpath_1_3) {
        this.vpath_1_3 = vpath_1_3;
    }

    public void setVpath_1_5(String vpath_1_5) {
        this.vpath_1_5 = vpath_1_5;
    }

    public void setVpath_2(String vpath_2) {
        this.vpath_2 = vpath_2;
    }
}
