package com.valleto.classes.valleto.model;

/**
 * The student's note on one bullet. bulletId and noteId form the save URL.
 */
public class BulletNote {
    private int bulletId;
    private int noteId;
    private String content;

    public int getBulletId() {
        return bulletId;
    }

    public int getNoteId() {
        return noteId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
