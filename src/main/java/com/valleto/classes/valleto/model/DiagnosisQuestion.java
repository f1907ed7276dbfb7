/*
 * Holds one diagnosis item as plain arrays: labels, float values for the student and for the
 * total, and a date order.
 */
package com.valleto.classes.valleto.model;

public class DiagnosisQuestion extends BaseModel {
    /**
     * Nothing checks that the arrays have matching lengths or are non-null.
     */
    private String[] labels;
    private float[] studentValues;
    private float[] totalValues;
    private String[] dateOrder;

    public String[] getDateOrder() {
        return dateOrder;
    }

    public String[] getLabels() {
        return labels;
    }

    public float[] getStudentValues() {
        return studentValues;
    }

    public float[] getTotalValues() {
        return totalValues;
    }

    /**
     * Each setter keeps the caller's array itself, so later writes to that array show up here too.
     */
    public void setDateOrder(String[] dateOrder) {
        this.dateOrder = dateOrder;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void setStudentValues(float[] studentValues) {
        this.studentValues = studentValues;
    }

    public void setTotalValues(float[] totalValues) {
        this.totalValues = totalValues;
    }
}
