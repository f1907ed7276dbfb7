package com.valleto.classes.valleto.utils.scheduling;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the review interval, easiness factor and next review date of an item.
 */
public class ReviewSchedule
{
    /** number of DAYS until next review */
    private double interval = 1;
    /** easiness factor */
    private double easinessFactor = 2.5;
    /** date of next review */
    private Date nextReviewDate = new Date();

    /**
     * Interval is in days and may hold fractions; nothing here rounds it.
     */
    public double getInterval()
    {
        return interval;
    }

    public Date getNextReviewDate()
    {
        return nextReviewDate;
    }

    public double getEasinessFactor()
    {
        return easinessFactor;
    }

    public void setInterval(double interval)
    {
        this.interval = interval;
    }

    /**
     * The Date is kept as passed, so later changes the caller makes to that object show up here.
     */
    public void setNextReviewDate(Date nextReviewDate)
    {
        this.nextReviewDate = nextReviewDate;
    }

    public void setEasinessFactor(double easinessFactor)
    {
        this.easinessFactor = easinessFactor;
    }

    @Override
    public String toString()
    {
        // Only the date part is printed. A null next review date would make the format call throw.
        return new StringBuffer()
            .append(" 间隔 = ").append(interval).append("天")
            .append(" EF = ").append(easinessFactor)
            .append(" 下次复习 = ").append(new SimpleDateFormat("yyyy-MM-dd").format(nextReviewDate))
            .toString();
    }
}
