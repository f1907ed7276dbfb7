/*
 * Plain holder for one reading item with its id, its name and a preformatted duration string,
 * which is stored and returned exactly as supplied.
 */
package com.valleto.classes.valleto.model.v2;

public class V2Reading {
    private String readingDurationString;
    private int readingId;
    private String readingName;

    public String getReadingDurationString() {
        return this.readingDurationString;
    }

    public int getReadingId() {
        return this.readingId;
    }

    public String getReadingName() {
        return this.readingName;
    }

    public void setReadingDurationString(String readingDurationString) {
        this.readingDurationString = readingDurationString;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public void setReadingName(String readingName) {
        this.readingName = readingName;
    }
}
