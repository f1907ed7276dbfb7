/*
 * Carries the outcome of answering within a subject: before and after snapshots of subject
 * progress, book points and level-up flags, and the book list and point levels to show. The two
 * message getters compare the reached level of the after snapshot with the before one and take
 * title and body text from two fixed tables, one for a rise and one for no rise. Both snapshots
 * must be set before either message getter is called, since each uses both without a null check.
 * The other fields are plain values read back as stored.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.ArrayList;
import java.util.List;

public class V2SubjectLevelupResult {

    /**
     * Snapshot after answering; its reached level selects the message row, and its current and
     * layer3 points fill the text for levels 2 and 3.
     */
    private V2SubjectLevelup afterSubject;
    /**
     * Snapshot before answering, used only as the baseline that the after level is compared with.
     */
    private V2SubjectLevelup beforeSubject;
    private int bookCurrentPoints;
    private String bookIcon;
    private int bookLevel;
    private int bookLevelUpTo;
    private int bookTotalPoints;
    private int courseLevelUpTo;
    private int currentColor;
    private int divisionLevel;
    private boolean isBookLevelUp;
    private boolean isCourseLevelUp;
    /**
     * Starts null, unlike points, so getBookList returns null until setBookList runs.
     */
    private List<V2Book> bookList;
    /**
     * Starts as an empty list, so getPoints is non-null unless setPoints is given null; the setter
     * stores the caller's list itself.
     */
    private List<V2BookLevel> points = new ArrayList<>();

    public V2SubjectLevelup getAfterSubject() {
        return afterSubject;
    }

    public V2SubjectLevelup getBeforeSubject() {
        return beforeSubject;
    }

    public int getBookCurrentPoints() {
        return bookCurrentPoints;
    }

    public String getBookIcon() {
        return bookIcon;
    }

    public int getBookLevel() {
        return bookLevel;
    }

    public int getBookLevelUpTo() {
        return bookLevelUpTo;
    }

    public List<V2Book> getBookList() {
        return bookList;
    }

    public int getBookTotalPoints() {
        return bookTotalPoints;
    }

    public int getCourseLevelUpTo() {
        return courseLevelUpTo;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public int getDivisionLevel() {
        return divisionLevel;
    }

    // Message body chosen from the level reached after answering and whether it went up.
    public String getMessageContent() {
        String messaegContent = "";
        int afterLevel = afterSubject.getPointsReachLevel();
        int beforeLevel = beforeSubject.getPointsReachLevel();
        // Only a strict rise picks the level-up table; an equal or lower level falls to the else
        // branch, so before 2 and after 2, or before 3 and after 2, both get the no-rise text for
        // level 2.
        if (afterLevel > beforeLevel) {
            // Levels outside 0 to 4 match no case and leave the empty string as the result.
            switch (afterSubject.getPointsReachLevel()) {
                case 0:
                    messaegContent = "更多的练习能够让您更好的初步了解本知识点";
                    break;
                case 1:
                    messaegContent = "更多的练习能够让您更好的初步了解本知识点";
                    break;
                case 2:
                    // Worked example: with 35 current points, layer2 at 20 and layer3 at 50, the
                    // text reports 35 points and "+ 15" more.
                    messaegContent = "您已经获得了 " + afterSubject.getCurrentPoints() + "分. 再答获得 + " + (afterSubject.getLayer3Points() - afterSubject.getCurrentPoints() ) + " 分.可以熟悉本知识点!";
                    break;
                case 3:
                    messaegContent = "您已经获得了 " + afterSubject.getCurrentPoints() + " 分. 答对所有题就可以精通本知识点!";
                    break;
                case 4:
                    messaegContent = "!";
                    break;
            }
        } else {
            if (afterSubject.getPointsReachLevel() > beforeSubject.getPointsReachLevel()) {

            } else {
                // Levels 0 and 1 get the same text in both tables; from level 2 up, the wording
                // depends on whether the level rose.
                switch (afterSubject.getPointsReachLevel()) {
                    case 0:
                        messaegContent = "更多的练习能够让您更好的初步了解本知识点";
                        break;
                    case 1:
                        messaegContent = "更多的练习能够让您更好的初步了解本知识点";
                        break;
                    case 2:
                        messaegContent = "温馨提示!更多的练习能够让您熟悉本知识点!";
                        break;
                    case 3:
                        messaegContent = "温馨提示!更多的练习能够让您精通本知识点!";
                        break;
                    case 4:
                        messaegContent = "下一步我们建议您去挑战本科目并获得更多的Points!";
                        break;
                }
            }
        }
        return messaegContent;
    }

    // Message title chosen from the level reached after answering and whether it went up.
    public String getMessageTitle() {
        String messageTitle = "";
        int afterLevel = afterSubject.getPointsReachLevel();
        int beforeLevel = beforeSubject.getPointsReachLevel();
        // Same rise test and level keys as getMessageContent, so on an unchanged result the title
        // and body come from matching rows of the two tables.
        if (afterLevel > beforeLevel) {
            switch (afterSubject.getPointsReachLevel()) {
                case 0:
                    messageTitle = "再试一次!";
                    break;
                case 1:
                    messageTitle = "再试一次!";
                    break;
                case 2:
                    messageTitle = "恭喜您已经初步了解了本知识点!";
                    break;
                case 3:
                    messageTitle = "恭喜您已经熟悉了本知识点!";
                    break;
                case 4:
                    messageTitle = "恭喜您！您已经精通了本知识点";
                    break;
            }
        } else {
            if (afterSubject.getPointsReachLevel() > beforeSubject.getPointsReachLevel()) {

            } else {
                // Here levels 2 and 3 share one title, so only the body text tells them apart.
                switch (afterSubject.getPointsReachLevel()) {
                    case 0:
                        messageTitle = "再试一次!";
                        break;
                    case 1:
                        messageTitle = "再试一次!";
                        break;
                    case 2:
                        messageTitle = "更多的练习能够让您进步的更快!";
                        break;
                    case 3:
                        messageTitle = "更多的练习能够让您进步的更快!";
                        break;
                    case 4:
                        messageTitle = "恭喜您！您已经精通了本知识点!";
                        break;
                }
            }
        }
        return messageTitle;
    }

    public List<V2BookLevel> getPoints() {
        return points;
    }

    public boolean isBookLevelUp() {
        return isBookLevelUp;
    }

    public boolean isCourseLevelUp() {
        return isCourseLevelUp;
    }

    public void setAfterSubject(V2SubjectLevelup afterSubject) {
        this.afterSubject = afterSubject;
    }

    public void setBeforeSubject(V2SubjectLevelup beforeSubject) {
        this.beforeSubject = beforeSubject;
    }

    public void setBookCurrentPoints(int bookCurrentPoints) {
        this.bookCurrentPoints = bookCurrentPoints;
    }

    public void setBookIcon(String bookIcon) {
        this.bookIcon = bookIcon;
    }

    public void setBookLevel(int bookLevel) {
        this.bookLevel = bookLevel;
    }

    public void setBookLevelUp(boolean bookLevelUp) {
        isBookLevelUp = bookLevelUp;
    }

    public void setBookLevelUpTo(int bookLevelUpTo) {
        this.bookLevelUpTo = bookLevelUpTo;
    }

    public void setBookList(List<V2Book> bookList) {
        this.bookList = bookList;
    }

    public void setBookTotalPoints(int bookTotalPoints) {
        this.bookTotalPoints = bookTotalPoints;
    }

    public void setCourseLevelUp(boolean courseLevelUp) {
        isCourseLevelUp = courseLevelUp;
    }

    public void setCourseLevelUpTo(int courseLevelUpTo) {
        this.courseLevelUpTo = courseLevelUpTo;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public void setDivisionLevel(int divisionLevel) {
        this.divisionLevel = divisionLevel;
    }

    public void setPoints(List<V2BookLevel> points) {
        this.points = points;
    }


}
