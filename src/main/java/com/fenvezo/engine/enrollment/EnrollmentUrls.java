/*
 * Derives the contract-list URL used by fetchServerProtocols. It adds a trailing slash to the
 * management extender URL, parses it, and sets the context path "version/contracts/Android". Any
 * failure is logged and returns null.
 */
package com.fenvezo.engine.enrollment;

import android.util.Log;

import com.fenvezo.engine.lib.BesAddress;

import java.net.URL;

public class EnrollmentUrls {
	public static URL buildProtocolsUrl(URL enrollmentUrl) {
		URL url = null;
		try {
			String enrollment = enrollmentUrl.toExternalForm();
			if (!enrollment.endsWith("/")) {
				enrollment += "/";
			}
			BesAddress besAddr = BesAddress.fromMgmtExtenderString(enrollment);
			besAddr.setContextPath("version/contracts/Android");
			url = new URL(besAddr.toString());
		} catch (Exception e) {
			Log.w("[TEM]", "[EnrollmentUrls] Could not parse enrollment URL [" + enrollmentUrl + "]");
		}
		return url;
	}
}
