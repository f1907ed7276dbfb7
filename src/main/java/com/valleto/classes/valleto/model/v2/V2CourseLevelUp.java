/*
 * Pairs a target level number with a list of V2BookLevelMaster entries. Both values pass through
 * plain getters and setters without checks.
 */
package com.valleto.classes.valleto.model.v2;

import java.util.List;

public class V2CourseLevelUp {
    private List<V2BookLevelMaster> bookLists;
    private int levelUpTo;

    public List<V2BookLevelMaster> getBookLists() {
        return bookLists;
    }

    public int getLevelUpTo() {
        return levelUpTo;
    }

    public void setBookLists(List<V2BookLevelMaster> bookLists) {
        this.bookLists = bookLists;
    }

    public void setLevelUpTo(int levelUpTo) {
        this.levelUpTo = levelUpTo;
    }
}
