/*
 * Holds the state of a question filter: a position in a five-level chain of ids (course, book,
 * reading, subject, bullet), six bit masks, a status and a mark value. Callers toggle mask bits
 * with changeMask or set whole masks, and the get...List methods then turn each mask into an array
 * of codes that QuestionListHelper compares against question rows. An empty array from a list
 * method means that category sets no condition, and -99 in status or mark means the same for those
 * two.
 */
package com.valleto.classes.valleto.model;

import java.util.ArrayList;
import java.util.List;

public class QuestionFilterParam {
    public static final int QUESTION_FILTER_FORM_1 = 1;
    public static final int QUESTION_FILTER_FORM_2 = 2;

    /**
     * Year bits 1 and 2; getQuestionYearList turns them into the year codes 2015 and 2016 rather
     * than the bit values.
     */
    public static final int QUESTION_FILTER_YEAR_2015 = 1;
    public static final int QUESTION_FILTER_YEAR_2016 = 2;

    public static final int QUESTION_FILTER_TYPE_OP = 1;
    public static final int QUESTION_FILTER_TYPE_QA = 2;

    /**
     * Source bits 1, 4, 8, 16, 32 and 64, each a single bit; getQuestionSourceList maps them to
     * codes 1, 3, 4, 5, 6 and 7, so bit and code differ for every source but the first.
     */
    public static final int QUESTION_FILTER_SOURCE_C = 1;
    public static final int QUESTION_FILTER_SOURCE_M = 4;
    public static final int QUESTION_FILTER_SOURCE_E = 8;
    public static final int QUESTION_FILTER_SOURCE_P = 16;
    public static final int QUESTION_FILTER_SOURCE_O = 32;
    public static final int QUESTION_FILTER_SOURCE_H = 64;

    /**
     * Difficulty bits 1, 2 and 4, listed by getQuestionDiffcultyList as codes 1, 2 and 3.
     */
    public static final int QUESTION_FILTER_DIFFICULTY_S = 1;
    public static final int QUESTION_FILTER_DIFFICULTY_C = 2;
    public static final int QUESTION_FILTER_DIFFICULTY_D = 4;

    /**
     * Importance bits 1 to 16 in powers of two, listed by getQuestionImportantList as codes 1 to 5
     * in the same order.
     */
    public static final int QUESTION_FILTER_IMPORTANCE_1 = 1;
    public static final int QUESTION_FILTER_IMPORTANCE_2 = 2;
    public static final int QUESTION_FILTER_IMPORTANCE_3 = 4;
    public static final int QUESTION_FILTER_IMPORTANCE_4 = 8;
    public static final int QUESTION_FILTER_IMPORTANCE_5 = 16;



    /**
     * -1 marks an id as unset; getLevel and getNodeId stop at the first unset id in book, reading,
     * subject, bullet order.
     */
    private int courseId = -1;
    private int bookId = -1;
    private int readingId = -1;
    private int subjectId = -1;
    private int bulletId = -1;

    /**
     * Each mask starts at 0, so its list method returns an empty array and the filter sets no
     * condition on that category until a bit is set.
     */
    private int questionTypeMask = 0;
    private int questionSourceMask = 0;
    private int questionDifficultyMask = 0;
    private int questionImportanceMask = 0;
    private int questionFormMask = 0;
    private int questionYearMask = 0;
    /**
     * -99 means no condition: QuestionListHelper.filter skips the status test and the mark test
     * when it sees this value.
     */
    private int questionStatus = -99;
    private int questionIsMark = -99;

    /**
     * Appends value when every bit of markValue is set in mask. With mask 5 and markValue 4, 5 & 4
     * = 4, so value is added; with markValue 2 the result is 0 and nothing is added.
     */
    private void isFilterMark(List<Integer> list, int mask, int markValue, int value) {
        if ((mask & markValue) == markValue)
            list.add(Integer.valueOf(value));
    }

    /**
     * Replaces all five ids at once; passing -1 for the deeper ones moves the filter to a
     * shallower level.
     */
    public void changeFilterId(final int cId, final int bId, final int rId, final int sId, final int bullId) {
        this.courseId = cId;
        this.bookId = bId;
        this.readingId = rId;
        this.subjectId = sId;
        this.bulletId = bullId;
    }


    public void changeMark(int value) {
        this.questionIsMark = value;
    }


    /**
     * Toggles bits with XOR instead of setting them, so the same call twice restores the mask:
     * difficulty 0, then value 4 gives 4, then 4 again gives 0. A type string matching none of the
     * six names, or null, changes no mask.
     */
    public void changeMask(String type, int value) {

        if ("type".equals(type)) {
            questionTypeMask ^= value;
        }
        if ("source".equals(type)) {
            questionSourceMask ^= value;
        }
        if ("difficulty".equals(type)) {
            questionDifficultyMask ^= value;
        }
        if ("importance".equals(type)) {
            questionImportanceMask ^= value;
        }
        if ("form".equals(type)) {
            questionFormMask ^= value;
        }
        if ("year".equals(type)) {
            questionYearMask ^= value;
        }

    }

    public void changeStatus(int value) {
        this.questionStatus = value;
    }

    public int getBookId() {
        return bookId;
    }

    public int getBulletId() {
        return bulletId;
    }

    public int getCourseId() {
        return courseId;
    }

    /**
     * Returns how many of book, reading, subject and bullet are set before the first -1, so bookId
     * 7 with readingId -1 gives 1. Once an earlier id is -1 the later ones are ignored: bookId -1
     * gives 0 even if readingId is set.
     */
    public int getLevel() {
        if (bookId == -1)
            return 0;
        if (readingId == -1)
            return 1;
        if (subjectId == -1)
            return 2;
        if (bulletId == -1)
            return 3;
        return 4;
    }

    /**
     * Uses the same tests as getLevel and returns the id at that level: bookId 7 with readingId -1
     * gives 7, and bookId -1 gives courseId whatever it holds.
     */
    public int getNodeId() {
        if (bookId == -1)
            return courseId;
        if (readingId == -1)
            return bookId;
        if (subjectId == -1)
            return readingId;
        if (bulletId == -1)
            return subjectId;
        return bulletId;
    }

    public Integer[] getQuestionDiffcultyList() {
        List<Integer> list = new ArrayList<>();
        isFilterMark(list, questionDifficultyMask, QUESTION_FILTER_DIFFICULTY_S, 1);
        isFilterMark(list, questionDifficultyMask, QUESTION_FILTER_DIFFICULTY_C, 2);
        isFilterMark(list, questionDifficultyMask, QUESTION_FILTER_DIFFICULTY_D, 3);
        return list.toArray(new Integer[0]);
    }

    public int getQuestionDifficultyMask() {
        return this.questionDifficultyMask;
    }

    public Integer[] getQuestionFormList() {
        List<Integer> list = new ArrayList<>();
        isFilterMark(list, questionFormMask, QUESTION_FILTER_FORM_1, 1);
        isFilterMark(list, questionFormMask, QUESTION_FILTER_FORM_2, 2);
        return list.toArray(new Integer[0]);
    }

    public int getQuestionFormMask() {
        return questionFormMask;
    }

    public int getQuestionImportanceMask() {
        return questionImportanceMask;
    }

    public Integer[] getQuestionImportantList() {
        List<Integer> list = new ArrayList<>();
        isFilterMark(list, questionImportanceMask, QUESTION_FILTER_IMPORTANCE_1, 1);
        isFilterMark(list, questionImportanceMask, QUESTION_FILTER_IMPORTANCE_2, 2);
        isFilterMark(list, questionImportanceMask, QUESTION_FILTER_IMPORTANCE_3, 3);
        isFilterMark(list, questionImportanceMask, QUESTION_FILTER_IMPORTANCE_4, 4);
        isFilterMark(list, questionImportanceMask, QUESTION_FILTER_IMPORTANCE_5, 5);
        return list.toArray(new Integer[0]);
    }


    public int getQuestionIsMark() {
        return questionIsMark;
    }

    /**
     * Whenever code 1 is present, code 2 is appended after all the others. Mask 17 (1 | 16) gives
     * [1, 5, 2]; mask 16 alone gives [5].
     */
    public Integer[] getQuestionSourceList() {
        List<Integer> list = new ArrayList<>();
        isFilterMark(list, questionSourceMask, QUESTION_FILTER_SOURCE_C, 1);
        isFilterMark(list, questionSourceMask, QUESTION_FILTER_SOURCE_M, 3);
        isFilterMark(list, questionSourceMask, QUESTION_FILTER_SOURCE_E, 4);
        isFilterMark(list, questionSourceMask, QUESTION_FILTER_SOURCE_P, 5);
        isFilterMark(list, questionSourceMask, QUESTION_FILTER_SOURCE_O, 6);
        isFilterMark(list, questionSourceMask, QUESTION_FILTER_SOURCE_H, 7);

        if (list.contains(Integer.valueOf(1)))
            list.add(2);
        return list.toArray(new Integer[0]);
    }

    public int getQuestionSourceMask() {
        return questionSourceMask;
    }

    public int getQuestionStatus() {
        return questionStatus;
    }

    /**
     * The bit values serve as the codes themselves, so mask 3 gives [1, 2].
     */
    public Integer[] getQuestionTypeList() {
        List<Integer> list = new ArrayList<>();
        isFilterMark(list, questionTypeMask, QUESTION_FILTER_TYPE_OP, QUESTION_FILTER_TYPE_OP);
        isFilterMark(list, questionTypeMask, QUESTION_FILTER_TYPE_QA, QUESTION_FILTER_TYPE_QA);
        return list.toArray(new Integer[0]);
    }

    public int getQuestionTypeMask() {
        return questionTypeMask;
    }

    /**
     * Mask 3 gives [2015, 2016]; mask 2 gives [2016].
     */
    public Integer[] getQuestionYearList() {
        List<Integer> list = new ArrayList<>();
        isFilterMark(list, questionYearMask, QUESTION_FILTER_YEAR_2015, 2015);
        isFilterMark(list, questionYearMask, QUESTION_FILTER_YEAR_2016, 2016);
        return list.toArray(new Integer[0]);
    }

    public int getQuestionYearMask() {
        return this.questionYearMask;
    }

    public int getReadingId() {
        return readingId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBulletId(int bulletId) {
        this.bulletId = bulletId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;

    }

    public void setQuestionDifficultyMask(int questionDifficultyMask) {
        this.questionDifficultyMask = questionDifficultyMask;
    }

    public void setQuestionFormMask(int questionFormMask) {
        this.questionFormMask = questionFormMask;
    }

    public void setQuestionImportanceMask(int questionImportanceMask) {
        this.questionImportanceMask = questionImportanceMask;
    }

    public void setQuestionIsMark(int questionIsMark) {
        this.questionIsMark = questionIsMark;
    }

    public void setQuestionSourceMask(int questionSourceMask) {
        this.questionSourceMask = questionSourceMask;
    }

    public void setQuestionStatus(int questionStatus) {
        this.questionStatus = questionStatus;
    }

    public void setQuestionTypeMask(int questionTypeMask) {
        this.questionTypeMask = questionTypeMask;
    }

    public void setQuestionYearMask(int questionYearMask) {
        this.questionYearMask = questionYearMask;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }
}
