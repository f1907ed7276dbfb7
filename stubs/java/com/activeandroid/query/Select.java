// Stand-in for ActiveAndroid (com.activeandroid), written for this project from its callers: a small working ORM over Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Starts a query: {@code new Select().from(Card.class).where("cardId = ?", 3).execute()}.
 * Without columns it selects all columns of the from-table ("Table.*"), so joined tables never
 * overwrite the loaded model's fields or its Id.
 */
public final class Select {
    private final String columns;

    public Select() {
        this.columns = null;
    }

    public Select(String... columns) {
        this.columns = columns == null || columns.length == 0 ? null : String.join(", ", columns);
    }

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type, false, columns);
    }
}
