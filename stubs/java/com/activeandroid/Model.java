// Stand-in for ActiveAndroid (com.activeandroid), written for this project from its callers: a small working ORM over Android's SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the stored classes: a row of the table named by the subclass's @Table, keyed by the
 * column "Id". Subclasses need a no-arg constructor. The key is transient so that Gson and Java
 * serialization see only the subclass's own fields.
 */
public abstract class Model {
    private transient Long id;

    /** The row id, or null while the object has not been saved. */
    public final Long getId() {
        return id;
    }

    final void setId(Long id) {
        this.id = id;
    }

    /** Inserts the object, or updates its row when it has been saved or loaded before; returns the row id. */
    public final Long save() {
        TableInfo table = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        ContentValues values = table.toValues(this);
        ActiveAndroid.log((id == null ? "insert into " : "update ") + table.getName() + " " + values);
        if (id != null && (values.size() == 0
                || db.update(table.getSqlName(), values, TableInfo.ID + " = ?", new String[]{id.toString()}) > 0)) {
            return id;
        }
        id = db.insertOrThrow(table.getSqlName(), TableInfo.ID, values);
        return id;
    }

    /** Deletes the object's row; the object can be saved again as a new row. */
    public final void delete() {
        if (id == null) {
            return;
        }
        TableInfo table = TableInfo.of(getClass());
        ActiveAndroid.execSQL("DELETE FROM " + table.getSqlName() + " WHERE " + TableInfo.ID + " = ?", id);
        id = null;
    }
}
