/*
 * Holds one exercise question: its ids, type, title, reference and student answers, tag and group
 * links, a marking flag, usage counters and an encrypted content string. Accessors are plain
 * except getDecryptContent, which runs AesUtils.decrypt over enMongoContent with a fixed key and
 * IV on every call, so the plaintext is never stored in the object. A question can also carry
 * child questions in list, which makes the type recursive.
 */
package com.valleto.classes.valleto.model;

import com.valleto.classes.valleto.utils.AesUtils;

import java.util.List;

public class Question {
    private int questionId;
    private String questionType;
    private String title;
    private String answer;
    private int courseTagId;
    private int bookTagId;
    private int groupId;
    private String studentAnswer;
    private int optionTitle;
    private int difficulty;
    private String source;
    private int ismarked;
    private boolean isNew;

    public String getL_source() {
        return l_source;
    }

    public void setL_source(String l_source) {
        this.l_source = l_source;
    }

    public String getL_target() {
        return l_target;
    }

    public void setL_target(String l_target) {
        this.l_target = l_target;
    }

    /**
     * l_source and l_target are declared after their accessors; both are null until set.
     */
    private String l_source;
    private String l_target;

    /**
     * Explicitly 0, the same as the int default, so a question whose type is never set reports
     * type 0.
     */
    private int _type=0;

    public int get_type() {
        return _type;
    }

    public void set_type(int _type) {
        this._type = _type;
    }

    public List<Question> getList() {
        return list;
    }

    public void setList(List<Question> list) {
        this.list = list;
    }

    /**
     * Nested questions of the same type; null until setList is called, and code that walks it
     * recursively relies on the nesting having no cycles.
     */
    private List<Question> list;


    /**
     * The setter is named setIsNew while the getter is isNew; both use the isNew field.
     */
    public void setIsNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isNew() {
        return isNew;
    }

    private String enMongoContent;
    /**
     * These boxed counters start at 0 rather than null, so unboxing them works until a caller
     * passes null to a setter, after which unboxing throws NullPointerException.
     */
    private Integer questionStatus=0;
    private Integer mistakeCount=0;
    private Integer answerCount=0;
    private Integer askQuestionCount=0;
    private Integer studentCorrectCount=0;
    private Integer studentWrongCount=0;
    public int getQuestionId() {
        return questionId;
    }


    /**
     * Decrypts enMongoContent on every call with the same literal key and IV and caches nothing,
     * so repeated calls repeat the work; the result for null or malformed input is whatever
     * AesUtils returns or throws.
     */
    public String getDecryptContent() {
        return AesUtils.decrypt("PLACEHOLDER_KEY_", "PLACEHOLDER_IV__", enMongoContent);
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getCourseTagId() {
        return courseTagId;
    }

    public void setCourseTagId(int courseTagId) {
        this.courseTagId = courseTagId;
    }

    public int getBookTagId() {
        return bookTagId;
    }

    public void setBookTagId(int bookTagId) {
        this.bookTagId = bookTagId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public int getOptionTitle() {
        return optionTitle;
    }

    public void setOptionTitle(int optionTitle) {
        this.optionTitle = optionTitle;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getIsmarked() {
        return ismarked;
    }

    public void setIsmarked(int ismarked) {
        this.ismarked = ismarked;
    }

    public String getEnMongoContent() {
        return enMongoContent;
    }

    public void setEnMongoContent(String enMongoContent) {
        this.enMongoContent = enMongoContent;
    }

    public Integer getQuestionStatus() {
        return questionStatus;
    }

    public void setQuestionStatus(Integer questionStatus) {
        this.questionStatus = questionStatus;
    }

    public Integer getMistakeCount() {
        return mistakeCount;
    }

    public void setMistakeCount(Integer mistakeCount) {
        this.mistakeCount = mistakeCount;
    }

    public Integer getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(Integer answerCount) {
        this.answerCount = answerCount;
    }

    public Integer getAskQuestionCount() {
        return askQuestionCount;
    }

    public void setAskQuestionCount(Integer askQuestionCount) {
        this.askQuestionCount = askQuestionCount;
    }

    public Integer getStudentCorrectCount() {
        return studentCorrectCount;
    }

    public void setStudentCorrectCount(Integer studentCorrectCount) {
        this.studentCorrectCount = studentCorrectCount;
    }

    public Integer getStudentWrongCount() {
        return studentWrongCount;
    }

    public void setStudentWrongCount(Integer studentWrongCount) {
        this.studentWrongCount = studentWrongCount;
    }

    /**
     * target is a separate field from l_target; neither is derived from the other.
     */
    private String target;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
