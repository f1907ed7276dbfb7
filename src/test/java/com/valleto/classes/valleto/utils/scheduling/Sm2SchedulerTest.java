/*
 * Checks Sm2Scheduler.applyReview on cards built with a repetition count n, an ease factor, a last
 * study time and a status, reading back the count, factor, status and next study time after a
 * grade. Grades of 4 and above pass and 3 fails. The tests cover a first pass, intervals that grow
 * with n and the factor, factor changes once n is 3, failed cards that are due at once, and
 * reviews made before the card is due.
 */
package com.valleto.classes.valleto.utils.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valleto.classes.valleto.model.db.v2.StudentFlashCardDetail;
import com.valleto.classes.valleto.utils.DateTimeUtils;

import java.util.Date;

import org.junit.Test;

/** The flash cards' SM-2 review rules: intervals, ease factor and when a card is due again. */
public class Sm2SchedulerTest {

    /**
     * Builds a card with the given count, factor, last study time and status; after a review the
     * status holds the grade just given.
     */
    private static StudentFlashCardDetail card(int n, double factor, Date lastStudy, int status) {
        StudentFlashCardDetail card = new StudentFlashCardDetail();
        card.setN(n);
        card.setFactor(factor);
        card.setLastStudyTime(lastStudy);
        card.setStatus(status);
        return card;
    }

    private static void assertDueAfterDays(StudentFlashCardDetail card, int days) {
        // Compares with equals, so the next study time must be exactly the last study time plus
        // the given number of days.
        assertEquals(DateTimeUtils.addDays(card.getLastStudyTime(), days), card.getNextStudyTime());
    }

    @Test
    public void firstPassingReviewIsDueNextDay() {
        // The card comes in with a null last study time, so applyReview must set it; the card then
        // has n 1, keeps factor 2.5 and is due one day later.
        StudentFlashCardDetail card = Sm2Scheduler.applyReview(card(0, 2.5, null, 0), 5);
        assertEquals(Integer.valueOf(1), card.getN());
        assertEquals(2.5, card.getFactor(), 1e-9);
        assertEquals(5, card.getStatus());
        assertDueAfterDays(card, 1);
    }

    @Test
    public void intervalsGrowWithRepetitionsAndEase() {
        // Forty days back puts every review below past its interval, so the count advances.
        Date longAgo = DateTimeUtils.addDays(new Date(), -40);
        assertDueAfterDays(Sm2Scheduler.applyReview(card(1, 2.5, longAgo, 4), 4), 6);
        // At n 2 the interval is 6 × 2.5 = 15 days; at n 3 it is 15 × 2.5 = 37.5, which comes out
        // as 37.
        assertDueAfterDays(Sm2Scheduler.applyReview(card(2, 2.5, longAgo, 4), 4), 15);
        assertDueAfterDays(Sm2Scheduler.applyReview(card(3, 2.5, longAgo, 4), 4), 37);
    }

    @Test
    public void easeFactorChangesOnlyAfterThreeRepetitions() {
        Date longAgo = DateTimeUtils.addDays(new Date(), -40);
        // At n 2 the result is 2.5 whatever factor came in, here 1.9.
        assertEquals(2.5, Sm2Scheduler.applyReview(card(2, 1.9, longAgo, 4), 5).getFactor(), 1e-9);
        // At n 3 the grade moves the factor: 5 adds 0.1 (1.9 to 2.0), 4 adds nothing, 3 takes off
        // 0.14 (1.9 to 1.76), and 1.4 − 0.14 = 1.26 is held at the floor of 1.3.
        assertEquals(2.0, Sm2Scheduler.applyReview(card(3, 1.9, longAgo, 4), 5).getFactor(), 1e-9);
        assertEquals(1.9, Sm2Scheduler.applyReview(card(3, 1.9, longAgo, 4), 4).getFactor(), 1e-9);
        assertEquals(1.76, Sm2Scheduler.applyReview(card(3, 1.9, longAgo, 4), 3).getFactor(), 1e-9);
        assertEquals(1.3, Sm2Scheduler.applyReview(card(3, 1.4, longAgo, 4), 3).getFactor(), 1e-9);
    }

    @Test
    public void failedCardIsDueAtOnceAndKeepsItsCount() {
        // A grade of 3 fails: n stays 4, and the next study time equals the last, so the card is
        // due at once.
        StudentFlashCardDetail card = Sm2Scheduler.applyReview(card(4, 2.5, DateTimeUtils.addDays(new Date(), -40), 4), 3);
        assertFalse(Sm2Scheduler.isPassing(3));
        assertTrue(Sm2Scheduler.isPassing(4));
        assertEquals(Integer.valueOf(4), card.getN());
        assertEquals(card.getLastStudyTime(), card.getNextStudyTime());
    }

    @Test
    public void reviewInsideTheIntervalKeepsCountAndSameDayRepeatKeepsFactor() {
        // A last study time of today in Shanghai time places the review inside the card's
        // interval.
        Date today = DateTimeUtils.getCurrentShanghaiTime();
        StudentFlashCardDetail card = Sm2Scheduler.applyReview(card(5, 1.3, today, 4), 5);
        // Inside the interval, n stays 5 and a grade of 5 leaves the factor at 1.3.
        assertEquals(Integer.valueOf(5), card.getN());
        assertEquals(1.3, card.getFactor(), 1e-9);

        StudentFlashCardDetail lower = Sm2Scheduler.applyReview(card(5, 1.5, today, 5), 3);
        // A same-day grade of 3 still lowers the factor, 1.5 − 0.14 = 1.36.
        assertEquals(1.36, lower.getFactor(), 1e-9);
    }
}
