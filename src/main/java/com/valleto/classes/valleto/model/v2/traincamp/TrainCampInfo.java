/*
 * Stores a class name with its finished and total item counts and formats them into one label.
 */
package com.valleto.classes.valleto.model.v2.traincamp;

public class TrainCampInfo {
    private int finishedItem;
    private String className;
    private int totalItem;

    public String getClassName() {
        return className;
    }
    /**
     * Writes className and then finished/total in parentheses, so "Class A" with 3 of 10 gives
     * "Class A(3/10)"; className must be non-null because the StringBuilder constructor throws on
     * null.
     */
    public String getClassNameLabel(){
        return new StringBuilder(className).append("(").append(finishedItem).append("/").append(totalItem).append(")").toString();
    }

    public int getFinishedItem() {
        return finishedItem;
    }

    public int getTotalItem() {
        return totalItem;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setFinishedItem(int finishedItem) {
        this.finishedItem = finishedItem;
    }

    public void setTotalItem(int totalItem) {
        this.totalItem = totalItem;
    }
}
