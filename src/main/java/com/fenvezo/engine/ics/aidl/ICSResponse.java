/*
 * Parcelable response from the external service; the response code, command id and payload are
 * handed to AidlResponse, and this class adds the creator Android needs to unmarshal it and a log
 * tag.
 */
package com.fenvezo.engine.ics.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvezo.engine.aidl.AidlResponse;

public class ICSResponse extends AidlResponse implements Parcelable
{
	public static final Parcelable.Creator<ICSResponse> CREATOR = new Parcelable.Creator<ICSResponse>() 
	{ 
		public ICSResponse createFromParcel( Parcel in ) 
		{ 
			return new ICSResponse( in ); 
		} 

		public ICSResponse[] newArray( int size ) 
		{ 
			return new ICSResponse[ size ]; 
		} 
	};
	
	public ICSResponse( Parcel in )
	{
		super( in );
	}

	public ICSResponse(int responseCode, long commandId, String payload)
	{
		super( responseCode, commandId, payload );
	}

	@Override
	public String getTag()
	{
		return "[ICSResponse]";
	}
}
