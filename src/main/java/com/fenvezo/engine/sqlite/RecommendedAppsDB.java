/*
 * Persists recommended-app offers in a SQLite table through the TemDAO base, supporting full
 * replacement, appending, lookup by row id or by offer key, and removal by a space-separated
 * description. Each static operation that reaches the table opens a fresh instance, works and
 * closes it in a finally block, logging any exception and reporting false or null. An offer's key
 * is its type and identifier plus, except for type 2, its version code. Unlike GeofencesDB and
 * MessagesDB, these static methods are not synchronized.
 */
package com.fenvezo.engine.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvezo.engine.jni.RecommendedApp;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.log.JavaLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendedAppsDB extends TemDAO<RecommendedApp> {
  private static final String DATABASE_NAME = "recommended_apps.db";
  private static final int DATABASE_VERSION = 2;
  private static final String TABLE_RECOMMENDED_APPS = "recommended_apps";
  
  private static final String COLUMN_ID = "_id";
  private static final String COLUMN_TYPE = "type";
  private static final String COLUMN_NAME = "name";
  private static final String COLUMN_IDENTIFIER = "identifier";
  private static final String COLUMN_VERSION_CODE = "versioncode";
  private static final String COLUMN_DESCRIPTION = "description";
  private static final String COLUMN_CRITICALITY = "criticality";
  private static final String COLUMN_PUBLISHER = "publisher";
  private static final String COLUMN_APPLICABILITY = "applicability";
  private static final String COLUMN_CATEGORIES = "categories";
  private static final String COLUMN_URL = "url";
  private static final String COLUMN_SIZE = "size";
  private static final String COLUMN_VERSIONNAME = "versionname";
  private static final String COLUMN_RELEASEDATE = "releasedate";
  private static final String COLUMN_SHA1 = "sha1";
  private static final String COLUMN_ICON_PATH = "iconpath";
  
  /**
   * Column order fixes fromCursor's positions 0 to 15, so a new column belongs at the end.
   */
  private static final String DATABASE_CREATE =
  "create table " + TABLE_RECOMMENDED_APPS + "( "
    + COLUMN_ID + " integer primary key autoincrement, "
    + COLUMN_TYPE + " integer not null, "
    + COLUMN_NAME + " text not null, "
    + COLUMN_IDENTIFIER + " text not null, "
    + COLUMN_VERSION_CODE + " integer, "
    + COLUMN_DESCRIPTION + " text, "
    + COLUMN_CRITICALITY + " text, "
    + COLUMN_PUBLISHER + " text, "
    + COLUMN_APPLICABILITY + " text, "
    + COLUMN_CATEGORIES + " text, "
    + COLUMN_URL + " text, "
    + COLUMN_SIZE + " integer, "
    + COLUMN_VERSIONNAME + " text, "
    + COLUMN_RELEASEDATE + " text, "
    + COLUMN_SHA1 + " text, "
    + COLUMN_ICON_PATH + " text"
  + ");";
  
  private static final String DATABASE_DROP = "drop table " + TABLE_RECOMMENDED_APPS + ";";
  
  /**
   * Clear all previously recommended apps and insert the new list
   */
  public static boolean clearAndUpdateRecommendedApps(Context context,
      List<RecommendedApp> apps) {
    // Clears the table, then inserts the whole list in one call; the result is true only when that
    // insert reports success, and stays false if anything throws.
    boolean ret = false;
    RecommendedAppsDB recommendedAppsDB = new RecommendedAppsDB(context);
    try {
      recommendedAppsDB.open();
      recommendedAppsDB.clear();
      ret = recommendedAppsDB.insert(apps);
    } catch (Exception e) {
      JavaLog.w("[RecommendedAppsDB] Could not clear and update recommended apps [%s]. %s", apps, e.getMessage());
      JavaLog.w(e);
    } finally {
      recommendedAppsDB.close();
    }
    return ret;
  }

  /**
   * Removes all recommended apps
   */
  public static boolean clearAll(Context context) {
    boolean ret = true;
    RecommendedAppsDB recommendedAppsDB = new RecommendedAppsDB(context);
    try {
      recommendedAppsDB.open();
      recommendedAppsDB.clear();
    } catch (Exception e) {
      ret = false;
      JavaLog.w("[RecommendedAppsDB] Could not clear recommended apps. %s", e.getMessage());
      JavaLog.w(e);
    } finally {
      recommendedAppsDB.close();
    }
    return ret;
  }
  
  /**
   * Inserts only the apps that exists does not find; insert results are ignored, so this returns
   * true unless something throws. A null list throws inside the try and yields false, and an empty
   * list yields true.
   */
  public static boolean appendApps(Context context, List<RecommendedApp> apps) {
    boolean ret = true;
    RecommendedAppsDB recommendedAppsDB = new RecommendedAppsDB(context);
    try {
      recommendedAppsDB.open();
      for (RecommendedApp app : apps) {
        if (!recommendedAppsDB.exists(app)) {
          recommendedAppsDB.insert(app);
        }
      }
    } catch (Exception e) {
      ret = false;
      JavaLog.w("[RecommendedAppsDB] Could not append recommended apps [%s]. %s",  apps, e.getMessage());
      JavaLog.w(e);
    } finally {
      recommendedAppsDB.close();
    }
    return ret;
  }
  
  public static List<RecommendedApp> listRecommededApps(Context context) {
    List<RecommendedApp> ret = null;
    RecommendedAppsDB recommendedAppsDB = new RecommendedAppsDB(context);
    try {
      recommendedAppsDB.open();
      ret = recommendedAppsDB.list();
    } catch (Exception e) {
      ret = null;
      JavaLog.w("[RecommendedAppsDB] Could not list recommended apps. %s", e.getMessage());
      JavaLog.w(e);
    } finally {
      recommendedAppsDB.close();
    }
    return ret;
  }
  
  /**
   * Looks up a single offer by its _id row key.
   */
  public static RecommendedApp getApp(Context context, long _id) {
    RecommendedApp ret = null;
    RecommendedAppsDB recommendedAppsDB = new RecommendedAppsDB(context);
    Map<String, String> identifiers = new HashMap<String, String>();
    identifiers.put(COLUMN_ID, String.valueOf(_id));
    try {
      recommendedAppsDB.open();
      ret = recommendedAppsDB.get(identifiers);
    } catch (Exception e) {
      ret = null;
      JavaLog.w("[RecommendedAppsDB] Could not retrieve a recommended app with id [%d]. %s", _id, e.getMessage());
      JavaLog.w(e);
    } finally {
      recommendedAppsDB.close();
    }
    return ret;
  }
  
  /**
   * Type and identifier are always in the lookup, while version code is added only when non-null,
   * so passing null leaves it out of the key map.
   */
  public static RecommendedApp getApp(Context context, int type, String identifier, String versionCode) {
    RecommendedApp ret = null;
    RecommendedAppsDB recommendedAppsDB = new RecommendedAppsDB(context);
    Map<String, String> identifiers = new HashMap<String, String>();
    identifiers.put(COLUMN_TYPE, String.valueOf(type));
    identifiers.put(COLUMN_IDENTIFIER, identifier);
    if (versionCode != null) {
      identifiers.put(COLUMN_VERSION_CODE, versionCode);
    }
    try {
      recommendedAppsDB.open();
      ret = recommendedAppsDB.get(identifiers);
    } catch (Exception e) {
      ret = null;
      JavaLog.w("[RecommendedAppsDB] Could not retrieve a recommended app of type [%d] with identifier [%s] and version code [%s]. %s", type, identifier, versionCode, e.getMessage());
      JavaLog.w(e);
    } finally {
      recommendedAppsDB.close();
    }
    return ret;
  }
  
  /**
   * Expects what as a kind, an identifier and an optional version code separated by spaces, with
   * the kind turned into an offer type by RecommendedApp.whatIsTheCodeForThis. For example "kind
   * com.example.app 12" gives that kind's type code, identifier com.example.app and version code
   * 12. what must be non-null because it is split before any try block.
   */
  public static boolean unofferApp(Context context, String what) {
    boolean ret;
    // Each single space is a separator, so two spaces in a row give an empty part, while trailing
    // spaces are dropped.
    String[] parts = what.split(" ");
    // With fewer than two parts there is no identifier, so this returns false without opening the
    // database.
    if (parts.length < 2) {
      JavaLog.w("[RecommendedAppsDB] Could not delete a recommended app based on [%s] alone", what);
      ret = false;
    } else {
      Map<String, String> values = new HashMap<String, String>();
      values.put(COLUMN_TYPE, String.valueOf(RecommendedApp.whatIsTheCodeForThis(parts[0])));
      values.put(COLUMN_IDENTIFIER, parts[1]);
      if (parts.length > 2) {
        values.put(COLUMN_VERSION_CODE, parts[2]);
      }
      
      RecommendedAppsDB recommendedAppsDB = new RecommendedAppsDB(context);
      ret = true;
      // One map serves every delete; each put replaces the previous _id, so each delete is keyed
      // on exactly one row id.
      Map<String, String> identifiers = new HashMap<String, String>();
      try {
        recommendedAppsDB.open();
        // Every row matching type, identifier and, when given, version code is then deleted one by
        // one by its _id.
        List<Integer> _ids = recommendedAppsDB.getIds(values);
        for (Integer _id : _ids) {
          identifiers.put(COLUMN_ID, String.valueOf(_id));
          // The result stays true only if every delete succeeds, and is true when no row matched.
          ret &= recommendedAppsDB.delete(identifiers);
        }
      } catch (Exception e) {
        ret = false;
        JavaLog.w("[RecommendedAppsDB] Could not unoffer apps [%s]. %s", what, e.getMessage());
        JavaLog.w(e);
      } finally {
        recommendedAppsDB.close();
      }
    }

    return ret;
  }
  
  @Override
  protected void toContentValues(ContentValues values, RecommendedApp entry) {
    put(values, COLUMN_TYPE, entry.getOfferType());
    put(values, COLUMN_NAME, entry.getName());
    put(values, COLUMN_IDENTIFIER, entry.getIdentifier());
    put(values, COLUMN_DESCRIPTION, entry.getDescription());
    put(values, COLUMN_CRITICALITY, entry.getCriticality());
    put(values, COLUMN_PUBLISHER, entry.getPublisher());
    put(values, COLUMN_APPLICABILITY, entry.getApplicability());
    put(values, COLUMN_CATEGORIES, entry.getCategories());
    put(values, COLUMN_URL, entry.getUrl());
    put(values, COLUMN_SIZE, entry.getSize());
    put(values, COLUMN_VERSIONNAME, entry.getVersionName());
    put(values, COLUMN_RELEASEDATE, entry.getReleaseDate());
    put(values, COLUMN_SHA1, entry.getSha1());
    put(values, COLUMN_ICON_PATH, entry.getIconPath());
    put(values, COLUMN_VERSION_CODE, entry.getVersionCode());
  }

  @Override
  protected RecommendedApp fromCursor(Cursor cursor) {
    RecommendedApp entry = new RecommendedApp();
    entry._id = cursor.getLong(0);
    entry.setOfferType(cursor.getInt(1));
    entry.setName(cursor.getString(2));
    entry.setIdentifier(cursor.getString(3));
    entry.setVersionCode(cursor.getInt(4));
    entry.setDescription(cursor.getString(5));
    entry.setCriticality(cursor.getString(6));
    entry.setPublisher(cursor.getString(7));
    entry.setApplicability(cursor.getString(8));
    // Categories come back from one text column, split into an array on commas.
    entry.setCategories(Misc.stringToStringArray(cursor.getString(9), ','));
    entry.setUrl(cursor.getString(10));
    entry.setSize(cursor.getInt(11));
    entry.setVersionName(cursor.getString(12));
    entry.setReleaseDate(cursor.getString(13));
    entry.setSha1(cursor.getString(14));
    entry.setIconPath(cursor.getString(15));
    return entry;
  }

  @Override
  protected String getTag() {
    return "[RecommendedAppsDB]";
  }

  @Override
  protected String getDatabaseName() {
    return DATABASE_NAME;
  }

  @Override
  protected String getTable() {
    return TABLE_RECOMMENDED_APPS;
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
   * The drop runs first, since creating the table while it exists fails; together they throw away
   * all stored offers.
   */
  @Override
  protected String[] getDatabaseUpdateStatements() {
    return new String[] { DATABASE_DROP, DATABASE_CREATE };
  }

  @Override
  protected Map<String, String> getIdentifiers(RecommendedApp entry) {
    Map<String, String> ret = new HashMap<String, String>();
    // Under this rule a type 2 offer at version 5 and one at version 6 produce the same key, while
    // for any other type they produce different keys.
    ret.put(COLUMN_TYPE, String.valueOf(entry.getOfferType()));
    ret.put(COLUMN_IDENTIFIER, entry.getIdentifier());
    // Offers of type 2 are matched without their version code
    if (entry.getOfferType() != 2) {
      ret.put(COLUMN_VERSION_CODE, String.valueOf(entry.getVersionCode()));
    }
    return ret;
  }

  /**
   * Public, unlike the constructors of the other two DAOs, so instances can be made outside the
   * static helpers.
   */
  public RecommendedAppsDB(Context context) {
    super(context);
  }
}
