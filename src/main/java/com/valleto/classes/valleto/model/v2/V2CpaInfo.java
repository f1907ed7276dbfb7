/*
 * Holds four integer counters: asking chances, bonus points, free questions and points per
 * question. Each has a plain getter and setter.
 */
package com.valleto.classes.valleto.model.v2;

public class V2CpaInfo {
    private int askingChances, bonusPoint, freeQuestions, pointsPerQuestion;

    /**
     * Sets every counter to zero explicitly. Java already zeroes int fields, so an instance built
     * here and never set reports 0 for all four.
     */
    public V2CpaInfo() {
        askingChances = 0;
        bonusPoint = 0;
        freeQuestions = 0;
        pointsPerQuestion = 0;
    }

    public int getAskingChances() {
        return askingChances;
    }

    public int getBonusPoint() {
        return bonusPoint;
    }

    public int getFreeQuestions() {
        return freeQuestions;
    }

    public int getPointsPerQuestion() {
        return pointsPerQuestion;
    }

    public void setAskingChances(int askingChances) {
        this.askingChances = askingChances;
    }

    public void setBonusPoint(int bonusPoint) {
        this.bonusPoint = bonusPoint;
    }

    public void setFreeQuestions(int freeQuestions) {
        this.freeQuestions = freeQuestions;
    }

    public void setPointsPerQuestion(int pointsPerQuestion) {
        this.pointsPerQuestion = pointsPerQuestion;
    }
}
