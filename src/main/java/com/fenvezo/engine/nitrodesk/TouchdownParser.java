/*
 * Turns two kinds of Touchdown input into beans. A delimited key=value parameter string, plus the
 * policy files it may name, becomes a TouchdownConfigurationBean. The attributes and child
 * elements of a status XML document are written into a TouchdownStatusBean.
 * TouchdownInspectors.push uses the XML methods after it has located the Configuration, Policies
 * and UserConfiguration elements. Key matching is case-insensitive throughout. A key the code does
 * not recognise is skipped silently in the parameter string and logged at info level in the XML.
 */
package com.fenvezo.engine.nitrodesk;

import android.util.Log;

import com.fenvezo.engine.jni.TouchdownStatusBean;
import com.fenvezo.engine.lib.Misc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TouchdownParser
{
    // Configuration parameters
    private static final String PARAM_CONFIG_USERID = "userid";
    /**
     * These names are compared case-insensitively with the text before the first '=' of each
     * setting in parseConfigurationBean.
     */
    private static final String PARAM_CONFIG_EMAIL = "email";
    private static final String PARAM_CONFIG_PASSWORD = "password";
    private static final String PARAM_CONFIG_DOMAIN = "domain";
    private static final String PARAM_CONFIG_SERVER = "server";
    private static final String PARAM_CONFIG_DEVICEID = "deviceid";
    private static final String PARAM_CONFIG_DEVICETYPE = "devicetype";
    private static final String PARAM_CONFIG_POLITE = "polite";
    private static final String PARAM_CONFIG_CERTPASSWORD = "certpassword";
    private static final String PARAM_CONFIG_ALLOWANYCERT = "allowanycert";
    private static final String PARAM_CONFIG_AUTOSTART = "autostart";
    private static final String PARAM_CONFIG_USERCERTIFICATE = "usercertificate";
    private static final String PARAM_CONFIG_POLICIESFILE = "policiesfile";
    private static final String PARAM_CONFIG_USERCONFIGFILE = "userconfigfile";

    // Status parameters - attributes of the Configuration node in the status XML
    private static final String PARAM_STATUS_USER_ID = "userid";
    /**
     * These names are compared case-insensitively with attribute names on the Configuration
     * element. The md5-named values are stored as received; nothing is hashed here.
     */
    private static final String PARAM_STATUS_EMAIL = "email";
    private static final String PARAM_STATUS_PASSWORD_MD5 = "passwordmd5";
    private static final String PARAM_STATUS_DOMAIN = "domain";
    private static final String PARAM_STATUS_SERVER = "server";
    private static final String PARAM_STATUS_DEVICE_ID = "deviceid";
    private static final String PARAM_STATUS_DEVICE_TYPE = "devicetype";
    private static final String PARAM_STATUS_ALLOW_ANY_SERVER_CERT = "allowanyservercert";
    private static final String PARAM_STATUS_CERT_PASSWORD_MD5 = "certpasswordmd5";
    private static final String PARAM_STATUS_CERT_MD5 = "certmd5";
    private static final String PARAM_STATUS_HAS_NON_MDM_LICENSE = "hasnonmdmlicense";

    /**
     * Splits the input on every comma and semicolon, quoted or not, then splits each part at its
     * first '=' and passes the value through Misc.removeQuotes. For example,
     * "userid=u1;autostart=true" sets userId to "u1" and sets autostart from Misc.isTrue("true").
     * A repeated key keeps its last value. Any RuntimeException inside the loop discards the whole
     * bean and returns null. That includes a part with no '=', where substring(0, -1) throws, so
     * an empty input also gives null. A null input throws before the loop.
     */
    public static TouchdownConfigurationBean parseConfigurationBean(String parameters) {
        TouchdownConfigurationBean tcb = new TouchdownConfigurationBean();
        String[] configSettings = parameters.split(",|;");
        for (String setting : configSettings) {
            try {
                int idx = setting.indexOf('=');
                // Lower-casing uses the default locale, but the comparisons below ignore case
                // anyway.
                String key = setting.substring(0, idx).toLowerCase(Locale.getDefault());
                String value = Misc.removeQuotes(setting.substring(idx + 1));
                if (PARAM_CONFIG_USERID.equalsIgnoreCase(key)) {
                    tcb.setUserId(value);
                } else if (PARAM_CONFIG_EMAIL.equalsIgnoreCase(key)) {
                    tcb.setEmail(value);
                } else if (PARAM_CONFIG_PASSWORD.equalsIgnoreCase(key)) {
                    tcb.setPassword(value);
                } else if (PARAM_CONFIG_DOMAIN.equalsIgnoreCase(key)) {
                    tcb.setDomain(value);
                } else if (PARAM_CONFIG_SERVER.equalsIgnoreCase(key)) {
                    tcb.setServer(value);
                } else if (PARAM_CONFIG_DEVICEID.equalsIgnoreCase(key)) {
                    tcb.setDeviceId(value);
                } else if (PARAM_CONFIG_DEVICETYPE.equalsIgnoreCase(key)) {
                    tcb.setDeviceType(value);
                } else if (PARAM_CONFIG_CERTPASSWORD.equalsIgnoreCase(key)) {
                    tcb.setCertPassword(value);
                } else if (PARAM_CONFIG_ALLOWANYCERT.equalsIgnoreCase(key)) {
                    tcb.setAllowAnyCert(Misc.isTrue(value));
                } else if (PARAM_CONFIG_AUTOSTART.equalsIgnoreCase(key)) {
                    tcb.setAutostart(Misc.isTrue(value));
                } else if (PARAM_CONFIG_USERCERTIFICATE.equalsIgnoreCase(key)) {
                    tcb.setUserCertificate(value);
                } else if (PARAM_CONFIG_POLICIESFILE.equalsIgnoreCase(key)) {
                    // If the named file cannot be read, loadPoliciesFromFile returns null and
                    // getPolicies throws NullPointerException. The catch below then turns the
                    // whole result into null. Only the file's map is kept; its reset flag is not
                    // carried into the configuration bean.
                    tcb.setPolicies(loadPoliciesFromFile(value).getPolicies());
                } else if (PARAM_CONFIG_USERCONFIGFILE.equalsIgnoreCase(key)) {
                    tcb.setUserConfiguration(loadPoliciesFromFile(value).getPolicies());
                } else if (PARAM_CONFIG_POLITE.equalsIgnoreCase(key)) {
                    tcb.setPolite(Misc.isTrue(value));
                }
            } catch (RuntimeException ex) {
                Log.w("[TEM]", "[TouchdownParser] Got incompatible value [" + setting + "]");
                tcb = null;
                break;
            }
        }
        return tcb;
    }

    /**
     * Reads the file line by line into a new TouchdownPoliciesBean and returns null if the file is
     * missing, unreadable, or an IOException occurs while reading. Each line is split at its first
     * space, so "Foo 12 3" gives key "Foo" and value "12 3". A line with no space becomes a key
     * with a null value, and an empty line is skipped. A bare "ResetPolicies" line sets the reset
     * flag instead of adding an entry, while "ResetPolicies 1" is stored as an ordinary entry. A
     * repeated key keeps its last value.
     */
    public static TouchdownPoliciesBean loadPoliciesFromFile(String filename) {
        filename = Misc.removeQuotes(filename);
        TouchdownPoliciesBean policies = null;
        File policiesFile = new File(filename);
        if (policiesFile.exists() && policiesFile.canRead()) {
            policies = new TouchdownPoliciesBean();
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(policiesFile);
                br = new BufferedReader(fr, 128);
                String line;
                while ((line = br.readLine()) != null) {
                    String key = null;
                    String value = null;
                    // Each line is "<key> <value>" or a bare "<key>"
                    int eqPos = line.indexOf(' ');
                    if (eqPos != -1) {
                        key = line.substring(0, eqPos);
                        value = line.substring(eqPos + 1);
                    } else {
                        if (line.length() == 0) continue;
                        key = line;
                    }
                    if ("ResetPolicies".equals(key) && value == null) {
                        policies.setReset(true);
                    } else {
                        policies.addPolicy(key, value);
                    }
                }
            } catch (IOException e) {
                Log.w("[TEM]", "[TouchdownParser] Got an IOException while processing file ["
                        + policiesFile.getAbsolutePath() + "]", e);
                policies = null;
            } finally {
                // Both readers are closed and close failures are ignored, so the parsed result or
                // the null from the catch is still returned.
                if (fr != null) {
                    try { fr.close(); } catch (IOException e) { /* Ignored */ }
                }
                if (br != null) {
                    try { br.close(); } catch (IOException e) { /* Ignored */ }
                }
            }
        } else {
            Log.w("[TEM]", "[TouchdownParser] Could not open file [" + policiesFile.getAbsolutePath() + "]");
        }
        return policies;
    }

    /**
     * Writes each recognised attribute into the given bean and returns that same bean. Fields
     * whose attribute is absent keep their current values. The three flag attributes go through
     * Misc.isTrue, and every other value is stored as the raw attribute string.
     */
    protected static TouchdownStatusBean updateWithConfigurationParameters(TouchdownStatusBean touchdownStatusBean, NamedNodeMap attributes) {
        for (int i = 0; i < attributes.getLength(); i++) {
            Node node = attributes.item(i);
            String key = node.getNodeName();
            String value = node.getNodeValue();
            if (PARAM_STATUS_USER_ID.equalsIgnoreCase(key)) {
                touchdownStatusBean.setUserid(value);
            } else if (PARAM_STATUS_EMAIL.equalsIgnoreCase(key)) {
                touchdownStatusBean.setEmail(value);
            } else if (PARAM_STATUS_PASSWORD_MD5.equalsIgnoreCase(key)) {
                touchdownStatusBean.setPasswordMd5(value);
            } else if (PARAM_STATUS_DOMAIN.equalsIgnoreCase(key)) {
                touchdownStatusBean.setDomain(value);
            } else if (PARAM_STATUS_SERVER.equalsIgnoreCase(key)) {
                touchdownStatusBean.setServer(value);
            } else if (PARAM_STATUS_DEVICE_ID.equalsIgnoreCase(key)) {
                touchdownStatusBean.setDeviceId(value);
            } else if (PARAM_STATUS_DEVICE_TYPE.equalsIgnoreCase(key)) {
                touchdownStatusBean.setDeviceType(value);
            } else if (PARAM_STATUS_ALLOW_ANY_SERVER_CERT.equalsIgnoreCase(key)) {
                touchdownStatusBean.setAllowAnyServerCert(Misc.isTrue(value));
            } else if (PARAM_STATUS_CERT_PASSWORD_MD5.equalsIgnoreCase(key)) {
                touchdownStatusBean.setCertPasswordMd5(value);
            } else if (PARAM_STATUS_CERT_MD5.equalsIgnoreCase(key)) {
                touchdownStatusBean.setCertMd5(value);
            } else if (PARAM_STATUS_HAS_NON_MDM_LICENSE.equalsIgnoreCase(key)) {
                touchdownStatusBean.setHasNonMdmLicense(Misc.isTrue(value));
            } else {
                Log.i("[TEM]", "[TouchdownParser] Got an unhandled property [" + key + "]");
            }
        }
        return touchdownStatusBean;
    }

    public static void updateWithPolicies(TouchdownStatusBean touchdownStatusBean, Node policiesNode) {
        touchdownStatusBean.setPolicies(xmlToPoliciesMap(policiesNode));
    }

    public static void updateWithUserConfiguration(TouchdownStatusBean touchdownStatusBean, Node userConfiguration) {
        touchdownStatusBean.setUserConfiguration(xmlToPoliciesMap(userConfiguration));
    }

    /**
     * Reads every child of baseNode as an element with a name attribute, which becomes the map
     * key. The value attribute is optional and maps to null when absent. Two children with the
     * same name keep the later value. An element with no children yields an empty map.
     */
    public static HashMap<String, String> xmlToPoliciesMap(Node baseNode) {
        NodeList policies = baseNode.getChildNodes();
        HashMap<String, String> policiesMap = new HashMap<String, String>();
        for (int i = 0; i < policies.getLength(); i++) {
            Node policy = policies.item(i);
            NamedNodeMap policyValues = policy.getAttributes();
            String policyName = policyValues.getNamedItem("name").getNodeValue();
            String policyValue = null;
            Node internalPolicyValue = policyValues.getNamedItem("value");
            if (internalPolicyValue != null) {
                policyValue = internalPolicyValue.getNodeValue();
            }
            policiesMap.put(policyName, policyValue);
        }
        return policiesMap;
    }
}
