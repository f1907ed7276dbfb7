/*
 * Models a favorited-video book as book fields plus a list of readings, each holding bullets, and
 * flattens that tree for display. getItems walks the readings in order and each reading's bullets
 * in order. For every bullet it emits one V2FavoriteVideoItem carrying the book, reading and
 * bullet fields.
 */
package com.valleto.classes.valleto.model;

import com.valleto.classes.valleto.model.v2.V2FavoriteVideoItem;

import java.util.ArrayList;
import java.util.List;

public class FavoriteVideoBook extends BaseModel {
    private String bookIcon;
    private int bookId;
    private String bookName;
    private List<FavoriteVideoReading> readingList;

    public String getBookIcon() {
        return bookIcon;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    /**
     * Builds a fresh list on each call. Example: reading A with bullets 1 and 2 and reading B with
     * bullet 3 give three items flagged true, false, true. A reading with no bullets adds nothing.
     */
    public List<V2FavoriteVideoItem> getItems() {
        List<V2FavoriteVideoItem> itemList = new ArrayList<>();
        // A null readingList yields an empty list. A null bullet list inside a reading would still
        // throw in the inner loop.
        if (readingList == null) return itemList;
        for (FavoriteVideoReading reading : readingList) {
            // Reset for each reading, so only the first bullet of every reading is flagged.
            boolean isFirst = true;
            for (FavoriteVideoBullet bullet : reading.getBulletList()) {
                itemList.add(new V2FavoriteVideoItem(bookId, bookName, bookIcon, reading.getReadingId(), reading.getReadingName(),
                        bullet.getBulletId(), bullet.getBulletName(), isFirst, bullet.getGroupId()));
                isFirst = false;
            }
        }
        return itemList;
    }

    public List<FavoriteVideoReading> getReadingList() {
        return readingList;
    }

    public void setBookIcon(String bookIcon) {
        this.bookIcon = bookIcon;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setReadingList(List<FavoriteVideoReading> readingList) {
        this.readingList = readingList;
    }
}
