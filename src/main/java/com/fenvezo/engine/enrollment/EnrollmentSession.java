/*
 * Drives one enrollment conversation with the management server and keeps the state gathered
 * across its round trips. fetchServerProtocols retrieves the server's contract list first. Each
 * later enroll call sends a request fragment, and handleResponse folds the reply into the session
 * fields through processAnswers and processResponse. Once a reply has supplied an enroll URL, the
 * final step writes a masthead file, stores enrollment settings in shared preferences and agent
 * properties, and registers the agent natively. Errors are recorded in mResult plus either
 * mMessage or mErrorResId, for the caller to read after a failure.
 */
package com.fenvezo.engine.enrollment;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.fenvezo.engine.R;
import com.fenvezo.engine.Testing;
import com.fenvezo.engine.jni.AgentPropertyKeys;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.BesAddress;
import com.fenvezo.engine.lib.BesAddressException;
import com.fenvezo.engine.lib.DeviceVersion;
import com.fenvezo.engine.lib.FileDownloader;
import com.fenvezo.engine.lib.FileUtils;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.sqlite.EnrollmentDB;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class EnrollmentSession {
    /**
     * Return codes of enroll and handleResponse; fetchServerProtocols instead returns HTTP-style
     * status codes.
     */
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_CONTINUE = 0;
    public static final int STATUS_COMPLETE = 1;

	private PreEnrollmentBean preEnrollmentBean;

    private Context mContext;
    private String mGuid;
    /**
     * Set by processProtocols. processAnswers reads its last element, so it must be non-null and
     * non-empty before any answers are processed.
     */
    private int[] mServerContracts;
    private int mSelectedContract;
    private EnrollmentComms mEnrollmentComms;
    private boolean mReenrolling;
    
    private URL mMgmtExtenderUrl;
    private URL mEnrollmentAnswersUrl;
    private URL mAnswersUrl;
    private URL mEnrollUrl;
    private URL mGetPinUrl;
    private URL mSecurityUpdateUrl;

    /**
     * Masthead bytes sent inline by the server; when they are absent or empty, handleResponse
     * downloads the masthead instead.
     */
    private byte[] mMastheadBytes;
    private String mEmail;
    private String mAuthenticatedId;
    private String mEnrollmentTag;
    private String mSecretToken;
    private String mEnrollPassword;
    
    private String mMessage;
    private int mErrorResId;
    private String mResult;
    private boolean mShowBasic;
    private boolean mShowPassword;
    private boolean mShowPin;
    private boolean mPersonalDevice;
    private String mUsernameLabel;
    private String mPasswordLabel;

    /**
     * When set, handleResponse stores settings from an empty answer set if no reply has carried
     * answers; processedAnswers keeps this from happening twice.
     */
    private boolean mForceAnswersProcessing;
    private boolean processedAnswers = false;

    /**
     * Builds a session tag for log lines from the SDK level plus a random number in 0..9999. On
     * SDK 30 this gives "30-30-4821" when DeviceVersion.compatible(9) is true, otherwise
     * "30-4821".
     */
    public static String newGuid() {
        String guid = String.valueOf(Build.VERSION.SDK_INT) + "-";
        if (DeviceVersion.compatible(9)) {
            guid += Build.VERSION.SDK_INT + "-";
        }
        return guid + (int)(Math.random() * 10000);
    }

	public EnrollmentSession(Context context, URL mgmtExtenderUrl, boolean reenrolling) {
        mContext = context;
		mMgmtExtenderUrl = mgmtExtenderUrl;
		mEnrollmentComms = new EnrollmentComms();
		mReenrolling = reenrolling;
        mGuid = newGuid();
	}
	
	public URL mgmtExtenderUrl() {
		return mMgmtExtenderUrl;
	}
	
	/**
	 * Returns 200 on success, and 500 for a null reply, an unexpected exception or a non-success
	 * result. An EnrollmentException returns its own HTTP code. Every failure records its error
	 * through makeError except a non-success result, which only sets mResult.
	 */
	public int fetchServerProtocols(URL protocolsUrl) {
		JSONObject jsonResponse = null;
		try {
			jsonResponse = mEnrollmentComms.fetch(protocolsUrl, mGuid);
			if (jsonResponse == null) {
				Log.w("[TEM]", "[EnrollmentSession] [" + mGuid + "] Got an invalid response while retrieving protocols");
				makeError((String) null);
				return 500;
			}
		} catch (EnrollmentException e) {
			Log.w("[TEM]", "[EnrollmentSession] [" + mGuid + "] Got an exception while retrieving protocols. " + e.getMessage());
			makeError(e.getResId());
			return e.getHttpResponseCode();
		} catch (Exception e) {
			Log.w("[TEM]",
					"[EnrollmentSession] [" + mGuid + "] Got an unhadled exception while retrieving protocols. " + e.getMessage());
			makeError(e.getMessage());
			return 500;
		}
		return processProtocols(jsonResponse);
	}
	
	/**
	 * Sends one request and returns a STATUS_ code; a transport failure returns STATUS_FAILED with
	 * the error recorded. With skipResponseProcessing true the reply is still absorbed, but the
	 * final masthead and relay step is not run; handleResponse calls it this way for the answers
	 * fetch.
	 */
	public int enroll(URL enrollmentUrl, EnrollmentJsonFragment enrollmentJson, boolean skipResponseProcessing) {
		JSONObject jsonResponse = null;
		try {
			jsonResponse = mEnrollmentComms.pingPong(enrollmentUrl, enrollmentJson, mGuid);
			if (jsonResponse == null) {
				Log.w("[TEM]", "[EnrollmentSession] [" + mGuid + "] Got an invalid response from the server");
				makeError((String) null);
				return STATUS_FAILED;
			}
		} catch (EnrollmentException e) {
			Log.w("[TEM]", "[EnrollmentSession] [" + mGuid + "] Got an exception while connecting to server. " + e.getMessage());
			makeError(e.getResId());
			return STATUS_FAILED;
		} catch (Exception e) {
			Log.w("[TEM]",
					"[EnrollmentSession] [" + mGuid + "] Got an unhadled exception while connecting to server. " + e.getMessage());
			makeError(e.getMessage());
			return STATUS_FAILED;
		}

        return handleResponse(enrollmentJson, jsonResponse, skipResponseProcessing);
	}

    /**
     * Each overload sets only its own field, so a message from an earlier error can remain
     * alongside a later resource id, and the reverse.
     */
    private void makeError(String message) {
        mResult = "error";
        mMessage = message;
    }

    private void makeError(int errorResId) {
        mResult = "error";
        mErrorResId = errorResId;
    }
	
	/**
	 * A reply without a "response" key counts as 200 and leaves mServerContracts untouched,
	 * possibly null.
	 */
	private int processProtocols(JSONObject jsonResponse) {
		if (jsonResponse.has("response")) {
			EnrollmentProtocolResponse protocolResponse = EnrollmentJson.protocolsResponse(jsonResponse);
			mResult = protocolResponse.result();
			if (!"success".equalsIgnoreCase(mResult)) {
				Log.w("[TEM]", "[EnrollmentSession] [" + mGuid + "] Got a failure result [" + mResult + "] while retrieving protocols");
				return 500;
			}
			mServerContracts = protocolResponse.contracts();
		}
		return 200;
	}
	
	/**
	 * Answers in this reply are stored before the response part updates URLs and flags.
	 * processAnswers therefore sees the enroll URL, security URL and contracts from earlier round
	 * trips, not from this reply.
	 */
	private int handleResponse(EnrollmentJsonFragment enrollmentJson, JSONObject jsonResponse, boolean skipResponseProcessing) {
		if (jsonResponse.has("answers")) {
			EnrollmentAnswers answers = EnrollmentJson.enrollmentAnswers(jsonResponse);
			processAnswers(answers);
		}
		
		// Runs at most once per session, because processAnswers sets processedAnswers.
		if (mForceAnswersProcessing && !processedAnswers) {
			EnrollmentAnswers answers = new EnrollmentAnswers();
			processAnswers(answers);
		}

		if (jsonResponse.has("response")) {
			// Only a result equal to "Failure", in any case, stops here; processResponse's own
			// return code is not consulted.
			EnrollmentResponse enrollmentResponse = EnrollmentJson.enrollmentResponse(jsonResponse);
			processResponse(enrollmentResponse);

			// If we got a failure result, don't continue
			if ("Failure".equalsIgnoreCase(mResult)) {
				return STATUS_FAILED;
			}

			// If we didn't reach final portion of enrollment (enroll_url) we're done, come back in to client for next step
			if (!skipResponseProcessing && mEnrollUrl != null) {
                // When reenrolling, no masthead is written or deployed: tmpMastheadFile stays null
                // and success starts false, so the block below is gated by mReenrolling alone.
                File tmpMastheadFile = null;
                boolean success = false;
                if (!mReenrolling) {
                    tmpMastheadFile = TempFiles.createTempFile("actionsite.", "bfm",
                                       TempFiles.TempFileType.FILE_TYPE_ACTIVITY);
                    if (tmpMastheadFile == null) {
                        Log.w("[TEM]", "[EnrollmentSession] Could not create a temporary file");
                        makeError(R.string.EnrollmentErrorCannotCreateTempMasthead);
                        return STATUS_FAILED;
                    }

                    // Fill the temporary masthead file from the received bytes or by downloading it
                    if (mMastheadBytes != null && mMastheadBytes.length > 0) {
                        success = FileUtils.writeToFile(tmpMastheadFile, mMastheadBytes);
                    } else {
                        // fetchMasthead returns -1 for a bad address or a failed download, and 1
                        // otherwise.
                        success = fetchMasthead(tmpMastheadFile) != -1;
                    }

                    if (!success) {
                        Log.w("[TEM]", "[EnrollmentSession] Failed to download a masthead");
                        makeError(R.string.EnrollmentErrorCannotDownloadMasthead);
                    }
                }

                if (mReenrolling || success) {
                    if (mShowPin) {
                        // The answers must be fetched so the PIN can be shown
                        // It is possible that we already processed the answers in processAnswers()
                        // If we haven't, do so here
                        if (!processedAnswers && mEnrollmentAnswersUrl != null) {
                            // The nested enroll returns STATUS_FAILED only for a transport error
                            // or a "Failure" result. Otherwise it yields STATUS_COMPLETE because
                            // mEnrollUrl is set, and its own handleResponse stores any answers in
                            // that reply.
                            int status = enroll(mEnrollmentAnswersUrl, EnrollmentJson.showAnswersRequest(mSecretToken, mGuid), true);
                            switch (status) {
                                case STATUS_FAILED:
                                    success = false;
                                    makeError(R.string.EnrollmentErrorCannotGetToShowAnswers);
                                    break;
                                default:
                                    success = true;
                                    break;
                            }
                        }
                    } else {
                        // Get the answers out of the request
                        if (enrollmentJson instanceof EnrollmentRequest) {
                            EnrollmentRequest enrollmentRequest = (EnrollmentRequest)enrollmentJson;
                            processAnswers(enrollmentRequest.answers());
                        }
                        success = true;
                    }
                }
				
				// Deployment copies the temporary file to actionsite.afxm in the files directory;
				// the temporary file is deleted below whatever the outcome.
				if (!mReenrolling && success) {
                    // Deploy the masthead - we've contacted the server
                    success = FileUtils.deployFile(tmpMastheadFile, ApplicationPaths.getFilesPath(), "actionsite.afxm");
                    if (!success) {
                        makeError(R.string.EnrollmentErrorCannotDeployMasthead);
                    }
                }

				// Delete the temporary file
                if (tmpMastheadFile != null && !tmpMastheadFile.delete()) {
                    Log.w("[TEM]", "[EnrollmentSession] [" + mGuid + "] Could not delete temporary masthead");
                }

				if (success) {
					// Try to enroll with relay
					success = ServiceThread.nativeRegisterAgent(mEnrollPassword, mEnrollUrl != null ? mEnrollUrl.toExternalForm() : null);
	                // On registration failure the deployed actionsite.afxm is deleted; when
	                // reenrolling, this removes whatever file is already there.
	                if (!success) {
	                	Log.w("[TEM]", "[EnrollmentSession] Failed to register with relay.");
						// Delete the deployed masthead file
						new File(Misc.buildPath(ApplicationPaths.getFilesPath(), "actionsite.afxm")).delete();
						makeError(R.string.EnrollmentErrorCannotEnrollWithRelay);
	                }
				}

				return success ? STATUS_COMPLETE : STATUS_FAILED;
            }
		}

		// Directed back into client lib
		return mEnrollUrl == null ? STATUS_CONTINUE : STATUS_COMPLETE;
	}

	/**
	 * The address comes from Testing.OVERRIDE_ENROLLMENT_MASTHEAD_URL when it is set, otherwise
	 * from the enroll URL, which must then be non-null.
	 */
	private int fetchMasthead(File tmpMasthead) {
		BesAddress besAddr;
		try {
			if (Testing.OVERRIDE_ENROLLMENT_MASTHEAD_URL != null) {
				besAddr = BesAddress.fromMastheadString(Testing.OVERRIDE_ENROLLMENT_MASTHEAD_URL);
			} else {
				besAddr = BesAddress.fromMastheadString(mEnrollUrl.toExternalForm());
			}
		} catch (BesAddressException e) {
			Log.w("[TEM]", "[EnrollmentSession] Could not parse a BES address from string [" + mEnrollUrl.toExternalForm() + "]. " + e.getMessage());
			makeError(R.string.EnrollmentErrorInvalidMastheadAddress);
			return -1;
		}
		besAddr.toMastheadAddress();
		String url = FileDownloader.buildUrl(besAddr);
		return FileDownloader.downloadToFile(url, tmpMasthead, null) ? 1 : -1;
	}

	/**
	 * Merges one reply into the session: strings and URLs are overwritten only when the reply
	 * supplies them, while the show and personal-device flags are OR-ed, so once true they stay
	 * true. A non-success result returns -1 and changes only mResult and mMessage.
	 */
	private int processResponse(EnrollmentResponse enrollmentResponse) {
		mResult = enrollmentResponse.result();
		mMessage = enrollmentResponse.message();
		
		// Failure result, just return
		if (!"success".equalsIgnoreCase(mResult)) {
			Log.w("[TEM]", "[EnrollmentSession] [" + mGuid + "] Got a failure result [" + mResult + "]");
			return -1;
		}

        String secretToken = enrollmentResponse.secretToken();
        if (secretToken != null) {
            mSecretToken = secretToken;
        }

		mShowBasic |= enrollmentResponse.showBasic();
		mShowPassword |= enrollmentResponse.showPassword();
		// Password mode implies basic mode: showPassword true makes showBasic true even when
		// show_basic was not sent.
		mShowBasic |= mShowPassword;
		mShowPin |= enrollmentResponse.showPin();
		
		String label = enrollmentResponse.labels().username();
		if (label != null) {
			mUsernameLabel = label;
		}
		
		label = enrollmentResponse.labels().password();
		if (label != null) {
			mPasswordLabel = label;
		}

		String urlString = enrollmentResponse.config().answersUrl();
		// URLs are parsed in a fixed order, and a malformed one stops the method there. For
		// example, a bad enroll URL leaves mAnswersUrl updated but skips the remaining URLs and
		// the password, tag, device and masthead updates.
		try {
			if (urlString != null) {
				mAnswersUrl = new URL(urlString);
			}			
			urlString = enrollmentResponse.config().enrollUrl();
			if (urlString != null) {
				mEnrollUrl = new URL(urlString);
			}
			urlString = enrollmentResponse.config().enrollmentAnswersUrl();
			if (urlString != null) {
				mEnrollmentAnswersUrl = new URL(urlString);
			}
			urlString = enrollmentResponse.config().getPinUrl();
			if (urlString != null) {
				mGetPinUrl = new URL(urlString);
			}
			urlString = enrollmentResponse.config().securityUpdateUrl();
			if (urlString != null) {
				mSecurityUpdateUrl = new URL(urlString);
			}
		} catch (MalformedURLException e) {
			Log.w("[TEM]", "[EnrollmentSession] [" + mGuid + "] Got a malformed URL [" + urlString + "]. " + e.getMessage());
			return -1;
		}
		
		String enrollPassword = enrollmentResponse.config().enrollPassword();
		if (enrollPassword != null) {
		    mEnrollPassword = enrollPassword;
		}
		
		String enrollmentTag = enrollmentResponse.enrollmentTag();
		if (enrollmentTag != null) {
			mEnrollmentTag = enrollmentTag;
		}

		String email = enrollmentResponse.device().email();
		if (email != null) {
			mEmail = email;
		}
		mPersonalDevice |= enrollmentResponse.device().personalDevice();
		String authenticatedId = enrollmentResponse.device().authenticatedId();
		if (authenticatedId != null) {
			mAuthenticatedId = authenticatedId;
		}
		
		// Keep the masthead bytes sent by the server, if any
		byte[] mastheadBytes = enrollmentResponse.config().masthead();
		if (mastheadBytes != null) {
			mMastheadBytes = mastheadBytes;
		}
		
		String enrollmentPassword = enrollmentResponse.config().enrollPassword();
		if (enrollmentPassword != null) {
			mEnrollPassword = enrollmentPassword;
		}

		return STATUS_CONTINUE;
	}
	
    /**
     * Clears the saved answers and keeps the new ones only in PIN mode, then writes server,
     * ownership, identity, authentication and contract settings. It dereferences mEnrollUrl,
     * mMgmtExtenderUrl and mSecurityUpdateUrl, so all must already be set.
     */
    private void processAnswers(EnrollmentAnswers enrollmentAnswers) {
        EnrollmentDB.clearAllAnswers(mContext);
        if (mShowPin) {
            EnrollmentDB.saveAnswers(mContext, enrollmentAnswers);
        }

        String mdmServer = mEnrollUrl.toExternalForm();
        TemSharedPreferences preferences = TemSharedPreferences.getInstance(mContext);
        preferences.setString("ServerAddress", mdmServer);
        ServiceThread.setAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_SERVER_ADDRESS, mdmServer);

        // Try to get the device type from the Enrollment Answers, else use the value from the server
        String personalDevice = enrollmentAnswers.getValue("personal_device");
        if (personalDevice != null) {
        	// Boolean.valueOf gives true only for "true" in any case; any other string, such as
        	// "1", sets mPersonalDevice to false.
        	mPersonalDevice = Boolean.valueOf(personalDevice);
        }
        preferences.setBoolean("EmployeeOwned", mPersonalDevice);
        ServiceThread.setAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_EMPLOYEE_OWNED, mPersonalDevice ? "1" : "0");
        // GPS is allowed exactly when the device is not personal.
        preferences.setBoolean("AllowGps", !mPersonalDevice);

        // This may come from the server, or from the Enrollment Answers
        // If there is an E-mail address returned from the server, use it,
        // else use the one from the Enrollment Answers
        String email = mEmail;
        if (email == null) {
            email = enrollmentAnswers.getValue("email_id");
        }
        preferences.setString("EmailAddress", email);

        // This value is only returned by the server
        preferences.setString("AuthenticatedId", mAuthenticatedId);
        preferences.setString("EnrollmentTag", mEnrollmentTag);
        preferences.setString("MdmServerUrl", mMgmtExtenderUrl.toExternalForm());
        preferences.setBoolean("Enrolled", true);

        // PIN and password modes count as authenticated; password takes precedence over PIN
        boolean authenticated = mShowPin | mShowPassword;
        // With PIN and password both shown, the mode is "password" and Authenticated is true; with
        // neither shown, it is "basic" and Authenticated is false.
        String authMode = "basic";
        if (mShowPin) authMode = "pin";
        if (mShowPassword) authMode = "password";

        preferences.setBoolean("Authenticated", authenticated);
        preferences.setString("AuthenticationMode", authMode);
        // The same timestamp is always stored as EnrollmentTime, but as AuthenticationTime only in
        // PIN or password mode.
        String authTime = String.valueOf(System.currentTimeMillis());
        if (authenticated) {
            preferences.setString("AuthenticationTime", authTime);
        }

        // mSelectedContract is 0 unless setSelectedContract ran first.
        preferences.setString("ClientContract", String.valueOf(mSelectedContract));

        // Use the last one in the server's contracts list as the server contract
        preferences.setString("ServerContract", String.valueOf(mServerContracts[mServerContracts.length - 1]));
        preferences.setString("EnrollmentTime", authTime);
        preferences.setString("SecretToken", mSecretToken);
        preferences.setString("SecurityUrl", mSecurityUpdateUrl.toExternalForm());
        preferences.setBoolean("AgentRunning", true);

        // Remember that we processed answers - no need to do so again at the end of enrollment
        processedAnswers = true;
    }

	public void setPreEnrollmentBean(PreEnrollmentBean preEnrollmentBean) {
		this.preEnrollmentBean = preEnrollmentBean;
	}
	public PreEnrollmentBean getPreEnrollmentBean() {
		return preEnrollmentBean;
	}

	public URL enrollUrl() {
		return mEnrollUrl;
	}
	
	public URL answersUrl() {
		return mAnswersUrl;
	}
	
	public URL pinUrl() {
		return mGetPinUrl;
	}
	
	public URL enrollmentAnswersUrl() {
		return mEnrollmentAnswersUrl;
	}
	
	public String message() {
		return mMessage;
	}

	public int errorResId() {
	    return mErrorResId;
	}

	public String secretToken() {
	    return mSecretToken;
	}

	public String result() {
		return mResult;
	}
	
	public boolean showBasic() {
		return mShowBasic;
	}

	public boolean showPassword() {
		return mShowPassword;
	}
	
	public boolean showPin() {
		return mShowPin;
	}
	
	public int[] serverContracts() {
		return mServerContracts;
	}
	
	public void setSelectedContract(int contract) {
		mSelectedContract = contract;
	}
	
	public String guid() {
		return mGuid;
	}
	
	public byte[] mastheadBytes() {
		return mMastheadBytes;
	}
	
	public String enrollmentPassword() {
		return mEnrollPassword;
	}
	
	public String usernameLabel() {
		return mUsernameLabel;
	}
	
	public String passwordLabel() {
		return mPasswordLabel;
	}
	
	/**
	 * Read in handleResponse, so it must be set before the enroll call whose reply should trigger
	 * forced processing.
	 */
	public void setForceAnswersProcessing(boolean forceAnswersProcessing) {
		mForceAnswersProcessing = forceAnswersProcessing;
	}
}
