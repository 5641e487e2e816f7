/*
 * Carries an unenroll message made of a type string, a guid and a device secret token, in the
 * nested JSON shape shown in the class comment. The fields are set through chaining setters.
 * EnrollmentJson.byebyeRequest fills it with type "unenroll", and EnrollmentManager sends it with
 * pingNoPong.
 */
package com.fenvezo.engine.enrollment;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentByebyeRequest implements EnrollmentJsonFragment {
	
//	{
//		"guid": "string",
//		"type": "unenroll",
//		"device": {
//			"secret_token": "string"
//			}
//		}
	
	private String mType;
	
	private String mGuid;
	
	private String mSecretToken;

	public EnrollmentByebyeRequest setSecretToken(String secretToken) {
		mSecretToken = secretToken;
		return this;
	}

	public String secretToken() {
		return mSecretToken;
	}

	public EnrollmentByebyeRequest setType(String type) {
		mType = type;
		return this;
	}

	public String type() {
		return mType;
	}

	public EnrollmentByebyeRequest setGuid(String guid) {
		mGuid = guid;
		return this;
	}

	public String guid() {
		return mGuid;
	}

	@Override
	public void fromJson(JSONObject object) throws JSONException {
		if (object.has("type")) {
			setType(object.getString("type"));
		}

		if (object.has("guid")) {
			setGuid(object.getString("guid"));
		}

		// Unlike type and guid, "device" is required. getJSONObject throws JSONException when it
		// is absent, before the secret token is read.
		JSONObject deviceElement=object.getJSONObject("device");
		if (deviceElement.has("secret_token")) {
			setSecretToken(deviceElement.getString("secret_token"));
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// A null field is left out of the output, because put with a null value removes the key
		// rather than writing JSON null.
		return new JSONObject().
				put("type", type()).
				put("guid",guid()).
				put("device", new JSONObject().
						put("secret_token", secretToken()));
	}
}
