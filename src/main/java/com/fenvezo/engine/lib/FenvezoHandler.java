/*
 * Dispatches URIs handed to MainActivity by the command prefix of their scheme-specific part.
 * enroll, pre-enroll and auth-user start enrollment, configure only redirects, show-app opens a
 * recommended-app offer, and emsg switches an agent property. PIN enrollment runs autoEnroll on a
 * background thread, which drives an EnrollmentSession through protocol, pre-enrollment and answer
 * requests, can deploy a masthead, and posts dialog, toast and screen changes back through
 * runOnUiThread. ProcessedUrls records handled URIs so that a repeated delivery is ignored.
 * autoEnroll failures leave their reason in mErrorMessage, which errorMessage() exposes.
 */
package com.fenvezo.engine.lib;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.fenvezo.engine.R;
import com.fenvezo.engine.Testing;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.enrollment.EnrollmentAnswerType;
import com.fenvezo.engine.enrollment.EnrollmentContracts;
import com.fenvezo.engine.enrollment.EnrollmentJson;
import com.fenvezo.engine.enrollment.EnrollmentJsonFragment;
import com.fenvezo.engine.enrollment.EnrollmentSession;
import com.fenvezo.engine.enrollment.EnrollmentUrls;
import com.fenvezo.engine.enrollment.PreEnrollmentBean;
import com.fenvezo.engine.jni.AgentPropertyKeys;
import com.fenvezo.engine.jni.RecommendedApp;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.recommendedapps.RecommendedAppsController;
import com.fenvezo.engine.service.ServiceController;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.ui.DialogController;
import com.fenvezo.engine.ui.FancyToast;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * Handle Fenvezo URIs.
 *
 */
public class FenvezoHandler {
	/**
	 * Supplies the context for toasts, dialogs and strings and performs the screen switches; the
	 * enroller thread reaches the UI only through its runOnUiThread.
	 */
	private MainActivity mServiceControllerActivity;
	
	/**
	 * Localized reason for an autoEnroll failure, written on the enroller thread. Nothing here
	 * resets it, so after a later success it still holds the earlier text.
	 */
	private String mErrorMessage;
	
	/**
	 * Store a reference to the main activity.
	 * @param controllerActivity
	 */
	public FenvezoHandler(MainActivity controllerActivity) {
		mServiceControllerActivity = controllerActivity;
	}
	
	/**
	 * Process BESC request URL. For enrollment requests, handle the process directly
	 * since some of them can be lengthy and user might need to enter additional parameters.
	 * @param data input data
	 * @return true if the request was processed
	 */
	public boolean processUrl(Uri data) {
		String stringUrl = data.toString();

		// A URI already recorded through ProcessedUrls.add is rejected before any parsing and
		// returns false.
		if (ProcessedUrls.wasProcessed(stringUrl)) {
			return false;
		}
		
		String spart = data.getEncodedSchemeSpecificPart();
		
		boolean processed = false;
		
		boolean enrollmentRequest = false;
		boolean isCompoundRequest = false;
		
		// enroll and pre-enroll are compound requests, and the flag later becomes autoEnroll's
		// deployMasthead argument. auth-user only validates a user against an agent that is
		// already enrolled.
		if (spart.startsWith("//enroll?") || spart.startsWith("//pre-enroll?")) {
			enrollmentRequest = true;
			isCompoundRequest = true;
		} else if (spart.startsWith("//auth-user?")) {
			enrollmentRequest = true;
			isCompoundRequest = false;
		}
		
		if (enrollmentRequest) {
			// One equality test catches both invalid cases: a compound request while a masthead is
			// deployed (true == true), or auth-user while none is deployed (false == false). The
			// other two combinations go on to the enrollment screen.
			if (RawResources.isValidMastheadDeployed() == isCompoundRequest) {
				if (isCompoundRequest) {
					// trying to enroll but masthead already deployed
					FancyToast.makeText(mServiceControllerActivity, R.string.EnrollmentErrorAlreadyEnrolled, Toast.LENGTH_LONG).show();
				} else {
					// trying to validate user, but agent is not enrolled
					FancyToast.makeText(mServiceControllerActivity, R.string.EnrollmentErrorNotEnrolled, Toast.LENGTH_LONG).show();
				}

				// show main BESC page either way
				mServiceControllerActivity.showMainScreen();
			
				return false;
			} else {
				// show enrollment screen now
				mServiceControllerActivity.showEnrollmentScreen();
			}

			// A missing server parameter still returns true, counted as handled. An unparsable one
			// returns false through the toUrl check below.
			String tmpMdmServer = data.getQueryParameter("server");
			
			if (tmpMdmServer == null) {
				Log.w("[TEM]", "[FenvezoHandler] Missing server parameter");

				FancyToast.makeText(mServiceControllerActivity, R.string.EnrollmentInvalidEnrollmentUrl, Toast.LENGTH_LONG).show();
				return true;
			}
			
			// toUrl shows its own error toast on a parse failure, so the null branch only returns.
			URL mdmServer = toUrl(tmpMdmServer, R.string.EnrollmentInvalidEnrollmentUrl);
			
			if (mdmServer == null) {
				return false;
			}
			
			String pin = data.getQueryParameter("pin");
			
			// With a PIN, enrollment runs unattended on another thread. processUrl reports true
			// before it completes, and the URI is recorded only if it succeeds.
			if (pin != null) {
				kickEnrollmentThread(stringUrl, mdmServer, pin, isCompoundRequest);
			} else {
				// no PIN: let the user complete an assisted enrollment
				String email = data.getQueryParameter("email_id");
				String deviceId = data.getQueryParameter("personal_device");
				String submit = data.getQueryParameter("submit");

				kickAssistedEnrollment(stringUrl, mdmServer, email, deviceId, submit);
			}
			
			processed = true;
		} else if (spart.startsWith("//configure")) {
			// this should come with an enrollment link
			if (RawResources.isValidMastheadDeployed()) {
				// configure never counts as processed: both branches show a toast and a screen,
				// then return false.
				FancyToast.makeText(mServiceControllerActivity, R.string.AgentConfigurationMsgAlreadyConfigured, Toast.LENGTH_LONG).show();
				mServiceControllerActivity.showMainScreen();
				
				return false;
			} else {
				FancyToast.makeText(mServiceControllerActivity, R.string.AgentConfigurationMsgCannotConfigureWithHandler, Toast.LENGTH_LONG).show();
				mServiceControllerActivity.showEnrollmentScreen();
				
				return false;
			}
		} else if (spart.startsWith("//show-app") || spart.startsWith("//show_app")) {
			String id = data.getQueryParameter("id");
			RecommendedApp offer = RecommendedAppsController.getInstance(mServiceControllerActivity).getOfferForIdentifier(id);
			
			// The URI is recorded before the offer lookup, so a show-app URI whose id matches no
			// offer is also ignored when it is delivered again. The second argument here is
			// 3600000, whereas successful enrollment passes -1.
			ProcessedUrls.add(stringUrl, 3600000L);
			
			if (offer != null) {
				mServiceControllerActivity.showOfferDetailsScreen(offer);
				processed = true;
			} else {
				Log.w("[TEM]", "[FenvezoHandler] Could not open an offer for id [" + id + "]");
				processed = false;
			}
		} else if (spart.startsWith("//emsg")) {
			/*
			 * This allows enabling or disabling EMsg
			 */
			String st = data.getQueryParameter("state");
			
			// The state parameter is interpreted by Misc.isTrue and stored as "1" or "0" under
			// JAVA_PROPERTY_EMSG in the files path. The request counts as processed even when the
			// write fails.
			boolean flag = Misc.isTrue(st);
			
			if (ServiceThread.setAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_EMSG, flag? "1" : "0")) {
				JavaLog.w("[FenvezoHandler] EMsg state was changed to [%b]", flag);
				FancyToast.makeText(mServiceControllerActivity, flag? R.string.EmsgEnabled : R.string.EmsgDisabled, Toast.LENGTH_LONG).show();
			} else {
				JavaLog.w("[FenvezoHandler] EMsg state was not changed");
			}
			
			processed = true;
		} else {
			// Commands that match none of the prefixes return false and are not recorded.
			Log.w("[TEM]", "[FenvezoHandler] Got an unhadled command [" + spart + "]");
		}
		
		return processed;
	}

	/**
	 * Hands the server and optional fields to the enrollment screen for the user to complete. The
	 * URI is not added to ProcessedUrls here.
	 */
	private void kickAssistedEnrollment(final String url, final URL mdmServer, String email, String deviceId, String submit) {
		PreEnrollmentBean preEnrollmentBean = new PreEnrollmentBean(mdmServer, email, deviceId, submit);
		mServiceControllerActivity.showEnrollmentScreen(preEnrollmentBean);
	}
	
	/**
	 * Kick a thread to autoenroll agent with given credentials.
	 * @param urlAsString the URL this autoenrollment was derived from
	 * @param mdmServer the MDM server that will be managing this device
	 * @param pin the PIN associated with this device
	 * @param deployMasthead true if masthead needs to be downloaded and deployed
	 */
	private void kickEnrollmentThread(final String urlAsString, final URL mdmServer, final String pin, final boolean deployMasthead) {
		// The thread shows the pre-enrolling dialog, then runs autoEnroll, records the URI on
		// success, and dismisses the dialog. On success it starts the service when a masthead was
		// deployed and returns to the main screen. On failure a generic toast is shown, not
		// mErrorMessage, and the enrollment screen that processUrl opened stays visible.
		Thread enroller = new Thread() {
			public void run() {
				mServiceControllerActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogController.showDialog(mServiceControllerActivity, MainActivity.DIALOG_PREENROLLING, null);
					}
				});
				
				// autoEnroll blocks on network and file work, which is why it runs here and not on
				// the UI thread.
				final boolean success = autoEnroll(mdmServer, pin, deployMasthead);
		
				if (success) {
					// request was handled, add it to the map
					// so we don't handle requests fired twice when returning to it later
					ProcessedUrls.add(urlAsString, -1L);
				}

				mServiceControllerActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogController.dismissDialog(mServiceControllerActivity, MainActivity.DIALOG_PREENROLLING);

						if (success) {
							Log.i("[TEM]", "[FenvezoHandler] Completed the enrollment session");
						} else {
							Log.i("[TEM]", "[FenvezoHandler] Could not complete the enrollment session");
							FancyToast.makeText(mServiceControllerActivity, R.string.EnrollmentErrorCannotDeployMasthead, Toast.LENGTH_LONG).show();
						}
						}});

				if (success) {
					if (deployMasthead) {
						// Only compound requests start the service, because auth-user runs on an
						// agent whose masthead is already deployed.
						ServiceController.startService(mServiceControllerActivity.getApplicationContext());
					}
					
					mServiceControllerActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (success) {
								mServiceControllerActivity.showMainScreen();
							} else {
								mServiceControllerActivity.showEnrollmentScreen();
							}
						}
					});
				}
			}
		};
		enroller.setName("Enroller thread [" + mdmServer + "]");
		enroller.start();
	}
	
	/**
	 * Fix a string specifying a MDM server location to a well-formed URL.
	 * @param url string specifying server URL
	 * @param errorMessageResId resource ID of error message that will be shown if server URL is not recognized
	 * @return the URL specified
	 */
	private URL toUrl(String url, int errorMessageResId) {
		String tmpUrl = url.trim();
		
		if (!tmpUrl.regionMatches(true, 0, "http://", 0, 7) && !tmpUrl.regionMatches(true, 0, "https://", 0, 8)) {
			tmpUrl = "https://" + tmpUrl;
		}

		URL mdmServer = null;
		
		try {
			// On MalformedURLException the given message is shown as a toast and null is returned.
			mdmServer = new URL(tmpUrl);
		} catch (MalformedURLException e) {
			Log.w("[TEM]", "[FenvezoHandler] Could not parse URL [" + tmpUrl + "]");
			FancyToast.makeText(mServiceControllerActivity, errorMessageResId, Toast.LENGTH_LONG).show();
		}
		
		return mdmServer;
	}
	
	/**
	 * Try to automatically enroll agent in given MDM.
	 * @param mdmServer the MDM server that will be managing this device
	 * @param pin the PIN associated with this device
	 * @param deployMasthead true if masthead needs to be downloaded and deployed
	 * @return true if enrollment is successful
	 */
	private boolean autoEnroll(URL mdmServer, String pin, boolean deployMasthead) {
		// Each step below must pass in order; any failure stores a message in mErrorMessage and
		// returns false. The steps are the protocol fetch, contract choice, pre-enrollment, a
		// PIN-mode check, the PIN answer, an optional masthead deploy with relay registration, and
		// the show-answers request.
		EnrollmentSession enrollmentSession = new EnrollmentSession(mServiceControllerActivity, mdmServer, false);
		
		// Anything other than HTTP 200 from the protocols URL ends enrollment.
		int httpCode = enrollmentSession.fetchServerProtocols(EnrollmentUrls.buildProtocolsUrl(enrollmentSession.mgmtExtenderUrl()));
							
		if (httpCode != 200) {
			Log.w("[TEM]", "[FenvezoHandler] Got an HTTP error [" + httpCode + "]");
			mErrorMessage = mServiceControllerActivity.getString(R.string.EnrollmentErrorCannotContactServer);
			
			return false;
		}
		
		int[] serverContracts = enrollmentSession.serverContracts();

		// getLatestSupported returns -1, -2 or -3 as failure codes (server too old, too new or
		// misconfigured); any other value is used as the chosen contract.
		int clientContract = EnrollmentContracts.getLatestSupported(serverContracts);

		if (clientContract == -1) {
			Log.w("[TEM]", "[FenvezoHandler] Server is too old for this version of agent");
			mErrorMessage = mServiceControllerActivity.getString(R.string.EnrollmentErrorServerTooOld);
			
			return false;
		} else if (clientContract == -2) {
			Log.w("[TEM]", "[FenvezoHandler] Server is too new for this version of agent");
			mErrorMessage = mServiceControllerActivity.getString(R.string.EnrollmentErrorServerTooNew);
			
			return false;
		} else if (clientContract == -3) {
			Log.w("[TEM]", "[FenvezoHandler] Server is misconfigured");
			mErrorMessage = mServiceControllerActivity.getString(R.string.EnrollmentErrorInvalidProtocols);
			
			return false;
		}
		
		enrollmentSession.setSelectedContract(clientContract);
		
		EnrollmentJsonFragment jsonFragment = EnrollmentJson.preEnrollmentRequest(clientContract, enrollmentSession.guid());
							
		// Each enroll call is judged by a different result here. This pre-enrollment request needs
		// 0, the answers request below needs 1, and the show-answers request fails only on -1.
		httpCode = enrollmentSession.enroll(enrollmentSession.mgmtExtenderUrl(), jsonFragment, false);
		
		if (httpCode != 0) {
			Log.w("[TEM]", "[FenvezoHandler] Server returned status [" + httpCode + "] for preenrollment request [" + enrollmentSession.mgmtExtenderUrl() + "]");
			mErrorMessage = mServiceControllerActivity.getString(R.string.EnrollmentErrorCannotContactServer);
			
			return false;
		}
		
		// is server configured for pin autoenrollment?
		if (!enrollmentSession.showPin()) {
			// it is not - all bets are off
			Log.w("[TEM]", "[FenvezoHandler] Server [" + enrollmentSession.mgmtExtenderUrl() + "] is not configured for PIN enrollment");
			mErrorMessage = mServiceControllerActivity.getString(R.string.EnrollmentErrorServerNotInPinMode);
			
			return false;
		}
		
		// The PIN is sent as the only answer, typed PASSWORD, along with the secret token and guid
		// from the session.
		HashMap<String, String> answers = new HashMap<String, String>();
		answers.put("pin", pin);
		
		HashMap<String, EnrollmentAnswerType> answerTypes
			= new HashMap<String, EnrollmentAnswerType>();
		answerTypes.put("pin", EnrollmentAnswerType.PASSWORD);
		
		jsonFragment = EnrollmentJson.enrollmentRequest(enrollmentSession.secretToken(), answers, answerTypes, enrollmentSession.guid());

		httpCode = enrollmentSession.enroll(enrollmentSession.answersUrl(), jsonFragment, true);

		if (httpCode != 1) {
			String message = enrollmentSession.message();
			
			Log.w("[TEM]", "[FenvezoHandler] Server [" + enrollmentSession.answersUrl() + "] returned result [" + enrollmentSession.result() + "] and message [" + message + "]");
			mErrorMessage = mServiceControllerActivity.getString(R.string.EnrollmentErrorFailedWithMessage, message);
			
			return false;
		}
		
		// Used as the masthead source only when the server sent no inline masthead bytes.
		URL enrollUrl = enrollmentSession.enrollUrl();
	
		File tmpMasthead = null;
		
		if (deployMasthead) {
			// create a temporary masthead
			tmpMasthead = TempFiles.createTempFile("actionsite.", "bfm", TempFiles.TempFileType.FILE_TYPE_ACTIVITY);
			
			// deleteMasthead ignores null, so this cleanup call has no effect.
			if (tmpMasthead == null) {
				Log.w("[TEM]", "[FenvezoHandler] Could not create a temporary masthead");
				mErrorMessage = mServiceControllerActivity.getString(R.string.EnrollmentErrorCannotCreateTempMasthead);
				
				deleteMasthead(tmpMasthead);
				
				return false;
			}

			// check inline masthead data
			byte bytes[] = enrollmentSession.mastheadBytes();
			
			// Inline masthead bytes from the server take precedence over downloading.
			if (bytes != null) {
				// good, use inline data
				if (!FileUtils.writeToFile(tmpMasthead, bytes)) {
					Log.w("[TEM]", "[FenvezoHandler] Could not save masthead bytes to file [" + tmpMasthead + "]");
					mErrorMessage = mServiceControllerActivity.getString(R.string.EnrollmentErrorCannotSaveMasthead);
					
					deleteMasthead(tmpMasthead);
					
					return false;
				}
			} else {
				BesAddress besAddress;

				try {
					// A non-null Testing.OVERRIDE_ENROLLMENT_MASTHEAD_URL replaces the server's
					// enroll URL as the masthead source.
					if (Testing.OVERRIDE_ENROLLMENT_MASTHEAD_URL != null) {
						besAddress = BesAddress.fromMastheadString(Testing.OVERRIDE_ENROLLMENT_MASTHEAD_URL);
					} else {
						besAddress = BesAddress.fromMastheadString(enrollUrl.toExternalForm());
					}
				} catch (BesAddressException e) {
					Log.w("[TEM]", "[FenvezoHandler] Could not parse masthead address [" + enrollUrl.toExternalForm() + "]");
					mErrorMessage = mServiceControllerActivity.getString(R.string.EnrollmentErrorInvalidMastheadAddress);
					
					deleteMasthead(tmpMasthead);
					
					return false;
				}
				
				besAddress.toMastheadAddress();
				String url = FileDownloader.buildUrl(besAddress);
				
				// A failed download deletes the temporary file before returning.
				if (!FileDownloader.downloadToFile(url, tmpMasthead, null)) {
					Log.w("[TEM]", "[FenvezoHandler] Could not download a masthead from [" + url + "]");
					mErrorMessage = mServiceControllerActivity.getString(R.string.EnrollmentErrorCannotDownloadMasthead);
					
					deleteMasthead(tmpMasthead);
					
					return false;
				}
			}

			// deploy temporary masthead...
			if (!FileUtils.deployFile(tmpMasthead, ApplicationPaths.getFilesPath(), "actionsite.afxm")) {
				Log.w("[TEM]", "[FenvezoHandler] Could not deploy temporary masthead");
				mErrorMessage = mServiceControllerActivity.getString(R.string.EnrollmentErrorCannotDeployMasthead);

				deleteMasthead(tmpMasthead);
				
				return false;
			}
			
			// Once the file is deployed as actionsite.afxm in the files path, the temporary copy
			// is removed.
			deleteMasthead(tmpMasthead);
		
			String enrollmentPassword = enrollmentSession.enrollmentPassword();
			URL enrollmentUrl = enrollmentSession.enrollUrl();
			// Relay registration runs only when the server returned a non-blank enrollment
			// password. If it fails, the deployed actionsite.afxm is deleted, undoing the deploy
			// step.
			if (!Misc.isBlankOrNull(enrollmentPassword) && !ServiceThread.nativeRegisterAgent(enrollmentPassword, (enrollmentUrl != null) ? enrollmentUrl.toExternalForm() : null)) {
				Log.w("[TEM]", "[EnrollmentSession] Failed to register with relay.");
				mErrorMessage = mServiceControllerActivity.getString(R.string.EnrollmentErrorCannotDownloadMasthead);
	
				deleteMasthead( new File(Misc.buildPath(ApplicationPaths.getFilesPath(), "actionsite.afxm")));				
				return false;
			}
		}

		// Set for both compound and auth-user requests, just before the show-answers request.
		enrollmentSession.setForceAnswersProcessing(true);
		
		jsonFragment = EnrollmentJson.showAnswersRequest(enrollmentSession.secretToken(), enrollmentSession.guid());

		httpCode = enrollmentSession.enroll(enrollmentSession.enrollmentAnswersUrl(), jsonFragment, true);
		
		// Only -1 counts as failure here; 0, 1 or any other result lets enrollment succeed.
		if (httpCode == -1) {
			Log.w("[TEM]", "[FenvezoHandler] Could not retrieve enrollment answers from [" + enrollmentSession.enrollmentAnswersUrl() + "]");
			mErrorMessage = mServiceControllerActivity.getString(R.string.EnrollmentErrorCannotGetToShowAnswers);
			
			deleteMasthead(tmpMasthead);
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Accepts null. A failed delete is only logged and never changes the caller's result.
	 */
	private static void deleteMasthead(File tmpMasthead) {
		if (tmpMasthead != null) {
			boolean mastheadDeleted = tmpMasthead.delete();
			
			if (!mastheadDeleted) {
				Log.w("[TEM]", "[EnrollmentSession] Could not delete masthead [" + tmpMasthead.getAbsolutePath() + "]");
			}
		}
	}

	/**
	 * Returns null until an autoEnroll failure sets a message. Because autoEnroll runs on the
	 * enroller thread, the value is meaningful only after that thread finishes.
	 */
	public String errorMessage() {
		return mErrorMessage;
	}
}
