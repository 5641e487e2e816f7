/*
 * Supplies the shared SQLite plumbing for DAOs that each keep one table. A subclass names its
 * database, table, schema and tag and maps objects to and from rows, and this class does the
 * opening, inserting, querying, updating and deleting. The constructor hands the subclass's schema
 * to a TemSqliteHelper, and open() stores a writable database in the database field. Every data
 * method works on that field, so open() must succeed before any of them is called, and close()
 * ends the use. Rows are selected by an identifier map of column names to values that each
 * subclass derives from an object.
 */
package com.fenvezo.engine.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.log.JavaLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class TemDAO<T> extends QuickDao {

	abstract protected Map<String, String> getIdentifiers(T obj);
	abstract protected T fromCursor(Cursor cursor);
	abstract protected void toContentValues(ContentValues cv, T obj);

	/**
	 * Set by open() and null until then, so data methods called before open() would fail on it.
	 */
	SQLiteDatabase database;
	private TemSqliteHelper dbHelper;

	/**
	 * Calls the abstract getters during construction, before the subclass constructor body runs,
	 * so their overrides must return constants or static data, not instance fields.
	 */
	protected TemDAO(Context context) {
		super();
		dbHelper =
				new TemSqliteHelper(context, getDatabaseName(), getDatabaseVersion(), getDatabaseCreateStatements(),
						getDatabaseUpdateStatements(), getTag());
	}

	/**
	 * Retries after any RuntimeException, sleeping 500 ms between tries. tries counts down from 20
	 * and the exception is rethrown once it is already 0, giving at most 21 attempts and 20
	 * sleeps, about 10 seconds of waiting.
	 */
	protected void open() throws Exception {
		int tries = 20;
		while (true) {
			try {
				database = dbHelper.getWritableDatabase();
				return;
			} catch (RuntimeException e) {  // i.e. Another SQLiteDatabase caller is busy
				if (tries-- <= 0) {
					throw e;
				}
				Misc.sleep(500);
			}
		}
	}

	protected void close() {
		int tries = 20;
		while (true) {
			try {
				dbHelper.close();
			} catch (RuntimeException e) {  // i.e. Another SQLiteDatabase caller is busy
				Misc.sleep(500);
			}
			if (tries-- <= 0) {
				break;
			}
		}
	}

	/**
	 * Every object is attempted even after one fails, because insert(obj) runs before the &&
	 * check. The result is true only if all succeed, and true for an empty list.
	 */
	protected boolean insert(List<T> objs) {
		boolean output = true;
		for (T obj : objs) {
			boolean result = insert(obj);
			output = output && result;
		}
		return output;
	}

	protected boolean insert(T obj) {
		boolean result = false;
		ContentValues values = new ContentValues();
		toContentValues(values, obj);
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted, so a non-negative id
		// means success, and only then is the id handed to setId.
		long insertId = database.insert(getTable(), null, values);
		JavaLog.d("%s Inserted an entry with ID [%d]", getTag(), insertId);
		result = insertId >= 0;
		if (result)
			setId(obj, insertId);
		return result;
	}

	/**
	 * Gives an inserted object its new row's id; a DAO whose objects carry their id overrides it.
	 */
	protected void setId(T obj, long id) {
	}

	/**
	 * Builds the WHERE clause and its arguments from the same map instance, so keys and values
	 * come out in matching order. The result is true when at least one row matches.
	 */
	protected boolean exists(T obj) {
		boolean result = false;

		Map<String, String> identifiers = getIdentifiers(obj);
		Cursor cursor = database.query(getTable(), null, identifiersToWhereString(identifiers),
				identifiers.values().toArray(new String[identifiers.size()]), null, null, null);
		if (cursor != null) {
			try {
				result = cursor.getCount() > 0;
			} finally {
				cursor.close();
			}
		}

		JavaLog.d("%s Item [%s] exists [%b]", getTag(), obj, result);
		return result;
	}

	/**
	 * Returns -1 when the query yields no row, otherwise the row count, which is 0 for an empty
	 * table.
	 */
	protected int count() {
		int counter = -1;
		Cursor cursor = database.rawQuery("select count(*) from " + getTable(), null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					counter = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
		}
		return counter;
	}

	protected boolean update(Map<String, String> identifiers, ContentValues cv) {
		boolean result = false;
		int updated = database.update(getTable(), cv, identifiersToWhereString(identifiers),
				identifiersToValuesArray(identifiers));
		JavaLog.i("%s Updated [%d] items", getTag(), updated);
		result = updated > 0;
		return result;
	}

	/**
	 * Reads column 0 of each matching row, which is the _id column when the table's first column
	 * is the id, as in SecurityPoliciesDB.
	 */
	protected List<Integer> getIds(Map<String, String> identifiers) {
		List<Integer> result = new LinkedList<Integer>();
		Cursor cursor = database.query(getTable(), null, identifiersToWhereString(identifiers),
				identifiers.values().toArray(new String[identifiers.size()]), null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					result.add(cursor.getInt(0));
				}
			} finally {
				cursor.close();
			}
		}
		JavaLog.i("%s Got [%d] items for identifiers [%s]", getTag(), result.size(), identifiers);
		return result;
	}

	/**
	 * Returns the first matching row mapped by fromCursor, or null when none matches; any further
	 * matches are ignored.
	 */
	protected T get(Map<String, String> identifiers) {
		T result = null;
		Cursor cursor = database.query(getTable(), null, identifiersToWhereString(identifiers),
				identifiersToValuesArray(identifiers), null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = fromCursor(cursor);
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Walks the rows from the first until past the last; an empty table gives an empty list, never
	 * null.
	 */
	protected List<T> list() {
		List<T> comments = new LinkedList<T>();
		Cursor cursor = database.query(getTable(), null, null, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					while (cursor.isAfterLast() == false) {
						T obj = fromCursor(cursor);
						comments.add(obj);
						cursor.moveToNext();
					}
				}
			} finally {
				cursor.close();
			}
		}
		JavaLog.d("%s Retrieved [%d] entries", getTag(), comments.size());
		return comments;
	}

	protected boolean delete(Map<String, String> identifiers) {
		boolean result = false;
		int deleted = database.delete(getTable(), identifiersToWhereString(identifiers),
				identifiersToValuesArray(identifiers));
		JavaLog.d("%s Deleted [%d] entries", getTag(), deleted);
		result = deleted > 0;
		return result;
	}

	/**
	 * Deletes every row with no WHERE clause; the table and its schema stay.
	 */
	protected void clear() {
		int deleted = database.delete(getTable(), null, null);
		JavaLog.d("%s Cleared [%d] entries", getTag(), deleted);
	}

	protected abstract String getTag();

	protected abstract String getDatabaseName();

	protected abstract int getDatabaseVersion();

	protected abstract String getTable();

	protected abstract String[] getDatabaseCreateStatements();

	protected abstract String[] getDatabaseUpdateStatements();
}
