/*
 * Holds the device fields of a pre-enrollment request and converts them to and from a JSON object
 * that nests them under a "device" key. Setters return this so calls can be chained, and toJson
 * and fromJson use the same key names, so one instance's output can be read back into another.
 */
package com.fenvezo.engine.enrollment;

import org.json.JSONException;
import org.json.JSONObject;

public class PreEnrollmentRequest implements EnrollmentJsonFragment {

	public PreEnrollmentRequest setContract(int contract) {
		mContract = contract;
		return this;
	}

	public int contract() {
		return mContract;
	}

	public PreEnrollmentRequest setIsJailbroken(boolean isJailbroken) {
		mIsJailbroken = isJailbroken;
		return this;
	}

	public boolean isJailbroken() {
		return mIsJailbroken;
	}

	public PreEnrollmentRequest setDeviceType(String deviceType) {
		mDeviceType = deviceType;
		return this;
	}

	public String deviceType() {
		return mDeviceType;
	}
	
	public PreEnrollmentRequest setGuid(String guid) {
		mGuid = guid;
		return this;
	}
	
	public String guid() {
		return mGuid;
	}
	
	@Override
	public void fromJson(JSONObject object) throws JSONException {
		// A missing "device" object or missing key leaves the current value untouched rather than
		// resetting it, while getInt, getBoolean and getString throw JSONException when a present
		// value has the wrong type.
		if (object.has("device")) {
			JSONObject deviceElement = object.getJSONObject("device");
			if (deviceElement.has("contract")) {
				setContract(deviceElement.getInt("contract"));
			}
			if (deviceElement.has("is_jailbroken")) {
				setIsJailbroken(deviceElement.getBoolean("is_jailbroken"));
			}
			if (deviceElement.has("device_type")) {
				setDeviceType(deviceElement.getString("device_type"));
			}
			if (deviceElement.has("guid")) {
				setGuid(deviceElement.getString("guid"));
			}
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// contract and is_jailbroken are always written, as 0 and false when never set.
		JSONObject object = new JSONObject()
			.put("device",
				new JSONObject()
					.put("contract", contract())
					.put("is_jailbroken", isJailbroken())
					.put("device_type",  deviceType())
					.put("guid", guid())
			);
        
		return object;
	}

	private int mContract;
	private boolean mIsJailbroken;
	private String mDeviceType;
	private String mGuid;
}
