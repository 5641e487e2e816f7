/*
 * Adapts SQLiteOpenHelper to schemas passed in as SQL strings. When the database is first created,
 * onCreate executes each create statement in order. When the stored version is below the requested
 * one, onUpgrade executes each update statement in order, whatever the old and new version
 * numbers, and does nothing when the update array is null.
 */
package com.fenvezo.engine.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvezo.engine.log.JavaLog;

public class TemSqliteHelper extends SQLiteOpenHelper {

	/**
	 * Kept only for the creation log message; SQLiteOpenHelper itself receives the version through
	 * the super call.
	 */
	private int databaseVersion;
	private String[] databaseCreate;
	private String[] databaseUpdate;
	private String classTag;

	public TemSqliteHelper(Context context, String dbName, int dbVersion, String[] dbCreate, String[] dbUpdate, String classTag) {
		super(context, dbName, null, dbVersion);
		this.databaseVersion = dbVersion;
		this.databaseCreate = dbCreate;
		this.databaseUpdate = dbUpdate;
		this.classTag = classTag;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		for (String s : databaseCreate) {
			database.execSQL(s);
		}
		JavaLog.d("%s Created database with version [%d]", classTag, databaseVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (databaseUpdate != null) {
			for (String s : databaseUpdate) {
				db.execSQL(s);
			}
		}
		JavaLog.d("%s Upgrading database from version [%d] to [%d]", classTag, oldVersion, newVersion);
	}
}
