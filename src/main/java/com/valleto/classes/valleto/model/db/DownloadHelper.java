/*
 * Persists and queries per-student download records for video (downloadType 1) and audio
 * (downloadType 2) in the Download table through ActiveAndroid query builders, plus a lookup on
 * the V2Download table. Save methods insert a row with status 0 and zero bytes downloaded, and the
 * update and stop methods then move the status column and byte counts as a transfer runs.
 * getDownloadListByType first applies the expiry policy read from PreferenceUtils, then reloads
 * the list. Every query is scoped by studentId, so rows of different students never mix.
 */
package com.valleto.classes.valleto.model.db;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.valleto.classes.valleto.model.DownloadExpireInfo;
import com.valleto.classes.valleto.model.db.v2.V2Download;
import com.valleto.classes.valleto.model.v2.V2LastRecord;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.AppLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadHelper {


    /**
     * Matches a Download row on the student plus all five hierarchy ids taken from lastRecord
     * (course, book, subject, reading, bullet), and returns the first match or null when none
     * exist.
     */
    public static Download checkExist(int studentId, V2LastRecord lastRecord) {
        int courseId = lastRecord.getCourseId();
        int bookId = lastRecord.getBookId();
        int subjectId = lastRecord.getSubjectId();
        int readingId = lastRecord.getReadingId();
        int bulletId = lastRecord.getBulletId();

        List<Download> downloadList = new ArrayList<>();
        downloadList = new Select().from(Download.class)
                .where("studentId = ?", studentId)
                .and("courseId = ? ", courseId)
                .and("bookId = ? ", bookId)
                .and("subjectId = ? ", subjectId)
                .and("readingId = ? ", readingId)
                .and("bulletId = ? ", bulletId)
                .execute();
        if (downloadList.size() > 0)
            return downloadList.get(0);
        else
            return null;
    }

    /**
     * Same six-column match as checkExist, but against the V2Download table.
     */
    public static V2Download checkExistV2(int studentId, V2LastRecord lastRecord) {
        int courseId = lastRecord.getCourseId();
        int bookId = lastRecord.getBookId();
        int subjectId = lastRecord.getSubjectId();
        int readingId = lastRecord.getReadingId();
        int bulletId = lastRecord.getBulletId();

        List<V2Download> downloadList = new ArrayList<>();
        downloadList = new Select().from(V2Download.class)
                .where("studentId = ?", studentId)
                .and("courseId = ? ", courseId)
                .and("bookId = ? ", bookId)
                .and("subjectId = ? ", subjectId)
                .and("readingId = ? ", readingId)
                .and("bulletId = ? ", bulletId)
                .execute();
        if (downloadList.size() > 0)
            return downloadList.get(0);
        else
            return null;
    }

    /**
     * Removes every row of one type for the student, for example all audio rows when downloadType
     * is 2; it matches the same rows as clearLocalDownload.
     */
    public static void clearDownloadListByType(int studentId, int downloadType) {
        new Delete().from(Download.class).where("downloadType = ? and studentId= ?", downloadType, studentId).execute();
    }

    public static void clearLocalDownload(int studentId, int downloadType) {
        new Delete().from(Download.class).where(" studentId = ? and downloadType = ?  ", studentId, downloadType).execute();
    }

    /**
     * Deletes only audio rows (type 2), and only the one whose videoId, vpath and speed all match,
     * so the same video saved at another speed survives.
     */
    public static void deleteDownloadAudio(int studentId, int videoId, String vpath, int speed) {
        new Delete().from(Download.class).where("videoId = ?", videoId).
                and(" studentId= ? ", studentId).
                and("vpath = ?", vpath).
                and("speed = ?", speed)
                .and("downloadType = ?", 2)
                .execute();

    }

    /**
     * Deletes only video rows (type 1) matching videoId and path; speed is not part of the match
     * here.
     */
    public static void deleteDownloadVideo(int studentId, int videoId, String vPath) {
        new Delete().from(Download.class).where("videoId = ?", videoId).
                and("studentId = ? ", studentId).
                and("vPath = ?", vPath)
                .and("downloadType = ?", 1)
                .execute();
    }

    /**
     * Uses the same audio key as deleteDownloadAudio and returns a single row, or null if none
     * matches.
     */
    public static Download getDownloadAudio(int studentId, int videoId, String vpath, int speed) {
        return new Select().from(Download.class).where("videoId = ?", videoId)
                .and("studentId= ? ", studentId).
                        and("vpath = ?", vpath).
                        and("speed = ? ", speed)
                .and("downloadType = ?", 2)
                .executeSingle();
    }

    /**
     * Returns both video and audio rows for the student with no expiry check and no localDelete
     * filter, unlike getDownloadListByType.
     */
    public static List<Download> getDownloadList(int studentId) {
        List<Download> downloadList = new ArrayList<>();
        downloadList = new Select().from(Download.class)
                .where("studentId= ? and  ( downloadType = ? or downloadType =? )", studentId, 1, 2)
                .execute();
        return downloadList;

    }

    /**
     * Runs the expiry policy before the select, so rows removed by the count rule are already gone
     * from the result. Rows come ordered by bookId with localDelete false.
     */
    public static List<Download> getDownloadListByType(int studentId, int downloadType) {
        //首先根据设置的自动删除策略删除视频
        setVideoExpired(studentId, downloadType);
        //重新获得list
        List<Download> downloadList = new ArrayList<>();
        downloadList = new Select().from(Download.class)
                .where("downloadType = ?", downloadType)
                .and("studentId = ? ", studentId)
                .and("localDelete = ? ", false)
                .orderBy("bookId")
                .execute();
       //设置第一个节点
        int lastReadingId = 0;
        // Marks a row as the first of its reading when its readingId differs from the previous
        // row's. For example, readingIds 7, 7, 9 give true, false, true, and a leading row with
        // readingId 0 gets false because lastReadingId starts at 0. The flag is set only on the
        // in-memory objects.
        for(Download d : downloadList){
            if(lastReadingId != d.getReadingId())
                d.setFirstReading(true);
            else
                d.setFirstReading(false);
            lastReadingId = d.getReadingId();
        }

        return downloadList;

    }

    /**
     * Counts all rows of the type for the student, including those with localDelete set.
     */
    public static int getDownloadListCountByType(int studentId, int downloadType) {
        int count = new Select().from(Download.class)
                .where("downloadType = ?", downloadType)
                .and("studentId= ? ", studentId)
                .count();
        return count;
    }

    /**
     * Keys the filtered list by videoId, so it also triggers the expiry policy. If two rows share
     * a videoId, the one later in bookId order replaces the earlier in the map.
     */
    public static Map<Integer, Download> getDownloadMapByType(int studentId, int downloadType) {
        List<Download> downloadList = getDownloadListByType(studentId, downloadType);
        Map<Integer, Download> downloadMap = new HashMap<>();
        for (Download download : downloadList) {
            downloadMap.put(download.getVideoId(), download);
        }
        return downloadMap;
    }

    public static int getDownloadSpeed(int studentId, int videoId, int downloadType) {
        Download download = new Select().from(Download.class)
                .where("videoId =? ", videoId)
                .and(" studentId= ? ", studentId)
                .and(" downloadType= ? ", downloadType).executeSingle();
        // Returns -1 as the no-record result, so callers can tell it apart from a stored speed.
        if (download == null)
            return -1;
        else
            return download.getSpeed();
    }

    public static Download getDownloadVideo(int studentId, int videoId, String vPath) {
        return new Select().from(Download.class).where("videoId = ?", videoId)
                .and("studentId = ? ", studentId)
                .and("vPath = ?", vPath)
                .executeSingle();
    }

    /**
     * Inserts an audio row (type 2) with status 0. Downloaded size starts at 0 and total at 100
     * until updateDownloadAudioStatus is called with status 1 and stores the real total. The topic
     * and branch arguments are stored in the course and book columns.
     */
    public static void saveDownloadAudio(int studentId, int videoId, String filePath, String title, String subtitle, int speed, String vpath, Date expireDate,
                                         int topicId, String topicName, int branchId, String branchName, String branchIcon, int subjectId, String subjectName, int readingId, String readingName, int bulletId, String bulletName) {
        Download download = new Download();
        download.setStudentId(studentId);
        download.setVideoId(videoId);
        download.setDownloadType(2);
        download.setTitle(title);
        download.setSubtitle(subtitle);
        download.setVpath(vpath);
        download.setSpeed(speed);
        download.setBookIcon(branchIcon);
        download.setFilePath(filePath);
        download.setStatus(0);
        download.setExpireDate(expireDate);
        download.setCourseId(topicId);
        download.setCourseName(topicName);
        download.setBookId(branchId);
        download.setBookName(branchName);
        download.setSubjectId(subjectId);
        download.setSubjectName(subjectName);
        download.setReadingId(readingId);
        download.setReadingName(readingName);
        download.setBulletId(bulletId);
        download.setBulletName(bulletName);
        download.setDownloadSize(0l);
        download.setTotal(100l);

        download.save();
    }

    /**
     * Inserts a video row (type 1) with status 0, zero bytes downloaded and the given total.
     * localDelete is set to false, which getDownloadListByType requires before it will list the
     * row.
     */
    public static void saveDownloadVideo(int studentId, int videoId, String vpath, String title, String subtitle, int speed, long total, boolean hasQuestion, int downloadQuestionStatus, Date expireDate,
                                         int topicId, String topicName, int branchId, String branchName, String branchIcon, int readingId, String readingName, int subjectId, String subjectName, int bulletId, String bulletName) {
        Download download = new Download();
        download.setStudentId(studentId);
        download.setVideoId(videoId);
        download.setBitrate(1);
        download.setDownloadType(1);
        download.setLocalDelete(false);
        download.setSpeed(speed);
        download.setTitle(title);
        download.setSubtitle(subtitle);
        download.setVpath(vpath);
        download.setStatus(0);
        download.setDownloadSize(0L);
        download.setTotal(total);
        download.setHasQuestion(hasQuestion);
        download.setDownloadQuestionStatus(downloadQuestionStatus);
        download.setCourseId(topicId);
        download.setCourseName(topicName);
        download.setBookId(branchId);
        download.setBookName(branchName);
        download.setBookIcon(branchIcon);
        download.setSubjectId(subjectId);
        download.setSubjectName(subjectName);
        download.setReadingId(readingId);
        download.setReadingName(readingName);
        download.setBulletId(bulletId);
        download.setBulletName(bulletName);
        download.setExpireDate(expireDate);
        download.save();
    }

    public static void saveQuestion(int studentId, int videoId, String vpath, String title, String subtitle, int speed, long total) {

    }

    /**
     * Applies the auto-removal rule chosen in preferences. "time" checks each row's age, and any
     * other value, including null, falls through to the count limit.
     */
    private static void setVideoExpired(int studentId, int downloadType) {
        //获得策略配置
        String checkType = PreferenceUtils.getVideoDownloadCheckType();
        int expiredHours = PreferenceUtils.getVideoSaveHours();
        int maxVideoCount = PreferenceUtils.getVideoDownloadCount();
        int maxAudioCount =  PreferenceUtils.getAudioDownloadCount();
        //检测时效性
        if("time".equals(checkType)){
            List<Download> downloadList = new ArrayList<>();
            downloadList = new Select().from(Download.class)
                    .where("downloadType = ?", downloadType)
                    .and("studentId = ? ", studentId)
                    .and("localDelete = ? ", false)
                    .orderBy("bookId")
                    .execute();
            for(Download download : downloadList){
                Date currentDate = new Date();
                Date lastVisitTime = download.getLastVisitTime();
                // A last-visit time later than now is treated as expired straight away, with no
                // age check.
                if(lastVisitTime.after(currentDate))
                    download.setStatus(5);
                else{

                    // The expiry moment is creation time plus the configured hours, with Calendar
                    // rolling over into later days. For example, created at 10:00 with 48 hours
                    // gives 10:00 two days later, and any time after that marks status 5.
                    Date baseTime = download.getCreateTime();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(baseTime);
                    calendar.add(Calendar.HOUR_OF_DAY, expiredHours);
                    Date expireDate = calendar.getTime();
                    if(expireDate.before(currentDate)) {
                        download.setStatus(5);
                    }
                }
            }
        }
            else{
            List<Download> downloadList = new ArrayList<>();
            downloadList = new Select().from(Download.class)
                    .where("downloadType = ?", downloadType)
                    .and("studentId = ? ", studentId)
                    .and("localDelete = ? ", false)
                    .orderBy("bookId")
                    .execute();
            //检测数量
            int maxCount = 0;
            // Picks the cap by type: video count for 1, audio count for 2, and the video count for
            // any other type.
            switch (downloadType){
                case 1:
                    maxCount = maxVideoCount;
                    break;
                case 2:
                    maxCount = maxAudioCount;
                    break;
                default:
                    maxCount = maxVideoCount;
            }

            if(downloadList.size() > maxCount -1)
                for(int i =maxCount-1; i<downloadList.size()-1; i++){
                    // delete() removes the row from the database itself, unlike the status changes
                    // in the time branch.
                    downloadList.get(i).delete();
                }
        }
    }

    /**
     * Moves only audio rows that are in status 1 to status 3. Rows in other statuses keep their
     * value.
     */
    public static void stopAudio(int studentId) {
        new Update(Download.class).set("status = ? ", 3)
                .where("studentId = ? and downloadType = ? and status = ? ", studentId, 2, 1)
                .execute();
    }

    /**
     * Moves video rows from status 1 to status 4, so stopped video and stopped audio rows end up
     * with different status codes.
     */
    public static void stopVideo(int studentId) {
        new Update(Download.class).set("status = ? ", 4)
                .where("studentId = ? and downloadType = ? and status =?", studentId, 1, 1)
                .execute();
    }

    /**
     * Silently does nothing when no matching audio row exists. Status 1 stores the reported total,
     * status 2 copies total into downloadSize so the row reads as complete, and status 3 changes
     * nothing but the status.
     */
    public static void updateDownloadAudioStatus(int studentId, int videoId, String vpath, int speed, long total, int status) {
        Download download = getDownloadAudio(studentId, videoId, vpath, speed);
        if (download == null)
            return;
        if (status == 1)
            download.setTotal(total);
        else if (status == 3) {

        } else if (status == 2) {
            download.setDownloadSize(download.getTotal());
        }
        download.setStatus(status);
        download.save();
    }

    /**
     * Rewrites the hierarchy names, ids and expiry date on every row of the student with the given
     * bulletId, whatever its type or video. bulletId is the match key, so it is not among the
     * columns set.
     */
    public static void updateDownloadExpireInfo(int studentId, DownloadExpireInfo info) {
            int topicId = info.getCourseId();
            String topicName = info.getCourseName();
            int branchId = info.getBookId();
            String branchName = info.getBookName();
            int subjectId = info.getSubjectId();
            String subjectName = info.getSubjectName();
            int readingId = info.getReadingId();
            String readingName = info.getReadingName();
            int bulletId = info.getBulletId();
            String bulletName = info.getBulletName();
            Date expireDate= info.getExpireTime();

            new Update(Download.class).set("courseId = ? , courseName = ? , bookId = ? , bookName = ? , subjectId = ?, subjectName = ?, readingId = ?, readingName = ?, bulletName = ?, expireDate = ?",
                    topicId,topicName,branchId,branchName,subjectId,subjectName,readingId,readingName,bulletName,expireDate)
                    .where("studentId = ? and bulletId = ?",studentId,bulletId)
                    .execute();


    }

    public static void updateDownloadStatus(int studentId, int videoId, String vpath, int status, int downloadType, Integer downloadSize, Integer total) {
        AppLog.logInfo("updateDownloadStatus ( videoId =" + videoId + ", vpath = " + vpath + " , status = " + status + ",type = " + downloadType
                + ", downloaded =" + downloadSize + ", total = " + total + ")");
        // Status 1 writes the byte count so far and status 2 writes the total; any other status
        // updates only the status column. The row is matched on student, video, path and type.
        if (status == 1) {
            new Update(Download.class).set("status = ? , downloadSize = ? ", status, downloadSize)
                    .where("studentId = ? and videoId = ? and vpath = ? and downloadType = ?", studentId, videoId, vpath, downloadType)
                    .execute();

        } else if (status == 2) {
            new Update(Download.class).set("status = ? , total = ? ", status, total)
                    .where("studentId = ? and videoId = ? and vpath = ? and downloadType = ?", studentId, videoId, vpath, downloadType)
                    .execute();
        } else {
            new Update(Download.class).set("status = ? ", status)
                    .where("studentId = ? and videoId = ? and vpath = ? and downloadType = ?", studentId, videoId, vpath, downloadType)
                    .execute();
        }
    }


}
