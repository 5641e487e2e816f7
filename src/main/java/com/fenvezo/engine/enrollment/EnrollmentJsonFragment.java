/*
 * The shared contract for enrollment messages: fill fields from a JSON object, or build a new JSON
 * object from the fields.
 */
package com.fenvezo.engine.enrollment;

import org.json.JSONException;
import org.json.JSONObject;

public interface EnrollmentJsonFragment {
	void fromJson(JSONObject object) throws JSONException;
	JSONObject toJson() throws JSONException;
}
