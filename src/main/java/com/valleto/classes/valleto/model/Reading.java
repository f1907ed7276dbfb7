/*
 * Holds one reading's id, name, pass and total counts, subject count and video figures, with one
 * derived value: getReadingVideoDurationText formats readingVideoDuration through
 * DateTimeUtils.formatSecondsAsClock on every call. The total video time has an int and a
 * separately stored text form, and this class never keeps the two in step.
 */
package com.valleto.classes.valleto.model;

import com.valleto.classes.valleto.utils.DateTimeUtils;

public class Reading extends BaseModel {
    private int readingId;
    private String readingName;
    private int readingPassed;
    private int readingTotal;
    private int readingVideoCount;
    /**
     * Int fields start at 0, so before any setter runs the duration text is whatever
     * formatSecondsAsClock gives for 0.
     */
    private int readingVideoDuration;
    private int readingVideoTimeTotal;
    private String readingVideoTimeTotalText;
    private int subjectCount;

    public int getReadingId() {
        return readingId;
    }

    public String getReadingName() {
        return readingName;
    }

    public int getReadingPassed() {
        return readingPassed;
    }

    public int getReadingTotal() {
        return readingTotal;
    }

    public int getReadingVideoCount() {
        return readingVideoCount;
    }

    public int getReadingVideoDuration() {
        return readingVideoDuration;
    }

    /**
     * Computed on each call, so it follows later setReadingVideoDuration calls; the int is passed
     * on unchanged, with no range check.
     */
    public String getReadingVideoDurationText() {
        return DateTimeUtils.formatSecondsAsClock(this.readingVideoDuration);
    }

    public int getReadingVideoTimeTotal() {
        return readingVideoTimeTotal;
    }

    /**
     * Returned as stored; changing readingVideoTimeTotal does not update it.
     */
    public String getReadingVideoTimeTotalText() {
        return readingVideoTimeTotalText;
    }

    public int getSubjectCount() {
        return subjectCount;
    }

    public void setReadingId(final int readingId) {
        this.readingId = readingId;
    }

    public void setReadingName(final String readingName) {
        this.readingName = readingName;
    }

    public void setReadingPassed(final int readingPassed) {
        this.readingPassed = readingPassed;
    }

    public void setReadingTotal(final int readingTotal) {
        this.readingTotal = readingTotal;
    }

    public void setReadingVideoCount(final int readingVideoCount) {
        this.readingVideoCount = readingVideoCount;
    }

    public void setReadingVideoDuration(final int readingVideoDuration) {
        this.readingVideoDuration = readingVideoDuration;
    }

    public void setReadingVideoTimeTotal(final int readingVideoTimeTotal) {
        this.readingVideoTimeTotal = readingVideoTimeTotal;
    }

    public void setReadingVideoTimeTotalText(final String readingVideoTimeTotalText) {
        this.readingVideoTimeTotalText = readingVideoTimeTotalText;
    }

    public void setSubjectCount(final int subjectCount) {
        this.subjectCount = subjectCount;
    }
}
