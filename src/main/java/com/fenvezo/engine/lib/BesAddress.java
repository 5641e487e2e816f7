/*
 * Parses server address strings into scheme, host, port and context path. The factory that is
 * called picks the default port: 52311 for masthead strings, 443 for management extender strings.
 * Instances are created only through the private constructor inside fromString, and validation
 * failures are thrown as BesAddressException carrying a string resource id. toServerAddress and
 * toString rebuild URL text from the fields, and toMastheadAddress rewrites an instance in place.
 */
package com.fenvezo.engine.lib;

import com.fenvezo.engine.R;

import java.util.Locale;

public class BesAddress {
	private boolean isHttps;
	private String hostName;
	private int port;
	private String contextPath;

	public static BesAddress fromMastheadString(String masthead) throws BesAddressException {
		return fromString(masthead, 52311);
	}

	public static BesAddress fromMgmtExtenderString(String masthead) throws BesAddressException {
		return fromString(masthead, 443);
	}

	private static BesAddress fromString(String masthead, int defaultPort) throws BesAddressException {
		if (null == masthead)
			return null;
		// Lowercasing uses the default locale, so the original case of the host and path is lost.
		// With no scheme prefix, isHttps keeps its default false.
		String str = masthead.toLowerCase(Locale.getDefault()).trim();

		BesAddress besAddress = new BesAddress();

		if (str.startsWith("http://")) {
			besAddress.setHttps(false);
			str = str.substring(7);
		} else if (str.startsWith("https://")) {
			besAddress.setHttps(true);
			str = str.substring(8);
		}

		// Both indexes come from the string with the scheme removed. A colon found after the first
		// slash is rejected as an invalid port.
		int slash = str.indexOf('/');
		int colon = str.indexOf(':');

		String hostName = null;
		if (colon != -1) {
			hostName = str.substring(0, colon);
		} else if (slash != -1) {
			hostName = str.substring(0, slash);
		} else {
			hostName = str;
		}

		// Inputs such as ":80" or "/x" leave an empty host and fail here.
		if (hostName.trim().length() == 0)
			throw new BesAddressException(R.string.MastheadErrorNoHostName);
		besAddress.setHostName(hostName);

		if (colon != -1) {
			String s = null;
			if (slash != -1) {
				if (colon > slash)
					throw new BesAddressException(R.string.MastheadErrorInvalidPort);
				s = str.substring(colon + 1, slash);
			} else
				s = str.substring(colon + 1);
			int port = 0;
			try {
				port = Integer.parseInt(s);
			} catch (RuntimeException runtimeexception) {
				throw new BesAddressException(R.string.MastheadErrorInvalidPort);
			}
			// Accepts ports 1 to 65535. Empty or non-numeric text, as in "srv:/", fails when it is
			// parsed above.
			if (port <= 0 || port >= 65536)
				throw new BesAddressException(R.string.MastheadErrorInvalidPort);
			besAddress.setPort(port);
		} else {
			besAddress.setPort(defaultPort);
		}

		// A lone trailing slash leaves contextPath null.
		if (slash != -1 && slash != str.length() - 1)
			besAddress.setContextPath(str.substring(slash + 1));
		return besAddress;
	}

	private BesAddress() {
		super();

	}

	public boolean isHttps() {
		return isHttps;
	}

	private void setHttps(boolean isHttps) {
		this.isHttps = isHttps;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public String toServerAddress() {
		return (isHttps ? "https://" : "http://") + hostName + ":" + port;
	}

	@Override
	public String toString() {
		return (isHttps ? "https://" : "http://") 
				+ hostName 
				+ ":" + port 
				+ "/" + contextPath;
	}

	/**
	 * Keeps the host but forces http, port 52311 and the context path "masthead".
	 */
	public void toMastheadAddress() {
		this.setHttps(false);
		this.setPort(52311);
		this.setContextPath("masthead");
	}
}
