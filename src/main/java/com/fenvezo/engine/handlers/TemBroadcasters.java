/*
 * Sends the two update broadcasts. Each method reuses one static Intent that carries only an
 * action and no extras.
 */
package com.fenvezo.engine.handlers;

import android.content.Context;
import android.content.Intent;

public class TemBroadcasters {

	/**
	 * These intents are built once at class load and shared by every call.
	 */
	private static final Intent UPDATED_SECURITY_POLICY = new Intent(HandlerMessageCodes.ACTION_UPDATED_SECURITY_POLICY);
	private static final Intent UPDATED_MESSAGES = new Intent(HandlerMessageCodes.ACTION_UPDATED_MESSAGES);
	
	public static void fireSecurityPolicyIntent(Context context) {
		context.sendBroadcast(UPDATED_SECURITY_POLICY);
	}
	
	public static void fireUpdatedMessagesIntent(Context context) {
		context.sendBroadcast(UPDATED_MESSAGES);
	}
}
