package com.fenvezo.engine.sqlite;

import android.content.ContentValues;

import com.fenvezo.engine.lib.Misc;

import java.util.Map;

/**
 * Helpers shared by the DAOs: typed puts into ContentValues and the where clause built from a
 * map of column names to the values a row must have.
 */
public abstract class QuickDao {

	protected static void put(ContentValues values, String key, String value) {
		if (value == null) {
			values.putNull(key);
		} else {
			values.put(key, value);
		}
	}

	protected static void put(ContentValues values, String key, int value) {
		values.put(key, value);
	}

	protected static void put(ContentValues values, String key, long value) {
		values.put(key, value);
	}

	protected static void put(ContentValues values, String key, float value) {
		values.put(key, value);
	}

	protected static void put(ContentValues values, String key, double value) {
		values.put(key, value);
	}

	/**
	 * Stored joined by commas, the form fromCursor splits back.
	 */
	protected static void put(ContentValues values, String key, String[] value) {
		put(values, key, value == null ? null : Misc.stringArrayToString(value, ','));
	}

	/**
	 * "a = ? and b = ?" in the map's order, the order identifiersToValuesArray gives the values in.
	 * A null or empty map gives null, which matches every row.
	 */
	protected static String identifiersToWhereString(Map<String, String> identifiers) {
		if (identifiers == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String column : identifiers.keySet()) {
			if (sb.length() > 0) {
				sb.append(" and ");
			}
			sb.append(column).append(" = ?");
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	protected static String[] identifiersToValuesArray(Map<String, String> identifiers) {
		return identifiers == null || identifiers.isEmpty() ? null : identifiers.values().toArray(new String[identifiers.size()]);
	}
}
