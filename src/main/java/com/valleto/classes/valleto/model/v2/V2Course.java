/*
 * Describes one course with its books, progress counts and a division level, and turns that level
 * into display text and drawable resource ids. getCourseLevelText, getTrophyIconRes and
 * getSmallTrophyIconRes each map divisionLevel. The trophy method also compares divisionLevel
 * against a requested layer level.
 */
package com.valleto.classes.valleto.model.v2;

import com.valleto.classes.valleto.R;

import java.util.List;

public class V2Course {
    private int courseId;
    private String courseName;
    private String courseType;
    private String cssClassName;
    private String courseIcon;
    private String expireDate;
    private List<V2Book> books;
    private int divisionLevel;
    private int currentPoints;
    private float completedRate;
    private int totalBooks;
    private int completedBooks;
    /**
     * Defaults to true, so an instance whose setter is never called reports large questions. Every
     * other field starts at its Java default.
     */
    private boolean hasLargeQuestions = true;
    private boolean hasEarlyCourses;

    public boolean isHasLargeQuestions() {
        return hasLargeQuestions;
    }

    public void setHasLargeQuestions(boolean hasLargeQuestions) {
        this.hasLargeQuestions = hasLargeQuestions;
    }

    public int getTotalBooks() {
        return totalBooks;
    }

    public void setTotalBooks(int totalBooks) {
        this.totalBooks = totalBooks;
    }

    public int getCompletedBooks() {
        return completedBooks;
    }

    public void setCompletedBooks(int completedBooks) {
        this.completedBooks = completedBooks;
    }

    /**
     * 已经精通的书数量描述
     */
    public String getBookMastedText() {
        // Joins the two counts without checking them, so 3 of 10 gives "3/10" followed by the
        // suffix. Nothing stops completedBooks from exceeding totalBooks.
        return completedBooks + "/" + totalBooks + " 已精通";
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getCssClassName() {
        return cssClassName;
    }

    public void setCssClassName(String cssClassName) {
        this.cssClassName = cssClassName;
    }

    public String getCourseIcon() {
        return courseIcon;
    }

    public void setCourseIcon(String courseIcon) {
        this.courseIcon = courseIcon;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public List<V2Book> getBooks() {
        return books;
    }

    public void setBooks(List<V2Book> books) {
        this.books = books;
    }

    public int getDivisionLevel() {
        return divisionLevel;
    }

    /**
     * "0": "无",
     * "1": "青铜",
     * "2": "白银",
     * "3": "黄金"
     */
    public void setDivisionLevel(int divisionLevel) {
        // Has no range check, so values outside 0 to 3 are stored as given. For such a value,
        // getCourseLevelText returns the prefix alone and getSmallTrophyIconRes returns
        // task_award_01.
        this.divisionLevel = divisionLevel;
    }

    public int getCurrentPoints() {
        return currentPoints;
    }

    public void setCurrentPoints(int currentPoints) {
        this.currentPoints = currentPoints;
    }

    public float getCompletedRate() {
        return completedRate;
    }

    public void setCompletedRate(float completedRate) {
        this.completedRate = completedRate;
    }

    public boolean isHasEarlyCourses() {
        return hasEarlyCourses;
    }

    public void setHasEarlyCourses(boolean hasEarlyCourses) {
        this.hasEarlyCourses = hasEarlyCourses;
    }

    /**
     * Each level from 0 to 2 appends the label that the setter's table lists for the next level
     * up, so 0 yields the label listed for 1. Level 3 replaces the prefix with a different one
     * before the label listed for 3. Any other value leaves the prefix alone.
     */
    public String getCourseLevelText() {
        String text = "您正在冲刺 · ";
        switch (divisionLevel) {
            case 0:
                text = text + "青铜级别";
                break;
            case 1:
                text = text + "白银级别";
                break;
            case 2:
                text = text + "黄金级别";
                break;
            case 3:
                text = "您的当前级别 · " + "黄金级别";
                break;
        }
        return text;
    }


    /**
     * 过关的时候显示的图标
     */
    public int getTrophyIconRes(int layerLevel) {
        // Treats a layer as passed when divisionLevel is at least layerLevel. For example,
        // divisionLevel 2 with layerLevel 2 picks v2_course_level_2, while layerLevel 3 picks
        // v2_course_level_3_sub.
        boolean isLevelPass = divisionLevel >= layerLevel;
        return getTrophyIconRes(layerLevel, isLevelPass);
    }

    private int getTrophyIconRes(int layerLevel, boolean isLevelPass) {
        int res = R.drawable.v2_course_level_0;
        switch (layerLevel) {
            // Placing default before case 0 sends any layerLevel other than 1 to 3 to the level 0
            // icon, which ignores isLevelPass.
            default:
            case 0:
                res = R.drawable.v2_course_level_0;
                break;
            case 1:
                if (isLevelPass) {
                    res = R.drawable.v2_course_level_1;
                } else {
                    res = R.drawable.v2_course_level_1_sub;
                }
                break;
            case 2:
                if (isLevelPass) {
                    res = R.drawable.v2_course_level_2;
                } else {
                    res = R.drawable.v2_course_level_2_sub;
                }
                break;
            case 3:
                if (isLevelPass) {
                    res = R.drawable.v2_course_level_3;
                } else {
                    res = R.drawable.v2_course_level_3_sub;
                }
                break;
        }
        return res;
    }

    public int getSmallTrophyIconRes() {
        // Reads through the getter into a local of the same name, so the local holds the same
        // value as the field.
        int divisionLevel = getDivisionLevel();
        // Levels 0 and 1 share task_award_01, and any value outside 0 to 3 also returns it.
        if (divisionLevel == 0) {
            return R.drawable.task_award_01;
        } else if (divisionLevel == 1) {
            return R.drawable.task_award_01;
        } else if (divisionLevel == 2) {
            return R.drawable.task_award_02;
        } else if (divisionLevel == 3) {
            return R.drawable.task_award_03;
        }
        return R.drawable.task_award_01;
    }
}
