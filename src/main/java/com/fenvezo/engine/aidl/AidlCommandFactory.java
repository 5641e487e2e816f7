/*
 * Builds typed requests for a command type, either with an empty JSON object or with a file's
 * whole text stored under one key; subclasses choose the concrete request class.
 */
package com.fenvezo.engine.aidl;

import com.fenvezo.engine.lib.FileUtils;
import com.fenvezo.engine.lib.Misc;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AidlCommandFactory<T extends AidlRequest> {
	
	private static final String EMPTY = new JSONObject().toString();
	
	public T newRequest(String commandType) {
		return newRequest(commandType, EMPTY);
	}
	
	public abstract T newRequest(String commandType, String commandJson);
	
	/**
	 * Returns null when the file is missing or reads as null; otherwise the text is stored as a
	 * JSON string, so "abc" under key "p" gives {"p":"abc"}.
	 */
	public T loadFromFile(String path, String commandType, String jsonKey) {
		
		File file = new File(Misc.removeQuotes(path));
		
		String policies = null;
		
		if (file.exists()) {
			policies = FileUtils.readFileAsString(file);
		}
		
		T req = null;
		
		if (policies != null) {
			JSONObject jo = new JSONObject();
			put(jo, jsonKey, policies);
			req = newRequest(commandType, jo.toString());
		}
		
		return req;
	}
	
	public static void put(JSONObject o, String key, Object value) {
		try { o.put(key, value); } catch (JSONException jex) { }
	}
}
