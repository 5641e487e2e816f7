/*
 * Stores enrollment answers in one SQLite table and offers static helpers to save, read, delete
 * and clear them. The class supplies the TemDAO hooks: database name, table, schema, key columns
 * and row conversion. Each static helper builds a fresh EnrollmentDB, opens it, runs one TemDAO
 * operation and closes it in a finally block. The helpers are static synchronized, so calls
 * through them are serialized on the class object, and failures are logged and returned as false
 * or null instead of thrown.
 */
package com.fenvezo.engine.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvezo.engine.enrollment.EnrollmentAnswerType;
import com.fenvezo.engine.enrollment.EnrollmentAnswers;
import com.fenvezo.engine.jni.EnrollmentAnswer;
import com.fenvezo.engine.log.JavaLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responsible for all things related to the enrollment answers database
 *
 */
public class EnrollmentDB extends TemDAO<EnrollmentAnswer>
{
	/**
	 * Protected, so code outside the package and subclasses reaches the database only through the
	 * static helpers, each of which pairs open with close.
	 */
	protected EnrollmentDB(Context context)
	{
		super(context);
	}

	@Override
	protected String getTag()
	{
		return "[EnrollmentDB]";
	}

	@Override
	protected String getDatabaseName()
	{
		return DATABASE_NAME;
	}

	@Override
	protected String getTable()
	{
		return TABLE_ANSWERS;
	}

	@Override
	protected int getDatabaseVersion()
	{
		return DATABASE_VERSION;
	}

	@Override
	protected String[] getDatabaseCreateStatements()
	{
		return new String[] { DATABASE_CREATE };
	}

	@Override
	protected String[] getDatabaseUpdateStatements()
	{
		// No upgrade statements; with DATABASE_VERSION at 1 there is no earlier schema to migrate
		// from.
		return null;
	}

	/**
	 * Rows are keyed by the identifier column only; _id is not part of the key, and the schema
	 * does not make identifier unique.
	 */
	@Override
	protected Map<String, String> getIdentifiers(EnrollmentAnswer item)
	{
		Map<String, String> ret = new HashMap<String, String>();
		ret.put(COLUMN_IDENTIFIER, item.getIdentifier());
		return ret;
	}

	@Override
	protected void toContentValues(ContentValues values, EnrollmentAnswer item)
	{
		put(values, COLUMN_IDENTIFIER, item.getIdentifier());
		put(values, COLUMN_TYPE, item.getType());
		put(values, COLUMN_VALUE, item.getValue());
	}

	/**
	 * Reads columns by position, assuming rows come back in DATABASE_CREATE order: 0 is _id
	 * (skipped), 1 identifier, 2 type, 3 value.
	 */
	@Override
	protected EnrollmentAnswer fromCursor(Cursor cursor)
	{
		EnrollmentAnswer enrollmentAnswer = new EnrollmentAnswer();
		enrollmentAnswer.setIdentifier(cursor.getString(1));
		// The stored type text must equal an EnrollmentAnswerType constant name, or valueOf throws
		// IllegalArgumentException, which the static helpers catch, log and turn into null.
		enrollmentAnswer.setType(EnrollmentAnswerType.valueOf(cursor.getString(2)));
		enrollmentAnswer.setValue(cursor.getString(3));
		return enrollmentAnswer;
	}
	
	// ================================================================================================================
	
    private static final String DATABASE_NAME = "enrollment.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ANSWERS = "enrollment_answers";
    
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_IDENTIFIER = "identifier";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_VALUE = "value";
    
    /**
     * Only value may be null; an answer without an identifier or type fails on insert.
     */
    private static final String DATABASE_CREATE = 
    		"create table "
    		+ TABLE_ANSWERS
    		+ "("
    		+ " " + COLUMN_ID + " integer primary key autoincrement, "
    		+ COLUMN_IDENTIFIER + " text not null, " 
    		+ COLUMN_TYPE + " text not null," 
    		+ COLUMN_VALUE + " text" 
    		+ ");";

    /**
     * Returns the result of inserting the whole answer set, or false if opening or inserting
     * throws; close runs on both paths.
     */
    public static synchronized boolean saveAnswers(Context context, EnrollmentAnswers enrollmentAnswers)
    {
    	EnrollmentDB enrollmentDB = new EnrollmentDB(context);
	
		try
		{
			enrollmentDB.open();
			return enrollmentDB.insert(enrollmentAnswers);
		}
		catch (Exception e)
		{
			JavaLog.w("[EnrollmentDB] Could not add enrollment answers. %s", e.getMessage());
			JavaLog.w(e);
		}
		finally
		{
			enrollmentDB.close();
		}
		
		return false;
    }
    
    /**
     * Returns null when no row matches, when the stored value is null, or after a logged
     * exception, so callers cannot tell these cases apart.
     */
    public static synchronized String getAnswer(Context context, String identifier)
    {
    	EnrollmentDB enrollmentDB = new EnrollmentDB(context);
	
    	Map<String,String> identifiers = new HashMap<String, String>(); 
    	identifiers.put(COLUMN_IDENTIFIER, identifier);
    	
		try
		{
			enrollmentDB.open();
			EnrollmentAnswer enrollmentAnswer = enrollmentDB.get(identifiers);
			return (enrollmentAnswer != null) ? enrollmentAnswer.getValue() : null;
		}
		catch (Exception e)
		{
			JavaLog.w("[EnrollmentDB] Could not retrieve enrollment answer for key [%s]. %s", identifier, e.getMessage());
			JavaLog.w(e);
		}
		finally
		{
			enrollmentDB.close();
		}	
		
		return null;
    }

    /**
     * Null means list returned null or an exception was logged; otherwise every stored row is
     * wrapped in one EnrollmentAnswers.
     */
    public static synchronized EnrollmentAnswers getAllAnswers(Context context)
    {
    	EnrollmentDB enrollmentDB = new EnrollmentDB(context);
	
		try
		{
			enrollmentDB.open();
			
			List<EnrollmentAnswer> enrollmentAnswerList = enrollmentDB.list();
			return (enrollmentAnswerList != null) ? new EnrollmentAnswers(enrollmentAnswerList) : null;
		}
		catch (Exception e)
		{
			JavaLog.w("[EnrollmentDB] Could not list enrollment answers. %s", e.getMessage());
			JavaLog.w(e);
		}
		finally
		{
			enrollmentDB.close();
		}	
		
		return null;
    }

    public static synchronized boolean deleteAnswer(Context context, String identifier)
    {
    	EnrollmentDB enrollmentDB = new EnrollmentDB(context);
	
    	Map<String,String> identifiers = new HashMap<String, String>(); 
    	identifiers.put(COLUMN_IDENTIFIER, identifier);
    	
		try
		{
			enrollmentDB.open();
			return enrollmentDB.delete(identifiers);
		}
		catch (Exception e)
		{
			JavaLog.w("[EnrollmentDB] Could not delete enrollment answer [%s]. %s", identifier, e.getMessage());
			JavaLog.w(e);
		}
		finally
		{
			enrollmentDB.close();
		}	
		
		return false;
    }

    /**
     * Returns true whenever clear completes without throwing; the false return in the catch still
     * passes through finally, so the database is closed either way.
     */
    public static synchronized boolean clearAllAnswers(Context context)
    {
    	EnrollmentDB enrollmentDB = new EnrollmentDB(context);
	
		try
		{
			enrollmentDB.open();
			enrollmentDB.clear();
		}
		catch (Exception e)
		{
			JavaLog.w("[EnrollmentDB] Could not delete enrollment answers. %s", e.getMessage());
			JavaLog.w(e);
			return false;
		}
		finally
		{
			enrollmentDB.close();
		}	
		
		return true;
    }
}
