/*
 * The device's enrollment request: a guid, a device secret token and the list of answers, written
 * in the nested shape shown in the class comment. EnrollmentJson.enrollmentRequest fills it,
 * adding answers through answers(). answers() returns the live list held by this object, not a
 * copy.
 */
package com.fenvezo.engine.enrollment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enrollment request sent from the device to the server.
 */
public class EnrollmentRequest implements EnrollmentJsonFragment {
	
//	{
//		"guid": "string"
//		"device": {
//			"secret_token": "string"
//			},
//		"answers": [ ... ]
//		}
	
	private String mSecretToken;
	/**
	 * Created when the object is built, so answers() never returns null and callers can add
	 * answers right away.
	 */
	private EnrollmentAnswers mAnswers = new EnrollmentAnswers();

	private String mGuid;
	
	public EnrollmentRequest setSecretToken(String secretToken) {
		mSecretToken = secretToken;
		return this;
	}

	public String secretToken() {
		return mSecretToken;
	}

	public EnrollmentRequest setGuid(String guid) {
		mGuid = guid;
		return this;
	}

	
	public EnrollmentAnswers answers() {
		return mAnswers;
	}

	@Override
	public void fromJson(JSONObject object) throws JSONException {
		
		if (object.has("guid")) {
			setGuid(object.getString("guid"));
		}
		
		if (object.has("device")) {
			JSONObject deviceElement=object.getJSONObject("device");
			if (deviceElement.has("secret_token")) {
				setSecretToken(deviceElement.getString("secret_token"));
			}
		}
		
		if(object.has("answers")) {
			// Passes the whole object because EnrollmentAnswers.fromJson reads the "answers" key
			// itself. That call clears the list before refilling it.
			answers().fromJson(object);
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// Reuses EnrollmentAnswers.toJson and takes out its "answers" array to embed it directly.
		// An empty list produces an empty array rather than a missing key.
		return new JSONObject().
				put("guid", mGuid).
				put("device", 
						new JSONObject().put("secret_token", secretToken())).
				put("answers", answers().toJson().get("answers"));
	}
}
