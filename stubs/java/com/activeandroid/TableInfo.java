// Stand-in for ActiveAndroid (com.activeandroid), written for this project from its callers: a small working ORM over Android's SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What a model class stores: its table name (from @Table, else the simple class name), the row
 * key column "Id" and every @Column field of the class and its superclasses. {@link #of} also
 * creates the table the first time a class is used after {@link ActiveAndroid#initialize}.
 */
public final class TableInfo {
    public static final String ID = "Id";

    private static final Map<Class<?>, TableInfo> INFOS = new ConcurrentHashMap<>();
    private static final Set<String> CREATED = Collections.synchronizedSet(new HashSet<>());

    private final Class<? extends Model> type;
    private final String name;
    private final List<Field> fields = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        this.name = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public static TableInfo of(Class<? extends Model> type) {
        TableInfo info = INFOS.computeIfAbsent(type, t -> new TableInfo(type));
        // Tables are made lazily here, on a class's first use after initialize; ActiveAndroid
        // instead creates the table of every model class it finds when the database is first
        // created.
        if (!CREATED.contains(info.name)) {
            synchronized (CREATED) {
                if (!CREATED.contains(info.name)) {
                    ActiveAndroid.execSQL(info.createSql());
                    CREATED.add(info.name);
                }
            }
        }
        return info;
    }

    static void forgetCreatedTables() {
        CREATED.clear();
    }

    public String getName() {
        return name;
    }

    /** The table name quoted for SQL. */
    public String getSqlName() {
        return quote(name);
    }

    private String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name))
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            sql.append(", ").append(quote(columnName(field))).append(' ').append(sqlType(field.getType()));
        }
        return sql.append(')').toString();
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                String column = quote(columnName(field));
                Object value = ActiveAndroid.toSqlValue(field.get(model));
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Long || value instanceof Integer) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column, ((Number) value).doubleValue());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Reads every row of the cursor into a new instance of the model class, then closes it. */
    public <T extends Model> List<T> load(Cursor cursor) {
        List<T> rows = new ArrayList<>();
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            int idIndex = cursor.getColumnIndex(ID);
            while (cursor.moveToNext()) {
                // Each row gets a new instance here, while ActiveAndroid hands back the object
                // already in its cache for the same Id, so two loads of one row give two separate
                // objects in this stub.
                Model model = constructor.newInstance();
                if (idIndex >= 0 && !cursor.isNull(idIndex)) {
                    model.setId(cursor.getLong(idIndex));
                }
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(columnName(field));
                    if (index >= 0) {
                        readField(model, field, cursor, index);
                    }
                }
                @SuppressWarnings("unchecked") T row = (T) model;
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + type.getName(), e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static void readField(Model model, Field field, Cursor c, int i) throws IllegalAccessException {
        Class<?> t = field.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                field.set(model, null);
            }
        } else if (t == int.class || t == Integer.class) {
            field.set(model, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            field.set(model, c.getLong(i));
        } else if (t == boolean.class || t == Boolean.class) {
            field.set(model, c.getLong(i) != 0);
        } else if (t == double.class || t == Double.class) {
            field.set(model, c.getDouble(i));
        } else if (t == float.class || t == Float.class) {
            field.set(model, c.getFloat(i));
        } else if (t == Date.class) {
            field.set(model, new Date(c.getLong(i)));
        } else {
            // Every other field type gets the column's text, so a short, byte, char, enum or Model
            // field makes field.set throw IllegalArgumentException, whereas ActiveAndroid converts
            // these types when loading.
            field.set(model, c.getString(i));
        }
    }

    private static String columnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    private static String sqlType(Class<?> t) {
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        } else if (t == String.class) {
            return "TEXT";
        }
        return "INTEGER";
    }

    static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }
}
