package com.valleto.classes.valleto.model.v2;

/**
 * One level band of a book: the points where it starts and ends, and how much of it is reached
 * as a fraction from 0 to 1.
 */
public class V2BookLevel {
    private int start;
    private int end;
    private float currentRate;

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public float getCurrentRate() {
        return currentRate;
    }

    public void setCurrentRate(float currentRate) {
        this.currentRate = currentRate;
    }
}
