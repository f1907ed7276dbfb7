/*
 * Holds the outcome of one finished challenge as plain fields, each with a getter and a setter,
 * filled by a caller and read back with no computation in between. Per-subject results sit in
 * subjectsList and per-reading counts sit in readingList, each element a separate object. The
 * remaining fields are totals, counts, a pass flag and book and course level changes. No setter
 * validates its argument or relates one field to another, so the object holds whatever was last
 * stored.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2ChallenageLevelUpResult {
    /**
     * Elements are V2LevelUpResult objects, and the list is stored by reference. It stays null
     * until setSubjectsList is called.
     */
    private List<V2LevelUpResult> subjectsList;
    /**
     * Each V2ChallenageReading carries its own correct and incorrect counts, which nothing here
     * sums into the totals below.
     */
    private List<V2ChallenageReading> readingList;
    private int totalPoints;
    /**
     * correctQuestions, incorrectQuestions and totalQuestionsCount are stored independently, and
     * nothing checks that the first two add up to the third.
     */
    private int correctQuestions;
    private int incorrectQuestions;
    private int totalQuestionsCount;
    /**
     * Stored as given, with no scale set by this class, so a reader cannot tell from here whether
     * it is a fraction or a percentage.
     */
    private float challengeAccuracy;
    private boolean challengeResult;
    /**
     * gainPoints and lostPoint are kept apart rather than netted into one signed value, and
     * totalPoints is not updated from them here.
     */
    private int gainPoints;
    private int lostPoint;
    /**
     * skillsCount, upSkillsCount and downSkillsCount are independent, and no sum between them is
     * enforced.
     */
    private int skillsCount;
    private int upSkillsCount;
    private int downSkillsCount;
    private int currentColor;
    private int bookId;
    /**
     * Under JavaBeans naming, the accessor pair isBookLevelUp and setBookLevelUp names the
     * property bookLevelUp rather than the field name; the same holds for isCourseLevelUp.
     */
    private boolean isBookLevelUp;
    /**
     * Read alongside isBookLevelUp, but the class does not clear it when that flag is false.
     */
    private int bookLevelUpTo;
    private String bookIcon;
    private boolean isCourseLevelUp;
    private int courseLevelUpTo;
    private int bookTotalPoints;

    public List<V2ChallenageReading> getReadingList() {
        return readingList;
    }

    public void setReadingList(List<V2ChallenageReading> readingList) {
        this.readingList = readingList;
    }

    public List<V2LevelUpResult> getSubjectsList() {
        return subjectsList;
    }

    public void setSubjectsList(List<V2LevelUpResult> subjectsList) {
        this.subjectsList = subjectsList;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public int getCorrectQuestions() {
        return correctQuestions;
    }

    public void setCorrectQuestions(int correctQuestions) {
        this.correctQuestions = correctQuestions;
    }

    public int getIncorrectQuestions() {
        return incorrectQuestions;
    }

    public void setIncorrectQuestions(int incorrectQuestions) {
        this.incorrectQuestions = incorrectQuestions;
    }

    public int getTotalQuestionsCount() {
        return totalQuestionsCount;
    }

    public void setTotalQuestionsCount(int totalQuestionsCount) {
        this.totalQuestionsCount = totalQuestionsCount;
    }

    public float getChallengeAccuracy() {
        return challengeAccuracy;
    }

    public void setChallengeAccuracy(float challengeAccuracy) {
        this.challengeAccuracy = challengeAccuracy;
    }

    public boolean isChallengeResult() {
        return challengeResult;
    }

    public void setChallengeResult(boolean challengeResult) {
        this.challengeResult = challengeResult;
    }

    public int getGainPoints() {
        return gainPoints;
    }

    public void setGainPoints(int gainPoints) {
        this.gainPoints = gainPoints;
    }

    public int getLostPoint() {
        return lostPoint;
    }

    public void setLostPoint(int lostPoint) {
        this.lostPoint = lostPoint;
    }

    public int getSkillsCount() {
        return skillsCount;
    }

    public void setSkillsCount(int skillsCount) {
        this.skillsCount = skillsCount;
    }

    public int getUpSkillsCount() {
        return upSkillsCount;
    }

    public void setUpSkillsCount(int upSkillsCount) {
        this.upSkillsCount = upSkillsCount;
    }

    public int getDownSkillsCount() {
        return downSkillsCount;
    }

    public void setDownSkillsCount(int downSkillsCount) {
        this.downSkillsCount = downSkillsCount;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public boolean isBookLevelUp() {
        return isBookLevelUp;
    }

    public void setBookLevelUp(boolean bookLevelUp) {
        isBookLevelUp = bookLevelUp;
    }

    public int getBookLevelUpTo() {
        return bookLevelUpTo;
    }

    public void setBookLevelUpTo(int bookLevelUpTo) {
        this.bookLevelUpTo = bookLevelUpTo;
    }

    public String getBookIcon() {
        return bookIcon;
    }

    public void setBookIcon(String bookIcon) {
        this.bookIcon = bookIcon;
    }

    public boolean isCourseLevelUp() {
        return isCourseLevelUp;
    }

    public void setCourseLevelUp(boolean courseLevelUp) {
        isCourseLevelUp = courseLevelUp;
    }

    public int getCourseLevelUpTo() {
        return courseLevelUpTo;
    }

    public void setCourseLevelUpTo(int courseLevelUpTo) {
        this.courseLevelUpTo = courseLevelUpTo;
    }

    public int getBookTotalPoints() {
        return bookTotalPoints;
    }

    public void setBookTotalPoints(int bookTotalPoints) {
        this.bookTotalPoints = bookTotalPoints;
    }
}
