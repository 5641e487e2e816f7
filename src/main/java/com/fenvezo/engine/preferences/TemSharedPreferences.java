/*
 * Wraps the app's SharedPreferences file named after the package behind a lazily created
 * singleton, and defines the keys and defaults used with it. Construction compares the stored
 * LastVersion with the agent version read through Inspectors; on a mismatch it clears the GCM
 * registration and then stores the new version. Instance getters and setters go through the
 * SharedPreferences API and commit synchronously. The static FromOtherProcesses readers instead
 * parse the preferences XML file on disk, and fall back to a freshly constructed instance when the
 * key is not found there.
 */
package com.fenvezo.engine.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvezo.engine.gcm.TemGCM;
import com.fenvezo.engine.inspectors.Inspectors;
import com.fenvezo.engine.lib.ApplicationPaths;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TemSharedPreferences {

    /**
     * ########## Common Shared Preferences ##########
     */
    public static final String LAST_VERSION = "LastVersion";
    /**
     * A missing stored version reads as this value, so a first run takes the update path unless
     * the current version equals it exactly.
     */
    public static final String LAST_VERSION_DEFAULT = "0.0.00000.0";
    /**
     * *********************************************
     */

    /**
     * ########## Enrollment Shared Preferences ##########
     */
    public static final String ENROLLMENT_SECURITY_URL = "SecurityUrl";
    public static final String ENROLLMENT_SECURITY_URL_DEFAULT = "";
    public static final String ENROLLMENT_SERVER_CONTRACT = "ServerContract";
    public static final String ENROLLMENT_SERVER_CONTRACT_DEFAULT = "0";
    public static final String ENROLLMENT_CLIENT_CONTRACT = "ClientContract";
    public static final String ENROLLMENT_CLIENT_CONTRACT_DEFAULT = "0";
    public static final String ENROLLMENT_SECRET_TOKEN = "SecretToken";
    public static final String ENROLLMENT_SECRET_TOKEN_DEFAULT = "";
    public static final String ENROLLMENT_TIME = "EnrollmentTime";
    public static final String ENROLLMENT_TIME_DEFAULT = "0";
    public static final String ENROLLMENT_TAG = "EnrollmentTag";
    public static final String ENROLLMENT_TAG_DEFAULT = "";
    public static final String ENROLLMENT_AUTH_MODE = "AuthenticationMode";
    public static final String ENROLLMENT_AUTH_MODE_DEFAULT = "";
    public static final String ENROLLMENT_AUTHENTICATED = "Authenticated";
    public static final boolean ENROLLMENT_AUTHENTICATED_DEFAULT = false;
    public static final String AUTHENTICATED_ID = "AuthenticatedId";
    public static final String AUTHENTICATED_ID_DEFAULT = "";
    public static final String AUTHENTICATION_TIME = "AuthenticationTime";
    public static final String AUTHENTICATION_TIME_DEFAULT = "0";
    public static final String ENROLLED = "Enrolled";
    public static final boolean ENROLLED_DEFAULT = false;
    public static final String EMAIL_ADDRESS = "EmailAddress";
    public static final String EMAIL_ADDRESS_DEFAULT = "";
    public static final String ENROLL_PASSWORD = "EnrollPassword";
    public static final String ENROLL_PASSWORD_DEFAULT = "";
    public static final String SERVER_ADDRESS = "ServerAddress";
    public static final String SERVER_ADDRESS_DEFAULT = "";
    /**
     * *********************************************
     */
    /**
     * ########## GCM Shared Preferences ##########
     */
    public static final String LAST_REPORT_TIME = "LastReportTime";
    /**
     * A null default means getString returns null while no report time has been stored.
     */
    public static final String LAST_REPORT_TIME_DEFAULT = null;
    /**
     * *********************************************
     */
    /**
     * ########## Other Shared Preferences ##########
     */
    public static final String ACCEPTED_LICENSE = "AcceptedLicense";
    public static final boolean ACCEPTED_LICENSE_DEFAULT = false;
    public static final String AGENT_RUNNING = "AgentRunning";
    public static final boolean AGENT_RUNNING_DEFAULT = false;
    public static final String SECURITY_POLICIES_APPLIED = "SecurityPoliciesApplied";
    public static final String SECURITY_POLICIES_APPLIED_DEFAULT = "";
    public static final String EMPLOYEE_OWNED = "EmployeeOwned";
    public static final boolean EMPLOYEE_OWNED_DEFAULT = false;
    public static final String SAFE_SHOW_IN_OVERVIEW = "SafeShowInOverview";
    /**
     * The only boolean default here that is true.
     */
    public static final boolean SAFE_SHOW_IN_OVERVIEW_DEFAULT = true;
    public static final String ALLOW_GPS = "AllowGps";
    public static final boolean ALLOW_GPS_DEFAULT = false;
    /**
     * Stored under the key CaptureALogs, not under a name matching the constant.
     */
    public static final String SAVE_ALOGS_ENABLED = "CaptureALogs";
    public static final boolean SAVE_ALOGS_ENABLED_DEFAULT = false;
    /**
     * *********************************************
     */
    public static final String MDM_SERVER_URL = "MdmServerUrl";
    public static final String MDM_SERVER_URL_DEFAULT = "";
    /**
     * ########## Singleton ##########
     */
    private static TemSharedPreferences INSTANCE;
    private SharedPreferences sharedPreferences;
    /**
     * Created on first use by getValueDirectlyFromPreferencesFile and reused by every later call,
     * across all instances.
     */
    private static DocumentBuilder builder = null;

    /**
     * Returns the same instance on every call; only the FromOtherProcesses fallbacks construct
     * separate ones.
     */
    public static TemSharedPreferences getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (TemSharedPreferences.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TemSharedPreferences(context);
                }
            }
        }
        return INSTANCE;
    }

    private TemSharedPreferences(Context context) {
        super();
        // Getting shared preferences
        sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Check version changes
        String savedVersion = getString(LAST_VERSION, LAST_VERSION_DEFAULT);
        // When currentVersion is null, equals returns false, so the update path also runs in that
        // case.
        String currentVersion = Inspectors.getValue(context, "TemVersionName");
        if (!savedVersion.equals(currentVersion)) {
            Log.i("[TEM]", "[TemSharedPreferences] Agent has been updated from version [" + savedVersion + "] to [" + currentVersion + "]");
            // Runs before the new version is stored, so if the process stops between the two
            // steps, the cleanup repeats on the next start.
            refreshAfterUpdate(context);
            setString(LAST_VERSION, currentVersion);
            Log.i("[TEM]", "[TemSharedPreferences] Updated current version to [" + currentVersion + "]");
        }
    }

    /**
     * This method performs all the required cleanings just after the agent is
     * updated.
     */
    private void refreshAfterUpdate(Context context) {
        // Force cleaning of GCM
        TemGCM.forgetRegId(context);
    }
    /**
     * #############################################
     * ############# COMMON METHODS ################
     * #############################################
     */
    public boolean setString(String property, String value) {
        // commit writes synchronously and returns false when the write to disk fails.
        return sharedPreferences.edit().putString(property, value).commit();
    }

    public String getString(String property, String def) {
        // Returns def when the key is absent.
        return sharedPreferences.getString(property, def);
    }

    /**
     * Parses the preferences file at the path from ApplicationPaths and returns, for the first
     * element with tag xmlType whose name attribute equals key, its value attribute or else its
     * text. For example, a boolean element named Enrolled with value true gives "true", and a
     * string element named EmailAddress gives its text. Any exception, including a missing file,
     * yields null.
     */
    private static String getValueDirectlyFromPreferencesFile(
            String xmlType, String key) {
        String ret = null;
        FileInputStream fis = null;
        try {
            String filename = ApplicationPaths.getSharedPreferencesFile();
            // Built once and then reused for every later parse.
            if (builder == null) {
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                builder = docBuilderFactory.newDocumentBuilder();
            }
            fis = new FileInputStream(filename);
            Document document = builder.parse(fis);
            NodeList nodes = document.getElementsByTagName(xmlType);
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                Node nameNode = node.getAttributes().getNamedItem("name");
                // Elements without a name attribute are skipped rather than failing.
                if (nameNode != null && key.equals(nameNode.getNodeValue())) {
                    Node valueNode = node.getAttributes().getNamedItem("value");
                    // Boolean entries carry a value attribute, while string entries keep their
                    // value as element text, so both forms are handled.
                    ret = valueNode != null ? valueNode.getNodeValue() : node.getTextContent();
                    break;
                }
            }
        } catch (Throwable t) {
        } finally {
            // Runs on success and on failure so the stream is always closed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        // Null means not found or not readable; the callers treat both the same way.
        return ret;
    }

    public static String getStringFromOtherProcesses(Context c, String key, String defaultVal) {
        // Reads the file on disk so that values committed by another process are seen, not only
        // this process's in-memory copy.
        String temp = getValueDirectlyFromPreferencesFile(
                "string", key);
        if (temp == null) {
            // Builds a new instance instead of using the singleton, so the constructor's version
            // check runs again here.
            SharedPreferences prefs = new TemSharedPreferences(c).sharedPreferences;
            return prefs.getString(key, defaultVal);
        }
        // A string found on disk is returned as it is, even when empty, unlike the boolean reader.
        return temp;
    }

    public boolean setBoolean(String property, boolean value) {
        return sharedPreferences.edit().putBoolean(property, value).commit();
    }

    public boolean getBoolean(String property, boolean def) {
        return sharedPreferences.getBoolean(property, def);
    }

    public static boolean getBooleanFromOtherProcesses(Context c, String key, boolean defaultVal) {
        String temp = getValueDirectlyFromPreferencesFile(
                "boolean", key);
        // An empty value counts as absent and falls back to the preferences API.
        if (temp != null && !"".equals(temp)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
            // such as "yes", gives false.
            return Boolean.parseBoolean(temp);
        } else {
            // This also constructs a new instance, with the same version check as the string
            // reader.
            SharedPreferences prefs = new TemSharedPreferences(c).sharedPreferences;
            return prefs.getBoolean(key, defaultVal);
        }
    }

    /**
     * This method removes all the shared preferences
     *
     * @return True if the wipe was successful
     */
    public boolean reset() {
        // Check all preferences and remove them
        Map<String, ?> all = sharedPreferences.getAll();
        // One editor collects all removals so that they are applied in a single commit.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Keys come from the getAll snapshot taken above, so removing them through the editor does
        // not change the set being iterated.
        for (String key : all.keySet()) {
            editor.remove(key);
        }
        // The wipe reports success only if this single commit reaches disk.
        return editor.commit();
    }
}
