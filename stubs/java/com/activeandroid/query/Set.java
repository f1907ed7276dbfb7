// Stand-in for ActiveAndroid (com.activeandroid), written for this project from its callers: a small working ORM over Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SET part of an {@link Update}; without a where clause every row is updated. */
public final class Set {
    private final Class<? extends Model> type;
    private final String assignments;
    private final List<Object> args = new ArrayList<>();
    private final StringBuilder where = new StringBuilder();

    Set(Class<? extends Model> type, String assignments, Object[] args) {
        this.type = type;
        this.assignments = assignments;
        if (args != null) {
            this.args.addAll(Arrays.asList(args));
        }
    }

    /** Adds a condition; several conditions are joined with AND. */
    public Set where(String clause, Object... args) {
        where.append(where.length() == 0 ? " WHERE (" : " AND (").append(clause).append(')');
        if (args != null) {
            this.args.addAll(Arrays.asList(args));
        }
        return this;
    }

    public void execute() {
        TableInfo table = TableInfo.of(type);
        ActiveAndroid.execSQL("UPDATE " + table.getSqlName() + " SET " + assignments + where, args.toArray());
    }
}
