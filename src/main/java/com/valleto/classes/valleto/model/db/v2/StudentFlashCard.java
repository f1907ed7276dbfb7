/*
 * Maps one row of the StudentFlashCard table through ActiveAndroid: each @Column field becomes a
 * column under the given name, and saving and querying go through the Model base class. A row ties
 * a student to a card and carries the card's book and course ids and names, icon path and URL, a
 * server version beside a nullable local version, an expiry date, an open flag and a card order.
 * Apart from getCardCountText, which builds a display string, every method only reads or writes
 * one field.
 */
package com.valleto.classes.valleto.model.db.v2;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

/**
 * ActiveAndroid reads and writes rows under this table name, so changing it points the class at a
 * different table.
 */
@Table(name = "StudentFlashCard")
public class StudentFlashCard extends Model {

    @Column(name = "status")
    private int status;

    @Column(name = "studentId")
    private int studentId;


    @Column(name = "bookId")
    private int bookId;

    @Column(name = "bookName")
    private String bookName;


    @Column(name = "courseId")
    private int courseId;

    @Column(name = "courseName")
    private String courseName;


    @Column(name = "cardId")
    private int cardId;

    @Column(name = "cardName")
    private String cardName;

    @Column(name = "cardDesc")
    private String cardDesc;

    @Column(name = "iconPath")
    private String iconPath;

    @Column(name = "iconUrl")
    private String iconUrl;

    @Column(name = "version")
    private int version;

    @Column(name = "expiredDate")
    private Date expiredDate;

    /**
     * A boxed Integer that starts as null rather than 0, so it can hold null where the int version
     * field cannot; getLocalVersion can therefore return null, and callers must check before
     * unboxing into an int.
     */
    @Column(name = "localVersion")
    private Integer localVersion = null;

    @Column(name = "amonut")
    private int amonut;

    @Column(name = "resourse")
    private String resourse;

    @Column(name = "cssClassName")
    private String cssClassName;

    @Column(name = "open")
    private boolean open;

    private int bookOrder;
    @Column(name = "cardOrder")
    private int cardOrder;

    public int getAmonut() {
        return amonut;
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

    /**
     * Appends the counter character 张 to amonut, so amonut 12 gives "12张" and amonut 0 gives "0张".
     */
    public String getCardCountText() {
        return amonut+"张";
    }

    public String getCardDesc() {
        return cardDesc;
    }

    public int getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public int getCardOrder() {
        return cardOrder;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCssClassName() {
        return cssClassName;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Can return null, since localVersion starts unset and is boxed.
     */
    public Integer getLocalVersion() {
        return localVersion;
    }

    public String getResourse() {
        return resourse;
    }

    public int getStatus() {
        return status;
    }

    public int getStudentId() {
        return studentId;
    }

    public int getVersion() {
        return version;
    }

    public boolean isOpen() {
        return open;
    }

    public void setAmonut(int amonut) {
        this.amonut = amonut;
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

    public void setCardDesc(String cardDesc) {
        this.cardDesc = cardDesc;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardOrder(int cardOrder) {
        this.cardOrder = cardOrder;
    }


    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCssClassName(String cssClassName) {
        this.cssClassName = cssClassName;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setLocalVersion(Integer localVersion) {
        this.localVersion = localVersion;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setResourse(String resourse) {
        this.resourse = resourse;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
