/*
 * Maps one reading of a card for one student to the FlashCardReading table through ActiveAndroid.
 * FlashCardHelper joins it to card details on readingId and cardId, filters it by studentId and
 * sorts by readingOrder; importReadings writes these rows.
 */
package com.valleto.classes.valleto.model.db.v2;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "FlashCardReading")
public class FlashCardReading extends Model {

    @Column(name = "bookId")
    private int bookId;

    @Column(name = "cardAmount")
    private int cardAmount;

    @Column(name = "cardId")
    private int cardId;

    @Column(name = "readingId")
    private int readingId;

    @Column(name = "readingName")
    private String readingName;
    @Column(name = "readingOrder")
    private int readingOrder;

    private boolean selected;

    @Column(name = "studentId")
    private int studentId;

    public int getBookId() {
        return bookId;
    }

    public int getCardAmount() {
        return cardAmount;
    }

    public int getCardId() {
        return cardId;
    }

    public int getReadingId() {
        return readingId;
    }

    public String getReadingName() {
        return readingName;
    }

    public int getReadingOrder() {
        return readingOrder;
    }

    public int getStudentId() {
        return studentId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setCardAmount(int cardAmount) {
        this.cardAmount = cardAmount;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public void setReadingId(int readingId) {
        this.readingId = readingId;
    }

    public void setReadingName(String readingName) {
        this.readingName = readingName;
    }

    public void setReadingOrder(int readingOrder) {
        this.readingOrder = readingOrder;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }
}
