/*
 * Carries a result code, timestamp and response JSON back over AIDL, with storage and parceling
 * done by AidlResponse. On the receiving side, CREATOR rebuilds each instance through the Parcel
 * constructor.
 */
package com.fenvezo.engine.safe.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvezo.engine.aidl.AidlResponse;

public class SafeResponse extends AidlResponse implements Parcelable {

	public static final Parcelable.Creator<SafeResponse> CREATOR
    = new Parcelable.Creator<SafeResponse>() {
        public SafeResponse createFromParcel(Parcel in) {
            return new SafeResponse(in);
        }

        public SafeResponse[] newArray(int size) {
            return new SafeResponse[size];
        }        
    };
	
	@Override
	public String getTag() {
		return "[SafeResponse]";
	}
	public SafeResponse(Parcel in) {
		super(in);
	}

	public SafeResponse(int result, long timeStamp, String responseJson){
		super(result, timeStamp, responseJson);
	}
}
