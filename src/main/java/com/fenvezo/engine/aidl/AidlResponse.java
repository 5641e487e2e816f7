/*
 * Result of a command, carrying a status code, the id of the command it answers and a JSON body;
 * it crosses processes as a Parcel, and subclasses supply the log tag.
 */
package com.fenvezo.engine.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public abstract class AidlResponse implements Parcelable {

	/**
	 * Status codes are compared by number on the receiving side; TemCommandListener treats only
	 * SUCCESS as success.
	 */
	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	public static final int EXCEPTION = 3;
	public static final int UNAUTHORIZED = 4;
	public static final int UNSUPPORTED = 5;
	
	public static final String EMPTY_JSON = "{}";
	
	public int responseCode;
    public long commandId;
    public String responseJson;
    
    public AidlResponse(int responseCode, long commandId, String responseJson) {
		this.responseCode = responseCode;
		this.commandId = commandId;
		this.responseJson = responseJson;
	}
    
	public int getResponseCode() {
		return responseCode;
	}
    
	public String getResponseJson() {
		return responseJson;
	}
    
	public AidlResponse(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Must read int, long, string, the order writeToParcel writes them.
	 */
	private void readFromParcel(Parcel in) {
		responseCode = in.readInt();
		commandId = in.readLong();
		responseJson = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(responseCode);
		dest.writeLong(commandId);
		dest.writeString(responseJson);
	}
	
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(getTag());
		sb.append("[");
		sb.append("responseCode");
		sb.append("=");
		sb.append(responseCode);
		sb.append(", ");
		sb.append("commandId");
		sb.append("=");
		sb.append(commandId);
		sb.append(", ");
		sb.append("responseJson");
		sb.append("=");
		sb.append(responseJson);
		sb.append("]");
		
		return sb.toString();
	}
	
	public abstract String getTag();
	
	/**
	 * A null message becomes the text "null"; a message of say "x" gives {"exception":"say
	 * \"x\""}.
	 */
	public static String exceptionToJson(Exception ex) {
        // the message is escaped so quotes in it cannot break the JSON
        return "{\"exception\":" + JSONObject.quote(String.valueOf(ex.getMessage())) + "}";
    }
}
