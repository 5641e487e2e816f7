package com.fenvezo.engine.lib;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import com.fenvezo.engine.jni.ApnData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and edits rows of the telephony carriers (APN) content provider.
 */
public class ApnFunctions {

	public enum ApnDataType {
		ALL,
		PREFERRED,
		CURRENT;
	}

	private static final Uri APNS_URI = Uri.parse("content://telephony/carriers");
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	private static final String[] MANDATORY_APN_VALUES = {"name", "mcc", "mnc", "numeric"};
	private static final String[] findProfileFields = {"_id", "name", "apn", "numeric", "mcc", "mnc"};
	/**
	 * This is filled by the first applyProfile call and never refreshed afterwards. It is volatile
	 * so other threads see the array once it is set.
	 */
	private volatile static String[] cachedColumnNames;


	/**
	 * Only the columns listed here are copied; any other column the provider reports is ignored.
	 * The names come from the same cursor, so getColumnIndex always finds them.
	 */
	private static ApnData getApn(Cursor apnCursor, String[] apnColumnNames) {
		ApnData apnData = new ApnData();				
		
		for (int i = 0; i < apnColumnNames.length; ++i) {
			if (apnColumnNames[i].equals("_id")) {
				apnData.setId(apnCursor.getString(apnCursor.getColumnIndex("_id")));
			}
			else if (apnColumnNames[i].equals("name")) {
				apnData.setName(apnCursor.getString(apnCursor.getColumnIndex("name")));
			}
			else if (apnColumnNames[i].equals("numeric")) {
				apnData.setNumeric(apnCursor.getString(apnCursor.getColumnIndex("numeric")));
			}
			else if (apnColumnNames[i].equals("mcc")) {
				apnData.setMcc(apnCursor.getString(apnCursor.getColumnIndex("mcc")));
			}
			else if (apnColumnNames[i].equals("mnc")) {
				apnData.setMnc(apnCursor.getString(apnCursor.getColumnIndex("mnc")));
			}
			else if (apnColumnNames[i].equals("apn")) {
				apnData.setApn(apnCursor.getString(apnCursor.getColumnIndex("apn")));
			}
			else if (apnColumnNames[i].equals("user")) {
				apnData.setUser(apnCursor.getString(apnCursor.getColumnIndex("user")));
			}
			else if (apnColumnNames[i].equals("server")) {
				apnData.setServer(apnCursor.getString(apnCursor.getColumnIndex("server")));
			}
			else if (apnColumnNames[i].equals("password")) {
				apnData.setPassword(apnCursor.getString(apnCursor.getColumnIndex("password")));
			}						
			else if (apnColumnNames[i].equals("proxy")) {
				apnData.setProxy(apnCursor.getString(apnCursor.getColumnIndex("proxy")));
			}
			else if (apnColumnNames[i].equals("port")) {
				apnData.setPort(apnCursor.getString(apnCursor.getColumnIndex("port")));
			}			
			else if (apnColumnNames[i].equals("mmsproxy")) {
				apnData.setMmsProxy(apnCursor.getString(apnCursor.getColumnIndex("mmsproxy")));
			}
			else if (apnColumnNames[i].equals("mmsport")) {
				apnData.setMmsPort(apnCursor.getString(apnCursor.getColumnIndex("mmsport")));
			}			
			else if (apnColumnNames[i].equals("mmsc")) {
				apnData.setMmsc(apnCursor.getString(apnCursor.getColumnIndex("mmsc")));
			}
			else if (apnColumnNames[i].equals("authtype")) {
				apnData.setAuthType(apnCursor.getString(apnCursor.getColumnIndex("authtype")));
			}
			else if (apnColumnNames[i].equals("type")) {
				apnData.setType(apnCursor.getString(apnCursor.getColumnIndex("type")));
			}
			else if (apnColumnNames[i].equals("protocol")) {
				apnData.setProtocol(apnCursor.getString(apnCursor.getColumnIndex("protocol")));
			}
			else if (apnColumnNames[i].equals("roaming_protocol")) {
				apnData.setRoamingProtocol(apnCursor.getString(apnCursor.getColumnIndex("roaming_protocol")));
			}
			else if (apnColumnNames[i].equals("current")) {
				apnData.setCurrent(apnCursor.getInt(apnCursor.getColumnIndex("current")));
			}
		}
				
		return apnData;
	}

	
	/**
	 * ALL applies no filter. PREFERRED keeps rows whose current value is not the empty string;
	 * under SQL rules, rows with NULL current are excluded too. CURRENT keeps rows with current
	 * equal to 1. The result is an empty array, never null, when nothing matches or the query
	 * fails to return a cursor.
	 */
	public static ApnData[] getApns(Context context, ApnDataType apnDataType) {	
		String select = null;
		String[] selectionArgs = null;
		
		switch (apnDataType) {
			case PREFERRED:
				select = "current != ?";
				selectionArgs = new String[] {""};
				break;
				
			case CURRENT:
				select = "current == ?";
				selectionArgs = new String[] {"1"};
				break;

			default:
				break;
		}
		
		List<ApnData> apns = new ArrayList<ApnData>();
		Cursor apnCursor = context.getContentResolver().query(APNS_URI, null, select, selectionArgs, null);
		if (apnCursor != null && apnCursor.getCount() > 0) {

			try {
				apnCursor.moveToFirst();
				String[] apnColumnNames = apnCursor.getColumnNames();
			
				do {
					apns.add(getApn(apnCursor, apnColumnNames));
				} while (apnCursor.moveToNext());
			}
			finally {
				apnCursor.close();
			}
		}

		return apns.toArray(new ApnData[apns.size()]);
	}


	/**
	 * Applies an APN profile to the APN database. If a single entry with
	 * the given _id exists and no entry with conflicting data is found,
	 * that entry is updated. Otherwise a new entry is inserted, unless an
	 * entry with conflicting data already exists.
	 *
	 * @param context
	 * @param profile semicolon separated list of name=value pairs
	 * @return true if the profile was successfully changed or inserted
	 */
	public static boolean applyProfile(Context context, String profile) {
		boolean updatedValues = false;
		// Fields are separated by ';' and every field must contain '='. Without it, indexOf
		// returns -1 and substring throws. Trailing empty fields are dropped by split.
		String[] fields = profile.split(";");
		ContentValues values = new ContentValues();

		if (cachedColumnNames == null) {
			if (!getCachedColumnNames(context)) {
				return updatedValues;
			}
		}

		for (String field : fields) {
			String value = null;

			int index = field.indexOf('=');
			String key = field.substring(0, index);

			// Both "key=" and a value that is empty after the '=' leave value null, and the key is
			// then stored as an explicit NULL.
			if ((index+1) < field.length()) {
				value = field.substring(index+1);

				if ((value != null) && (value.length() == 0)) {
					value = null;
				}
			}

			if (value != null) {
				// Leading zeros are stripped so that stored and searched values compare equal. For
				// example, "001" becomes "1" and "000" becomes "0".
				value = Misc.removeQuotes(value);

				if (    "mnc".equals(key)
					 || "mcc".equals(key)
					 || "numeric".equals(key) ) 
				{
					value = unpadZeros(value);
				}
			}

			boolean foundField = false;

			// Keys that are not columns of the APN table are silently dropped.
			for (String columnName : cachedColumnNames) {
				if (columnName.equals(key)) {
					foundField = true;
					break;
				}
			}

			if (foundField)	{
				if ( (value == null) || (value.length() == 0) ) {
					values.putNull(key);
				}
				else {
					if (    "mcc".equals(key)
							|| "mnc".equals(key)
							|| "numeric".equals(key) )
					{
						value = unpadZeros(value);
					}

					values.put(key, value);
				}
			}
		}

		ContentResolver resolver = context.getContentResolver();

		// Check if an entry with the provided _id value already
		// exists.  If we find a single existing entry, update
		// it, unless an entry with conflicting data exists.
		if (values.get("_id") != null) {
			String[] existingIds = getExistingApnById(resolver, values);

			// An _id matching no row, or more than one row, falls through to the insert path
			// below.
			if (existingIds != null) {
				String existingId;

				if (existingIds.length == 1) {
					existingId = existingIds[0];

					// Any other row matching on name, numeric or mcc+mnc blocks the update. The
					// row with this same _id matches when those values are unchanged, and is no conflict.
					String[] conflictingIds = getExistingApnByData(resolver, values);

					if (conflictingIds == null || Arrays.equals(conflictingIds, existingIds)) {
						updatedValues = updateApn(resolver, values, existingId);
						return updatedValues;
					}
					else {
						Log.i("[TEM]",
								"[ApnFunctions] Found a conflicting APN entry with id ["
								+ Misc.stringArrayToString(conflictingIds, ',') + "]. No entries will be inserted or updated");
						return updatedValues;
					}
				}
			}
		}


        // Check if an entry with equivalent data already exists.
		// If we find an existing entry, return without any
		// updates.  If we do not find any existing entry, insert
		// a new entry.
        String[] existingIds = getExistingApnByData(resolver, values);

        if (existingIds != null) {
        	Log.i("[TEM]",
    			  "[ApnFunctions] Found a conflicting APN entry with ids [" + Misc.stringArrayToString(existingIds, ',') + "]. No entries will be inserted or updated");
        }
        else {
        	int newId = insertApn(resolver, values);
        	// insertApn reports failure as -1.
        	updatedValues = (newId >= 0) ? true : false;
        }

		return updatedValues;
	}


	/**
	 * Try to find a profile by given _id value.
	 *
	 * @param resolver
	 * @param values Must contain _id field
	 * @return Array containing _id values for matching entries.
	 *         A null value is returned if no entries were found.
	 */
	private static String[] getExistingApnById(ContentResolver resolver, ContentValues values) throws SQLException {
		String[] existingProfiles = null;
		String selection = "_id = ?";
		// values must hold a non-null _id, because toString is called on it.
		String[] selectionArgs = {values.get("_id").toString()};

		existingProfiles = getExistingApns(APNS_URI, resolver, selection, selectionArgs);

		return existingProfiles;
	}


	/**
	 * Try to find profiles matching the given name, numeric and mcc + mnc
	 * values. All the given fields are combined by a logical AND.
	 *
	 * @param resolver
	 * @param values
	 * @return Array containing _id values for matching entries.
	 *         A null value is returned if no entries were found or
	 *         none of the fields were given.
	 */
	private static String[] getExistingApnByData(ContentResolver resolver, ContentValues values) throws SQLException {
		// Builds an AND of the name, numeric and the mcc+mnc pair, using whichever are present.
		// For example, name plus numeric gives "name = ? AND numeric = ?". mcc without mnc, or mnc
		// without mcc, adds nothing. A key holding NULL is left out.
		String[] existingProfiles = null;

		String selection = "";
		List<String> selectionArgs = new ArrayList<String>(5);
		String value;

		if (values.get("name") != null) {
			selection += "name = ?";
			value = values.get("name").toString();
			selectionArgs.add(value);
		}

		if (values.get("numeric") != null) {
			// We found a numeric value
			if (selection.length() == 0) {
				selection = "numeric = ?";
			}
			else {
				selection += " AND numeric = ?";
			}
			value = values.get("numeric").toString();
			value = unpadZeros(value);
			selectionArgs.add(value);
		}

		if (values.get("mcc") != null && values.get("mnc") != null) {
			if (selection.length() == 0) {
				selection = "mcc = ? AND mnc = ?";
			}
			else {
				selection += " AND (mcc = ? AND mnc = ?)";
			}
			value = values.get("mcc").toString();
			value = unpadZeros(value);
			selectionArgs.add(value);
			value = values.get("mnc").toString();
			value = unpadZeros(value);
			selectionArgs.add(value);
		}

		if (selection.length() != 0) {
			existingProfiles = getExistingApns(APNS_URI,
											   resolver,
											   selection,
											   selectionArgs.toArray(new String[selectionArgs.size()]));
		}

		return existingProfiles;
	}


	/**
	 * Returns the _id of every matching row. Any exception is logged and returned as null, the
	 * same result as "no match", so callers cannot tell the two apart.
	 */
	private static String[] getExistingApns(Uri apnsUri, ContentResolver resolver, String selection, String[] args)
	throws SQLException {
		String[] existingProfiles = null;

		Cursor cursor = null;
		try {
			cursor = resolver.query(apnsUri,
									null,
									selection,
									args,
									null);

			if ( (cursor != null) && (cursor.getCount() > 0) ) {
				existingProfiles = new String[cursor.getCount()];
				cursor.moveToFirst();
				int i;
				for (i = 0; i < existingProfiles.length; ++i) {
					existingProfiles[i] = cursor.getString(cursor.getColumnIndex("_id"));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.d("[TEM]",
					"[ApnFunctions] Got an exception retrieving an existing APN entry", e);
			existingProfiles = null;
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {}
		}

		return existingProfiles;
	}


	/**
	 * An unfiltered query is run only to learn the table's column names. It returns false on a
	 * null cursor or on any exception, and applyProfile then gives up.
	 */
	private static boolean getCachedColumnNames(Context context) {
		Cursor cursor = null;
	    boolean gotColumns = false;

	    try {
			cursor = context.getContentResolver().query(APNS_URI,
					null,
					null,
					null,
					null);

			if (cursor != null) {
				cursor.moveToFirst();
				cachedColumnNames = cursor.getColumnNames();
				gotColumns = true;
			}
	    } catch (Exception e) {
	        Log.d("[TEM]",
	        		"[ApnFunctions] Got an exception caching the APN table column names", e);
	    } finally {
	        try {
	            if (cursor != null) {
	                cursor.close();
	            }
	        } catch (Exception e) {}
	    }

	    return gotColumns;
	}


	/**
	 * name, mcc, mnc and numeric must all be present and non-null, or nothing is inserted. The new
	 * row is read back through the returned URI to obtain its _id. Any failure yields -1.
	 */
	private static int insertApn(ContentResolver resolver, ContentValues values) {
		int newId = -1;
		Cursor cursor = null;

		for (String field : MANDATORY_APN_VALUES) {
			if (!values.containsKey(field)) {
				Log.w("[TEM]",
						"[ApnFunctions] New APN is missing mandatory field ["
						+ field + "]. Entry was not inserted");

				return newId;
			}

			if (values.get(field) == null) {
				Log.w("[TEM]",
						"[ApnFunctions] A value is required for the mandatory field ["
						+ field + "]. Entry was not inserted");

				return newId;
			}
		}

		try {
			Uri uri = resolver.insert(APNS_URI, values);

			if (uri != null) {
				cursor = resolver.query(uri,
						null,
						null,
						null,
						null);
				int idIndex = cursor.getColumnIndex("_id");
				cursor.moveToFirst();
				newId = cursor.getShort(idIndex);
			}
			else {
				Log.w("[TEM]",
						"[ApnFunctions] Failed to insert a new APN");
			}

		} catch (Exception e) {
			Log.d("[TEM]",
					"[ApnFunctions] Got an exception while inserting a new APN", e);
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {}
		}

		return newId;
	}


	/**
	 * Returns true only if at least one row with this _id was changed.
	 */
	private static boolean updateApn(ContentResolver resolver, ContentValues values, String profileId) {
		boolean updatedValues = true;

		try {
			String selection = "_id = ?";
			String[] selectionArgs = {profileId};

			int numUpdated = resolver.update(APNS_URI, values, selection, selectionArgs);

			if (numUpdated <= 0) {
				Log.w("[TEM]",
						"[ApnFunctions] Failed to update an APN entry with id [" + profileId + "]");
				updatedValues = false;
			}

		} catch (Exception e) {
			Log.d("[TEM]",
					"[ApnFunctions] Got an exception while updating an APN", e);
			updatedValues = false;
		}

		return updatedValues;
	}


    /**
     * Unlike applyProfile, only _id, name, apn, numeric, mcc and mnc are kept. Empty values are
     * skipped entirely rather than stored as NULL.
     */
    private static ContentValues parseExistingProfile(String profile) {
        String[] fields = profile.split(";");
        ContentValues values = new ContentValues();

        for (String field : fields) {
            String value = null;

            int index = field.indexOf('=');
            String key = field.substring(0, index);

            if ((index + 1) < field.length()) {
                value = field.substring(index + 1);

                if ((value != null) && (value.length() == 0)) {
                    value = null;
                }
            }

            if (value != null) {
                value = Misc.removeQuotes(value);

                if ("mnc".equals(key)
                        || "mcc".equals(key)
                        || "numeric".equals(key)) {
                    value = unpadZeros(value);
                }

                boolean foundField = false;

                for (String columnName : findProfileFields) {
                    if (columnName.equals(key)) {
                        foundField = true;
                        break;
                    }
                }

                if (foundField) {
                    values.put(key, value);
                }
            }
        }

        return values;
    }


    /**
     * Attempt to find a profile in the APN database by its _id.  If a single
     * match is not found, attempt to find profiles in the APN database
     * with matching data.
     *
     * @param resolver
     * @param values
     * @return Array containing _id values for matching entries.
     *         A null value is returned if no matching entries were found.
     */
    private static String[]  findProfiles(ContentResolver resolver, ContentValues values) {
        String[] existingProfiles = null;
        boolean searchActualValues = false;

        // An _id that matches exactly one row wins. Otherwise the data search runs and may return
        // several ids.
        if (values.containsKey("_id")) {
            existingProfiles = getExistingApnById(resolver, values);
            if ((existingProfiles != null) && (existingProfiles.length == 1)) {
                return existingProfiles;
            }
        }

        if (!searchActualValues) {
            existingProfiles = getExistingApnByData(resolver, values);
            if ((existingProfiles != null) && (existingProfiles.length >= 1)) {
                return existingProfiles;
            }
        }

        return null;
    }


    /**
     * Attempt to find a profile that corresponds to the provided profile
     * string and mark it as the default profile.
     *
     * @param context
     * @param profileString
     * @return true if a profile was found and is now set as the default profile
     */
    public static boolean setDefaultProfile(Context context, String profileString) {
        String[] existingProfiles;
        int index = 0;
        boolean updatedValues = false;

        ContentValues values = parseExistingProfile(profileString);
        ContentResolver resolver = context.getContentResolver();

        existingProfiles = findProfiles(resolver, values);

        if ((existingProfiles == null) || (existingProfiles.length == 0)) {
            return updatedValues;
        }

        // Only the first match is used when several rows fit.
        String profileId = existingProfiles[index];
        Cursor cursor = null;

        try {
            values.clear();
            values.put("apn_id", profileId);

            // The provider takes the chosen row id through the apn_id key of the preferred-APN
            // URI.
            int numUpdated = resolver.update(PREFERRED_APN_URI, values, null, null);

            if (numUpdated == 1) {
                String selection = "_id = ?";
                String[] selectionArgs = {profileId};

                // The update alone is not trusted. The preferred APN is read back and must carry
                // the same _id before the method reports success.
                cursor = resolver.query(PREFERRED_APN_URI, null, selection, selectionArgs, null);

                if (cursor != null && cursor.moveToNext()) {
                    String cursorProfileId = cursor.getString(cursor.getColumnIndex("_id"));

                    if (profileId.equals(cursorProfileId)) {
                        updatedValues = true;
                    }
                }

                if (!updatedValues) {
                    Log.w("[TEM]",
                            "[ApnFunctions] Default APN was not set to [" + profileId + "]");
                    updatedValues = false;
                }
            } else {
                Log.w("[TEM]",
                        "[ApnFunctions] Could not set default APN to [" + profileId + "]");
                updatedValues = false;
            }
        } catch (Exception e) {
            Log.d("[TEM]",
                    "[ApnFunctions] Got an exception while setting the default APN", e);
            updatedValues = false;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {}
        }

        return updatedValues;
    }


    /**
     * Attempt to find a profile that corresponds to the provided profile
     * string and delete it.
     *
     * @param context
     * @param profile
     * @return true if the matching profile was found and removed
     */
    public static boolean deleteProfile(Context context, String profile) {
        boolean deletedValues = false;

        ContentValues values = parseExistingProfile(profile);
        ContentResolver resolver = context.getContentResolver();

        String[] existingProfiles = findProfiles(resolver, values);

        // Ensure that any matching profiles were found.
        if ((existingProfiles == null) || (existingProfiles.length == 0)) {
            return deletedValues;
        }

        try {
            // Delete the matching profiles one by one; stop at the
            // first entry that cannot be deleted.
            for (String profileId : existingProfiles) {
                // Rows deleted before a failure stay deleted; there is no rollback.
                String selection = "_id = ?";
                String[] selectionArgs = {profileId};

                int numDeleted = resolver.delete(APNS_URI, selection, selectionArgs);

                if (numDeleted != 1) {
                    Log.i("[TEM]",
                            "[ApnFunctions] Could not delete an APN with id [" + profileId + "]");
                    return deletedValues;
                }
            }

            // Everything went as expected.
            deletedValues = true;
        } catch (Exception e) {
            Log.d("[TEM]",
                    "[ApnFunctions] Got an exception while setting the default APN", e);
        }

        return deletedValues;
    }

    
    /**
     * Strips leading zeros but always keeps the last character, so "00310" becomes "310" and "0"
     * stays "0". A non-null input must be non-empty, or charAt(0) throws.
     */
    private static String unpadZeros(String in) {
    	String result = in;

    	if (result != null) {
    		while (result.charAt(0) == '0' && result.length() > 1) {
    			result = result.substring(1);
    		}
    	}

    	return result;
    }


    /**
	 * Check if this app holds the permission to modify APN entries.
	 *
	 * @param context
	 * @return Result of validation
	 */
	public static boolean checkIfCanWriteApns(Context context) {
		// checkCallingOrSelfPermission also passes when only this app holds the permission, even
		// during an IPC call from another process.
		return context.checkCallingOrSelfPermission("android.permission.WRITE_APN_SETTINGS") == PackageManager.PERMISSION_GRANTED;
	}
}
