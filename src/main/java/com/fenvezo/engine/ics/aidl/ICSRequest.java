/*
 * Parcelable request sent to the external service over AIDL: sendRequest turns the binder into an
 * ITemICSService proxy and passes itself to sendCommand, returning the service's response.
 */
package com.fenvezo.engine.ics.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.fenvezo.engine.aidl.AidlRequest;
import com.fenvezo.engine.aidl.AidlResponse;

public class ICSRequest extends AidlRequest implements Parcelable
{
	/**
	 * Android uses this creator to rebuild the request from a Parcel on the receiving side.
	 */
	public static final Parcelable.Creator<ICSRequest> CREATOR = new Parcelable.Creator<ICSRequest>() 
	{ 
		public ICSRequest createFromParcel( Parcel in ) 
		{ 
			return new ICSRequest( in ); 
		} 
		
		public ICSRequest[] newArray( int size ) 
		{ 
			return new ICSRequest[ size ]; 
		} 
	};
	
	public ICSRequest( Parcel in )
	{
		super( in );
	}

	public ICSRequest( String command, String payload )
	{
		super( command, payload );
	}
	
	@Override
	public AidlResponse sendRequest( IBinder binder ) throws RemoteException
	{
		ITemICSService service = ITemICSService.Stub.asInterface( binder );
		// The request is marshalled through its Parcelable form, and a failed remote call reaches
		// the caller as RemoteException.
		return service.sendCommand( this );
	}

	@Override
	public String getTag()
	{
		return "[ICSRequest]";
	}
}
