/*
 * Holds the fields of one server enrollment reply and converts them to and from JSON under a
 * top-level "response" object. fromJson copies only the keys that are present, so any other field
 * keeps its earlier or default value. It hands the config, device and labels sub-objects to the
 * nested fragments. toJson writes every field back under the same keys, and setters return this so
 * calls can be chained.
 */
package com.fenvezo.engine.enrollment;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentResponse implements EnrollmentJsonFragment {
	private String mMessage;
	private String mResult;
    private String mSecretToken;
	private boolean mShowBasic;
	private boolean mShowPassword;
	private boolean mShowPin;
	/**
	 * The nested fragments are created eagerly, so config(), device() and labels() never return
	 * null and fromJson can fill them in place.
	 */
	private EnrollmentConfig mConfig = new EnrollmentConfig();
	private EnrollmentDevice mDevice = new EnrollmentDevice();
	private EnrollmentLabels mLabels = new EnrollmentLabels();
	private String mEnrollmentTag;

	public EnrollmentResponse setMessage(String message) {
		mMessage = message;
		return this;
	}
	
	public String message() {
		return mMessage;
	}

	public EnrollmentResponse setResult(String result) {
		mResult = result;
		return this;
	}
	
	public String result() {
		return mResult;
	}

	public EnrollmentResponse setSecretToken(String secretToken) {
		mSecretToken = secretToken;
		return this;
	}
	
	public String secretToken() {
		return mSecretToken;
	}

	public EnrollmentResponse setShowBasic(boolean showBasic) {
		mShowBasic = showBasic;
		return this;
	}
	
	public boolean showBasic() {
		return mShowBasic;
	}
	
	public EnrollmentResponse setShowPassword(boolean showPassword) {
		mShowPassword = showPassword;
		return this;
	}
	
	public boolean showPassword() {
		return mShowPassword;
	}
	
	public EnrollmentResponse setShowPin(boolean showPin) {
		mShowPin = showPin;
		return this;
	}
	
	public boolean showPin() {
		return mShowPin;
	}
	
	public EnrollmentConfig config() {
		return mConfig;
	}
	
	public EnrollmentDevice device() {
		return mDevice;
	}

	public EnrollmentLabels labels() {
		return mLabels;
	}

	public EnrollmentResponse setEnrollmentTag(String enrollmentTag) {
		mEnrollmentTag = enrollmentTag;
		return this;
	}
	
	public String enrollmentTag() {
		return mEnrollmentTag;
	}
	
    /**
     * Reads nothing unless a "response" object exists; inside it, each field is set only when its
     * key is present.
     */
    @Override
    public void fromJson(JSONObject json) throws JSONException {
        if (json.has("response")) {
        	JSONObject response = json.getJSONObject("response");
    		if (response.has("message")) {
    			setMessage(response.getString("message"));
    		}
    		if (response.has("result")) {
    			setResult(response.getString("result"));
    		}
    		if (response.has("secret_token")) {
    			setSecretToken(response.getString("secret_token"));
    		}
    		if (response.has("config")) {
    			config().fromJson(response.getJSONObject("config"));
    		}
    		if (response.has("device")) {
    			device().fromJson(response.getJSONObject("device"));
    		}
    		// The show flags turn on by key presence alone: {"show_pin": false} still sets showPin
    		// to true. An absent key leaves the flag as it was and never clears it.
    		if (response.has("show_basic")) {
    			setShowBasic(true);
    		}
    		if (response.has("show_password")) {
    			setShowPassword(true);
    		}
    		if (response.has("show_pin")) {
    			setShowPin(true);
    		}
    		if (response.has("labels")) {
    			labels().fromJson(response.getJSONObject("labels"));
    		}
    		// An explicit JSON null for enrollment_tag is skipped, so the tag keeps its previous
    		// value.
    		if (response.has("enrollment_tag") && !response.isNull("enrollment_tag")) {
    			setEnrollmentTag(response.getString("enrollment_tag"));
    		}
        }
    }

    /**
     * Writes all fields, including the three flags as true or false, and nests the config, device
     * and labels fragments' own toJson output.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
            .put("response", new JSONObject()
                .put("message", message())
                .put("result", result())
                .put("show_basic", showBasic())
                .put("show_password", showPassword())
                .put("show_pin", showPin())
                .put("labels", labels().toJson())
                .put("secret_token", secretToken())
                .put("config", config().toJson())
                .put("device", device().toJson())
                .put("enrollment_tag", enrollmentTag())
            );
    }
}
