/*
 * Handles two enrollment actions. handleRequestAuthenticationCommand turns a command string into a
 * URL for a notification: it splits the parameters into tokens, uses the first token as the base
 * URL and the rest as query parameters, and picks out auth_user. sendByeBye sends the unenroll
 * message on a background thread. It returns at once, and failures are only logged.
 */
package com.fenvezo.engine.enrollment;

import android.content.Context;
import android.util.Log;

import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.ui.FancyNotifications;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Pattern;

public class EnrollmentManager {


	public static boolean handleRequestAuthenticationCommand(Context context, String authServerParams){
		String queryOriginal=null;
		String query = null;

		int i=0;
		boolean authUser=false;
		Scanner s = new Scanner(authServerParams);
		// A token is a double-quoted run, a single-quoted run, or a run of letters, digits and the
		// characters = . - _ : / and '. Any other character separates tokens.
		Pattern p=Pattern.compile("\"[^\"]*\"|'[^']*'|[0-9A-Za-z=\\.\\-_://']+");
		String token;
		while ( (token=s.findInLine(p))!=null ) {
			token = Misc.removeQuotes(token);
			if (i==0) {
				query=token;
				queryOriginal=token;
				// Only query gets the trailing slash. queryOriginal keeps the first token
				// unchanged, and both values go to the notification.
				if (!query.endsWith("/")) {
					query+="/";
				}
			} else {
				if (i==1) {
					query+="?"+token;
				} else {
					query+="&"+token;
				}
				try {
					if (token.indexOf('=')!=-1) {
						String tokens[]=token.split("=");
						// The token must contain exactly one '='. Boolean.valueOf is true only for
						// "true" in any case, so auth_user=yes gives false. A later auth_user
						// token overrides an earlier one.
						if (tokens.length==2 && "auth_user".equals(tokens[0])) {
							authUser=Boolean.valueOf(tokens[1]);
						}
					}
				}catch (Exception e) {
					Log.w("[TEM]","[EnrollmentManager] Could not process token ["+token+"]");
				}
			}
			i++;
		}

		boolean handled;
		// query stays null only when no token matched at all, for example for an empty or
		// all-whitespace string.
		if(query == null){
			Log.w("[TEM]","[EnrollmentManager] Requesting authentication command failed for arguments ["+authServerParams+"]");
			handled = false;
		} else {
			Log.i("[TEM]","[EnrollmentManager] Requesting authentication using URL ["+query+"]");

			FancyNotifications.createRequestAuthenticationNotification(context, queryOriginal, query, authUser);
			handled = true;
		}
		return handled;
	}

	public static void sendByeBye(final URL mgmtExtenderSecurityURL, final String secretToken,
			final String guid) {
		// The network call runs on its own thread so that the caller is not blocked.
		Thread byebyeThread = new Thread(){
			public void run(){
				EnrollmentComms enrollmentComms = new EnrollmentComms();
				EnrollmentByebyeRequest byebyeRequest = 
						EnrollmentJson.byebyeRequest(secretToken, guid);
				try {
					enrollmentComms.pingNoPong(mgmtExtenderSecurityURL, byebyeRequest, guid);
				} catch (Exception e) {
					// Every exception, including EnrollmentException, stops here, so an unenroll
					// failure never reaches the caller of sendByeBye.
					Log.w("[TEM]","[EnrollmentManager] [" + guid +"] Could not unenroll from management extender");
				}
			}
		};

		
		byebyeThread.setName("Leaving enrollment ["  + mgmtExtenderSecurityURL.toExternalForm() + "]");
		byebyeThread.start();
	}
}
