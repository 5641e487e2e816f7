/*
 * Thin wrappers that each forward one named value to JSONObject.put, which replaces any value
 * already stored under that name.
 */
package com.fenvezo.engine.lib;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickJson
{
	// Add a boolean property
	public static void addBoolean(JSONObject response, String property, boolean value)
	throws JSONException
	{
		response.put(property, value);
	}
	
	// Add an integer property
	public static void addInt(JSONObject response, String property, int value)
	throws JSONException
	{
		response.put(property, value);
	}
	
	// Add an object
	public static void addObject(JSONObject response, String property, Object value)
	throws JSONException
	{
		response.put(property, value);
	}
}
