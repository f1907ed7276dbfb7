/*
 * Holds one subject's level and point figures (layerLevel, currentPoints, totalPoints, subPoints)
 * alongside the subject id and name. It has no logic and does not relate the point fields to one
 * another, so any rule between them is up to the code that fills them.
 */
package com.valleto.classes.valleto.model.v2;

public class V2LevelUp {
    private int subjectId;
    private String subjectName;
    private int layerLevel;
    private int currentPoints;
    private int totalPoints;
    /**
     * Stored as given; nothing here checks it against currentPoints or totalPoints.
     */
    private int subPoints;

    public int getCurrentPoints() {
        return currentPoints;
    }

    public int getLayerLevel() {
        return layerLevel;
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

    public void setLayerLevel(int layerLevel) {
        this.layerLevel = layerLevel;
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
