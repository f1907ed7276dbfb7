/*
 * Holds one subject's result inside a V2CommonBookResult: before and after values for layer level
 * and points, plus a total, a layer status and a name. It has only getters and setters, so no
 * field is derived from another. Any difference between an earlier value and a later one must be
 * computed by whoever reads the object.
 */
package com.valleto.classes.valleto.model.v2;

public class V2CommonSubjectResult {
    private int subjectId;
    private String subjectName;
    /**
     * Stored independently of layerLevel, and nothing keeps it at or below the later level.
     */
    private int beforeLayerLevel;
    private int beforePoint;
    private int totalPoints;
    private int layerLevel;
    private int layerStatus;
    private int currentPoints;
    private int subPoints;
    /**
     * subPointsBefore and subPoints are also separate, and neither is computed from totalPoints or
     * currentPoints.
     */
    private int subPointsBefore;

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getBeforeLayerLevel() {
        return beforeLayerLevel;
    }

    public void setBeforeLayerLevel(int beforeLayerLevel) {
        this.beforeLayerLevel = beforeLayerLevel;
    }

    public int getBeforePoint() {
        return beforePoint;
    }

    public void setBeforePoint(int beforePoint) {
        this.beforePoint = beforePoint;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public int getLayerLevel() {
        return layerLevel;
    }

    public void setLayerLevel(int layerLevel) {
        this.layerLevel = layerLevel;
    }

    public int getLayerStatus() {
        return layerStatus;
    }

    public void setLayerStatus(int layerStatus) {
        this.layerStatus = layerStatus;
    }

    public int getCurrentPoints() {
        return currentPoints;
    }

    public void setCurrentPoints(int currentPoints) {
        this.currentPoints = currentPoints;
    }

    public int getSubPoints() {
        return subPoints;
    }

    public void setSubPoints(int subPoints) {
        this.subPoints = subPoints;
    }

    public int getSubPointsBefore() {
        return subPointsBefore;
    }

    public void setSubPointsBefore(int subPointsBefore) {
        this.subPointsBefore = subPointsBefore;
    }
}
