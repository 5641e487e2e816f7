/*
 * Carries a device guid and secret token for a show-answers request and converts them to and from
 * JSON. The guid sits at the top level while secret_token is nested under "device", and fromJson
 * reads the same layout that toJson writes.
 */
package com.fenvezo.engine.enrollment;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowAnswersRequest implements EnrollmentJsonFragment {
	public ShowAnswersRequest setSecretToken(String secretToken) {
		mSecretToken = secretToken;
		return this;
	}

	public String secretToken() {
		return mSecretToken;
	}

	public ShowAnswersRequest setGuid(String guid) {
		mGuid = guid;
		return this;
	}
	
	public String guid() {
		return mGuid;
	}
	
	@Override
	public void fromJson(JSONObject object) throws JSONException {
		// Each key is optional, and an absent one keeps the field's current value.
		if (object.has("guid")) {
			setGuid(object.getString("guid"));
		}
		if (object.has("device")) {
			JSONObject deviceElement = object.getJSONObject("device");
			if (deviceElement.has("secret_token")) {
				setSecretToken(deviceElement.getString("secret_token"));
			}
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject()
			.put("guid", mGuid) 
			.put("device",
				new JSONObject()
					.put("secret_token", secretToken())
			);
        
		return object;
	}

	private String mSecretToken;
	private String mGuid;
}
