/*
 * Holds a course and its list of books, together with the course's progress and question counters,
 * video count and duration, payment and diamond flags, and student count and rankings. Nearly
 * every member is a plain accessor. The one exception is getCourseVideoDurationByHour, which
 * formats the duration through DateTimeUtils. No member checks that the passed values stay within
 * their totals. CourseByGroup extends this class.
 */
package com.valleto.classes.valleto.model;

import com.valleto.classes.valleto.utils.DateTimeUtils;

import java.util.List;

public class Course extends BaseModel{
    /**
     * Set as given and returned by reference, so changes callers make to this list are visible
     * through getBooks.
     */
    private List<Book> books;
    private String courseIcon;
    private int courseId;
    private String courseName;
    private int courseOrder;
    /**
     * coursePassed and courseTotal are set independently, so nothing enforces passed <= total.
     */
    private int coursePassed;
    private int courseTotal;
    private int courseVideoCount;
    /**
     * Raw duration value. Its hour-formatted text is derived from this by
     * getCourseVideoDurationByHour.
     */
    private int courseVideoDuration;
    private boolean hasPay;
    /**
     * questionPassed and questionTotal are set independently, so nothing keeps passed within
     * total.
     */
    private int questionPassed;
    private int questionTotal;
    private boolean showDiamond;
    private int studentCount;
    private int studentOrder;
    private int studentQuestionOrder;

    public List<Book> getBooks() {
        return books;
    }

    public String getCourseIcon() {
        return courseIcon;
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

    public int getCoursePassed() {
        return coursePassed;
    }

    public int getCourseTotal() {
        return courseTotal;
    }

    public int getCourseVideoCount() {
        return courseVideoCount;
    }

    public int getCourseVideoDuration() {
        return courseVideoDuration;
    }

    /**
     * Goes through getCourseVideoDuration rather than the field, so a subclass override of that
     * getter also changes this text. It is recomputed on every call.
     */
    public String getCourseVideoDurationByHour(){
        return DateTimeUtils.formatHours(getCourseVideoDuration());
    }

    public int getQuestionPassed() {
        return questionPassed;
    }

    public int getQuestionTotal() {
        return questionTotal;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public int getStudentOrder() {
        return studentOrder;
    }

    public int getStudentQuestionOrder() {
        return studentQuestionOrder;
    }

    /**
     * Boolean getter named isHasPay to pair with setHasPay for the field hasPay.
     */
    public boolean isHasPay() {
        return hasPay;
    }

    public boolean isShowDiamond() {
        return showDiamond;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }

    public void setCourseIcon(String courseIcon) {
        this.courseIcon = courseIcon;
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

    public void setCoursePassed(int coursePassed) {
        this.coursePassed = coursePassed;
    }

    public void setCourseTotal(int courseTotal) {
        this.courseTotal = courseTotal;
    }

    public void setCourseVideoCount(int courseVideoCount) {
        this.courseVideoCount = courseVideoCount;
    }

    public void setCourseVideoDuration(int courseVideoDuration) {
        this.courseVideoDuration = courseVideoDuration;
    }

    public void setHasPay(boolean hasPay) {
        this.hasPay = hasPay;
    }

    public void setQuestionPassed(int questionPassed) {
        this.questionPassed = questionPassed;
    }

    public void setQuestionTotal(int questionTotal) {
        this.questionTotal = questionTotal;
    }

    public void setShowDiamond(boolean showDiamond) {
        this.showDiamond = showDiamond;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public void setStudentOrder(int studentOrder) {
        this.studentOrder = studentOrder;
    }

    public void setStudentQuestionOrder(int studentQuestionOrder) {
        this.studentQuestionOrder = studentQuestionOrder;
    }
}
