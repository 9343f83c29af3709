/*
 * Each call gets the database from its DBManager, runs the SQL, and closes any cursor before
 * returning. Query results go through a caller-supplied RowMapper, one call per row.
 */
package cn.solsabex.solsabex.db.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs SQL on a DBManager's database and maps result rows with a RowMapper.
 */
public class SQLiteTemplate {

    public interface RowMapper<T> {
        T mapRow(Cursor cursor, int index);
    }

    private final DBManager mManager;

    private SQLiteTemplate(DBManager manager) {
        mManager = manager;
    }

    /**
     * @param isTransaction kept for the callers; execSQLTransaction always runs in one transaction
     */
    public static SQLiteTemplate getInstance(DBManager manager, boolean isTransaction) {
        // A new template on each call; nothing is cached.
        return new SQLiteTemplate(manager);
    }

    public void execSQL(String sql) {
        mManager.getDatabase().execSQL(sql);
    }

    /** All statements or none. */
    public void execSQLTransaction(String[] sqls) {
        SQLiteDatabase db = mManager.getDatabase();
        // If any statement throws, setTransactionSuccessful is skipped, so endTransaction rolls
        // everything back and the exception reaches the caller.
        db.beginTransaction();
        try {
            for (String sql : sqls) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
        List<T> list = new ArrayList<T>();
        // args fill the ? placeholders in sql in order.
        Cursor cursor = mManager.getDatabase().rawQuery(sql, args);
        try {
            // No rows gives an empty list, never null.
            while (cursor.moveToNext()) {
                list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
            }
        } finally {
            // Closed even when the mapper throws.
            cursor.close();
        }
        return list;
    }

    /** The first row mapped, or null when there is none. */
    public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
        Cursor cursor = mManager.getDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? rowMapper.mapRow(cursor, 0) : null;
        } finally {
            cursor.close();
        }
    }

    public int getCount(String sql, String[] args) {
        Cursor cursor = mManager.getDatabase().rawQuery(sql, args);
        try {
            // The number of rows the query returns: a SELECT matching 3 rows gives 3, whatever its
            // columns hold.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
