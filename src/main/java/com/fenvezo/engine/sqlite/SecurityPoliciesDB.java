/*
 * Persists the app's list of security policies in its own SQLite database, one row per policy with
 * name, type and value. The three static entry points each build a short-lived DAO, open it, do
 * one operation and close it in a finally block. They are synchronized on the class, so saves,
 * reads and clears never interleave with each other. A save replaces the whole table: it clears
 * every row and then inserts the given list. Failures are logged and turned into a false or null
 * result rather than thrown.
 */
package com.fenvezo.engine.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.security.SecurityPolicy;
import com.fenvezo.engine.security.SecurityPolicyType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityPoliciesDB extends TemDAO<SecurityPolicy> {

	private static final String DATABASE_NAME = "security_policies.db";
	/**
	 * Passed to the helper as the schema version; raising it makes the helper run onUpgrade with
	 * getDatabaseUpdateStatements, which here returns null, so no statements would run.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_SECURITY_POLICIES = "security_policies";

	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_VALUE = "value";

	// Database creation sql statement
	private static final String DATABASE_CREATE =
			"create table " + TABLE_SECURITY_POLICIES + "( " +
			COLUMN_ID + " integer primary key autoincrement, " +
			COLUMN_NAME + " text not null, " +
			COLUMN_TYPE + " integer, " +
			COLUMN_VALUE + " text);";

	/**
	 * Clears and then inserts over one open connection, so after a successful call the table holds
	 * the given list and nothing else. The result is true only if every insert returned a row id,
	 * and a failed open or clear leaves it false. An empty list clears the table and returns true.
	 */
	public synchronized static boolean saveSecurityPolicies(Context context, List<SecurityPolicy> securityPolicies) {
		boolean result = false;
		SecurityPoliciesDB securityPoliciesDB = new SecurityPoliciesDB(context);
		try {
			securityPoliciesDB.open();
			securityPoliciesDB.clear();
			result = securityPoliciesDB.insert(securityPolicies);
		} catch (Exception ex) {
			JavaLog.w("[SecurityPoliciesDB] Could not save security policies [%s]. %s", securityPolicies, ex.getMessage());
			JavaLog.w(ex);
		} finally {
			securityPoliciesDB.close();
		}
		return result;
	}

	/**
	 * Returns every stored policy in query order. An empty table gives an empty list, while a
	 * failed open or read gives null, so callers must tell these two cases apart.
	 */
	public synchronized static List<SecurityPolicy> getAllSecurityPolicies(Context context) {
		List<SecurityPolicy> result = null;
		SecurityPoliciesDB securityPoliciesDB = new SecurityPoliciesDB(context);
		try {
			securityPoliciesDB.open();
			result = securityPoliciesDB.list();
		} catch (Exception ex) {
			JavaLog.w("[SecurityPoliciesDB] Could not retrieve security policies. %s", ex.getMessage());
			JavaLog.w(ex);
		} finally {
			securityPoliciesDB.close();
		}
		return result;
	}

	/**
	 * Deletes every row; errors while opening or deleting are logged, not thrown.
	 */
	public synchronized static boolean clearAllSecurityPolicies(Context context) {
		SecurityPoliciesDB securityPoliciesDB = new SecurityPoliciesDB(context);
		try {
			securityPoliciesDB.open();
			securityPoliciesDB.clear();
		} catch (Exception ex) {
			JavaLog.w("[SecurityPoliciesDB] Could not clear security policies. %s", ex.getMessage());
			JavaLog.w(ex);
		} finally {
			securityPoliciesDB.close();
		}
		return true;
	}

	protected SecurityPoliciesDB(Context context) {
		super(context);
	}

	@Override
	protected String getTag() {
		return "[SecurityPoliciesDB]";
	}

	@Override
	protected String getDatabaseName() {
		return DATABASE_NAME;
	}

	@Override
	protected String getTable() {
		return TABLE_SECURITY_POLICIES;
	}

	@Override
	protected int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	@Override
	protected String[] getDatabaseCreateStatements() {
		return new String[]{DATABASE_CREATE};
	}

	@Override
	protected String[] getDatabaseUpdateStatements() {
		return null;
	}

	@Override
	protected Map<String, String> getIdentifiers(SecurityPolicy sa) {
		Map<String, String> identifiers = new HashMap<String, String>();
		identifiers.put(COLUMN_NAME, sa.getName());
		return identifiers;
	}

	@Override
	protected void toContentValues(ContentValues cv, SecurityPolicy sa) {
		put(cv, COLUMN_NAME, sa.getName());
		// The type is stored as its string form even though the column is declared integer, and
		// SQLite keeps non-numeric text as text in such a column. fromCursor turns it back with
		// valueOf, so this string must match a constant name.
		put(cv, COLUMN_TYPE, sa.getType().toString());
		put(cv, COLUMN_VALUE, sa.getValue());
	}

	@Override
	protected SecurityPolicy fromCursor(Cursor cursor) {
		SecurityPolicy sp = new SecurityPolicy();
		// Columns are read by position and rely on the order _id, name, type, value in
		// DATABASE_CREATE; reordering that statement would shift these indices.
		sp.setName(cursor.getString(1));
		sp.setType(SecurityPolicyType.valueOf(cursor.getString(2)));
		sp.setValue(cursor.getString(3));
		return sp;
	}
}
