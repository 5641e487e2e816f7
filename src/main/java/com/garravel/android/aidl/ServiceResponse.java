package com.garravel.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What either side answers to a command or a registration: 0 for success,
 * and a message (for GetPolicies, the policies XML).
 */
public class ServiceResponse implements Parcelable {
    private int mResponseCode;
    private String mResponseMessage;

    public ServiceResponse( int responseCode, String responseMessage )
    {
        mResponseCode = responseCode;
        mResponseMessage = responseMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeInt( mResponseCode );
        dest.writeString( mResponseMessage );
    }

    public static final Parcelable.Creator<ServiceResponse> CREATOR = new Parcelable.Creator<ServiceResponse>() {
        public ServiceResponse createFromParcel( Parcel in ) {
            return new ServiceResponse( in.readInt(), in.readString() );
        }

        public ServiceResponse[] newArray( int size ) {
            return new ServiceResponse[size];
        }
    };
}
