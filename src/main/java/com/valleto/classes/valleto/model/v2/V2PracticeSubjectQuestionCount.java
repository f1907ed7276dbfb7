/*
 * Leaf of the question-count tree: a subject with its question count, three wrong-answer counts
 * and a selected flag. getDefaultAllSubject sets id -1, name "全部" and count 0, leaving the three
 * wrong counts at 0 and selected false.
 */
package com.valleto.classes.valleto.model.v2;

public class V2PracticeSubjectQuestionCount {
    private int subjectId;
    private String subjectName;
    /**
     * Accessors use this exact name, getSubjectQuesttionCount and setSubjectQuesttionCount, so any
     * reference must match it.
     */
    private int subjectQuesttionCount;
    /**
     * The three wrong counts are separate ints; this class neither sums them nor checks them
     * against subjectQuesttionCount.
     */
    private int questionWrongCount1;
    private int questionWrongCount2;
    private int questionWrongCount3;
    /**
     * False by default, the catch-all entry included; the picker sets it.
     */
    private boolean selected = false;
    public static V2PracticeSubjectQuestionCount getDefaultAllSubject(){
        V2PracticeSubjectQuestionCount count = new V2PracticeSubjectQuestionCount();
        count.setSubjectId(-1);
        count.setSubjectName("全部");
        count.setSubjectQuesttionCount(0);
        return count;
    }

    public int getQuestionWrongCount1() {
        return questionWrongCount1;
    }

    public int getQuestionWrongCount2() {
        return questionWrongCount2;
    }

    public int getQuestionWrongCount3() {
        return questionWrongCount3;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getSubjectQuesttionCount() {
        return subjectQuesttionCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setQuestionWrongCount1(int questionWrongCount1) {
        this.questionWrongCount1 = questionWrongCount1;
    }

    public void setQuestionWrongCount2(int questionWrongCount2) {
        this.questionWrongCount2 = questionWrongCount2;
    }

    public void setQuestionWrongCount3(int questionWrongCount3) {
        this.questionWrongCount3 = questionWrongCount3;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setSubjectQuesttionCount(int subjectQuesttionCount) {
        this.subjectQuesttionCount = subjectQuesttionCount;
    }
}
