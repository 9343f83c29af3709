/*
 * getInstance returns a cached manager per database name, creating its helper on first request.
 * getDatabase opens the writable database through that helper.
 */
package cn.solsabex.solsabex.db.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * One open database per name (one per member and child), at schema version 3.
 */
public class DBManager {

    private static final int DB_VERSION = 3;
    /**
     * Keyed by database name, so repeated calls share one helper.
     */
    private static final Map<String, DBManager> mManagers = new HashMap<String, DBManager>();

    private final DataBaseHelper mHelper;

    private DBManager(Context context, String dbName) {
        // The application context is held, so a cached helper keeps no screen alive.
        mHelper = new DataBaseHelper(context.getApplicationContext(), dbName, null, DB_VERSION);
    }

    /**
     * Synchronized so two threads asking for a new name cannot create two managers.
     */
    public static synchronized DBManager getInstance(Context context, String dbName) {
        DBManager manager = mManagers.get(dbName);
        if (manager == null) {
            manager = new DBManager(context, dbName);
            mManagers.put(dbName, manager);
        }
        return manager;
    }

    public SQLiteDatabase getDatabase() {
        // Opens or creates the database on first use, bringing it to DB_VERSION.
        return mHelper.getWritableDatabase();
    }
}
