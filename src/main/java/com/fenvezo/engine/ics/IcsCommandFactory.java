/*
 * Singleton factory for requests to the external service. newGetInfo builds a GetInfo request and
 * attaches an IcsInformationListener, so a reply to it leads to an IcsPlugin being registered. The
 * override of newRequest makes every request this factory builds an ICSRequest carrying the given
 * command name and payload.
 */
package com.fenvezo.engine.ics;

import android.content.Context;

import com.fenvezo.engine.aidl.AidlCommandFactory;
import com.fenvezo.engine.ics.aidl.ICSRequest;
import com.fenvezo.engine.ics.ipc.ICSJsonProperties;

public class IcsCommandFactory extends AidlCommandFactory<ICSRequest>
{
//*****************************************************************************************************************	
//	Variables
//*****************************************************************************************************************
	
	private static IcsCommandFactory INSTANCE;
	
//*****************************************************************************************************************	
//	Static methods
//*****************************************************************************************************************
	
	public static IcsCommandFactory getInstance()
	{
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both saw null from building two instances.
		if ( INSTANCE == null )
			synchronized ( IcsCommandFactory.class )
			{
				if ( INSTANCE == null )
					INSTANCE = new IcsCommandFactory();
			}
		
		return INSTANCE;
	}

//*****************************************************************************************************************	
//	Constructors
//*****************************************************************************************************************

	private IcsCommandFactory()
	{
	}
	
//*****************************************************************************************************************	
//	Public methods
//*****************************************************************************************************************
	
	/**
	 * Get ICS information command
	 */
	public ICSRequest newGetInfo( Context context )
	{
		ICSRequest request = newRequest( ICSJsonProperties.GetInfo.CommandName );
		// The listener keeps the context so it can reach the package manager when the response
		// arrives.
		request.addListener( new IcsInformationListener( context ) );
		return request;
	}
	
	@Override
	public ICSRequest newRequest( String commandName, String commandPayload ) 
	{
		return new ICSRequest( commandName, commandPayload );
	}
}
