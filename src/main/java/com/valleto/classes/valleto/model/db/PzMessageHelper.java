/*
 * Static query helpers over the PzMessage table, built with ActiveAndroid's Select and Delete
 * builders and scoped by studentId or messageId. Single-row lookups use executeSingle and return
 * null when nothing matches; list lookups return the matching models.
 */
package com.valleto.classes.valleto.model.db;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

public class PzMessageHelper {

    /**
     * Removes every PzMessage row whose studentId matches, in a single DELETE.
     */
    public static void clearMessage(int studentId) {
        new Delete().from(PzMessage.class).where("studentId = ? ", studentId).execute();
    }

    /**
     * Sorts publishTime descending, so the latest message is returned. Returns null when the
     * student has no messages.
     */
    public static PzMessage getLastedMessage(int studentId) {

        PzMessage result = new Select()
                .from(PzMessage.class)
                .where("studentId = ? ", studentId)
                .orderBy("publishTime DESC")
                .executeSingle();

        return result;
    }

    /**
     * With no orderBy, if several rows share the student, type and publish time, SQLite decides
     * which one executeSingle returns.
     */
    public static PzMessage getMessage(int studentId, int messageType, Date publishTime) {
        PzMessage result = new Select()
                .from(PzMessage.class)
                .where("studentId = ? and  messageType= ? and publishTime = ?", studentId, messageType, publishTime)
                .executeSingle();
        return result;
    }

    public static PzMessage getMessageById(int messageId) {

        PzMessage result = new Select()
                .from(PzMessage.class)
                .where("messageId = ? ", messageId)
                .executeSingle();

        return result;
    }

    public static List<PzMessage> getMessageList(int studentId) {

        List<PzMessage> result = new Select()
                .from(PzMessage.class)
                .where("studentId = ? ", studentId)
                .execute();

        return result;
    }


    /**
     * pageIndex counts from 1: pageIndex 3 with pageSize 20 gives offset 40 and limit 20, so the
     * student's rows 41 to 60.
     */
    public static List<PzMessage> getMessageListByPage(int studentId, int pageIndex, int pageSize) {
        List<PzMessage> result = new Select()
                .from(PzMessage.class)
                .where("studentId = ? ", studentId)
                .offset((pageIndex - 1) * pageSize)
                .limit(pageSize)
                .execute();

        return result;
    }

    /**
     * Inserts p only when no stored row has its messageId; when one exists the call does nothing,
     * so changes to an already stored message are not written by this method.
     */
    public static void savePzMessage(PzMessage p) {
        if (getMessageById(p.getMessageId()) == null) {
            p.save();
        }
    }
}
