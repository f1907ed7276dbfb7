/*
 * Stores and queries a student's flash-card data through ActiveAndroid. It imports card rows,
 * readings and card details, builds the study queue for each study mode, records review progress
 * and favorites, and tracks sync flags for logs and progress rows. Per-student progress rows
 * (StudentFlashCardDetail) are created on first access by getStudentFlashCardDetail. They are then
 * changed either by Sm2Scheduler reviews or by syncStudentFlashCardDetail, which merges server
 * rows by last study time. The import methods delete and reinsert rows inside one transaction, so
 * a card's details or readings are replaced as a whole. Due-card queries compare nextStudyTime
 * with the current Shanghai time in epoch milliseconds.
 */
package com.valleto.classes.valleto.model.db.v2;

import android.graphics.Bitmap;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.utils.ImageUtils;
import com.valleto.classes.valleto.utils.DateTimeUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.scheduling.Sm2Scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FlashCardHelper {

    /**
     * Appends one log row stamped with the current Date and sync false. getNeedSyncLog returns it
     * until updateStudyLogSynced flips the flag for the whole card.
     */
    public static void addStudyLog(int studentId, int cardId, long cardDetailId, int status) {
        StudentFlashCardStudyLog studyLog = new StudentFlashCardStudyLog();
        studyLog.setStudentId(studentId);
        studyLog.setCardId(cardId);
        studyLog.setCardDetailId(cardDetailId);
        studyLog.setCreatedTime(new Date());
        studyLog.setStatus(status);
        studyLog.setSync(false);
        studyLog.save();
    }

    /**
     * Chooses the queue by mode. Mode 1 gives the selected readings in reading order, and mode 2
     * gives the same list shuffled. Mode 3 gives cards due for revision and mode 4 gives
     * favorites. Any other mode returns the empty list created above. readingIds is used only by
     * modes 1 and 2.
     */
    public static List<FlashCardDetailModel> assignCard(int studentId, int cardId, List<Integer> readingIds, int studyMode) {
        List<FlashCardDetailModel> detailIds = new ArrayList<>();
        switch (studyMode) {
            case 1:
                detailIds = getCardIdListByReadings(studentId, cardId, readingIds);
                break;
            case 2:
                detailIds = getCardIdListByReadings(studentId, cardId, readingIds);
                Collections.shuffle(detailIds);
                break;
            case 3:
                detailIds = getReviseCardIdList(studentId, cardId);
                break;
            case 4:
                detailIds = getFavoriteCardIdList(studentId, cardId);
                break;
            default:
        }
        return detailIds;

    }

    /**
     * Matches the full key of student, reading, card and detail. syncStudentFlashCardDetail uses
     * it to decide between inserting a server row and merging into a local one.
     */
    public static boolean checkExistStudyCardDetail(int studentId, int cardId, int readingId, long cardDetailId) {

        return new Select()
                .from(StudentFlashCardDetail.class)
                .where("studentId = ?", studentId)
                .and("readingId = ? ", readingId)
                .and("cardId = ? ", cardId)
                .and("cardDetailId = ? ", cardDetailId)
                .count() > 0;

    }

    /**
     * Deletes only this student's card rows whose cardId column is 0.
     */
    public static void clearCardIdNoCardId(int studentId) {

        new Delete()
                .from(StudentFlashCard.class)
                .where("studentId = ?", studentId)
                .and("cardId = ? ", 0)
                .execute();
    }

    public static void clearLocalLog(int studentId) {
        new Delete()
                .from(StudentFlashCardStudyLog.class)
                .where("studentId = ?", studentId)
                .execute();
    }

    /**
     * Deletes this student's card rows whose courseId equals the cardId argument and whose cardId
     * is not in cardIds. For cardIds [5, 9] the extra clause is "( StudentFlashCard.cardId != 5
     * AND StudentFlashCard.cardId != 9 ) ". For an empty list it is "( 1 = 1 ) ", so every row of
     * that course is deleted.
     */
    public static void clearStudentFlashCard(int studentId, int cardId, List<Integer> cardIds) {
        String cWhere = "";
        StringBuilder cardBuilder = new StringBuilder("( ");
        // The closing parenthesis is appended only after the last id, which keeps the opening "( "
        // balanced.
        for (int i = 0; i < cardIds.size(); i++) {
            Integer readingId = cardIds.get(i);
            cardBuilder.append("StudentFlashCard.cardId != ").append(readingId);
            if (i != cardIds.size() - 1) {
                cardBuilder.append(" AND ");
            } else {
                cardBuilder.append(" ) ");
            }
        }
        // Without this branch an empty list would leave a lone "( " and the query would fail to
        // parse.
        if (cardIds.isEmpty()) {
            cardBuilder.append("1 = 1 ) ");
        }
        cWhere = cardBuilder.toString();
        new Delete()
                .from(StudentFlashCard.class)
                .where(" StudentFlashCard.studentId = ?", studentId)
                .and("StudentFlashCard.courseId =? ", cardId)
                .and(cWhere)
                .execute();
    }

    /**
     * Removes every local trace of one card in a single transaction. This covers the card details,
     * the student's readings, the card row (also matched on bookId = courseId), the progress rows
     * and the study logs. The details delete filters on cardId only, so it removes them for all
     * students.
     */
    public static void deleteLocalCard(int studentId, int cardId, int courseId) {
        ActiveAndroid.beginTransaction();
        try {
            new Delete()
                    .from(FlashCardDetailModel.class)
                    .where(" cardId = ?  ", cardId)
                    .execute();
            new Delete()
                    .from(FlashCardReading.class)
                    .where(" studentId = ? and  cardId = ?  ", studentId, cardId)
                    .execute();
            new Delete()
                    .from(StudentFlashCard.class)
                    .where("studentId = ? and cardId = ? and bookId = ? ", studentId, cardId, courseId)
                    .execute();


            new Delete()
                    .from(StudentFlashCardDetail.class)
                    .where("studentId = ? and cardId = ?", studentId, cardId)
                    .execute();

            new Delete()
                    .from(StudentFlashCardStudyLog.class)
                    .where("studentId = ? and cardId = ?", studentId, cardId)
                    .execute();

            // Without this call endTransaction rolls back, so if any delete throws, none of the
            // deletes is kept.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static List<StudentFlashCard> getAllCard(int studentId) {
        return new Select()
                .from(StudentFlashCard.class)
                .where("studentId = ?", studentId)
                .execute();
    }

    public static List<StudentFlashCardDetail> getAllStudentFlashCardDetail(int studentId, int cardId) {
        return new Select()
                .from(StudentFlashCardDetail.class)
                .where("studentId = ?", studentId)
                .and("cardId = ? ", cardId)
                .execute();
    }

    /**
     * Looks the icon up by bookId and decodes the string written by saveCardBookIcon. Returns null
     * when no icon has been saved.
     */
    public static Bitmap getCardBookIcon(int cardId) {

        BookIcon bookIcon = new Select()
                .from(BookIcon.class)
                .where("bookId = ?", cardId)
                .executeSingle();
        if (bookIcon != null) {
            Bitmap bookBitmap = ImageUtils.decodeBitmap(bookIcon.getBookIcon());
            return bookBitmap;
        }
        return null;

    }

    /**
     * Returns the row from executeSingle, or null when none matches; the object created first is
     * always replaced. This is the same query as getCardInfoByCardId.
     */
    public static StudentFlashCard getCardByStudentIdAndCardId(int studentId, int cardId) {
        StudentFlashCard studentFlashCard = new StudentFlashCard();

        studentFlashCard = new Select()
                .from(StudentFlashCard.class)
                .where("studentId = ?", studentId)
                .and("cardId = ? ", cardId)
                .executeSingle();
        return studentFlashCard;
    }

    public static List<FlashCardDetailModel> getCardDetailByCardId(int cardId) {
        return new Select()
                .from(FlashCardDetailModel.class)
                .where("cardId = ?", cardId)
                .execute();
    }

    /**
     * Matches on cardDetailId alone, across all cards.
     */
    public static FlashCardDetailModel getCardDetailByDetailId(long cardDetailId) {
        return new Select()
                .from(FlashCardDetailModel.class)
                .where("cardDetailId = ?", cardDetailId).executeSingle();
    }

    /**
     * Returns the details of the chosen readings, ordered by reading order and then by detail
     * order. The join on readingId and cardId limits rows to readings imported for this student.
     * For [3, 7] the reading clause is "( FlashCardDetail.readingId = 3 OR
     * FlashCardDetail.readingId = 7 ) ".
     */
    public static List<FlashCardDetailModel> getCardIdListByReadings(int stuentId, int cardId, List<Integer> readingIds) {
        List<FlashCardDetailModel> detailIds = new ArrayList<>();
        String rWhere = "";
        StringBuilder readingBuilder = new StringBuilder("( ");
        for (int i = 0; i < readingIds.size(); i++) {
            Integer readingId = readingIds.get(i);
            readingBuilder.append("FlashCardDetail.readingId = ").append(readingId);
            if (i != readingIds.size() - 1) {
                readingBuilder.append(" OR ");
            } else {
                readingBuilder.append(" ) ");
            }
        }
        // An empty selection becomes "( 1 = 0 ) ", which matches nothing, so the method returns an
        // empty list rather than every reading.
        if (readingIds.isEmpty()) {
            readingBuilder.append("1 = 0 ) ");
        }
        rWhere = readingBuilder.toString();
        // Selecting only FlashCardDetail.* keeps the joined FlashCardReading columns, several of
        // which share names with detail columns, out of the loaded models.
        detailIds = new Select("FlashCardDetail.*")
                .from(FlashCardDetailModel.class)
                .join(FlashCardReading.class)
                .on("FlashCardReading.readingId = FlashCardDetail.readingId and FlashCardReading.cardId = FlashCardDetail.cardId")
                .where(" FlashCardDetail.cardId = ?", cardId)
                .and("FlashCardReading.studentId =? ", stuentId)
                .and(rWhere)
                .orderBy("FlashCardReading.readingOrder , FlashCardDetail.cardDetailOrder")
                .execute();
        return detailIds;
    }


    public static StudentFlashCard getCardInfoByCardId(int studentId, int cardId) {
        return new Select().from(StudentFlashCard.class)
                .where("studentId = ? ", studentId)
                .and("cardId = ? ", cardId)
                .executeSingle();
    }

    /**
     * Keeps only unexpired cards, comparing expiredDate with the current time in epoch
     * milliseconds, and orders them by cardOrder. localVersion is written only by
     * updateFlashCardStatus, so a card is listed only after its detail import has reported a
     * status.
     */
    public static List<StudentFlashCard> getCardListByStudentId(int studentId) {
        List<StudentFlashCard> studentFlashCardList = new ArrayList<>();
        Date currentTime = DateTimeUtils.getCurrentShanghaiTime();
        studentFlashCardList = new Select()
                .from(StudentFlashCard.class)
                .where("studentId = ?", studentId)
                .and("expiredDate > ? ", currentTime.getTime())
                .and("  localVersion is not null ") //是否开通标准
                .orderBy("cardOrder")
                .execute();
        return studentFlashCardList;
    }

    /**
     * Unlike getCardListByStudentId, this applies no expiry or localVersion filter.
     */
    public static List<StudentFlashCard> getCardListByStudentIdAndCourseId(int studentId, int courseId) {
        List<StudentFlashCard> studentFlashCardList = new ArrayList<>();

        studentFlashCardList = new Select()
                .from(StudentFlashCard.class)
                .where("studentId = ?", studentId)
                .and("courseId = ? ", courseId)
                .orderBy("cardOrder")
                .execute();
        return studentFlashCardList;
    }


    /**
     * Counts the detail rows imported for the card; those rows are not per student.
     */
    public static int getCardTotalCount(int cardId) {
        return new Select()
                .from(FlashCardDetailModel.class)
                .where("cardId = ?", cardId)
                .count();
    }

    /**
     * Joins progress rows on cardDetailId to keep only the student's favorites. It joins the
     * student's readings so the result follows reading order and then detail order.
     */
    public static List<FlashCardDetailModel> getFavoriteCardIdList(int studentId, int cardId) {
        List<FlashCardDetailModel> detailIds = new ArrayList<>();
        detailIds = new Select()
                .from(FlashCardDetailModel.class)
                .join(StudentFlashCardDetail.class)
                .on("StudentFlashCardDetail.cardDetailId = FlashCardDetail.cardDetailId  ")
                .join(FlashCardReading.class)
                .on("FlashCardReading.readingId = FlashCardDetail.readingId and FlashCardReading.cardId = FlashCardDetail.cardId")
                .where("StudentFlashCardDetail.studentId = ?", studentId)
                .and("StudentFlashCardDetail.cardId = ? ", cardId)
                .and("FlashCardReading.studentId = ? ", studentId)
                .and("StudentFlashCardDetail.favorite = ? ", true)
                .orderBy("FlashCardReading.readingOrder , FlashCardDetail.cardDetailOrder")
                .execute();
        return detailIds;
    }

    /**
     * Returns logs saved by addStudyLog that updateStudyLogSynced has not yet marked.
     */
    public static List<StudentFlashCardStudyLog> getNeedSyncLog(int studentId) {
        List<StudentFlashCardStudyLog> studyLogList = new ArrayList<>();

        studyLogList = new Select()
                .from(StudentFlashCardStudyLog.class)
                .where("studentId = ?", studentId)
                .and("sync = ? ", false)
                .execute();
        return studyLogList;
    }

    /**
     * Returns progress rows saved with sync false, for example by the update methods when isSync
     * is false.
     */
    public static List<StudentFlashCardDetail> getNeedSyncStudentCardDetailList(int studentId) {
        List<StudentFlashCardDetail> studentFlashCardDetailList = new ArrayList<>();

        studentFlashCardDetailList = new Select()
                .from(StudentFlashCardDetail.class)
                .where("studentId = ?", studentId)
                .and("sync = ? ", false)
                .execute();
        return studentFlashCardDetailList;
    }

    /**
     * Returns the due detail with the earliest nextStudyTime, or null when none is due. The ids in
     * errorCardIds are compared with readingId: [4] gives "( FlashCardDetail.readingId != 4 ) "
     * and an empty list gives "( 1 = 1 ) ". A progress row whose nextStudyTime is null fails the
     * <= comparison and is never returned.
     */
    public static FlashCardDetailModel getRandomCardDetail(int studentId, int cardId, List<Integer> errorCardIds) {
        String eWhere = "";
        StringBuilder errorCardIdBuilder = new StringBuilder("( ");
        for (int i = 0; i < errorCardIds.size(); i++) {
            Integer readingId = errorCardIds.get(i);
            errorCardIdBuilder.append("FlashCardDetail.readingId != ").append(readingId);
            if (i != errorCardIds.size() - 1) {
                errorCardIdBuilder.append(" AND ");
            } else {
                errorCardIdBuilder.append(" ) ");
            }
        }
        if (errorCardIds.isEmpty()) {
            errorCardIdBuilder.append("1 = 1 ) ");
        }
        eWhere = errorCardIdBuilder.toString();
        Date currentTime = DateTimeUtils.getCurrentShanghaiTime();
        return new Select()
                .from(FlashCardDetailModel.class)
                .join(StudentFlashCardDetail.class)
                .on("StudentFlashCardDetail.cardDetailId = FlashCardDetail.cardDetailId and StudentFlashCardDetail.cardId =  FlashCardDetail.cardId ")
                .join(FlashCardReading.class)
                .on("FlashCardReading.readingId = FlashCardDetail.readingId")
                .where("StudentFlashCardDetail.studentId = ?", studentId)
                .and("StudentFlashCardDetail.cardId = ? ", cardId)
                .and(eWhere)
                .and("StudentFlashCardDetail.nextStudyTime <= ? ", currentTime.getTime())
                .orderBy("StudentFlashCardDetail.nextStudyTime ")
                .executeSingle();
    }

    /**
     * Matches the courseId argument against the bookId column and orders by readingOrder.
     */
    public static List<FlashCardReading> getReadingList(int studentId, int cardId, int courseId) {
        List<FlashCardReading> readingList = new ArrayList<>();
        List<FlashCardReading> allReadingList = new Select()
                .from(FlashCardReading.class)
                .execute();
        readingList = new Select()
                .from(FlashCardReading.class)
                .where("cardId = ?", cardId)
                .and("bookId = ?", courseId)
                .and("studentId = ?", studentId)
                .orderBy("readingOrder")
                .execute();
        return readingList;
    }

    /**
     * Lists due cards, earliest due first. It uses the same nextStudyTime <= now test as
     * getStudentReviseCount.
     */
    public static List<FlashCardDetailModel> getReviseCardIdList(int studentId, int cardId) {
        Date currentTime = DateTimeUtils.getCurrentShanghaiTime();
        List<FlashCardDetailModel> detailIds = new ArrayList<>();
        detailIds = new Select()
                .from(FlashCardDetailModel.class)
                .join(StudentFlashCardDetail.class)
                .on("StudentFlashCardDetail.cardDetailId = FlashCardDetail.cardDetailId and StudentFlashCardDetail.cardId =  FlashCardDetail.cardId ")
                .where("StudentFlashCardDetail.studentId = ?", studentId)
                .and("StudentFlashCardDetail.cardId = ? ", cardId)
                .and("StudentFlashCardDetail.nextStudyTime <= ? ", currentTime.getTime())
                .orderBy("StudentFlashCardDetail.nextStudyTime")
                .execute();
        return detailIds;
    }

    /**
     * Counts the student's progress rows flagged favorite for this card.
     */
    public static int getStudentFavoriteCount(int studentId, int cardId) {
        List<StudentFlashCardDetail> studentFlashCardDetails = getAllStudentFlashCardDetail(studentId, cardId);
        int count = new Select()
                .from(StudentFlashCardDetail.class)
                .where("studentId = ?", studentId)
                .and("cardId = ? ", cardId)
                .and("favorite = ? ", true)
                .count();

        return count;
    }

    /**
     * Gets or creates the progress row for the full key. A new row starts with favorite false,
     * lastStudyTime now, n 0 and factor 2.5, the usual SM-2 starting ease factor, and is saved at
     * once. nextStudyTime is left unset, so a new row is not due until a review sets it. Callers
     * rely on a non-null result.
     */
    public static StudentFlashCardDetail getStudentFlashCardDetail(int studentId, int cardId, int readingId, long cardDetailId) {
        List<StudentFlashCardDetail> studentFlashCardDetails = new Select()
                .from(StudentFlashCardDetail.class)
                .where("studentId = ?", studentId)
                .and("cardId = ? ", cardId)
                .execute();
        StudentFlashCardDetail studentFlashCardDetail = new Select()
                .from(StudentFlashCardDetail.class)
                .where("studentId = ?", studentId)
                .and("readingId = ? ", readingId)
                .and("cardId = ? ", cardId)
                .and("cardDetailId = ? ", cardDetailId)
                .executeSingle();
        if (studentFlashCardDetail == null) {
            studentFlashCardDetail = new StudentFlashCardDetail();
            studentFlashCardDetail.setCardId(cardId);
            studentFlashCardDetail.setStudentId(studentId);
            studentFlashCardDetail.setReadingId(readingId);
            studentFlashCardDetail.setCardDetailId(cardDetailId);
            studentFlashCardDetail.setFavorite(false);
            studentFlashCardDetail.setLastStudyTime(DateTimeUtils.getCurrentShanghaiTime());
            studentFlashCardDetail.setN(0);
            studentFlashCardDetail.setFactor(2.5);
            studentFlashCardDetail.save();
        }
        return studentFlashCardDetail;
    }

    /**
     * Counts rows whose nextStudyTime is at or before now; rows with a null time are not counted.
     */
    public static int getStudentReviseCount(int studentId, int cardId) {
        Date currentTime = DateTimeUtils.getCurrentShanghaiTime();
        List<StudentFlashCardDetail> studentFlashCardDetails = getAllStudentFlashCardDetail(studentId, cardId);
        int count = new Select()
                .from(StudentFlashCardDetail.class)
                .where("studentId = ?", studentId)
                .and("cardId = ? ", cardId)
                .and("nextStudyTime <= ? ", currentTime.getTime())
                .count();

        return count;
    }

    /**
     * Replaces the card's details with those parsed from cardDetails, setting cardType as each
     * one's css class. On success the card status becomes 2 and localVersion takes version before
     * endTransaction, so that update commits with the inserts. If a save throws an Exception, the
     * transaction ends without success, restoring the old details, and status -1 is written
     * afterwards. Any other Throwable is rethrown and passes the outer catch, which handles only
     * Exception.
     */
    public static void importCardDetail(int studentId, int cardId, String cardDetails, String cardType) {
        try {
            List<FlashCardDetailModel> flashCardDetailModels = new ArrayList<>();
            flashCardDetailModels = GsonUtils.fromJsonStringType(cardDetails, new TypeToken<List<FlashCardDetailModel>>() {
            }.getType());
            // The delete runs inside the transaction, so a failed import rolls it back together
            // with the partial inserts.
            ActiveAndroid.beginTransaction();
            new Delete()
                    .from(FlashCardDetailModel.class)
                    .where("cardId = ?", cardId)
                    .execute();

            try {
                for (FlashCardDetailModel flashCardDetailModel : flashCardDetailModels) {
                    flashCardDetailModel.setCssClassName(cardType);
                    flashCardDetailModel.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                ActiveAndroid.endTransaction();
                updateFlashCardStatus(cardId, studentId, -1);
                return;
            } catch (Throwable t) {
                updateFlashCardStatus(cardId, studentId, 2);
                ActiveAndroid.endTransaction();
                throw t;
            }
            updateFlashCardStatus(cardId, studentId, 2);
            ActiveAndroid.endTransaction();
        } catch (Exception e) {
            Log.e("FlashCardHelper", "importCardDetail", e);
        }
    }

    /**
     * Upserts every incoming card through saveStudentFlashCard in one transaction, so either all
     * rows are written or none are.
     */
    public static void importFlashCard(int studentId, List<StudentFlashCard> studentFlashCardList, String cssClassName, Date expiredDate) {
        ActiveAndroid.beginTransaction();
        List<StudentFlashCard> savedStudentFlashCardList = new ArrayList<>();
        int cardId = -1;
        try {
            for (StudentFlashCard studentFlashCard : studentFlashCardList) {
                cardId = studentFlashCard.getCourseId();
                saveStudentFlashCard(studentId, studentFlashCard, cssClassName, expiredDate);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

        List<StudentFlashCard> savedStudentFlashCard = getAllCard(studentId);
        int size = savedStudentFlashCard.size();
    }

    /**
     * Replaces this student's readings for the card. Each parsed reading is given the studentId
     * and cardId arguments, overriding any values from the JSON. The delete sits inside the
     * transaction, so a failing save restores the old readings.
     */
    public static void importReadings(int cardId, int studentId, String readings) {
        List<FlashCardReading> flashCardReadingList = new ArrayList<>();
        flashCardReadingList = GsonUtils.fromJsonStringType(readings, new TypeToken<List<FlashCardReading>>() {
        }.getType());
        ActiveAndroid.beginTransaction();
        new Delete()
                .from(FlashCardReading.class)
                .where("cardId = ? and studentId = ? ", cardId, studentId)
                .execute();
        try {
            for (FlashCardReading flashCardReading : flashCardReadingList) {
                flashCardReading.setStudentId(studentId);
                flashCardReading.setCardId(cardId);
                flashCardReading.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Matches the courseId argument against the cardId column, for any student.
     */
    public static boolean isFlashCardExist(int courseId) {
        int count = new Select()
                .from(StudentFlashCard.class)
                .where("cardId = ?", courseId)
                .count();

        return count > 0 ? true : false;
    }

    /**
     * Upserts by bookId, storing the bitmap as the string ImageUtils.encodeBitmap returns;
     * getCardBookIcon decodes it.
     */
    public static void saveCardBookIcon(int bookId, Bitmap cardBookIcon) {
        BookIcon bookIcon = new Select().from(BookIcon.class).where("bookId = ?", bookId).executeSingle();
        if (bookIcon == null) {
            bookIcon = new BookIcon();
            bookIcon.setBookId(bookId);
        }
        String codeBitmap = ImageUtils.encodeBitmap(cardBookIcon);

        bookIcon.setBookIcon(codeBitmap);
        bookIcon.save();

    }

    /**
     * Upserts keyed by student, course and book, not by cardId. A new row starts with status 0,
     * while an existing row keeps its status. cssClassName and expiredDate come from the
     * arguments. cardOrder is taken from the incoming bookOrder. localVersion is not written here.
     */
    public static void saveStudentFlashCard(int studentId, StudentFlashCard studentFlashCard, String cssClassName, Date expiredDate) {
        int cardId = studentFlashCard.getCardId();
        int courseId = studentFlashCard.getCourseId();
        int bookId = studentFlashCard.getBookId();
        StudentFlashCard flashCard = new Select()
                .from(StudentFlashCard.class)
                .where("studentId = ?", studentId)
                .and("courseId = ? ", courseId)
                .and("bookId = ? ", bookId)
                .executeSingle();
        if (flashCard == null) {
            flashCard = new StudentFlashCard();
            flashCard.setStatus(0);
        }
        flashCard.setStudentId(studentId);
        flashCard.setCourseId(courseId);
        flashCard.setCourseName(studentFlashCard.getCourseName());
        flashCard.setBookId(bookId);
        flashCard.setIconPath(studentFlashCard.getIconPath());
        flashCard.setIconUrl(studentFlashCard.getIconUrl());
        flashCard.setBookName(studentFlashCard.getBookName());
        flashCard.setCssClassName(cssClassName);
        flashCard.setExpiredDate(expiredDate);
        flashCard.setCardId(cardId);
        flashCard.setAmonut(studentFlashCard.getAmonut());
        flashCard.setCardDesc(studentFlashCard.getCardDesc());
        flashCard.setCardName(studentFlashCard.getCardName());
        flashCard.setCardOrder(studentFlashCard.getBookOrder());
        flashCard.setOpen(studentFlashCard.isOpen());
        flashCard.setVersion(studentFlashCard.getVersion());
        flashCard.setResourse(studentFlashCard.getResourse());
        flashCard.save();
    }

    /**
     * Merges server progress rows in one transaction. A key with no local row is saved as
     * received. For an existing key, server values replace local ones only when the local
     * lastStudyTime is strictly earlier. For example, local 10:00 and server 10:05 takes the
     * server values, while server 09:50 or 10:00 keeps the local values. Either way the row ends
     * up with sync true.
     */
    public static void syncStudentFlashCardDetail(int studentId, int cardId, List<StudentFlashCardDetail> studentFlashCardDetails) {
        ActiveAndroid.beginTransaction();
        try {
            StudentFlashCardDetail studentFlashCardDetail;
            for (StudentFlashCardDetail item : studentFlashCardDetails) {
                if (!checkExistStudyCardDetail(studentId, cardId, item.getReadingId(), item.getCardDetailId())) {
                    item.setSync(true);
                    item.save();
                } else {
                    // The row is known to exist here, so this call only loads it and does not
                    // create a new one.
                    studentFlashCardDetail = getStudentFlashCardDetail(studentId, cardId, item.getReadingId(), item.getCardDetailId());
                    Date localDate = studentFlashCardDetail.getLastStudyTime();
                    if (localDate.before(item.getLastStudyTime())) {
                        studentFlashCardDetail.setFavorite(item.isFavorite());
                        studentFlashCardDetail.setStatus(item.getStatus());
                        studentFlashCardDetail.setFactor(item.getFactor());
                        studentFlashCardDetail.setN(item.getN());
                        studentFlashCardDetail.setNextStudyTime(item.getNextStudyTime());
                        studentFlashCardDetail.setLastStudyTime(item.getLastStudyTime());
                    }
                    studentFlashCardDetail.setSync(true);
                    studentFlashCardDetail.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Sets status and copies the version column into localVersion in one statement, for every row
     * of this card and student. Once localVersion is set, getCardListByStudentId includes the
     * card.
     */
    public static void updateFlashCardStatus(int cardId, int studentId, int status) {
        new Update(StudentFlashCard.class)
                .set("status = ? , localVersion = version ", status)
                .where("cardId = ? and studentId= ? ", cardId, studentId)
                .execute();

    }

    /**
     * Loads or creates the progress row and lets Sm2Scheduler.applyReview update it with the given
     * quality. It then sets the sync flag and saves the scheduler's changes.
     */
    public static void updateStudentFlashCardDetail(int studentId, int cardId, long cardDetailId, int readingId, int quality, boolean isSync) {

        String detailTime = "";
        StudentFlashCardDetail studentFlashCardDetail = getStudentFlashCardDetail(studentId, cardId, readingId, cardDetailId);
        Sm2Scheduler.applyReview(studentFlashCardDetail, quality);
        if (studentFlashCardDetail.getNextStudyTime() != null) {
            detailTime = "下次复习时间：" + DateTimeUtils.formatDate(studentFlashCardDetail.getNextStudyTime());
        }
        studentFlashCardDetail.setSync(isSync);
        studentFlashCardDetail.save();
    }

    /**
     * Also refreshes lastStudyTime, so the favorite change wins in syncStudentFlashCardDetail
     * against server rows studied earlier.
     */
    public static void updateStudentFlashCardFavorite(int studentId, int cardId, long cardDetailId, int readingId, boolean isFavoriate, boolean isSync) {
        StudentFlashCardDetail studentFlashCardDetail = getStudentFlashCardDetail(studentId, cardId, readingId, cardDetailId);
        studentFlashCardDetail.setLastStudyTime(DateTimeUtils.getCurrentShanghaiTime());
        studentFlashCardDetail.setFavorite(isFavoriate);
        studentFlashCardDetail.setSync(isSync);
        studentFlashCardDetail.save();
    }

    /**
     * Marks every log of this student and card as synced, not only those getNeedSyncLog returned.
     */
    public static void updateStudyLogSynced(int studentId, int cardId) {
        new Update(StudentFlashCardStudyLog.class)
                .set("sync = ? ", true)
                .where("studentId = ? and cardId= ? ", studentId, cardId)
                .execute();

    }

}
