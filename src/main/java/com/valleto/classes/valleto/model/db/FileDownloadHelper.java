/*
 * Keeps the FileDownload table in step with a file list from a server response and tracks each
 * file's download state per student. saveFileList removes local rows, and their files on disk,
 * that are missing from the response, then inserts rows only for new fileIds, and leaves rows that
 * already exist unchanged. The update methods then write status, byte counts and totals, and the
 * count methods treat status 2 as finished.
 */
package com.valleto.classes.valleto.model.db;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.valleto.classes.valleto.model.DownloadFileResponse;
import com.valleto.classes.valleto.utils.FileUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDownloadHelper {
    /**
     * Sets status back to 0 on every file row for the student, whatever its current state.
     */
    public static void clearFileDownloadStatus(int studentId) {
        new Update(FileDownload.class).set("status = ? ", 0)
                .where("studentId = ? ",studentId)
                .execute();
    }

    public static void deleteDownloadFile(int studentId,int fileId) {
        new Delete().from(FileDownload.class).where("fileId = ?", fileId)
                .and("studentId = ? ", studentId)
                .execute();
    }

    /**
     * Builds a fileId to fileName map for presence checks. With duplicate fileIds, the last
     * entry's name wins.
     */
    private static Map<Integer, String> getDownloadFileMap(List<DownloadFileResponse> fileList) {
        Map<Integer,String> map = new HashMap<>();
        for(DownloadFileResponse downloadFile : fileList){
            map.put(downloadFile.getFileId(),downloadFile.getFileName());
        }
        return map;
    }
    public static  FileDownload getFileDownload(int studentId,int fileId){
      return  new Select().from(FileDownload.class)
                .where("studentId = ?",studentId).and("fileId = ? ",fileId)
                .executeSingle();
    }

    /**
     * Counts only status 2 rows, whereas getFileDownloadTotal counts every row for the student.
     */
    public static int getFileDownloadCount(int studentId) {
       return  new Select().from(FileDownload.class)
                .where("studentId = ? and  status = ?", studentId, 2 )
                .count();
    }

    public static List<FileDownload> getFileDownloadList(int studentId) {
        List<FileDownload> downloadList =  new ArrayList<>();
        downloadList = new Select().from(FileDownload.class)
                .where("studentId = ? ",studentId)
                .execute();
      return downloadList;
    }

    public static int getFileDownloadTotal(int studentId) {
        return  new Select().from(FileDownload.class)
                .where("studentId = ? ", studentId)
                .count();
    }

    public static void saveFileList(int studentId,List<DownloadFileResponse> fileList) {
        //首先删除localDownload中缺少的文件
        List<FileDownload> localDownLoadList = getFileDownloadList(studentId);
        Map<Integer,String> downloadFileMap = getDownloadFileMap(fileList);
        for(FileDownload localDownload : localDownLoadList){
            int localFileId = localDownload.getFileId();
            // Presence is checked by key, so a response entry with a null fileName still counts.
            if(!downloadFileMap.containsKey(localFileId)){
                //文件已不存在，首先删除file文件
                FileUtils2.deleteFileByPath(localDownload.getFilePath());
                deleteDownloadFile(studentId,localFileId);
            }


        }
//再保存新加的文件
        for(DownloadFileResponse downloadFile : fileList){
            // Each row is saved before the next lookup, so a fileId repeated in the response finds
            // the row just inserted and is stored only once.
            FileDownload fileDownload = getFileDownload(studentId,downloadFile.getFileId());
            if(fileDownload == null){
               transferFromResponse(studentId,downloadFile).save();
            }
        }
    }

    /**
     * Copies the response fields into a new row with status 0. It does not save the row;
     * saveFileList does that.
     */
    private static FileDownload transferFromResponse(int studentId,DownloadFileResponse downloadFile) {
        FileDownload fileDownload = new FileDownload();
        fileDownload.setStudentId(studentId);
        fileDownload.setCourseId(downloadFile.getCourseId());
        fileDownload.setCourseName(downloadFile.getCourseName());
        fileDownload.setFileId(downloadFile.getFileId());
        fileDownload.setFileName(downloadFile.getFileName());
        fileDownload.setFilePath(downloadFile.getFilePath());
        fileDownload.setFileType(downloadFile.getFileType());
        fileDownload.setStatus(0);
        return fileDownload;
    }

    /**
     * Writes status, bytes downloaded and total in one update, for the single student and fileId
     * pair.
     */
    public static void updateFileDownloadSize(int studentId, int fileId, int status, int downloaded, int total) {
        new Update(FileDownload.class).set("status = ? , downloadSize = ?,total = ?",status,downloaded,total)
            .where("studentId = ? and fileId = ? ",studentId,fileId)
                .execute();
    }
    public static void updateFileDownloadStatus(int studentId, int fileId, int status) {
        new Update(FileDownload.class).set("status = ? ",status)
                .where("studentId = ? and fileId = ? ",studentId,fileId)
                .execute();
    }
}
