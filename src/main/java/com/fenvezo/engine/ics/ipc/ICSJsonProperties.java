/*
 * JSON names for the GetInfo command: the command name sent in a request and the keys expected in
 * its response; the string values, not the constant names, are the keys.
 */
package com.fenvezo.engine.ics.ipc;

public final class ICSJsonProperties
{
	public static final class GetInfo
	{
		public static final String CommandName = "GetInfo";
		
		public static final class Response
		{
			public static final String WrappingPackage = "WrappingPackage";
			public static final String DeviceIdString = "DeviceId";
			public static final String UserIdString = "UserId";
			public static final String ServerUrlString = "ServerUrl";
			public static final String LastSyncTimeLong = "LastSyncTime";
			public static final String BuildVersionString = "BuildVersion";
		}
	}
}
