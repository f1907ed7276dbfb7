/*
 * Models one exam question along with the student's answer and per-question statistics, and can
 * hold child questions of the same type. Plain fields carry content, tags, option layout and
 * counters. Three methods derive state. isAllSubQuestionSubmit checks the children's answered
 * flags when _type is 1. getDecryptContent runs enMongoContent through AesUtils.
 * getLocalQuestionStatus grades the stored student answer against answer. The answered flag and
 * questionStatus are separate fields that change independently, and getLocalQuestionStatus never
 * writes questionStatus.
 */
package com.valleto.classes.valleto.model;

import android.text.TextUtils;

import com.valleto.classes.valleto.utils.AesUtils;

import java.util.List;

public class PaperQuestion {
    private String answer;
    private String bookName;
    private int bookTagId;
    private String bookTagName;
    private int courseTagId;
    private String courseTagName;
    private int difficulty;
    private String enMongoContent;
    private int groupId;
    private boolean isNew;
    private int ismarked;
    private String l_source;
    private String l_target;
    /**
     * Child questions. Null unless set, and read by isAllSubQuestionSubmit only when _type is 1.
     */
    private List<PaperQuestion> list;
    private int numOfOption;
    private int numType;
    private int optionTitle;
    private int questionId;
    private String questionType;
    private String source;
    // 学生所选答案
    private String studentAnswer;
    private String target;
    private String title;
    // 答题卡 用来标识当前小题是否已经答过
    private boolean answered = false;
    // 为 1 时需检查全部子题是否已作答
    private int _type = 0;


    private Integer questionStatus = 0; //0:默认状态, -1:错题状态, 1:正确状态
    /**
     * The counters are boxed Integers starting at 0. A setter can store null, and unboxing that
     * value to int would then throw.
     */
    private Integer mistakeCount = 0;
    private Integer answerCount = 0;
    private Integer askQuestionCount = 0;
    private Integer studentCorrectCount = 0;
    private Integer studentWrongCount = 0;
    private boolean noDefiniteQuestion = true;
    /**
     * The raw type starts empty and the type name starts as the multiple-choice label. Both keep
     * these defaults until their setters overwrite them.
     */
    private String questionRawType = "";
    private String rawTypeName = "多选题";

    public Integer getAnswerCount() {
        return answerCount;
    }

    public Integer getAskQuestionCount() {
        return askQuestionCount;
    }

    public boolean isNoDefiniteQuestion() {
        return noDefiniteQuestion;
    }

    public String getQuestionRawType() {
        return questionRawType;
    }

    public void setQuestionRawType(String questionRawType) {
        this.questionRawType = questionRawType;
    }

    public String getRawTypeName() {
        return rawTypeName;
    }

    public void setRawTypeName(String rawTypeName) {
        this.rawTypeName = rawTypeName;
    }

    public Integer getMistakeCount() {
        return mistakeCount;
    }

    public void setNoDefiniteQuestion(boolean noDefiniteQuestion) {
        this.noDefiniteQuestion = noDefiniteQuestion;
    }

    public void setAnswerCount(Integer answerCount) {
        this.answerCount = answerCount;
    }

    public void setAskQuestionCount(Integer askQuestionCount) {
        this.askQuestionCount = askQuestionCount;
    }

    public void setMistakeCount(Integer mistakeCount) {
        this.mistakeCount = mistakeCount;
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

    public Integer getQuestionStatus() {
        return questionStatus;
    }

    public void setQuestionStatus(Integer questionStatus) {
        this.questionStatus = questionStatus;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public String getEnMongoContent() {
        return enMongoContent;
    }

    public void setEnMongoContent(String enMongoContent) {
        this.enMongoContent = enMongoContent;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBookTagId() {
        return bookTagId;
    }

    public void setBookTagId(int bookTagId) {
        this.bookTagId = bookTagId;
    }

    public String getBookTagName() {
        return bookTagName;
    }

    public void setBookTagName(String bookTagName) {
        this.bookTagName = bookTagName;
    }

    public int get_type() {
        return _type;
    }

    public void set_type(int _type) {
        this._type = _type;
    }

    public int getCourseTagId() {
        return courseTagId;
    }

    public void setCourseTagId(int courseTagId) {
        this.courseTagId = courseTagId;
    }

    public String getCourseTagName() {
        return courseTagName;
    }

    public void setCourseTagName(String courseTagName) {
        this.courseTagName = courseTagName;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getIsmarked() {
        return ismarked;
    }

    public void setIsmarked(int ismarked) {
        this.ismarked = ismarked;
    }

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

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getNumOfOption() {
        return numOfOption;
    }

    public void setNumOfOption(int numOfOption) {
        this.numOfOption = numOfOption;
    }

    public int getNumType() {
        return numType;
    }

    public void setNumType(int numType) {
        this.numType = numType;
    }

    public int getOptionTitle() {
        return optionTitle;
    }

    public void setOptionTitle(int optionTitle) {
        this.optionTitle = optionTitle;
    }

    public int getQuestionId() {
        return questionId;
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * Named setIsNew rather than setNew, while the getter is isNew.
     */
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public List<PaperQuestion> getList() {
        return list;
    }

    public void setList(List<PaperQuestion> list) {
        this.list = list;
    }

    public boolean isAllSubQuestionSubmit() {
        // Returns true at once unless _type is 1. In that case it returns false at the first child
        // whose answered flag is false: children true, false give false, and an empty list gives
        // true. With _type 1 a null list throws.
        if (_type == 1) {
            for (PaperQuestion p : list) {
                if (!p.isAnswered()) {
                    return false;
                }
            }
        }
        return true;
    }

    // 获取解密后的内容
    public String getDecryptContent() {
        // Decrypts again on every call with nothing cached, so code that renders the content
        // repeatedly repeats the work.
        return AesUtils.decrypt("KEY_PLACEHOLDER1", "KEY_PLACEHOLDER2", enMongoContent);
    }

    // 根据学生答案在本地计算答题状态
    public Integer getLocalQuestionStatus() {
        // A null or empty student answer counts as unanswered (0) before any comparison, so a null
        // studentAnswer never reaches equals.
        if (TextUtils.isEmpty(studentAnswer)) {
            return 0;
        }
        // An exact, case-sensitive match with no sorting or trimming. With answer "AB", a student
        // answer of "AB" gives 1 and "BA" gives -1. A null answer with a non-empty student answer
        // gives -1.
        return studentAnswer.equals(answer) ? 1 : -1;
    }
}
