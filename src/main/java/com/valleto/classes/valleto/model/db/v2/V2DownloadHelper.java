/*
 * Stores and queries download records (V2Download rows) through ActiveAndroid, where downloadType
 * 1 is video and 2 is audio, scoped per student and matched by videoId, vpath and, for audio,
 * speed. The save methods create rows at status 0, copying course, book and reading data from a
 * V2VideoWrap and subject and bullet data from a V2ReadingDetail. The update methods then move a
 * row through statuses such as 1 (downloading), 2 (finished), 3 or 4 (paused) and 5 (expired).
 * getDownloadListByType first runs setVideoExpired, so the next/previous lookups and the map
 * builder also apply the time-based or count-based retention settings from PreferenceUtils.
 */
package com.valleto.classes.valleto.model.db.v2;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.valleto.classes.valleto.model.v2.V2LastRecord;
import com.valleto.classes.valleto.model.v2.V2ReadingDetail;
import com.valleto.classes.valleto.model.v2.V2VideoWrap;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.FileUtils2;
import com.valleto.classes.valleto.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description: 下载管理数据库访问
 */
public class V2DownloadHelper {

    /**
     * Matches on all five hierarchy ids plus the student, so a row is found only when its course,
     * book, subject, reading and bullet all match the record; downloadType is not checked.
     */
    public static V2Download checkExist(int studentId, V2LastRecord record) {
        int courseId = record.getCourseId();
        int bookId = record.getBookId();
        int subjectId = record.getSubjectId();
        int readingId = record.getReadingId();
        int bulletId = record.getBulletId();

        List<V2Download> downloads = new ArrayList<>();
        // The empty list created above is replaced by the query result, so only the query decides
        // what is returned.
        downloads = new Select().from(V2Download.class)
                .where("studentId = ?", studentId)
                .and("courseId = ? ", courseId)
                .and("bookId = ? ", bookId)
                .and("subjectId = ? ",subjectId)
                .and("readingId = ? ",readingId)
                .and("bulletId = ? ", bulletId)
                .execute();
        // When several rows match, the first one returned by the query is used; when none match,
        // null is returned.
        if (downloads.size() > 0) {
            V2Download download = downloads.get(0);
            return download;
        }
        return null;
    }

    /**
     * 清空某种类型下载
     *
     * @param studentId    ID
     * @param downloadType 类型
     */
    public static void clearDownloadListByType(int studentId, int downloadType) {
        // Removes every row of the given type for the student, including rows flagged localDelete;
        // only database rows are removed, not downloaded files.
        new Delete().from(V2Download.class)
                .where("downloadType = ? and studentId= ?", downloadType, studentId)
                .execute();
    }

    /**
     * 清空本地已下载
     *
     * @param studentId
     * @param downloadType
     */
    public static void clearLocalDownload(int studentId, int downloadType) {
        // Uses the same conditions as clearDownloadListByType, so both calls delete the same set
        // of rows.
        new Delete().from(V2Download.class)
                .where(" studentId = ? and downloadType = ?  ", studentId, downloadType)
                .execute();
    }

    /**
     * 删除视频下载
     */
    public static void deleteDownloadVideo(int studentId, int videoId, String vpath) {
        // Deletes only type 1 rows matching the video id, student and vPath; the Polyv cache is
        // not cleared by this call.
        new Delete().from(V2Download.class)
                .where("videoId = ?", videoId)
                .and("studentId = ? ", studentId)
                .and("vPath = ?", vpath)
                .and("downloadType = ?", 1)
                .execute();
    }

    /**
     * 删除保利威视视频下载
     * @param vpath
     */
    private static void deleteDownloadVideoFile(String vpath){
        // The bitrate argument 1 matches the bitrate that saveDownloadVideo stores. The clear is
        // attempted only when a downloader exists for the vpath.
        if(PolyvDownloaderManager.getPolyvDownloader(vpath,1)!=null){
            try {
                PolyvDownloaderManager.clearPolyvDownload(vpath, 1);
            }catch(Exception e){
                // Failures are logged rather than rethrown, so an expiry sweep that calls this
                // keeps going to the remaining rows.
                AppLog.logError("删除文件失败",e);
            }
        }
    }

    /**
     * 删除音频下载记录
     */
    public static void deleteDownloadAudio(int studentId, int videoId, String vpath, int speed) {

        // Audio rows are also keyed on speed, so each playback speed of the same video and vpath
        // is a separate record.
        new Delete().from(V2Download.class)
                .where("videoId = ?", videoId)
                .and(" studentId= ? ", studentId)
                .and("vpath = ?", vpath)
                .and("speed = ?", speed)
                .and("downloadType = ?", 2)
                .execute();
    }

    /**
     * 获取视频下载记录
     *
     * @return 下载记录
     */
    public static V2Download getDownloadVideo(int studentId, int videoId, String vpath) {
        // No downloadType condition is applied here, so any row with this video id, student and
        // vPath can match; executeSingle yields one row or null.
        return new Select().from(V2Download.class)
                .where("videoId = ?", videoId)
                .and("studentId = ? ", studentId)
                .and("vPath = ?", vpath)
                .executeSingle();
    }

    /**
     * 获取音频下载记录
     *
     * @return 下载记录
     */
    public static V2Download getDownloadAudio(int studentId, int videoId, String vpath, int speed) {
        // Filters on the same keys that deleteDownloadAudio uses, so it finds exactly the record
        // that method would remove.
        return new Select().from(V2Download.class)
                .where("videoId = ?", videoId)
                .and("studentId= ? ", studentId)
                .and("vpath = ?", vpath)
                .and("speed = ? ", speed)
                .and("downloadType = ?", 2)
                .executeSingle();
    }

    /**
     * 获取开启的下载列表(包括音频和视频)
     *
     * @return 下载列表
     */
    public static List<V2Download> getDownloadList(int studentId) {
        List<V2Download> downLoadLsit = new ArrayList<>();
        // Returns both video and audio rows without ordering, without the localDelete filter and
        // without running the expiry sweep.
        downLoadLsit = new Select()
                .from(V2Download.class)
                .where("studentId= ? and  ( downloadType = ? or downloadType =? )", studentId, 1,2)
                .execute();
        return downLoadLsit;
    }

    public static int getDownloadSpeed(int studentId, int videoId, int downloadType) {
        V2Download download = new Select().from(V2Download.class)
                .where("videoId =? ", videoId)
                .and(" studentId= ? ", studentId)
                .and(" downloadType= ? ", downloadType)
                .executeSingle();
        // -1 means there is no record for this video and type; callers get a stored speed only
        // when a row exists.
        if (null == download) {
            return -1;
        } else {
            return download.getSpeed();
        }
    }

    /**
     * 获取某种类型的下载列表
     *
     * @param studentId
     * @param downloadType
     * @return
     */
    public static List<V2Download> getDownloadListByType(int studentId, int downloadType) {
        // Runs retention first. In count mode surplus rows are deleted before the query, while in
        // time mode expired rows stay in the list with status 5.
        setVideoExpired(studentId, downloadType);
        List<V2Download> downLoadLsit = new ArrayList<V2Download>();
        // The ordering groups rows by course, then book, then reading, which is what the
        // first-of-reading loop below depends on.
        downLoadLsit = new Select()
                .from(V2Download.class)
                .where("downloadType = ?", downloadType)
                .and("studentId = ? ", studentId)
                .and("localDelete = ? ", false)
                .orderBy("courseOrder ,  bookOrder , readingOrder, subjectOrder, bulletOrder ")
                .execute();
        //设置是否是学程的第一条记录
        int readingId = 0;
        // readingId starts at 0, so the first row is flagged unless its reading id is 0. For
        // example, reading ids 7, 7, 9 give true, false, true.
        for (V2Download video : downLoadLsit) {
            if (readingId != video.getReadingId()) {
                video.setFirstReading(true);
            } else {
                video.setFirstReading(false);
            }
            readingId = video.getReadingId();
        }
        return downLoadLsit;
    }

    /**
     * Counts without the localDelete filter and without the expiry sweep, so the result can differ
     * from the size of getDownloadListByType.
     */
    public static int getDownloadListCountByType(int studentId, int downloadType) {
        return new Select()
                .from(V2Download.class)
                .where("downloadType = ?", downloadType)
                .and("studentId= ? ", studentId)
                .count();
    }

    /**
     * Builds its map from the swept, ordered list, so it carries the same retention side effects.
     */
    public static Map<Integer, V2Download> getDownloadMapByType(int studentId, int downloadType) {
        List<V2Download> list = getDownloadListByType(studentId, downloadType);
        Map<Integer, V2Download> downloadVideoMap = new HashMap<>();
        for (V2Download video : list) {
            // Keyed by videoId; if two rows share a videoId, the later one in list order replaces
            // the earlier.
            downloadVideoMap.put(video.getVideoId(), video);
        }
        return downloadVideoMap;
    }


    /**
     * 获取下一个需要下载的视频
     *
     * @param studentId
     * @param videoId
     * @return
     */
    public static V2Download getNextDownloadVideo(int studentId, int videoId) {
        // Walks the ordered video list and returns the row right after the first match. For
        // example, ids 3, 5, 8 with videoId 5 give 8. It returns null when the id is absent or is
        // last.
        List<V2Download> list = getDownloadListByType(studentId, 1);
        boolean flag = false;
        V2Download nextVideo = null;
        for (V2Download video : list) {
            // Further rows with the same videoId after a match are skipped, because they hit this
            // branch again instead of the flag branch.
            if (videoId == video.getVideoId()) {
                flag = true;
            } else if (flag) {
                nextVideo = video;
                break;
            }
        }
        return nextVideo;
    }


    /**
     * 获取下一个需要下载的音频
     *
     * @param studentId
     * @param videoId
     * @return
     */
    public static V2Download getNextDownloadAudio(int studentId, int videoId) {
        // Same forward scan as getNextDownloadVideo, but over the audio list (type 2).
        List<V2Download> list = getDownloadListByType(studentId, 2);
        boolean flag = false;
        V2Download nextVideo = null;
        for (V2Download video : list) {
            if (videoId == video.getVideoId()) {
                flag = true;
            } else if (flag) {
                nextVideo = video;
                break;
            }
        }
        return nextVideo;
    }

    /**
     * 获取上一个需要下载的音频
     *
     * @param studentId
     * @param videoId
     * @return
     */
    public static V2Download getPreviousDownloadAudio(int studentId, int videoId) {
        // Scans the audio list from the end, so the result is the row just before the match. For
        // example, ids 3, 5, 8 with videoId 5 give 3.
        List<V2Download> list = getDownloadListByType(studentId, 2);
        int size = list.size();
        boolean flag = false;
        V2Download previousVideo = null;
        for (int i = size - 1; i >= 0; i--) {
            V2Download video = list.get(i);
            if (videoId == video.getVideoId()) {
                flag = true;
            } else if (flag) {
                previousVideo = video;
                break;
            }
        }

        return previousVideo;
    }

    /**
     * Both video and lesson must be non-null, because their getters are read without checks. The
     * stored filePath is what the expiry logic deletes for audio.
     */
    public static void saveDownloadAudio(int studentId, int videoId, String filePath, String title,
                                         String subTitle, int speek, String vpath, Date expireDate,
                                         V2VideoWrap video, V2ReadingDetail lesson) {

        V2Download download = new V2Download();

        download.setStudentId(studentId);
        download.setVideoId(videoId);
        download.setDownloadType(2);
        download.setTitle(title);
        download.setSubtitle(subTitle);
        download.setVpath(vpath);
        download.setSpeed(speek);
        download.setFilePath(filePath);
        download.setStatus(0);
        download.setExpireDate(expireDate);

        download.setCourseId(video.getCourseId());
        download.setCourseName(video.getCourseName());
        download.setCourseOrder(video.getCourseOrder());

        download.setBookId(video.getBookId());
        download.setBookName(video.getBookName());
        download.setBookIcon(video.getBookIcon());
        download.setBookOrder(video.getBookOrder());

        download.setSubjectId(lesson.getSubjectId());
        download.setSubjectName(lesson.getSubjectName());
        download.setSubjectOrder(lesson.getSubjectOrder());

        download.setReadingId(video.getReadingId());
        download.setReadingName(video.getReadingName());
        download.setReadingOrder(video.getReadingOrder());

        download.setBulletId(lesson.getBulletId());
        download.setBulletName(lesson.getBulletName());
        download.setBulletOrder(lesson.getBulletOrder());
        download.setDownloadSize(0);
        // A total of 100 is only a starting value. updateDownloadAudioStatus with status 1 writes
        // the real total, and status 2 copies the total into downloadSize.
        download.setTotal(100L);
        download.save();
    }

    /**
     * 保存数据到本地
     */
    public static void saveDownloadVideo(int studentId, int videoId, String vpath, String title, String subTitle,
                                         int speek, long fileSize,Date expireDate,V2VideoWrap video, V2ReadingDetail lesson){
        // Requires non-null video and lesson for the same reason as saveDownloadAudio.
        V2Download download = new V2Download();

        download.setStudentId(studentId);
        download.setVideoId(videoId);
        // The stored bitrate 1 is the same bitrate that deleteDownloadVideoFile passes to
        // PolyvDownloaderManager.
        download.setBitrate(1);
        download.setDownloadType(1);
        // localDelete false is needed for the row to appear in getDownloadListByType and in the
        // retention queries, which all filter on localDelete = false.
        download.setLocalDelete(false);
        download.setSpeed(speek);
        download.setTitle(title);
        download.setSubtitle(subTitle);
        download.setVpath(vpath);

        download.setStatus(0);
        download.setDownloadSize(0);
        // For video the expected total is known at save time, unlike audio, which starts at 100.
        download.setTotal(fileSize);

        download.setCourseId(video.getCourseId());
        download.setCourseName(video.getCourseName());
        download.setCourseOrder(video.getCourseOrder());

        download.setBookId(video.getBookId());
        download.setBookName(video.getBookName());
        download.setBookIcon(video.getBookIcon());
        download.setBookOrder(video.getBookOrder());

        download.setReadingId(video.getReadingId());
        download.setReadingName(video.getReadingName());
        download.setReadingOrder(video.getReadingOrder());

        download.setSubjectId(lesson.getSubjectId());
        download.setSubjectName(lesson.getSubjectName());
        download.setSubjectOrder(lesson.getSubjectOrder());

        download.setBulletId(lesson.getBulletId());
        download.setBulletName(lesson.getBulletName());
        download.setBulletOrder(lesson.getBulletOrder());

        download.setExpireDate(expireDate);
        download.save();
    }

    /**
     * 设置视频过期
     *
     * @param studentId
     * @param downloadType
     */
    private static void setVideoExpired(int studentId, int downloadType) {
        // All four retention settings are read on every call, so changes take effect the next time
        // a list is fetched.
        String checkType = PreferenceUtils.getVideoDownloadCheckType();
        int saveHours = PreferenceUtils.getVideoSaveHours();
        int videoSaveCount = PreferenceUtils.getVideoDownloadCount();
        int audioSaveCount = PreferenceUtils.getAudioDownloadCount();

        // Any value other than "time" falls through to the count-based branch.
        if ("time".equals(checkType)) {
            List<V2Download> list = new ArrayList<>();
            list = new Select().from(V2Download.class)
                    .where("downloadType = ?", downloadType)
                    .and("studentId = ? ", studentId)
                    .and("localDelete = ? ", false)
                    .execute();

            for (V2Download video : list) {
                Date date = new Date();
                // A row whose lastVisitTime lies after the current time is treated as expired at
                // once: its media is removed by type and the row is kept with status 5.
                if (video.getLastVisitTime().after(date)) {
                    if (downloadType == 1) {
                        deleteDownloadVideoFile(video.getVpath());
                    } else if (downloadType == 2) {
                        String path = video.getFilePath();
                        if (path != null) {
                            FileUtils2.deleteFileByPath(path);
                        }
                    }
                    video.setStatus(5);
                    video.save();

                } else {

                    // The expiry time is createTime plus saveHours. For example, a createTime of
                    // 10:00 with saveHours 48 expires after 10:00 two days later.
                    Date createDate = video.getCreateTime();

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(createDate);
                    cal.add(Calendar.HOUR_OF_DAY, saveHours);

                    Date expireDate = cal.getTime();
                    if (expireDate.before(date)) {
                        // Expired rows are marked with status 5 and saved rather than deleted, so
                        // they still appear in the type lists.
                        deleteDownloadVideoFile(video.getVpath());
                        video.setStatus(5);
                        video.save();
                    }
                }
            }

        } else { //按数量检查

            // Orders newest first, so the lowest indices hold the most recent downloads, which the
            // loop below keeps.
            List<V2Download> list = new ArrayList<>();
            list = new Select().from(V2Download.class)
                    .where("downloadType = ?", downloadType)
                    .and("studentId = ? ", studentId)
                    .and("localDelete = ? ", false)
                    .orderBy("createTime desc")
                    .execute();
            // Video uses the video limit and audio uses the audio limit; any other type falls back
            // to the video limit set at declaration.
            int videoCount = videoSaveCount;
            switch (downloadType) {
                case 1:
                    videoCount = videoSaveCount;
                    break;
                case 2:
                    videoCount = audioSaveCount;
                    break;
            }

            // The loop covers indices videoCount-1 through size-2. For example, a limit of 3 with
            // 6 rows removes indices 2, 3 and 4.
            if (list.size() > (videoCount - 1)) {
                for (int i = videoCount - 1; i < list.size() - 1; i++) {
                    V2Download video = list.get(i);
                    if (downloadType == 1) {
                        deleteDownloadVideoFile(video.getVpath());
                    } else if (downloadType == 2) {
                        String filePath = video.getFilePath();
                        if (filePath != null) {
                            FileUtils2.deleteFileByPath(filePath);
                        }
                    }
                    // In count mode surplus rows are deleted outright, unlike time mode, which
                    // keeps them with status 5.
                    video.delete();
                }
            }
        }
    }

    /**
     * 全部暂停音频下载
     */
    public static void stopAudio(int studentId) {

        // Only rows currently downloading (status 1) move to status 3; rows in any other state are
        // unchanged.
        new Update(V2Download.class)
                .set("status = ? ", 3)
                .where("studentId = ? and downloadType = ? and status = ? ", studentId, 2, 1)
                .execute();
    }

    /**
     * 全部暂停视频下载
     */
    public static void stopVideo(int studentId) {

        // Video rows go from status 1 to status 4, a different paused value than the 3 used for
        // audio.
        new Update(V2Download.class)
                .set("status = ? ", 4)
                .where("studentId = ? and downloadType = ? and status =?", studentId, 1, 1)
                .execute();
    }

    /**
     * 更新下载状态
     *
     * @param studentId
     * @param videoId      返回的videoId
     * @param vpath
     * @param status
     * @param downloadType
     * @param downloaded
     * @param total
     */


    public static void updateDownloadStatus(int studentId, int videoId, String vpath, int status, int downloadType, Integer downloaded, Integer total) {
        // One timestamp, stored as epoch milliseconds, is reused so createTime and lastVisitTime
        // come out identical.
        Date currentTime = new Date();

        AppLog.logInfo("updateDownloadStatus ( videoId =" + videoId + ", vpath = "+vpath+" , status = " + status + ",type = " + downloadType
                + ", downloaded =" + downloaded + ", total = " + total + ")");

        // Progress updates write only the status and the downloaded byte count.
        if (status == 1) {  //正在下载
            // Matching on vpath and downloadType but not speed means that for audio, every speed
            // variant of the same video and vpath is updated together.
            new Update(V2Download.class)
                    .set("status = ? , downloadSize = ? ", status, downloaded)
                    .where("studentId = ? and videoId = ? and vpath = ? and downloadType = ?  ",
                            studentId, videoId, vpath, downloadType)
                    .execute();
        } else if (status == 2) { //下载成功

            // On success the final total is written, and createTime is stamped, which starts the
            // saveHours window used by the time-based check.
            new Update(V2Download.class)
                    .set("status = ? , total = ? ,createTime = ? , lastVisitTime = ?", status, total, currentTime.getTime(), currentTime.getTime())
                    .where("studentId = ? and videoId = ? and vpath = ? and downloadType = ?  ", studentId, videoId, vpath, downloadType)
                    .execute();

        } else { //其他状态
            // Any other status also resets createTime and lastVisitTime, which restarts the
            // time-based retention window.
            new Update(V2Download.class)
                    .set("status = ? ,createTime = ?, lastVisitTime = ? ", status,
                            currentTime.getTime(), currentTime.getTime())
                    .where("studentId = ? and videoId = ? and vpath = ? and downloadType = ? ",
                            studentId, videoId, vpath, downloadType)
                    .execute();
        }
    }

    /**
     * downloadType ==1 表示视频更新时间 
     * @param studentId
     * @param videoId
     * @param vpath
     * @param speek
     */
    public static void updateDownloadLastVisitTime(int studentId, int videoId, String vpath, int speek, int downloadType) {
        // The row must exist, because the returned record is used without a null check; the new
        // lastVisitTime is what the time-based expiry compares.
        if (downloadType == 1) {
            V2Download downloadVideo = getDownloadVideo(studentId, videoId, vpath);

            downloadVideo.setLastVisitTime(new Date());
            downloadVideo.save();
        }
        if (downloadType == 2) {
            V2Download downloadAudio = getDownloadAudio(studentId, videoId, vpath, speek);
            downloadAudio.setLastVisitTime(new Date());
            downloadAudio.save();
        }

    }

    /**
     * 更新音频状态
     */
    public static void updateDownloadAudioStatus(int studentId, int videoId, String vpath, int speek, long total, int status) {
        // Missing audio rows are ignored silently, so status callbacks for records already removed
        // do nothing.
        V2Download downloadAudio = getDownloadAudio(studentId, videoId, vpath, speek);

        if (downloadAudio == null) {
            return;
        } else {
            // Status 1 records the real total, status 3 changes only the status, and status 2
            // stamps the times and sets downloadSize equal to total so progress reads complete.
            if (status == 1) {
                downloadAudio.setTotal(total);
            } else if (status == 3) {

            } else if (status == 2) { //下载成功
                Date date = new Date();
                downloadAudio.setCreateTime(date);
                downloadAudio.setLastVisitTime(date);
                downloadAudio.setDownloadSize(downloadAudio.getTotal());
            }
            // The status is saved for every status value, including ones not handled in the
            // branches above.
            downloadAudio.setStatus(status);
            downloadAudio.save();
        }
    }
}
