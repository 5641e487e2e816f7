/*
 * Keeps GCM sender accounts in an SQLite table: each row holds a sender id, its registration id,
 * the result and time of the last registration, and the last message received with its time. The
 * class supplies the TemDAO schema and row mapping hooks. Its static synchronized helpers each
 * create a fresh GcmDB, open it, perform one operation and close it in finally. Accounts are found
 * by sender id, and the update helpers write only the columns they place in ContentValues.
 */
package com.fenvezo.engine.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvezo.engine.jni.GcmAccount;
import com.fenvezo.engine.log.JavaLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responsible for all things related to the GCM database
 *
 */
public class GcmDB extends TemDAO<GcmAccount>
{
	protected GcmDB(Context context)
	{
		super(context);
	}

	@Override
	protected String getTag()
	{
		return "[GcmDB]";
	}

	@Override
	protected String getDatabaseName()
	{
		return DATABASE_NAME;
	}

	@Override
	protected String getTable()
	{
		return TABLE_ACCOUNTS;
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
		// An upgrade drops and recreates the table, so every stored account and registration id is
		// lost; the drop must come first, since create table fails while the table exists.
		return new String[] { DATABASE_DROP, DATABASE_CREATE };
	}

	/**
	 * Accounts are keyed by sender id only.
	 */
	@Override
	protected Map<String, String> getIdentifiers(GcmAccount item)
	{
		Map<String, String> ret = new HashMap<String, String>();
		ret.put(COLUMN_SENDER_ID, item.getSenderId());
		return ret;
	}

	/**
	 * Writes all six data columns with ContentValues.put directly, unlike the update helpers,
	 * which go through the put helper.
	 */
	@Override
	protected void toContentValues(ContentValues values, GcmAccount item)
	{
		values.put(COLUMN_SENDER_ID, item.getSenderId());
		values.put(COLUMN_REG_ID, item.getRegId());
		values.put(COLUMN_LAST_UPDATE_TIME, item.getLastUpdateTime());
		values.put(COLUMN_LAST_UPDATE_RESULT, item.getLastUpdateResult());
		values.put(COLUMN_LAST_MESSAGE_RECEIVED, item.getLastMessageReceived());
		values.put(COLUMN_LAST_MESSAGE_RECEIVED_TIME, item.getLastMessageReceivedTime());
	}

	/**
	 * Reads by position in DATABASE_CREATE order; index 5 is the received time and 6 the message,
	 * the reverse of the order toContentValues writes them, which is harmless because
	 * ContentValues is keyed by column name.
	 */
	@Override
	protected GcmAccount fromCursor(Cursor cursor)
	{
		GcmAccount gcmAccount = new GcmAccount();
		gcmAccount.setSenderId(cursor.getString(1));
		gcmAccount.setRegId(cursor.getString(2));
		gcmAccount.setLastUpdateTime(cursor.getLong(3));
		gcmAccount.setLastUpdateResult(cursor.getString(4));
		gcmAccount.setLastMessageReceivedTime(cursor.getLong(5));
		gcmAccount.setLastMessageReceived(cursor.getString(6));
		return gcmAccount;
	}
	
	// ================================================================================================================
	
    private static final String DATABASE_NAME = "gcm.db";
    private static final int DATABASE_VERSION = 3;
    protected static final String TABLE_ACCOUNTS = "gcm_accounts";
    
    protected static final String COLUMN_ID = "_id";
    protected static final String COLUMN_SENDER_ID = "senderId";
    protected static final String COLUMN_REG_ID = "regId";
    protected static final String COLUMN_LAST_UPDATE_TIME = "lastUpdateTime";
    protected static final String COLUMN_LAST_UPDATE_RESULT = "lastUpdateResult";
    protected static final String COLUMN_LAST_MESSAGE_RECEIVED_TIME = "lastMessageReceivedTime";
    protected static final String COLUMN_LAST_MESSAGE_RECEIVED = "lastMessageReceived";

    private static final String DATABASE_DROP = "drop table " + TABLE_ACCOUNTS + ";";
    
    /**
     * Only senderId is not null; the other columns stay null until a registration or message is
     * recorded.
     */
    private static final String DATABASE_CREATE = 
    		"create table "
    		+ TABLE_ACCOUNTS
    		+ "("
    		+ " " + COLUMN_ID + " integer primary key autoincrement, "
    		+ COLUMN_SENDER_ID + " text not null, " 
    		+ COLUMN_REG_ID + " text, " 
    		+ COLUMN_LAST_UPDATE_TIME + " integer, " 
    		+ COLUMN_LAST_UPDATE_RESULT + " text, "
    		+ COLUMN_LAST_MESSAGE_RECEIVED_TIME + " integer, "
    		+ COLUMN_LAST_MESSAGE_RECEIVED + " text"
    		+ ");";

    public static synchronized boolean createAccount(Context context, GcmAccount gcmAccount)
    {
    	GcmDB gcmDB = new GcmDB(context);
	
		try
		{
			gcmDB.open();
			// Inserts only when no matching row exists, so a duplicate sender id returns false,
			// the same result as an exception.
			if (!gcmDB.exists(gcmAccount))
			{
				return gcmDB.insert(gcmAccount);
			}
		}
		catch (Exception e)
		{
			JavaLog.w("[GcmDB] Could not create account [%s]. %s", gcmAccount, e.getMessage());
			JavaLog.w(e);
		}
		finally
		{
			gcmDB.close();
		}
		
		return false;
    }
    
    /**
     * Sets only the last message and its time for the sender; returns update's result, or false
     * after a logged exception.
     */
    public static synchronized boolean updateMessageReceived(Context context, String senderId, String message)
    {
    	GcmDB gcmDB = new GcmDB(context);
	
    	Map<String,String> identifiers = new HashMap<String, String>(); 
    	identifiers.put(COLUMN_SENDER_ID, senderId);
    	
		ContentValues values = new ContentValues();
		put(values, COLUMN_LAST_MESSAGE_RECEIVED, message);
		// The time goes in as decimal text; SQLite's integer column affinity stores numeric text
		// such as "12345" as the integer 12345, so getLong in fromCursor reads it back as a
		// number.
		put(values, COLUMN_LAST_MESSAGE_RECEIVED_TIME, String.valueOf(System.currentTimeMillis()));
    	
		try
		{
			gcmDB.open();
			return gcmDB.update(identifiers, values);
		}
		catch (Exception e)
		{
			JavaLog.w("[GcmDB] Could not update message received [%s]. %s", senderId, e.getMessage());
			JavaLog.w(e);
		}
		finally
		{
			gcmDB.close();
		}	
		
		return false;
    }

    /**
     * Records a registration attempt: the new reg id, its result text and the current time, which
     * integer affinity turns into a number as in updateMessageReceived.
     */
    public static synchronized boolean updateLastRegistration(Context context, String senderId, String regId, String result)
    {
    	GcmDB gcmDB = new GcmDB(context);
	
    	Map<String,String> identifiers = new HashMap<String, String>(); 
    	identifiers.put(COLUMN_SENDER_ID, senderId);
    	
		ContentValues values = new ContentValues();
		put(values, COLUMN_REG_ID, regId);
		put(values, COLUMN_LAST_UPDATE_RESULT, result);
		put(values, COLUMN_LAST_UPDATE_TIME, String.valueOf(System.currentTimeMillis()));
    	
		try
		{
			gcmDB.open();
			return gcmDB.update(identifiers, values);
		}
		catch (Exception e)
		{
			JavaLog.w("[GcmDB] Could not update last registration for sender [%s], id [%s], result [%s]. %s", senderId, regId, result, e.getMessage());
			JavaLog.w(e);
		}
		finally
		{
			gcmDB.close();
		}	
		
		return false;
    }

    /**
     * Returns whatever get finds for the sender id, or null after a logged exception.
     */
    public static synchronized GcmAccount getAccount(Context context, String senderId)
    {
    	GcmDB gcmDB = new GcmDB(context);
	
    	Map<String,String> identifiers = new HashMap<String, String>(); 
    	identifiers.put(COLUMN_SENDER_ID, senderId);
    	
		try
		{
			gcmDB.open();
			return gcmDB.get(identifiers);
		}
		catch (Exception e)
		{
			JavaLog.w("[GcmDB] Could not retrieve an account for sender [%s]. %s", senderId, e.getMessage());
			JavaLog.w(e);
		}
		finally
		{
			gcmDB.close();
		}	
		
		return null;
    }

    /**
     * Null signals a logged exception, so callers must check for it before iterating.
     */
    public static synchronized List<GcmAccount> listAccounts(Context context)
    {
    	GcmDB gcmDB = new GcmDB(context);
	
		try
		{
			gcmDB.open();
			return gcmDB.list();
		}
		catch (Exception e)
		{
			JavaLog.w("[GcmDB] Could not retrieve GCM accounts. %s", e.getMessage());
			JavaLog.w(e);
		}
		finally
		{
			gcmDB.close();
		}	
		
		return null;
    }

    /**
     * Returns delete's result for the sender's row, or false after a logged exception.
     */
    public static synchronized boolean deleteAccount(Context context, String senderId)
    {
    	GcmDB gcmDB = new GcmDB(context);
	
    	Map<String,String> identifiers = new HashMap<String, String>(); 
    	identifiers.put(COLUMN_SENDER_ID, senderId);
    	
		try
		{
			gcmDB.open();
			return gcmDB.delete(identifiers);
		}
		catch (Exception e)
		{
			JavaLog.w("[GcmDB] Could not delete an account for sender [%s]. %s", senderId, e.getMessage());
			JavaLog.w(e);
		}
		finally
		{
			gcmDB.close();
		}	
		
		return false;
    }

    /**
     * True whenever clear completes without throwing; the catch's false return still passes
     * through finally, so the database is closed on both paths.
     */
    public static synchronized boolean clearAllAccounts(Context context)
    {
    	GcmDB gcmDB = new GcmDB(context);
	
		try
		{
			gcmDB.open();
			gcmDB.clear();
		}
		catch (Exception e)
		{
			JavaLog.w("[GcmDB] Could not clear GCM accounts. %s", e.getMessage());
			JavaLog.w(e);
			return false;
		}
		finally
		{
			gcmDB.close();
		}	
		
		return true;
    }
}
