/*
 * Stores geofences in their own SQLite table through the TemDAO base, which this class configures
 * with its database name, version, table, schema statements and row mapping. Each public static
 * operation builds a fresh instance, opens it, does one piece of work and closes it in a finally
 * block, so no connection outlives a call. Failures are logged and turned into false or null
 * rather than thrown. The static methods are synchronized on the class, so no two of them run at
 * the same time.
 */
package com.fenvezo.engine.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvezo.engine.jni.GmsGeofence;
import com.fenvezo.engine.log.JavaLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofencesDB extends TemDAO<GmsGeofence> {

  private static final int DATABASE_VERSION = 1;
  private static final String DATABASE_NAME = "geofences.db";
  protected static final String TABLE_GEOFENCES = "geofences";

  protected static final String COLUMN_ID = "_id";
  protected static final String COLUMN_GEOFENCE_ID = "geofence_id";
  protected static final String COLUMN_LATITUDE = "latitude";
  protected static final String COLUMN_LONGITUDE = "longitude";
  protected static final String COLUMN_RADIUS = "radius";
  protected static final String COLUMN_EXPIRATION_DURATION = "expiration_duration";
  protected static final String COLUMN_TRANSITION_TYPE = "transition_type";
  protected static final String COLUMN_DESCRIPTION = "description";
  
  /**
   * Column order here fixes the cursor positions that fromCursor reads, so a new column must go at
   * the end or every index there must shift.
   */
  private static final String DATABASE_CREATE =
  "create table " + TABLE_GEOFENCES + "( "
    + COLUMN_ID + " integer primary key autoincrement, "
    + COLUMN_GEOFENCE_ID + " text not null, "
    + COLUMN_LATITUDE + " real not null, "
    + COLUMN_LONGITUDE + " real not null, "
    + COLUMN_RADIUS + " real not null, "
    + COLUMN_EXPIRATION_DURATION + " integer not null, "
    + COLUMN_TRANSITION_TYPE + " integer not null, "
    + COLUMN_DESCRIPTION + " text"
  + ");";
  
  /**
   * Used only by the upgrade statements, where it runs before the create statement.
   */
  private static final String DATABASE_DROP = "drop table " + TABLE_GEOFENCES + ";";

  /**
   * Inserts the geofence when exists does not find it, otherwise overwrites the fields of the
   * matching row in place. Returns false when the DAO call reports failure or anything throws.
   */
  public static synchronized boolean createGeofence(Context context,
      GmsGeofence geofence) {
    boolean ret = true;
    GeofencesDB geofencesDB = new GeofencesDB(context);
    try {
      geofencesDB.open();
      if (!geofencesDB.exists(geofence)) {
        ret = geofencesDB.insert(geofence);
      } else {
        // The update path builds its own column list apart from toContentValues, so a new field
        // has to be added in both places; geofence_id is left out because it is the match key.
        Map<String, String> identifiers = new HashMap<String, String>();
        identifiers.put(COLUMN_GEOFENCE_ID, String.valueOf(geofence.getId()));
        ContentValues values = new ContentValues();
        put(values, COLUMN_LATITUDE, geofence.getLatitude());
        put(values, COLUMN_LONGITUDE, geofence.getLongitude());
        put(values, COLUMN_RADIUS, geofence.getRadius());
        put(values, COLUMN_EXPIRATION_DURATION, geofence.getExpirationDuration());
        put(values, COLUMN_TRANSITION_TYPE, geofence.getTransitionType());
        put(values, COLUMN_DESCRIPTION, geofence.getDescription());
        ret = geofencesDB.update(identifiers, values);
      }
    } catch (Exception e) {
      ret = false;
      JavaLog.w("[GeofencesDB] Could not create geofence [%s]. %s", geofence, e.getMessage());
      JavaLog.w(e);
    } finally {
      // The finally block closes the instance on every path, including when open itself threw.
      geofencesDB.close();
    }
    return ret;
  }

  /**
   * Looks a geofence up by its geofence_id string; any exception yields null.
   */
  public static synchronized GmsGeofence getGeofence(Context context,
      String identifier) {
    GmsGeofence ret = null;
    GeofencesDB geofencesDB = new GeofencesDB(context);
    Map<String, String> identifiers = new HashMap<String, String>();
    identifiers.put(COLUMN_GEOFENCE_ID, identifier);
    try {
      geofencesDB.open();
      ret = geofencesDB.get(identifiers);
    } catch (Exception e) {
      ret = null;
      JavaLog.w("[GeofencesDB] Could not retrieve geofence [%s]. %s", identifier, e.getMessage());
      JavaLog.w(e);
    } finally {
      geofencesDB.close();
    }
    return ret;
  }

  /**
   * A null result marks a failed read.
   */
  public static synchronized List<GmsGeofence> listGeofences(Context context) {
    List<GmsGeofence> ret = null;
    GeofencesDB geofencesDB = new GeofencesDB(context);
    try {
      geofencesDB.open();
      ret = geofencesDB.list();
    } catch (Exception e) {
      ret = null;
      JavaLog.w("[GeofencesDB] Could not list geofences. %s", e.getMessage());
      JavaLog.w(e);
    } finally {
      geofencesDB.close();
    }
    return ret;
  }

  public static synchronized boolean deleteGeofence(Context context,
      String identifier) {
    // Starts false so that any exception reports failure.
    boolean ret = false;
    GeofencesDB geofencesDB = new GeofencesDB(context);
    Map<String, String> identifiers = new HashMap<String, String>();
    identifiers.put(COLUMN_GEOFENCE_ID, identifier);
    try {
      geofencesDB.open();
      ret = geofencesDB.delete(identifiers);
    } catch (Exception e) {
      ret = false;
      JavaLog.w("[GeofencesDB] Could not delete geofence [%s]. %s", identifier, e.getMessage());
      JavaLog.w(e);
    } finally {
      geofencesDB.close();
    }
    return ret;
  }
  
  /**
   * Removes all geofences
   */
  public static synchronized boolean clearAllGeofences(Context context) {
    // The result stays true unless an exception is thrown, because clear returns nothing to check.
    boolean ret = true;
    GeofencesDB geofencesDB = new GeofencesDB(context);
    try {
      geofencesDB.open();
      geofencesDB.clear();
    } catch (Exception e) {
      ret = false;
      JavaLog.w("[GeofencesDB] Could not clear geofences. %s", e.getMessage());
      JavaLog.w(e);
    } finally {
      geofencesDB.close();
    }
    return ret;
  }
  
  protected GeofencesDB(Context context) {
    super(context);
  }

  @Override
  protected String getTag() {
    return "[GeofencesDB]";
  }

  @Override
  protected String getDatabaseName() {
    return DATABASE_NAME;
  }

  @Override
  protected String getTable() {
    return TABLE_GEOFENCES;
  }

  @Override
  protected int getDatabaseVersion() {
    return DATABASE_VERSION;
  }

  @Override
  protected String[] getDatabaseCreateStatements() {
    return new String[] { DATABASE_CREATE };
  }

  /**
   * The drop must run before the create, since creating a table that still exists fails; together
   * they discard every stored geofence.
   */
  @Override
  protected String[] getDatabaseUpdateStatements() {
    return new String[] { DATABASE_DROP, DATABASE_CREATE };
  }

  @Override
  protected Map<String, String> getIdentifiers(GmsGeofence geofence) {
    Map<String, String> ret = new HashMap<String, String>();
    ret.put(COLUMN_GEOFENCE_ID, geofence.getId());
    return ret;
  }

  @Override
  protected void toContentValues(ContentValues values, GmsGeofence geofence) {
    values.put(COLUMN_GEOFENCE_ID, geofence.getId());
    values.put(COLUMN_LATITUDE, geofence.getLatitude());
    values.put(COLUMN_LONGITUDE, geofence.getLongitude());
    values.put(COLUMN_RADIUS, geofence.getRadius());
    values.put(COLUMN_EXPIRATION_DURATION, geofence.getExpirationDuration());
    values.put(COLUMN_TRANSITION_TYPE, geofence.getTransitionType());
    values.put(COLUMN_DESCRIPTION, geofence.getDescription());
  }

  @Override
  protected GmsGeofence fromCursor(Cursor cursor) {
    GmsGeofence geofence = new GmsGeofence();
    geofence.setId(cursor.getString(1));
    geofence.setLatitude(cursor.getDouble(2));
    geofence.setLongitude(cursor.getDouble(3));
    geofence.setRadius(cursor.getFloat(4));
    geofence.setExpirationDuration(cursor.getLong(5));
    geofence.setTransitionType(cursor.getInt(6));
    geofence.setDescription(cursor.getString(7));
    return geofence;
  }
}
