package com.valleto.classes.valleto.model;

/**
 * One spinner entry: an id value and the text shown for it. ArrayAdapter shows toString(), so
 * that returns the text.
 */
public class SpinnerOption {
    private int value;
    private String text;

    public SpinnerOption(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
