package cn.solsabex.solsabex.db.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's database helpers (SQLiteOpenHelper's API); the database lives in the app's
 * own database folder.
 */
public abstract class SDCardSQLiteOpenHelper extends SQLiteOpenHelper {

    public SDCardSQLiteOpenHelper(Context context, String name,
                                  SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
