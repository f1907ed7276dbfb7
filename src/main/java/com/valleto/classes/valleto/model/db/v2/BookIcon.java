/*
 * ActiveAndroid model for the BookIcon table, pairing a book id with an icon string; getters and
 * setters are its only logic.
 */
package com.valleto.classes.valleto.model.db.v2;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 教材图标模型对象
 */
@Table(name = "BookIcon")
public class BookIcon extends Model {

    @Column(name = "bookIcon")
    private String bookIcon;

    /**
     * Plain column with no unique constraint declared, so several rows may share a book id;
     * separate from Model.getId().
     */
    @Column(name = "bookId")
    private int bookId;

    public String getBookIcon() {
        return bookIcon;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookIcon(String bookIcon) {
        this.bookIcon = bookIcon;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

}
