/*
 * Describes the enrolling device: the owner's email, whether it is a personal device, and an
 * authenticated id. It reads and writes these as a flat JSON object with the keys email,
 * personal_device and authenticated_id. fromJson overwrites only the fields whose keys are
 * present, so it can be applied on top of earlier values.
 */
package com.fenvezo.engine.enrollment;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentDevice implements EnrollmentJsonFragment {
	
	private String mEmail;
	/**
	 * Stays false when it is never set or when the JSON lacks personal_device.
	 */
	private boolean mPersonalDevice;
	private String mAuthenticatedId;

	public EnrollmentDevice setEmail(String email) {
		mEmail = email;
		return this;
	}

	public String email() {
		return mEmail;
	}

	public EnrollmentDevice setPersonalDevice(boolean personalDevice) {
		mPersonalDevice = personalDevice;
		return this;
	}

	public boolean personalDevice() {
		return mPersonalDevice;
	}

	public EnrollmentDevice setAuthenticatedId(String authenticatedId) {
		mAuthenticatedId = authenticatedId;
		return this;
	}

	public String authenticatedId() {
		return mAuthenticatedId;
	}

	@Override
	public void fromJson(JSONObject object) throws JSONException {
		if (object.has("email")) {
			mEmail = object.getString("email");
		}

		if (object.has("personal_device")) {
			// getBoolean accepts a JSON boolean or the strings "true" and "false". Any other value
			// throws JSONException.
			mPersonalDevice = object.getBoolean("personal_device");
		}

		if (object.has("authenticated_id")) {
			mAuthenticatedId = object.getString("authenticated_id");
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// personal_device is always written because a primitive is never null. Null email or
		// authenticated_id values are omitted.
		return new JSONObject().
				put("email", mEmail).
				put("personal_device", mPersonalDevice).
				put("authenticated_id", mAuthenticatedId);
	}	
}
