package com.garravel.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The registration that the agent and Touchdown send each other: who is
 * registering, which service the other side binds to, and whether it is the
 * answer to a registration.
 */
public class RegisterRequest implements Parcelable {
    public String agentPackageName;
    public String agentServiceClassName;
    public String clientPackageName;
    public String clientServiceClassName;
    public String clientName;
    public int isResponse;

    public RegisterRequest() {
    }

    private RegisterRequest( Parcel in )
    {
        agentPackageName = in.readString();
        agentServiceClassName = in.readString();
        clientPackageName = in.readString();
        clientServiceClassName = in.readString();
        clientName = in.readString();
        isResponse = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( agentPackageName );
        dest.writeString( agentServiceClassName );
        dest.writeString( clientPackageName );
        dest.writeString( clientServiceClassName );
        dest.writeString( clientName );
        dest.writeInt( isResponse );
    }

    public static final Parcelable.Creator<RegisterRequest> CREATOR = new Parcelable.Creator<RegisterRequest>() {
        public RegisterRequest createFromParcel( Parcel in ) {
            return new RegisterRequest( in );
        }

        public RegisterRequest[] newArray( int size ) {
            return new RegisterRequest[size];
        }
    };
}
