/*
 * Defines the local SQLite schema: onCreate builds three tables, each with an autoincrement _id,
 * TEXT columns and one UNIQUE key column, and onUpgrade patches files from older versions. The
 * public table-name constants let other code address these tables by name.
 */
package cn.solsabex.solsabex.db.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseHelper extends SDCardSQLiteOpenHelper{
	public static final String PACKAGE_TASKS_STATUS = "package_tasks_status";
	public static final String TASK_STATUS = "task_status";
	public static final String RECOMMEND_PACKAGE_SETTING = "package_setting";
	public DataBaseHelper(Context context, String name,
						  SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// package_id is UNIQUE, so a second row with an existing package_id violates the
		// constraint.
		sqLiteDatabase.execSQL("CREATE TABLE ["+ PACKAGE_TASKS_STATUS +"] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"[package_type] TEXT," +
				"[package_id] TEXT UNIQUE," +
				" [name] TEXT," +
				" [icon] TEXT," +
				" [is_activity] TEXT," +
				" [tasks] TEXT," +
				" [has_tool] TEXT," +
				" [expired_date] TEXT);");
		// task_unique_id, not task_id, is the unique key, so the same task_id may appear in
		// several rows.
		sqLiteDatabase.execSQL("CREATE TABLE ["+ TASK_STATUS +"] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"[task_unique_id] TEXT UNIQUE," +
				"[package_id] TEXT," +
				"[task_id] TEXT," +
				"[recommend_task_id] TEXT," +
				"[name] TEXT," +
				" [task_status] TEXT," +
				" [has_tool] TEXT," +
				" [task_year] TEXT," +
				" [task_week] TEXT," +
				" [update_time] TEXT);");
		sqLiteDatabase.execSQL("CREATE TABLE ["+ RECOMMEND_PACKAGE_SETTING +"] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"[recommend_package_id] TEXT UNIQUE," +
				"[enable_upload_history] TEXT," +
				"[enable_upload_history_recommend] TEXT," +
				"[name] TEXT," +
				" [upload_history_recommend_text] TEXT," +
				" [enable_share_recommend] TEXT," +
				" [share_text] TEXT," +
				" [share_url] TEXT," +
				" [recommend_tags] TEXT," +
				" [upload_interface_tip] TEXT," +
				"[is_allow_quit] TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only two cases act: an oldVersion below 1 creates the settings table if absent, and
		// exactly 2 to 3 adds the is_allow_quit column. Any other pair, such as 1 to 3 or 2 to 4,
		// changes nothing.
		if (oldVersion < 1) {
			// IF NOT EXISTS leaves an existing settings table untouched.
			db.execSQL("CREATE TABLE IF NOT EXISTS ["+ RECOMMEND_PACKAGE_SETTING +"] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"[recommend_package_id] TEXT UNIQUE," +
					"[enable_upload_history] TEXT," +
					"[enable_upload_history_recommend] TEXT," +
					"[name] TEXT," +
					" [upload_history_recommend_text] TEXT," +
					" [enable_share_recommend] TEXT," +
					" [share_text] TEXT," +
					" [share_url] TEXT," +
					" [recommend_tags] TEXT," +
					" [upload_interface_tip] TEXT," +
					"[is_allow_quit] TEXT);");
		} else if (oldVersion == 2 && newVersion == 3) {
			db.execSQL("ALTER TABLE " + RECOMMEND_PACKAGE_SETTING + " ADD [is_allow_quit] TEXT");
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

}
