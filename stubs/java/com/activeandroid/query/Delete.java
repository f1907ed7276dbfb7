// Stand-in for ActiveAndroid (com.activeandroid), written for this project from its callers: a small working ORM over Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts a delete: {@code new Delete().from(Card.class).where("cardId = ?", 3).execute()}. */
public final class Delete {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type, true, null);
    }
}
