/*
 * Holds the outcome of a level-up for one subject as before and after pairs: beforePoint with
 * currentPoints, subPointsBefore with subPoints, and beforeLayerLevel with layerLevel, plus
 * layerStatus and totalPoints. Only plain accessors exist, so no difference is computed here. A
 * caller that wants the gain subtracts; for example, currentPoints 120 minus beforePoint 100 gives
 * 20.
 */
package com.valleto.classes.valleto.model.v2;

/**
 * 升级结束结果
 */
public class V2LevelUpResult {
    /**
     * An int code stored as given; this class does not interpret its values.
     */
    private int layerStatus;
    private int subjectId;
    private String subjectName;
    private int subPoints;
    private int totalPoints;
    private int currentPoints;
    /**
     * Pairs with currentPoints; its accessors are getBeforePoint and setBeforePoint, while the
     * matching sub-point field puts "Before" at the end.
     */
    private int beforePoint;
    private int subPointsBefore;
    private int layerLevel;
    private int beforeLayerLevel;

    public int getBeforeLayerLevel() {
        return beforeLayerLevel;
    }

    public int getBeforePoint() {
        return beforePoint;
    }

    public int getCurrentPoints() {
        return currentPoints;
    }

    public int getLayerLevel() {
        return layerLevel;
    }

    public int getLayerStatus() {
        return layerStatus;
    }

    public int getSubPoints() {
        return subPoints;
    }

    public int getSubPointsBefore() {
        return subPointsBefore;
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

    public void setBeforeLayerLevel(int beforeLayerLevel) {
        this.beforeLayerLevel = beforeLayerLevel;
    }

    public void setBeforePoint(int beforePoint) {
        this.beforePoint = beforePoint;
    }

    public void setCurrentPoints(int currentPoints) {
        this.currentPoints = currentPoints;
    }

    public void setLayerLevel(int layerLevel) {
        this.layerLevel = layerLevel;
    }

    public void setLayerStatus(int layerStatus) {
        this.layerStatus = layerStatus;
    }

    public void setSubPoints(int subPoints) {
        this.subPoints = subPoints;
    }

    public void setSubPointsBefore(int subPointsBefore) {
        this.subPointsBefore = subPointsBefore;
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
