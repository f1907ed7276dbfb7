// Stand-in for ActiveAndroid (com.activeandroid), written for this project from its callers: a small working ORM over Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The body of a {@link Select} or {@link Delete}. Clauses are SQL text with '?' placeholders; the
 * arguments are bound in order (Date as epoch millis, boolean as 1/0). where() and and() both add
 * a condition, joined with AND. Columns may be qualified with table names, e.g. "Card.cardId".
 */
public final class From<T extends Model> {
    private final Class<T> type;
    private final boolean delete;
    private final String columns;
    private final StringBuilder joins = new StringBuilder();
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private String orderBy;
    private Integer limit;
    private Integer offset;

    From(Class<T> type, boolean delete, String columns) {
        this.type = type;
        this.delete = delete;
        this.columns = columns;
    }

    /** An inner join; finish it with {@link Join#on}. */
    public Join join(Class<? extends Model> table) {
        if (delete) {
            throw new UnsupportedOperationException("SQLite cannot join in a DELETE");
        }
        return new Join(TableInfo.of(table).getSqlName());
    }

    public From<T> where(String clause, Object... args) {
        return and(clause, args);
    }

    public From<T> and(String clause, Object... args) {
        where.append(where.length() == 0 ? " WHERE (" : " AND (").append(clause).append(')');
        if (args != null) {
            this.args.addAll(Arrays.asList(args));
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public From<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** The matching rows as model objects; a Delete removes the rows and returns an empty list. */
    public List<T> execute() {
        TableInfo table = TableInfo.of(type);
        if (delete) {
            ActiveAndroid.execSQL("DELETE FROM " + table.getSqlName() + where, args.toArray());
            return new ArrayList<>();
        }
        String select = columns != null ? columns : table.getSqlName() + ".*";
        StringBuilder sql = new StringBuilder("SELECT ").append(select).append(" FROM ")
                .append(table.getSqlName()).append(joins).append(where);
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null || offset != null) {
            sql.append(" LIMIT ").append(limit != null ? limit : -1);
            if (offset != null) {
                sql.append(" OFFSET ").append(offset);
            }
        }
        return table.load(ActiveAndroid.rawQuery(sql.toString(), args.toArray()));
    }

    /** The first matching row, or null. */
    public T executeSingle() {
        checkSelect();
        Integer previous = limit;
        limit = 1;
        try {
            List<T> rows = execute();
            return rows.isEmpty() ? null : rows.get(0);
        } finally {
            limit = previous;
        }
    }

    /** The number of matching rows (order, limit and offset are ignored). */
    public int count() {
        checkSelect();
        TableInfo table = TableInfo.of(type);
        String sql = "SELECT COUNT(*) FROM " + table.getSqlName() + joins + where;
        try (Cursor cursor = ActiveAndroid.rawQuery(sql, args.toArray())) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private void checkSelect() {
        if (delete) {
            throw new IllegalStateException("a Delete has only execute()");
        }
    }

    /** A joined table waiting for its ON condition. */
    public final class Join {
        private final String table;

        private Join(String table) {
            this.table = table;
        }

        public From<T> on(String condition) {
            joins.append(" JOIN ").append(table).append(" ON ").append(condition);
            return From.this;
        }
    }
}
