/*
 * Read-only node with a reading id, its name and its saved bullets; nothing in the class sets
 * them.
 */
package com.valleto.classes.valleto.model;

import java.util.List;

/**
 * A reading of a FavoriteVideoBook with its saved bullets.
 */
public class FavoriteVideoReading {
    private int readingId;
    private String readingName;
    /**
     * Null rather than empty when nothing filled it.
     */
    private List<FavoriteVideoBullet> bulletList;

    public int getReadingId() {
        return readingId;
    }

    public String getReadingName() {
        return readingName;
    }

    public List<FavoriteVideoBullet> getBulletList() {
        return bulletList;
    }
}
