/*
 * Holds the URLs, the optional enroll password and the masthead image that the server sends as
 * enrollment configuration. fromJson fills these fields, and getters and chaining setters expose
 * them. Each key is copied only when present, so a missing key keeps the field's earlier value.
 * The masthead arrives as base64 and is stored decoded. toJson writes back only the string fields,
 * so the masthead is not part of its output.
 */
package com.fenvezo.engine.enrollment;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentConfig implements EnrollmentJsonFragment {
	
//	{
//		"answers_url": "string",
//		"enroll_password": "string",				// may be null
//		"enroll_url": "string",
//		"enrollment_answers_url": "string",
//		"get_pin_url": "string",
//		"masthead": "string",					// base64-encoded
//		"security_update_url": "string",
//	}	

	private String mAnswersUrl;
	private String mEnrollPassword;
	private String mEnrollUrl;
	private String mGetPinUrl;
	private String mEnrollmentAnswersUrl;
	private String mSecurityUpdateUrl;
	/**
	 * Decoded bytes of the base64 masthead string. Stays null until setMasthead runs.
	 */
	private byte[] mMasthead;
	
	public EnrollmentConfig setAnswersUrl(String answersUrl) {
		mAnswersUrl = answersUrl;
		return this;
	}

	public String answersUrl() {
		return mAnswersUrl;
	}

	public EnrollmentConfig setEnrollUrl(String enrollUrl) {
		mEnrollUrl = enrollUrl;
		return this;
	}

	public String enrollUrl() {
		return mEnrollUrl;
	}

	public EnrollmentConfig setEnrollPassword(String enrollPassword) {
		mEnrollPassword = enrollPassword;
		return this;
	}

	public String enrollPassword() {
		return mEnrollPassword;
	}

	public EnrollmentConfig setGetPinUrl(String getPinUrl) {
		mGetPinUrl = getPinUrl;
		return this;
	}

	public String getPinUrl() {
		return mGetPinUrl;
	}

	public EnrollmentConfig setEnrollmentAnswersUrl(String enrollmentAnswersUrl) {
		mEnrollmentAnswersUrl = enrollmentAnswersUrl;
		return this;
	}

	public String enrollmentAnswersUrl() {
		return mEnrollmentAnswersUrl;
	}

	public EnrollmentConfig setSecurityUpdateUrl(String securityUpdateUrl) {
		mSecurityUpdateUrl = securityUpdateUrl;
		return this;
	}

	public String securityUpdateUrl() {
		return mSecurityUpdateUrl;
	}

	public EnrollmentConfig setMasthead(String mastheadBase64) {
		// Android Base64.decode with DEFAULT flags. Malformed input throws
		// IllegalArgumentException, which passes straight out of fromJson because it is not a
		// JSONException.
		mMasthead = Base64.decode(mastheadBase64, Base64.DEFAULT);
		return this;
	}

	public byte[] masthead() {
		return mMasthead;
	}

	@Override
	public void fromJson(JSONObject object) throws JSONException {
		if (object.has("answers_url")) {
			setAnswersUrl(object.getString("answers_url"));
		}

		if (object.has("enrollment_answers_url")) {
			setEnrollmentAnswersUrl(object.getString("enrollment_answers_url"));
		}

		// This is the only key checked for JSON null. An explicit null leaves the password at its
		// earlier value instead of being passed through getString.
		if (object.has("enroll_password") && (!object.isNull("enroll_password"))) {
			setEnrollPassword(object.getString("enroll_password"));
		}
		
		if (object.has("enroll_url")) {
			setEnrollUrl(object.getString("enroll_url"));
		}
		
		if (object.has("get_pin_url")) {
			setGetPinUrl(object.getString("get_pin_url"));
		}

		if (object.has("security_update_url")) {
			setSecurityUpdateUrl(object.getString("security_update_url"));
		}

		if (object.has("masthead")) {
			setMasthead(object.getString("masthead"));
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// Fields that are null, such as a password the server sent as null, are dropped from the
		// output, because put with null removes the key.
		return new JSONObject().
				put("answers_url", answersUrl()).
				put("enrollment_answers_url", enrollmentAnswersUrl()).
				put("enroll_password",enrollPassword()).
				put("get_pin_url", getPinUrl()).
				put("enroll_url", enrollUrl()).
				put("security_update_url", securityUpdateUrl());
	}
}
