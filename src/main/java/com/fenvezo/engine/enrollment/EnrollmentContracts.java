package com.fenvezo.engine.enrollment;

import android.util.Log;

import com.fenvezo.engine.lib.Misc;

import java.util.Arrays;

/**
 * Chooses the enrollment contract version that both agent and server support.
 */
public class EnrollmentContracts {
	protected static final String ANDROID_VERSION_SUFFIX = "version/contracts/Android";
	
	public static final int ERROR_SERVER_TOO_OLD = -1;
	public static final int ERROR_SERVER_TOO_NEW = -2;
	public static final int ERROR_INVALID_PARAMETERS = -3;
	
	// NOTE: this list must be maintained in order
	private static final int[] AGENT_SUPPORTED_PROTOCOLS_SORTED = { 1 };

	/**
	 * Returns the highest contract in both lists, or a negative ERROR_ code. The caller's array is
	 * sorted in place.
	 */
	public static int getLatestSupported(int[] serverContracts) {
		
		if (serverContracts == null || serverContracts.length == 0) {
			Log.w("[TEM]", "[EnrollmentContracts] Server returned an empty list of contracts");
			return ERROR_INVALID_PARAMETERS;
		} else {
			
			// make sure the serverContracts are sorted
			try {
				// Ascending order is needed so the reverse scan meets the highest contract first
				// and index 0 holds the server's lowest.
				Arrays.sort(serverContracts);
			} catch (RuntimeException e) {
				// if sort throws an exception, use our simple bubble sort as a fallback
				Misc.bubbleSort(serverContracts);
			}
					
			int i; 
			for(i = serverContracts.length - 1; i >= 0; --i) {
				// Verify if the agent supports the current protocol starting from the highest
				int j;
				int current = serverContracts[i];
				for(j = AGENT_SUPPORTED_PROTOCOLS_SORTED.length - 1; j >= 0; --j ){
					if( current == AGENT_SUPPORTED_PROTOCOLS_SORTED[j] ){
						return current;
					}
				}
			}

			// No overlap was found. With agent {1}, server {2,3} gives ERROR_SERVER_TOO_NEW, while
			// server {0} gives ERROR_SERVER_TOO_OLD.
			final int clientHighest = AGENT_SUPPORTED_PROTOCOLS_SORTED[AGENT_SUPPORTED_PROTOCOLS_SORTED.length - 1];
			final int serverLowest = serverContracts[0];
			if( clientHighest < serverLowest ){
				return ERROR_SERVER_TOO_NEW;
			} else {
				return ERROR_SERVER_TOO_OLD;
			}
		}
	}
	
	// return the most-recent contract value supported by this client
	public static int getClientLatestSupported() {
		return AGENT_SUPPORTED_PROTOCOLS_SORTED[AGENT_SUPPORTED_PROTOCOLS_SORTED.length - 1];
	}
	
}
