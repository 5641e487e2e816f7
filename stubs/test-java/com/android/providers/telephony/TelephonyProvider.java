package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the system's telephony provider (authority "telephony"), the host's APN table, which a test
 * registers with Robolectric. content://telephony/carriers holds the APNs (query, insert, update, delete with
 * a selection); carriers/&lt;id&gt; is one of them; carriers/preferapn is the preferred one, set by an update
 * with "apn_id".
 */
public class TelephonyProvider extends ContentProvider {
	private static final String COLUMNS = "name TEXT, numeric TEXT, mcc TEXT, mnc TEXT, apn TEXT, user TEXT, server TEXT, password TEXT, "
			+ "proxy TEXT, port TEXT, mmsproxy TEXT, mmsport TEXT, mmsc TEXT, authtype INTEGER, type TEXT, protocol TEXT, "
			+ "roaming_protocol TEXT, current INTEGER";

	private SQLiteOpenHelper database;
	private long preferred = -1;

	@Override
	public boolean onCreate() {
		database = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMNS + ")");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String last = uri.getLastPathSegment();
		if ("preferapn".equals(last)) {
			return database.getReadableDatabase().query("carriers", projection, and("_id = " + preferred, selection), selectionArgs, null, null, sortOrder);
		}
		if (!"carriers".equals(last)) {
			return database.getReadableDatabase().query("carriers", projection, and("_id = " + ContentUris.parseId(uri), selection), selectionArgs, null, null, sortOrder);
		}
		return database.getReadableDatabase().query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = database.getWritableDatabase().insert("carriers", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(Uri.parse("content://telephony/carriers"), id);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if ("preferapn".equals(uri.getLastPathSegment())) {
			preferred = values.getAsLong("apn_id");
			return 1;
		}
		return database.getWritableDatabase().update("carriers", values, selection, selectionArgs);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		return database.getWritableDatabase().delete("carriers", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static String and(String condition, String selection) {
		return selection == null ? condition : condition + " AND (" + selection + ")";
	}
}
