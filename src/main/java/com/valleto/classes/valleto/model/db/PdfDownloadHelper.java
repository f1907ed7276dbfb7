/*
 * Stores PDF download rows keyed by book id, student id and file id, and moves their status as
 * downloads run. savePdfDownload inserts a row with status 0, updatePdfStatus records the total
 * when status becomes 1, and stopPdf moves rows in status 1 to status 3.
 */
package com.valleto.classes.valleto.model.db;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

public class PdfDownloadHelper {
    /**
     * Deletes PDF rows for every student, unlike clearPdfDown.
     */
    public static void clearAll() {
        new Delete().from(PdfDownload.class).execute();
    }

    public static void clearPdfDown(int studentId) {
        new Delete().from(PdfDownload.class)
                .where(" studentId = ? ", studentId)
                .execute();
    }

    /**
     * Matches on all three key columns and returns null when no row exists.
     */
    public static PdfDownload getPdfDownload(int studentId,int branchId, int pdfId) {
        return new Select().from(PdfDownload.class).where("bookId =? ",branchId)
                .and("studentId = ? ",studentId)
                .and("fileId = ? ",pdfId)
                .executeSingle();
    }

    public static int getPdfDownloadCount(int studentId) {
        int count = new Select()
                .from(PdfDownload.class)
                .where("studentId = ?", studentId)
                .count();
        return count;
    }

    public static List<PdfDownload> getPdfDownloadList(int studentId) {
        return new Select()
                .from(PdfDownload.class)
                .where("studentId = ?", studentId)
                .execute();

    }

    public static void savePdfDownload(int studentId,int branchId, int pdfId, String title, String pdfUrl, String pdfPath) {
        PdfDownload pdfDownload = new PdfDownload();
        pdfDownload.setStudentId(studentId);
        pdfDownload.setBookId(branchId);
        pdfDownload.setFileId(pdfId);
        pdfDownload.setFileName(title);
        pdfDownload.setFilePath(pdfPath);
        pdfDownload.setStatus(0);
        pdfDownload.setUrl(pdfUrl);
        pdfDownload.save();
    }

    public static void stopPdf(int studentId) {
        new Update(PdfDownload.class).set("status = ? ", 3)
                .where("studentId = ? and status =?", studentId, 1)
                .execute();
    }

    public static void updatePdfStatus(int studentId, int branchId,int pdfId, int status, int total) {
        // Only status 1 writes the total; every other status updates just the status column.
        if(status == 1){
            new Update(PdfDownload.class).set(" status = ? , total =?",status,total)
                    .where("bookId = ? and studentId = ?  and fileId = ? ", branchId, studentId,pdfId)
                    .execute();
        }

        else{
            new Update(PdfDownload.class).set(" status = ? ",status)
                    .where("bookId = ? and studentId = ? and fileId = ? ", branchId, studentId,pdfId)
                    .execute();
        }

    }
}
