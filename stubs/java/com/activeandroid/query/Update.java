// Stand-in for ActiveAndroid (com.activeandroid), written for this project from its callers: a small working ORM over Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts an update: {@code new Update(Card.class).set("status = ?", 2).where("cardId = ?", 3).execute()}. */
public final class Update {
    private final Class<? extends Model> type;

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    /** The SET clause, e.g. "status = ?, total = ?", with one argument per '?'. */
    public Set set(String assignments, Object... args) {
        return new Set(type, assignments, args);
    }
}
