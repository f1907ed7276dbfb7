/*
 * Updates a student's flash card record after a review using an SM-2 variant, where the repetition
 * count N, easiness factor and last status decide the next study time. applyReview is the entry
 * point. It adjusts the factor through nextEasinessFactor and grades with isPassing. It advances N
 * unless the card comes back within its interval, and schedules via computeInterval. The card is
 * changed in place and returned.
 */
package com.valleto.classes.valleto.utils.scheduling;

import com.valleto.classes.valleto.model.db.v2.StudentFlashCardDetail;
import com.valleto.classes.valleto.utils.DateTimeUtils;

import java.util.Date;

/**
 * SM-2 style spaced repetition scheduling for flash cards.
 */
public class Sm2Scheduler {

    public static final double DEFAULT_EASINESS_FACTOR = 2.5d;
    public static final int INITIAL_REPETITIONS = 0;

    /**
     * Repetitions 0 to 2 always reset the factor to 2.5. After that, quality 5 adds 0.1, 4 leaves
     * it unchanged and 3 subtracts 0.14. The result is floored at SM-2's 1.3, so intervals never
     * shrink.
     */
    private static double nextEasinessFactor(final int repetitions,
                                          final double previousEasinessFactor,
                                          final int responseQuality) {
        // Quality 2 gives 0.1 - 3 * 0.14 = -0.32, so a factor of 1.5 would drop to 1.18 and is
        // raised to 1.3 instead.
        return (repetitions <= 2) ?
                DEFAULT_EASINESS_FACTOR :
                (previousEasinessFactor + (0.1 - (5 - responseQuality) * (0.08 + (5 - responseQuality) * 0.02)))
                <= 1.3?1.3: (previousEasinessFactor + (0.1 - (5 - responseQuality) * (0.08 + (5 - responseQuality) * 0.02)));
    }
    public static StudentFlashCardDetail applyReview(StudentFlashCardDetail studentFlashCardDetail, int responseQuality) {
        // n and ef are read before any update, so the interval computed below uses the factor from
        // before this review.
        int n = studentFlashCardDetail.getN();
        double ef = studentFlashCardDetail.getFactor();
        Date currentDate = DateTimeUtils.getCurrentShanghaiTime();
        // The factor changes on a first review, on the first review of a new day, or when the
        // grade is below the stored status; a same-day repeat with an equal or better grade keeps
        // it.
        if(studentFlashCardDetail.getLastStudyTime() == null
                || !DateTimeUtils.isSameDay(currentDate,studentFlashCardDetail.getLastStudyTime())
                || responseQuality < studentFlashCardDetail.getStatus()){
            studentFlashCardDetail.setFactor(nextEasinessFactor(n, ef, responseQuality));
        }
        if(isPassing(responseQuality)){
            // N grows only when there is no earlier study or at least N whole days have passed
            // since it, so passing a card again early does not advance it.
            if(studentFlashCardDetail.getLastStudyTime() == null || !isWithinInterval(studentFlashCardDetail.getLastStudyTime(),studentFlashCardDetail.getN())){
                studentFlashCardDetail.setN(++n);
            }
            studentFlashCardDetail.setNextStudyTime(DateTimeUtils.addDays(currentDate,computeInterval(n, ef)));
        }else{
            // A grade of 3 or lower makes the card due again at once, with N unchanged.
            studentFlashCardDetail.setNextStudyTime(currentDate);
        }
        studentFlashCardDetail.setLastStudyTime(currentDate);
        studentFlashCardDetail.setStatus(responseQuality);
        return studentFlashCardDetail;
    }
    /**
     * Whole days between the two dates, truncated toward zero.
     */
    private static int daysBetween(final Date start, final Date end) {
        return (int) ((end.getTime() - start.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Intervals are 1, 1 and 6 days for n of 0, 1 and 2; each later one multiplies the previous by
     * ef and truncates, giving 15 and then 37 for n = 3 and 4 at 2.5.
     */
    private static int computeInterval(final int n, final Double ef) {
        switch (n) {
            case 0:
            case 1:
                return 1;
            case 2:
                return 6;
            default:
                double interval = computeInterval(n - 1, ef) * ef;
                return (int) interval;
        }
    }

    public static boolean isPassing(int responseRating) {
        if (responseRating > 3)
            return true;
        else
            return false;
    }

    private static boolean isWithinInterval(
            final Date prevReviewDate, final Integer prevIntervalDays) {
        return isWithinIntervalAt(prevReviewDate, prevIntervalDays, new Date());
    }

    /**
     * Is <code>now</code> earlier than the review date?
     */

    private static boolean isWithinIntervalAt(Date prevReviewDate, Integer prevIntervalDays,
                                              final Date now) {
        // With a review 8 whole days back, an interval of 9 returns true, while 8 or 7 return
        // false.
        if (daysBetween(prevReviewDate, now) < prevIntervalDays)
            return true;
        else
            return false;
    }

    /**
     * Only prints results to standard output; nothing is checked automatically.
     */
    public static void runSelfTest(String[] args) {
        System.out.println("标准 EF, 计算 N ：");
        System.out.println(computeInterval(1, DEFAULT_EASINESS_FACTOR));
        System.out.println(computeInterval(2, DEFAULT_EASINESS_FACTOR));
        System.out.println(computeInterval(3, DEFAULT_EASINESS_FACTOR));
        System.out.println(computeInterval(4, DEFAULT_EASINESS_FACTOR));


        System.out.println(daysBetween(new Date(), DateTimeUtils.addDays(new Date(), 8)));
        System.out.println(daysBetween(new Date(), DateTimeUtils.addDays(new Date(), -24)));

        System.out.println(isWithinInterval(DateTimeUtils.addDays(new Date(), -8), 9));
        System.out.println(isWithinInterval(DateTimeUtils.addDays(new Date(), -8), 8));
        System.out.println(isWithinInterval(DateTimeUtils.addDays(new Date(), -8), 7));
    }

}
