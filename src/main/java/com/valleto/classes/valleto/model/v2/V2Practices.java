/*
 * Holds one practice question, which may group sub-questions of the same class in list, and
 * derives display values from those entries. getBigQuestionStatus and getTipText both read list,
 * so a parent question's summary status and its hint text follow whatever entries setList
 * supplies. get_type reduces the questionType code to 0 or 1. getDecryptContent hands
 * enMongoContent to AesUtils.decrypt together with two fixed strings. The remaining members are
 * plain accessors with no checks.
 */
package com.valleto.classes.valleto.model.v2;

import com.valleto.classes.valleto.utils.AesUtils;

import java.util.ArrayList;
import java.util.List;

public class V2Practices {
    /**
     * Format template whose %1$s slot receives the sub-question count supplied by getTipText.
     */
    private static final String tipTemplate = "本题共%1$s道小题，请仔细阅读题干内容";
    private String answer;
    private int bookTagId;
    private String bookTagName;
    private int correctCount;
    private int courseTagId;
    private String courseTagName;
    private String enMongoContent;
    private int groupId;
    private boolean isCorrect;
    private boolean isMarked;
    /**
     * Starts as an empty list so getTipText and getBigQuestionStatus work before setList is
     * called; passing null to setList makes both of them throw NullPointerException.
     */
    private List<V2Practices> list = new ArrayList();
    private int questionId;
    private String questionRawType;
    private int questionStatus;
    private String questionType;
    private String rawTypeName;
    private String source;
    private String target;
    private int wrongCount;
    private boolean noDefiniteQuestion=false;

    public String getAnswer() {
        return this.answer;
    }

    /**
     * 1 when every sub-question is finished, -1 when any is wrong, otherwise 0.
     */
    public int getBigQuestionStatus() {

        // finishedCount counts sub-questions with status 1 and wrongCount those with status -1.
        // Any other status value counts toward neither.
        int finishedCount = 0;
        // This local shadows the wrongCount field; the field is neither read nor changed by this
        // method.
        int wrongCount = 0;


        for (V2Practices entity : list) {
            if (entity.getQuestionStatus() == 1) {
                finishedCount++;
            }
            if (entity.getQuestionStatus() == -1) {
                wrongCount++;
            }

        }

        // An empty list gives 0 == 0 and so returns 1. Example: statuses [1, 1] return 1; [1, -1,
        // 0] return -1 (one finished of three, one wrong); [1, 0] return 0. A status of 1 is never
        // also -1, so this check returns 1 only when no entry is wrong.
        if (finishedCount == list.size()) {
            return 1;
        }
        if (wrongCount > 0) {
            return -1;
        }
        return 0;
    }

    public int getBookTagId() {
        return this.bookTagId;
    }

    public String getBookTagName() {
        return this.bookTagName;
    }

    public int getCorrectCount() {
        return this.correctCount;
    }

    public int getCourseTagId() {
        return this.courseTagId;
    }

    public String getCourseTagName() {
        return this.courseTagName;
    }

    public String getDecryptContent() {
        // Decrypts again on every call with no caching: the two fixed strings go in as the first
        // two arguments, and the content is whatever setEnMongoContent last stored.
        return AesUtils.decrypt("QUESTION_KEY_PLH", "KEY_PLACEHOLDER_", this.enMongoContent);
    }

    public String getEnMongoContent() {
        return this.enMongoContent;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public List<V2Practices> getList() {
        return this.list;
    }

    public int getQuestionId() {
        return this.questionId;
    }

    public String getQuestionRawType() {
        return this.questionRawType;
    }

    public int getQuestionStatus() {
        return this.questionStatus;
    }

    public String getQuestionType() {
        return this.questionType;
    }

    public String getRawTypeName() {
        return this.rawTypeName;
    }

    public String getSource() {
        return this.source;
    }

    public String getTarget() {
        return this.target;
    }

    public String getTipText() {
        // For a list of three sub-questions, the template receives 3 in its %1$s slot.
        return String.format(tipTemplate, new Object[]{Integer.valueOf(this.list.size())});
    }

    public int getWrongCount() {
        return this.wrongCount;
    }

    public int get_type() {
        // Comparing from the literal side keeps a null questionType from throwing. Null and any
        // code other than the four listed fall through to 0, so only OPL and QAL give 1.
        if ("OPS".equals(this.questionType) || "QAS".equals(this.questionType)) {
            return 0;
        }
        if ("OPL".equals(this.questionType) || "QAL".equals(this.questionType)) {
            return 1;
        }
        return 0;
    }

    public boolean isCorrect() {
        return this.isCorrect;
    }

    public boolean isMarked() {
        return this.isMarked;
    }

    public boolean isNoDefiniteQuestion() {
        return noDefiniteQuestion;
    }


    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setBookTagId(int bookTagId) {
        this.bookTagId = bookTagId;
    }

    public void setBookTagName(String bookTagName) {
        this.bookTagName = bookTagName;
    }

    public void setCorrect(boolean correct) {
        this.isCorrect = correct;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public void setCourseTagId(int courseTagId) {
        this.courseTagId = courseTagId;
    }

    public void setCourseTagName(String courseTagName) {
        this.courseTagName = courseTagName;
    }

    public void setEnMongoContent(String enMongoContent) {
        this.enMongoContent = enMongoContent;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setList(List<V2Practices> list) {
        this.list = list;
    }

    public void setMarked(boolean marked) {
        this.isMarked = marked;
    }

    public void setNoDefiniteQuestion(boolean noDefiniteQuestion) {
        this.noDefiniteQuestion = noDefiniteQuestion;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setQuestionRawType(String questionRawType) {
        this.questionRawType = questionRawType;
    }

    public void setQuestionStatus(int questionStatus) {
        this.questionStatus = questionStatus;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setRawTypeName(String rawTypeName) {
        this.rawTypeName = rawTypeName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }
}
