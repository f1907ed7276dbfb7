/*
 * Holds one subject's points and question figures: current, sub and total points, a level and the
 * points tied to it, and points and question counts for layers 2 and 3. Values are set and read as
 * given. The class computes nothing from them, so any relation between the points fields comes
 * from whoever fills the object.
 */
package com.valleto.classes.valleto.model.v2;

public class V2SubjectLevelup {
    /**
     * Like every int field here, it is 0 until set, so an object that is never filled reports zero
     * points and level 0.
     */
    private int currentPoints;
    private int layer2Points;
    private int layer2QuestionCount;
    private int layer3Points;
    private int layer3QuestionCount;
    /**
     * No range check is made; any int is stored and returned as is.
     */
    private int layerLevel;
    private int pointsReachLevel;
    private int questionsCount;
    private int subPoints;
    /**
     * The only link to a subject; subjectName is stored separately and is not checked against it.
     */
    private int subjectId;
    private String subjectName;
    private int totalPoints;

    public int getCurrentPoints() {
        return currentPoints;
    }

    public int getLayer2Points() {
        return layer2Points;
    }

    public int getLayer2QuestionCount() {
        return layer2QuestionCount;
    }

    public int getLayer3Points() {
        return layer3Points;
    }

    public int getLayer3QuestionCount() {
        return layer3QuestionCount;
    }

    public int getLayerLevel() {
        return layerLevel;
    }

    public int getPointsReachLevel() {
        return pointsReachLevel;
    }

    public int getQuestionsCount() {
        return questionsCount;
    }

    public int getSubPoints() {
        return subPoints;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setCurrentPoints(int currentPoints) {
        this.currentPoints = currentPoints;
    }

    public void setLayer2Points(int layer2Points) {
        this.layer2Points = layer2Points;
    }

    public void setLayer2QuestionCount(int layer2QuestionCount) {
        this.layer2QuestionCount = layer2QuestionCount;
    }

    public void setLayer3Points(int layer3Points) {
        this.layer3Points = layer3Points;
    }

    public void setLayer3QuestionCount(int layer3QuestionCount) {
        this.layer3QuestionCount = layer3QuestionCount;
    }

    public void setLayerLevel(int layerLevel) {
        this.layerLevel = layerLevel;
    }

    public void setPointsReachLevel(int pointsReachLevel) {
        this.pointsReachLevel = pointsReachLevel;
    }

    public void setQuestionsCount(int questionsCount) {
        this.questionsCount = questionsCount;
    }

    public void setSubPoints(int subPoints) {
        this.subPoints = subPoints;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }
}
