/*
 * Keeps a log of messages in a SQLite table through the TemDAO base, with static operations to
 * add, list, count, mark read and delete them. Each operation opens a fresh instance, does its
 * work and closes it in a finally block, logging and swallowing any exception. insertMessage
 * compares an incoming message with the newest stored one and refreshes that row instead of adding
 * an equal one. Rows are keyed by their autoincrement _id, which is also carried in the message
 * model.
 */
package com.fenvezo.engine.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvezo.engine.lib.TemMessage;
import com.fenvezo.engine.log.JavaLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagesDB extends TemDAO<TemMessage> {
  
  private static final int DATABASE_VERSION = 1;
  private static final String DATABASE_NAME = "messages.db";
  protected static final String TABLE_MESSAGES = "messages";

  protected static final String COLUMN_ID = "_id";
  protected static final String COLUMN_TYPE = "type";
  protected static final String COLUMN_READ = "read";
  protected static final String COLUMN_CREATION_TIME = "creation_time";
  protected static final String COLUMN_TITLE = "title";
  protected static final String COLUMN_MESSAGE = "message";
  
  /**
   * creation_time precedes read here although the constants list them the other way; fromCursor's
   * indices follow this table order, not the constants.
   */
  private static final String DATABASE_CREATE =
  "create table "  + TABLE_MESSAGES + "( "
    + COLUMN_ID + " integer primary key autoincrement, "
    + COLUMN_TYPE + " text not null, "
    + COLUMN_CREATION_TIME + " integer not null, "
    + COLUMN_READ + " integer not null, "
    + COLUMN_TITLE + " text, "
    + COLUMN_MESSAGE + " text"
  + ");";
  
  /**
   * Returns false when the update or insert reports failure or anything throws; on the refresh
   * path the message's id is changed as a side effect.
   */
  public static synchronized boolean insertMessage(Context context, TemMessage message) {
    boolean ret = true;
    MessagesDB messagesDB = new MessagesDB(context);

    try {
      messagesDB.open();
      // Must run after open, because getLastMessage queries the database field directly.
      TemMessage lastMessage = messagesDB.getLastMessage();

      // Only the newest message is compared, so a repeat of an older message is still inserted as
      // a new row; what counts as equal is decided by TemMessage.equals.
      if (lastMessage != null && lastMessage.equals(message)) {
        /* Same as the last message: bump its creation time and mark it unread. */
        Map<String, String> identifiers = new HashMap<String, String>();
        identifiers.put(COLUMN_ID, String.valueOf(lastMessage.getId()));
        ContentValues values = new ContentValues();
        put(values, COLUMN_CREATION_TIME, message.getCreationTime());
        put(values, COLUMN_READ, 0);
        ret = messagesDB.update(identifiers, values);
        // Copying the stored id back keeps the caller's object pointing at the refreshed row, so
        // later markAsRead or delete calls reach it.
        message.setId(lastMessage.getId());
      } else {
        ret = messagesDB.insert(message);
      }
    } catch (Exception e) {
      ret = false;
      JavaLog.w("[MessagesDB] Could not insert message [%s]. %s", message, e.getMessage());
      JavaLog.w(e);
    } finally {
      messagesDB.close();
    }

    return ret;
  }

  public static synchronized boolean markAsRead(Context context, long id, boolean read) {
    boolean ret = false;
    MessagesDB messagesDB = new MessagesDB(context);
    Map<String, String> identifiers = new HashMap<String, String>();
    identifiers.put(COLUMN_ID, String.valueOf(id));
    ContentValues values = new ContentValues();
    // Stored as 1 or 0, the encoding fromCursor decodes by comparing with 1.
    put(values, COLUMN_READ, read ? 1 : 0);

    try {
      messagesDB.open();
      ret = messagesDB.update(identifiers, values);
    } catch (Exception e) {
      ret = false;
      JavaLog.w("[MessagesDB] Could not mark message [%d] as read [%b]. %s", id, read, e.getMessage());
      JavaLog.w(e);
    } finally {
      messagesDB.close();
    }

    return ret;
  }

  /**
   * Removes all messages
   */
  public static synchronized boolean clearAllMessages(Context context) {
    boolean ret = true;
    MessagesDB messagesDB = new MessagesDB(context);
    try {
      messagesDB.open();
      messagesDB.clear();
    } catch (Exception e) {
      ret = false;
      JavaLog.w("[MessagesDB] Could not clear messages. %s", e.getMessage());
      JavaLog.w(e);
    } finally {
      messagesDB.close();
    }
    return ret;
  }

  public static synchronized List<TemMessage> getAllMessages(Context context) {
    List<TemMessage> ret = null;
    MessagesDB messagesDB = new MessagesDB(context);
    try {
      messagesDB.open();
      ret = messagesDB.list();
    } catch (Exception e) {
      ret = null;
      JavaLog.w("[MessagesDB] Could not retrieve messages. %s", e.getMessage());
      JavaLog.w(e);
    } finally {
      messagesDB.close();
    }
    return ret;
  }

  /**
   * message must be non-null, since its id is read before the try block; returns the remaining
   * messages, or null if anything throws.
   */
  public static synchronized List<TemMessage> deleteAndGetAllMessages(Context context, TemMessage message) {
    List<TemMessage> ret = null;
    MessagesDB messagesDB = new MessagesDB(context);
    Map<String, String> identifiers = new HashMap<String, String>();
    identifiers.put(COLUMN_ID, String.valueOf(message.getId()));

    try {
      messagesDB.open();
      /* The result of the delete is ignored; the returned list shows whether the
       * message is still there. */
      messagesDB.delete(identifiers);
      ret = messagesDB.list();
    } catch (Exception e) {
      ret = null;
      JavaLog.w("[MessagesDB] Could not delete [%s] and get messages. %s", message, e.getMessage());
      JavaLog.w(e);
    } finally {
      messagesDB.close();
    }
    return ret;
  }

  public static synchronized boolean markAllAsRead(Context context, boolean read) {
    boolean ret = false;
    MessagesDB messagesDB = new MessagesDB(context);
    ContentValues values = new ContentValues();
    put(values, COLUMN_READ, read ? 1 : 0);
    try {
      messagesDB.open();
      // Passes null instead of an identifier map, the one update in this class that names no row.
      ret = messagesDB.update(null, values);
    } catch (Exception e) {
      ret = false;
      JavaLog.w("[MessagesDB] Could not mark all as read. %s", e.getMessage());
      JavaLog.w(e);
    } finally {
      messagesDB.close();
    }
    return ret;
  }

  public static synchronized int getMessageCount(Context context) {
    // The -1 result means the count failed, which keeps it apart from a real count of zero.
    int ret = -1;
    MessagesDB messagesDB = new MessagesDB(context);
    try {
      messagesDB.open();
      ret = messagesDB.count();
    } catch (Exception e) {
      ret = -1;
      JavaLog.w("[MessagesDB] Could not get the message count. %s", e.getMessage());
      JavaLog.w(e);
    } finally {
      messagesDB.close();
    }
    return ret;
  }
  
  protected MessagesDB(Context context) {
    super(context);
  }

  @Override
  protected String getTag() {
    return "[MessagesDB]";
  }

  @Override
  protected String getDatabaseName() {
    return DATABASE_NAME;
  }

  @Override
  protected String getTable() {
    return TABLE_MESSAGES;
  }

  @Override
  protected int getDatabaseVersion() {
    return DATABASE_VERSION;
  }

  @Override
  protected String[] getDatabaseCreateStatements() {
    return new String[] { DATABASE_CREATE };
  }

  @Override
  protected String[] getDatabaseUpdateStatements() {
    // No upgrade statements are supplied; the schema is at version 1.
    return null;
  }

  @Override
  protected void setId(TemMessage message, long id) {
    message.setId(id);
  }

  @Override
  protected Map<String, String> getIdentifiers(TemMessage message) {
    Map<String, String> identifiers = new HashMap<String, String>();
    identifiers.put(COLUMN_ID, String.valueOf(message.getId()));
    return identifiers;
  }

  @Override
  protected void toContentValues(ContentValues values, TemMessage message) {
    // _id is not written, leaving SQLite to assign it.
    values.put(COLUMN_TYPE, message.getType());
    values.put(COLUMN_READ, message.isRead() ? 1 : 0);
    values.put(COLUMN_CREATION_TIME, message.getCreationTime());
    values.put(COLUMN_TITLE, message.getTitle());
    values.put(COLUMN_MESSAGE, message.getMessage());
  }

  @Override
  protected TemMessage fromCursor(Cursor cursor) {
    TemMessage temMessage = new TemMessage();
    temMessage.setId(cursor.getLong(0));
    temMessage.setType(cursor.getString(1));
    temMessage.setCreationTime(cursor.getLong(2));
    temMessage.setRead(cursor.getLong(3) == 1);
    temMessage.setTitle(cursor.getString(4));
    temMessage.setMessage(cursor.getString(5));
    return temMessage;
  }

  /**
   * Orders the whole table by creation_time descending and maps only the first row, so ties on
   * creation time fall to whatever order SQLite returns; an empty table gives null.
   */
  private TemMessage getLastMessage() {
    TemMessage ret = null;
    
    Cursor cursor = database.query(getTable(), null, null, null,
        null, null, COLUMN_CREATION_TIME +" DESC");
    if(cursor.moveToFirst()) {
      ret = fromCursor(cursor);
    }
    cursor.close();
    
    return ret;
  }
}
