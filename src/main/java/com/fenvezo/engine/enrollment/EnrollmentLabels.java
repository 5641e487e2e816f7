/*
 * Holds the username and password label strings. fromJson skips keys that are absent or JSON null,
 * so earlier values remain. toJson writes both keys back and omits any whose value is null.
 */
package com.fenvezo.engine.enrollment;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentLabels implements EnrollmentJsonFragment {

	//	{
	//		"password": "string",
	//		"username": "string"
	//	}

	private String mPassword;
	private String mUsername;

	public String username() {
		return mUsername;
	}

	public EnrollmentLabels setUsername(String username){
		mUsername = username;
		return this;
	}

	public String password() {
		return mPassword;
	}

	public EnrollmentLabels setPassword(String password){
		mPassword = password;
		return this;
	}

	@Override
	public void fromJson(JSONObject object) throws JSONException {
		// The isNull check keeps an explicit JSON null from reaching getString and overwriting the
		// field.
		if(object.has("username") && !object.isNull("username")){
			mUsername = object.getString("username");
		}
		if(object.has("password") && !object.isNull("password")){
			mPassword = object.getString("password");
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		return new JSONObject()
		.put("username", mUsername)
		.put("password", mPassword);
	}

}
