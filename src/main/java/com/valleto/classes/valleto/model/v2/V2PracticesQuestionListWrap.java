/*
 * Wraps a V2PracticesQuestionList with a row index and an itemType, and forwards the book and
 * question accessors to the wrapped object. This lets a list mix group header and body rows over
 * the same entries. setV2PracticesQuestionList must run first, because every forwarding getter and
 * setter dereferences the wrapped object.
 */
package com.valleto.classes.valleto.model.v2;

public class V2PracticesQuestionListWrap {
    /**
     * Values for itemType; itemType itself starts at 0, which matches neither constant until
     * setItemType is called.
     */
    public static final int TYPE_GROUP_BODY = 2;
    public static final int TYPE_GROUP_HEADER = 1;
    private int index;
    private int itemType;
    private V2PracticesQuestionList v2PracticesQuestionList;



    public int getBookId() {
        return this.v2PracticesQuestionList.getBookId();
    }

    public String getBookName() {
        return this.v2PracticesQuestionList.getBookName();
    }

    public int getBookOrder() {
        return this.v2PracticesQuestionList.getBookOrder();
    }

    public int getIndex() {
        return this.index;
    }

    public int getItemType() {
        return this.itemType;
    }

    public int getQuestionId() {
        return this.v2PracticesQuestionList.getQuestionId();
    }


    /**
     * Only questionStatus is forwarded; the wrapped entry's localQuestionStatus, marked and
     * current values are not reachable through this wrapper.
     */
    public int getQuestionStatus() {
        return this.v2PracticesQuestionList.getQuestionStatus();
    }

    public void setBookId(int bookId) {

        this.v2PracticesQuestionList.setBookId(bookId);

    }

    public void setBookName(String bookName) {
        this.v2PracticesQuestionList.setBookName(bookName);
    }

    public void setBookOrder(int bookOrder) {
        this.v2PracticesQuestionList.setBookOrder(bookOrder);

    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setQuestionId(int questionId) {
        this.v2PracticesQuestionList.setQuestionId(questionId);
    }


    public void setQuestionStatus(int questionStatus) {
        this.v2PracticesQuestionList.setQuestionStatus(questionStatus);
    }

    /**
     * Setting a new entry retargets all forwarding calls; setters called earlier changed the
     * previous entry, not this one.
     */
    public void setV2PracticesQuestionList(V2PracticesQuestionList v2PracticesQuestionList) {
        this.v2PracticesQuestionList = v2PracticesQuestionList;
    }
}
