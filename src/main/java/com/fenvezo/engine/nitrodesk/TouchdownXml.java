package com.fenvezo.engine.nitrodesk;

import java.util.Map;

/**
 * Touchdown XML messaging strings
 */
public class TouchdownXml {
	
	/**
	 * This works ahead of the declaration below only because FRAGMENT_POLICY_WITHOUT_VALUE is a
	 * compile-time constant. The result is "<Policy name='ResetPolicies' />".
	 */
	protected final static String FRAGMENT_RESET_POLICIES = String.format(TouchdownXml.FRAGMENT_POLICY_WITHOUT_VALUE, "ResetPolicies");
	protected final static String FRAGMENT_DONT_RESET_POLICIES = "";

	// Commands sent to Touchdown (Java ---> Touchdown)
	protected final static String XML_GET_POLICIES = "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='getpolicies'><GetPolicies></GetPolicies></Command></AgentCommands>";
	/**
	 * The two %s slots are joined directly inside <Policies>, so each must already be a complete
	 * fragment or "".
	 */
	protected final static String XML_SET_POLICIES = "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='setpolicies'><SetPolicies><Policies>%s%s</Policies></SetPolicies></Command></AgentCommands>";
	protected final static String XML_USER_CONFIG = "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='setuserconfiguration'><SetUserConfiguration>%s</SetUserConfiguration></Command></AgentCommands>";
	protected final static String XML_GET_LOGS = "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='getlogs'></Command></AgentCommands>";
	protected final static String XML_WIPE = "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='wipe'><Wipe wipeSD='%s'></Wipe></Command></AgentCommands>";
	/**
	 * Every value lands in a single-quoted attribute or element body unescaped, so callers must
	 * escape it first.
	 */
	protected final static String XML_CONFIGURE = "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='configure'><Configure correlationid='%s' userid='%s' email='%s' password='%s' domain='%s' server='%s' deviceid='%s' devicetype='%s' certpassword='%s' allowanyservercert='%s' autostart='%s'><ClientCert>%s</ClientCert><Policies>%s</Policies><SetUserConfiguration>%s</SetUserConfiguration></Configure></Command></AgentCommands>";

	protected final static String FRAGMENT_POLICY_WITHOUT_VALUE = "<Policy name='%s' />";
	protected final static String FRAGMENT_POLICY_WITH_VALUE = "<Policy name='%s' value='%s' />";
	
	
	
	/**
	 * Define set of policies.
	 * Each policy has a string value or not optionally depending on any associated parameters.
	 * 
	 * @param policies set of policies to format into XML policy fragments.  
	 * @return XML string of the policy fragments
	 */
	public static String toPolicies(final Map<String, String> policies) {
		final StringBuilder ret = new StringBuilder(256);
		if (policies != null) {
			// Fragments follow the map's own iteration order. A null map yields "".
			for (final String key : policies.keySet()) {
				final String value = policies.get(key);
				// A null or empty value drops the value attribute: {"A": ""} becomes <Policy
				// name='A' />.
				if (value == null || value.length() == 0) {
					ret.append(String.format(FRAGMENT_POLICY_WITHOUT_VALUE, escapeXml(key)));
				}
				else {
					ret.append(String.format(FRAGMENT_POLICY_WITH_VALUE, escapeXml(key), escapeXml(value)));
				}
			}
		}
		return ret.toString();
	}

	// Escape text for use inside an XML attribute value
	private static String escapeXml(final String text) {
		if (text == null) return null;
		// "&" must be replaced first. Otherwise the entities added by later replacements would be
		// escaped again: "a<b" would become "a&amp;lt;b" instead of "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

}
