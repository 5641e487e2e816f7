/*
 * Wraps a command type and its JSON text as a Parcelable request whose fields and parceling come
 * from AidlRequest. sendRequest turns the given binder into the ITemSafeService interface and
 * hands itself to sendCommand, returning that call's response.
 */
package com.fenvezo.engine.safe.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.fenvezo.engine.aidl.AidlRequest;
import com.fenvezo.engine.aidl.AidlResponse;

/**
 * 
 * Create AIDL request(Parcelable)
 * 
 */

public class SafeRequest extends AidlRequest implements Parcelable {
	
	public static final Parcelable.Creator<SafeRequest> CREATOR = new Parcelable.Creator<SafeRequest>() {  
        public SafeRequest createFromParcel(Parcel in) {
             return new SafeRequest(in);  
        }  
  
        public SafeRequest[] newArray(int size) {  
            return new SafeRequest[size];  
        }        
    };


	public SafeRequest(String commandType, String commandJson) {
		super(commandType, commandJson);
	}
	
	@Override
	public String getTag() {
		return "[SafeRequest]";
	}

	public SafeRequest(Parcel in) {
		super(in);
	}

	@Override
	public AidlResponse sendRequest(IBinder mBinder) throws RemoteException {
	    // asInterface gives the local object when the service runs in this process, otherwise a
	    // proxy that parcels this request across the binder.
	    ITemSafeService mService = ITemSafeService.Stub.asInterface(mBinder);
	    
	    return mService.sendCommand(this);
	}

}
