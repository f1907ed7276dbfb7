// Stand-in for ActiveAndroid (com.activeandroid), written for this project from its callers: a small working ORM over Android's SQLite.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;

/**
 * Opens the app's database and runs SQL for the models and queries. The file is "Application.db"
 * unless the manifest names another one in the meta-data "AA_DB_NAME". Tables are created on
 * first use of each model class (see {@link TableInfo}).
 */
public final class ActiveAndroid {
    public static final String DEFAULT_DB_NAME = "Application.db";
    private static final String TAG = "ActiveAndroid";

    private static SQLiteDatabase database;
    private static boolean logging;

    private ActiveAndroid() {
    }

    /** Opens the database of this context; a database of another context (or file) is closed first. */
    public static synchronized void initialize(Context context) {
        String name = databaseName(context);
        if (database != null && database.isOpen()
                && database.getPath().equals(context.getDatabasePath(name).getPath())) {
            return;
        }
        dispose();
        database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        log("opened " + database.getPath());
    }

    public static void setLoggingEnabled(boolean enabled) {
        logging = enabled;
    }

    /** Closes the database; the next {@link #initialize} opens it again. */
    public static synchronized void dispose() {
        if (database != null) {
            database.close();
            database = null;
        }
        TableInfo.forgetCreatedTables();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /** The open database; fails when {@link #initialize} has not been called. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return database;
    }

    /** Runs a statement, binding each argument to a '?' (see {@link #toSqlValue}). */
    public static void execSQL(String sql, Object... args) {
        log(sql);
        getDatabase().execSQL(sql, toSqlValues(args));
    }

    /** Runs a query, binding each argument to a '?' with its own SQLite type. */
    public static Cursor rawQuery(String sql, Object... args) {
        log(sql);
        final Object[] values = toSqlValues(args);
        return getDatabase().rawQueryWithFactory((db, driver, editTable, query) -> {
            for (int i = 0; i < values.length; i++) {
                DatabaseUtils.bindObjectToProgram(query, i + 1, values[i]);
            }
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    /** Date becomes epoch millis and boolean 1 or 0; numbers, text and null stay as they are. */
    public static Object toSqlValue(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        return value;
    }

    static Object[] toSqlValues(Object[] args) {
        Object[] values = new Object[args == null ? 0 : args.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = toSqlValue(args[i]);
        }
        return values;
    }

    static void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }

    private static String databaseName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("AA_DB_NAME") != null) {
                return info.metaData.getString("AA_DB_NAME");
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
            // no manifest entry: use the default name
        }
        return DEFAULT_DB_NAME;
    }
}
