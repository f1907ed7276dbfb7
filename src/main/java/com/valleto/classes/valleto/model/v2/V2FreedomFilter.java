/*
 * Holds the current free-practice selection as four id/name levels (book, reading, subject,
 * bullet) plus a list of attribute picks. The levels cascade: setBookInfo clears reading, subject
 * and bullet; setReadingInfo clears subject and bullet; setSubjectInfo clears bullet;
 * setBulletInfo clears nothing. A cleared level is written as id -1 with name "全部", the same pair
 * buildDefaultFilter puts on every level, so callers should set levels from the top down. The
 * plain per-field setters write one field and skip the cascade.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * 自由组题阅读，科目，专题/章节 选择
 */
public class V2FreedomFilter {
    private int bookId;
    private String bookName;

    private int readingId;
    private String readingName;

    private int subjectId;
    private String subjectName;

    private int bulletId;
    private String bulletName;

    /**
     * A new filter returns an empty list rather than null here; setAttributes replaces the
     * reference and stores whatever it is given, null included.
     */
    private List<V2PracticeAttribute> attributes = new ArrayList<>();

    /**
     * 获取默认的自由组题
     */
    public static V2FreedomFilter buildDefaultFilter(){
        // The attribute list is left empty, and each level gets the same -1 with "全部" reset pair
        // that the *Info setters write.
        V2FreedomFilter filter = new V2FreedomFilter();
        filter.setBookId(-1);
        filter.setBookName("全部");
        filter.setReadingId(-1);
        filter.setReadingName("全部");
        filter.setSubjectId(-1);
        filter.setSubjectName("全部");
        filter.setBulletId(-1);
        filter.setBulletName("全部");
        return filter;
    }

    public List<V2PracticeAttribute> getAttributes() {
        return attributes;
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

    public int getReadingId() {
        return readingId;
    }

    public String getReadingName() {
        return readingName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setAttributes(List<V2PracticeAttribute> attributes) {
        this.attributes = attributes;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    /**
     * 设置书籍信息
     */
    public void setBookInfo(int bookId,String bookName){
        // Example: after setBulletInfo(7, name), calling setBookInfo(3, name) puts bulletId back
        // to -1, so a bullet chosen under the old book is not carried over to the new one.
        setBookId(bookId);
        setBookName(bookName);
        //重置 阅读，科目，专题
        setReadingId(-1);
        setReadingName("全部");
        setSubjectId(-1);
        setSubjectName("全部");
        setBulletId(-1);
        setBulletName("全部");
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBulletId(int bulletId) {
        this.bulletId = bulletId;
    }

    /**
     * 设置专题信息
     */
    public void setBulletInfo(int bulletId, String bulletName) {
        // Bullet is the lowest level, so nothing below it needs resetting.
        setBulletId(bulletId);
        setBulletName(bulletName);
    }

    public void setBulletName(String bulletName) {
        this.bulletName = bulletName;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    /**
     * 设置阅读信息
     */
    public void setReadingInfo(int readingId, String readingName) {
        // The book level is left untouched; only the levels below reading are cleared.
        setReadingId(readingId);
        setReadingName(readingName);
        //重置科目专题
        setSubjectId(-1);
        setSubjectName("全部");
        setBulletId(-1);
        setBulletName("全部");
    }

    public void setReadingName(String readingName) {
        this.readingName = readingName;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * 设置科目信息
     */
    public void setSubjectInfo(int subjectId, String subjectName) {
        // Book and reading are kept; only the bullet below the subject is cleared.
        setSubjectId(subjectId);
        setSubjectName(subjectName);
        //重置专题
        setBulletId(-1);
        setBulletName("全部");
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
