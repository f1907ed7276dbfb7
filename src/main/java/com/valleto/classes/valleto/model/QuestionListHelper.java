/*
 * Keeps one question list in static fields that every caller shares, and filters its rows.
 * initQuestionList has to run first; until then getQuestionListByFilter returns an empty list.
 * Each row is a List<Integer> read by position: 1 is the status, 4 the mark, and 5 to 10 are type,
 * source, year, form, importance and difficulty. Filtering returns the same row objects, so
 * updates written into rows are seen through every list that holds them.
 */
package com.valleto.classes.valleto.model;

import java.util.ArrayList;
import java.util.List;

public class QuestionListHelper {
    private static QuestionInfo info;
    private static QuestionFilterParam filterParam;
    private static List<List<Integer>> questionList;
    private static QuestionListResponse questionListResponse;

    private static boolean checkValue(List<Integer> list, int index, int src) {
        if (list.get(index) == src)
            return true;
        return false;
    }

    private static boolean checkValues(List<Integer> list, int index, Integer[] src) {
        for (int sub : src) {
            if (list.get(index) == sub)
                return true;
        }
        return false;
    }

    /**
     * An empty category array adds to falseCount, and a non-empty one adds to matchCount only if
     * it contains the row's value, so reaching 6 means every non-empty category matched. With only
     * qTypes = [1], falseCount is 5 and a row with 1 at position 5 supplies the sixth. A row must
     * reach every position a non-empty category reads, up to 10.
     */
    private static boolean filter(List<Integer> list, Integer[] qTypes, Integer[] qSource, Integer[] qDifficulity, Integer[] qImportant, Integer[] qForms, Integer[] qYears, int status, int isMark) {
        int matchCount = 0;
        int falseCount = 0;

        if (qTypes.length != 0) {
            if (checkValues(list, 5, qTypes))
                matchCount++;
        } else {
            falseCount++;
        }

        if (qSource.length != 0) {
            if (checkValues(list, 6, qSource)) {
                matchCount++;
            }
        } else {
            falseCount++;
        }

        if (qDifficulity.length != 0) {
            if (checkValues(list, 10, qDifficulity)) {
                matchCount++;
            }
        } else {
            falseCount++;
        }
        if (qImportant.length != 0) {
            if (checkValues(list, 9, qImportant)) {
                matchCount++;
            }

        } else {
            falseCount++;
        }

        if (qForms.length != 0) {
            if (checkValues(list, 8, qForms)) {
                matchCount++;
            }
        } else {
            falseCount++;
        }
        if (qYears.length != 0) {
            if (checkValues(list, 7, qYears)) {
                matchCount++;
            }
        } else {
            falseCount++;
        }

        //做题状态
        boolean finalResult = false;
        // Position 1 must equal status unless status is -99.
        if (status == -99) {
            finalResult = true;
        } else {
            if (checkValue(list, 1, status)) {
                finalResult = true;
            }
        }

        //是否标记
        if (isMark != -99) {
            // The mark test can only narrow the status result, never widen it.
            finalResult = finalResult && checkValue(list, 4, isMark);
        }

        return (falseCount + matchCount) == 6 && finalResult;
    }

    /**
     * Stores param before filtering so getFilteredQuestionList can rerun it; the object itself is
     * kept, so later changeMask calls on param also change that rerun.
     */
    public static List<List<Integer>> filterQuestionList(QuestionFilterParam param) {
        setFilterParam(param);
        return getQuestionListByFilter(
                param.getQuestionTypeList(),
                param.getQuestionSourceList(),
                param.getQuestionDiffcultyList(),
                param.getQuestionImportantList(),
                param.getQuestionFormList(),
                param.getQuestionYearList(),
                param.getQuestionStatus(),
                param.getQuestionIsMark());
    }

    public static QuestionFilterParam getFilterParam() {
        return filterParam;
    }

    /**
     * Needs a filter set earlier by setFilterParam or filterQuestionList; while filterParam is
     * null this throws NullPointerException.
     */
    public static List<List<Integer>> getFilteredQuestionList() {
        return getQuestionListByFilter(
                filterParam.getQuestionTypeList(),
                filterParam.getQuestionSourceList(),
                filterParam.getQuestionDiffcultyList(),
                filterParam.getQuestionImportantList(),
                filterParam.getQuestionFormList(),
                filterParam.getQuestionYearList(),
                filterParam.getQuestionStatus(),
                filterParam.getQuestionIsMark());
    }

    /**
     * Position 4 equal to 1 adds to the mark count; position 1 equal to 0, -1 or 1 adds to the
     * not-started, wrong or right count, and other status values go uncounted. An empty list gives
     * four zeros.
     */
    public static QuestionInfo getQuestionInfo(List<List<Integer>> list) {
        QuestionInfo info = new QuestionInfo();
        int markCount = 0;
        int notStart = 0;
        int trueCount = 0;
        int failCount = 0;
        for (List<Integer> item : list) {
            if (item.get(4) == 1)
                markCount++;
            if (item.get(1) == 0)
                notStart++;
            if (item.get(1) == -1)
                failCount++;
            if (item.get(1) == 1)
                trueCount++;
        }
        info.setMarkCount(markCount);
        info.setNoStartCount(notStart);
        info.setRightCount(trueCount);
        info.setWrongCount(failCount);
        return info;
    }

    public static List<List<Integer>> getQuestionListByFilter(Integer[] qTypes, Integer[] qSources, Integer[] qDifficulty, Integer[] qImportant, Integer[] qForms, Integer[] qYears, int status, int isMark) {
        List<List<Integer>> result = new ArrayList<>();

        if (QuestionListHelper.questionList == null)
            return result;
        for (List<Integer> list : QuestionListHelper.questionList) {
            if (filter(list, qTypes, qSources, qDifficulty, qImportant, qForms, qYears, status, isMark))
                result.add(list);
        }
        return result;
    }

    public static QuestionListResponse getQuestionListResponse() {
        return QuestionListHelper.questionListResponse;
    }


    /**
     * questionListResponse is assigned before info is read from it; a null response throws at
     * getList.
     */
    public static void initQuestionList(QuestionListResponse response) {
        QuestionListHelper.questionListResponse = response;
        questionList = response.getList();
        info = questionListResponse.getInfo();
    }

    public static void setFilterParam(QuestionFilterParam param) {
        QuestionListHelper.filterParam = param;
    }

    /**
     * examIndex indexes the full list from initQuestionList, not a filtered result.
     */
    public static void updateQuestionMark(int examIndex, boolean isMark) {

        updateQuestionMark(questionList.get(examIndex), isMark);
    }

    public static void updateQuestionStatus(int examIndex, int result) {
        updateQuestionStatus(questionList.get(examIndex), result);
    }

    /**
     * Changes only the child Question at examIndex in parent's list, not any row in the static
     * list.
     */
    public static void updateSubQuestionMark(Question parent, int examIndex, boolean isMark) {
        Question question = (Question) parent.getList().get(examIndex);
        question.setIsmarked(isMark ? 1 : 0);
    }

    public static void updateSubQuestionStatus(Question parent, int examIndex, int result) {
        Question question = (Question) parent.getList().get(examIndex);
        question.setQuestionStatus(result);
    }

    /**
     * Position 4 gets 1 or 0, the values filter and getQuestionInfo compare against.
     */
    public static void updateQuestionMark(List<Integer> item, boolean isMark) {
        item.set(4, isMark ? 1 : 0);
    }

    /**
     * Writes result unchecked; getQuestionInfo counts only 0, -1 and 1.
     */
    public static void updateQuestionStatus(List<Integer> item, int result) {
        item.set(1, result);
    }
}
