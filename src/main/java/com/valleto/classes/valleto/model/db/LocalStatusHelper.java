/*
 * Records a student's local learning progress as rows in four tables: bullet status, bullet-video
 * status, question status and locally written questions. Every save inserts a new row, and all but
 * LocalQuestion are stamped with the current time so the clear methods can later drop rows saved
 * before a cutoff. saveBulletStartStatus checks isExistBulletStatus first so that a start is
 * recorded once, while finish records are always added.
 */
package com.valleto.classes.valleto.model.db;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalStatusHelper {
    /**
     * Deletes the student's bullet status rows whose timeStamp is earlier than savedBefore.
     * savedBefore is compared against the stored column, so it must be in the same form the
     * library uses to store the Date.
     */
    public static void clearBulletStatus(int studentId, long savedBefore) {
        new Delete().from(BulletsStatus.class).where("studentId = ? and timeStamp < ?", studentId, savedBefore).execute();

    }

    public static void clearBulletVideoStatus(int studentId, long savedBefore) {
        new Delete().from(BulletVideoStatus.class).where("studentId = ? and timeStamp < ?", studentId, savedBefore).execute();

    }

    public static void clearQuestionStatus(int studentId, long savedBefore) {
        new Delete().from(QuestionStatus.class).where("studentId = ? and timeStamp < ?", studentId, savedBefore).execute();

    }

    /**
     * Filters on one status value, for example 2 to list only finished bullets.
     */
    public static List<BulletsStatus> getBulletByStatus(int studentId, int status) {
        List<BulletsStatus> bulletsStatusList = new ArrayList<>();
        bulletsStatusList = new Select().from(BulletsStatus.class)
                .where("studentId= ? and status = ?", studentId, status).execute();
        return bulletsStatusList;
    }

    public static List<BulletVideoStatus> getBulletVideoStatus(int studentId) {
        List<BulletVideoStatus> bulletVideoStatusList = new ArrayList<>();
        bulletVideoStatusList = new Select().from(BulletVideoStatus.class)
                .where("studentId= ? ", studentId).execute();
        return bulletVideoStatusList;
    }

    /**
     * Returns one matching question, or null when none exists. saveQuestion always inserts, so
     * more than one row can match and only one of them is returned.
     */
    public static LocalQuestion getLocalQuestion(int studentId, int topicId, int bulletId) {

        return new Select().from(LocalQuestion.class)
                .where("studentId = ? and courseId= ? and bulletId = ?", studentId, topicId, bulletId)
                .executeSingle();
    }

    public static List<QuestionStatus> getQuestionsStatus(int studentId) {
        List<QuestionStatus> questionStatusList = new ArrayList<>();
        questionStatusList = new Select().from(QuestionStatus.class)
                .where("studentId= ? ", studentId).execute();
        return questionStatusList;
    }

    /**
     * Matches the student, course and bullet with any status, so an existing finished row also
     * counts as existing.
     */
    public static boolean isExistBulletStatus(int studentId, int topicId, int bulletId) {
        List<BulletsStatus> bulletsStatusList = new ArrayList<>();
        bulletsStatusList = new Select().from(BulletsStatus.class)
                .where("studentId= ? and courseId = ?  and bulletId = ? ", studentId, topicId, bulletId)
                .execute();
        if (bulletsStatusList.size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Always inserts a new row, so a bullet can end up with both a status 1 row and a status 2
     * row.
     */
    public static void saveBulletFinishedStatus(int studentId, int topicId, int bulletId) {
        saveBulletStatus(studentId, topicId, bulletId, 2);
    }

    /**
     * Skips the insert when any row already exists for this bullet, so repeated starts add nothing
     * and a start after a finish is not recorded.
     */
    public static void saveBulletStartStatus(int studentId, int topicId, int bulletId) {
        if (isExistBulletStatus(studentId, topicId, bulletId))
            return;
        saveBulletStatus(studentId, topicId, bulletId, 1);
    }

    /**
     * Stamps the row with the current time, which the clear methods compare against.
     */
    public static void saveBulletStatus(int studentId, int topicId, int bulletId, int status) {
        BulletsStatus bulletsStatus = new BulletsStatus();
        bulletsStatus.setStudentId(studentId);
        bulletsStatus.setCourseId(topicId);
        bulletsStatus.setBulletId(bulletId);
        bulletsStatus.setStatus(status);
        bulletsStatus.setTimeStamp(new Date());
        bulletsStatus.save();
    }

    public static void saveBulletVideoStatus(int studentId, int topicId, int bulletId, int videoId, String vpath, int status) {
        BulletVideoStatus bulletVideoStatus = new BulletVideoStatus();
        bulletVideoStatus.setStudentId(studentId);
        bulletVideoStatus.setCourseId(topicId);
        bulletVideoStatus.setBulletId(bulletId);
        bulletVideoStatus.setStatus(status);
        bulletVideoStatus.setVideoId(videoId);
        bulletVideoStatus.setVpath(vpath);
        bulletVideoStatus.setTimeStamp(new Date());
        bulletVideoStatus.save();
    }

    public static void saveQuestion(int studentId, int topicId, int bulletId, String questionContent) {
        LocalQuestion localQuestion = new LocalQuestion();
        localQuestion.setStudentId(studentId);
        localQuestion.setCourseId(topicId);
        localQuestion.setBulletId(bulletId);
        localQuestion.setQuestionContent(questionContent);
        localQuestion.save();
    }

    /**
     * questionResult is stored as the student's answer, and status goes into the questionStatus
     * column.
     */
    public static void saveQuestionStatus(int studentId, int topicId, int questionId, int status, String questionResult) {
        QuestionStatus questionStatus = new QuestionStatus();
        questionStatus.setStudentId(studentId);
        questionStatus.setCourseId(topicId);
        questionStatus.setQuestionId(questionId);
        questionStatus.setQuestionStatus(status);
        questionStatus.setStudentAnswer(questionResult);
        questionStatus.setTimeStamp(new Date());
        questionStatus.save();
    }
}
