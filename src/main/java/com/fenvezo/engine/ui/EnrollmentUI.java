/*
 * Drives device enrollment against a server and reports progress on the enrollment screen.
 * fetchServerProtocols runs on a worker thread: it asks the server which protocol contracts it
 * offers, picks the latest one the client supports and passes it to preEnroll, which sends a
 * pre-enrollment request. enroll later sends the user's answers the same way. sendAndProcess
 * performs each request on its own thread and posts the outcome to the handler, which switches to
 * a question screen, marks the masthead as deployed or shows an error. Each outcome dismisses the
 * pre-enrolling dialog and re-enables the screen's fields.
 */
package com.fenvezo.engine.ui;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.enrollment.EnrollmentAnswerType;
import com.fenvezo.engine.enrollment.EnrollmentContracts;
import com.fenvezo.engine.enrollment.EnrollmentJson;
import com.fenvezo.engine.enrollment.EnrollmentJsonFragment;
import com.fenvezo.engine.enrollment.EnrollmentSession;
import com.fenvezo.engine.enrollment.EnrollmentUrls;
import com.fenvezo.engine.lib.BesAddress;
import com.fenvezo.engine.lib.FileDownloader;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.ui.screens.EnrollmentScreen;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

public class EnrollmentUI {

	/**
	 * Passed as the last argument of every enrollmentSession.enroll call, so every request uses
	 * the same false setting.
	 */
	private static final boolean FALLBACK_USING_RELAY = false;

	/**
	 * mHandler is created with the field initializers when this object is built, and a no-argument
	 * Handler binds to the constructing thread's Looper. Instances must therefore be created on a
	 * thread with a Looper, normally the UI thread, for posted updates to reach the screen.
	 */
	public EnrollmentUI(MainActivity serviceControllerActivity, EnrollmentScreen enrollmentScreen) {
		this.serviceControllerActivity = serviceControllerActivity;
		this.enrollmentScreen = enrollmentScreen;
	}

	// --------------------------------------------------------------------------------

	public void fetchServerProtocols(final EnrollmentSession enrollmentSession) {

		Thread fetchProtocolsThread = new Thread() {

			@Override
			public void run() {
						// Built from the session's management extender URL. A null result means no
						// protocols URL could be formed, and the user sees an invalid-URL error
						// instead of a request being sent.
						URL protocolsUrl = EnrollmentUrls.buildProtocolsUrl(enrollmentSession.mgmtExtenderUrl());
						if (protocolsUrl == null) {
							showMessage(true, R.string.EnrollmentErrorInvalidUrl);
						} else {

							mHandler.post(new Runnable() {

								@Override
								public void run() {
									enrollmentScreen.showMessage(R.string.EnrollmentMessageContacting, protocolsUrl.getHost());
								}
							});

							// Deliberate pause before contacting the server
							Misc.sleep(2 * 1000);

							// Blocks this worker thread on the network; only status 200 continues,
							// and every other status is shown as an invalid masthead address.
							int status = enrollmentSession.fetchServerProtocols(protocolsUrl);
							if (status == 200) {
								final int[] serverContracts = enrollmentSession.serverContracts();

								// Negative results are error codes: -1 maps to server too old, -2
								// to server too new, and any other negative value to invalid
								// protocols. Zero or above is the chosen contract version.
								final int clientVersion = EnrollmentContracts.getLatestSupported(serverContracts);

								if (clientVersion < 0) {
									int resId;
									if (clientVersion == -1) {
										resId = R.string.EnrollmentErrorServerTooOld;
									} else if (clientVersion == -2) {
										resId = R.string.EnrollmentErrorServerTooNew;
									} else {
										resId = R.string.EnrollmentErrorInvalidProtocols;
									}
									showMessage(true, resId);
								} else {
									// Runs on this worker thread, but preEnroll only sets the
									// contract and starts another thread for the request.
									preEnroll(enrollmentSession, clientVersion);
								}

							} else {
								showMessage(true, R.string.EnrollmentErrorInvalidMastheadAddress);
							}
						}
			}
		};
		fetchProtocolsThread.setName("FetchProtocolsThread [" + enrollmentSession.mgmtExtenderUrl() + "]");
		fetchProtocolsThread.start();
	}

	// --------------------------------------------------------------------------------

	private void showMessage(final boolean isError, final int resId) {
		// Resolves the string resource here, off the UI thread, then delegates to the string
		// version.
		showMessage(isError, serviceControllerActivity.getString(resId));
	}

	/**
	 * Posts to the handler so the toast and screen updates run on the handler's thread. A null
	 * message skips the toast but still dismisses the dialog and re-enables the fields.
	 */
	private void showMessage(final boolean isError, final String message) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (message != null) {
					FancyToast.makeText(serviceControllerActivity, message, Toast.LENGTH_LONG).show();
				}

				DialogController.dismissDialog(serviceControllerActivity, MainActivity.DIALOG_PREENROLLING);
				if (isError) {
					enrollmentScreen.showError(message);
				} else {
					enrollmentScreen.showMessage(message);
				}
				enrollmentScreen.setFieldEnabled(true);
			}
		});
	}

	// --------------------------------------------------------------------------------

	private String downloadMasthead(EnrollmentSession enrollmentSession, BesAddress ma) {

		// Returns null on success and a user-facing error string otherwise. On failure the
		// temporary file is deleted; on success it is left in place.
		String error = null;

		final String mastheadAddress = FileDownloader.buildUrl(ma);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				enrollmentScreen.showMessage(R.string.EnrollmentMessageContacting, mastheadAddress);
			}
		});

		// Deliberate pause before contacting the server
		Misc.sleep(3 * 1000);

		Log.i("[TEM]", "[EnrollmentUI] Fetching masthead from [" + ma.toString() + "]");
		// createTempFile may return null, which the next branch turns into an error.
		File tmpMasthead = TempFiles.createTempFile("actionsite.", "bfm", TempFiles.TempFileType.FILE_TYPE_ACTIVITY);

		if (tmpMasthead == null) {
			Log.w("[TEM]", "[EnrollmentUI] Could not create a temporary masthead");
			deleteMasthead(tmpMasthead);
			error = serviceControllerActivity.getString(R.string.EnrollmentErrorCannotCreateTempMasthead);
		} else if (!FileDownloader.downloadToFile(mastheadAddress, tmpMasthead, null)) {
			Log.w("[TEM]", "[EnrollmentUI] Could not download a masthead from [" + mastheadAddress + "]");
			deleteMasthead(tmpMasthead);
			error = serviceControllerActivity.getString(R.string.EnrollmentErrorCannotDownloadMasthead);
		}

		return error;
	}

	/**
	 * Accepts null so both failure branches can call it; a failed delete is only logged.
	 */
	private static void deleteMasthead(File tmpMasthead) {
		if (tmpMasthead != null) {
			boolean deleted = tmpMasthead.delete();
			if (!deleted) {
				Log.w("[TEM]", "[EnrollmentSession] Could not delete temporary masthead");
			}
		}
	}

	// --------------------------------------------------------------------------------

	protected void preEnroll(EnrollmentSession enrollmentSession, int version) {

		// Records the chosen contract on the session before the request, which is built for that
		// same version.
		enrollmentSession.setSelectedContract(version);

		EnrollmentJsonFragment justAContract = EnrollmentJson.preEnrollmentRequest(version, enrollmentSession.guid());
		sendAndProcess(enrollmentSession, justAContract, enrollmentSession.mgmtExtenderUrl());
	}

	public void enroll(EnrollmentSession enrollmentSession, HashMap<String, String> answers, HashMap<String, EnrollmentAnswerType> answerTypes) {

		EnrollmentJsonFragment answersForEnroll = EnrollmentJson.enrollmentRequest(enrollmentSession.secretToken(), answers,
				answerTypes, enrollmentSession.guid());
		// Answers go to the session's answers URL, not to the management extender URL used for
		// pre-enrollment.
		sendAndProcess(enrollmentSession, answersForEnroll, enrollmentSession.answersUrl());
	}

	private void sendAndProcess(final EnrollmentSession enrollmentSession, final EnrollmentJsonFragment enrollmentJsonFragment, final URL url) {

		Thread preEnrollmentThread = new Thread() {

			@Override
			public void run() {
				// Blocks on the network here; the integer status then picks the UI outcome once
				// posted to the handler.
				final int status = enrollmentSession.enroll(url, enrollmentJsonFragment, FALLBACK_USING_RELAY);

				mHandler.post(new Runnable() {

					@Override
					public void run() {

						switch (status) {
							// Status 0 leads to a question screen: the session's showPin flag
							// chooses the PIN or the password screen, and both are handed this
							// EnrollmentUI so they can call enroll.
							case 0:
								if (enrollmentSession.showPin()) {
									serviceControllerActivity.showEnrollmentQuestionsPinScreen(enrollmentSession, EnrollmentUI.this);
								} else {
									serviceControllerActivity.showEnrollmentQuestionsPasswordScreen(enrollmentSession, EnrollmentUI.this);
								}
								break;

							case 1:
								Log.i("[TEM]", "[EnrollmentUI] Downloading masthead from [" + enrollmentSession.enrollUrl() + "]");
								enrollmentScreen.mastheadDeployed(true);
								break;

							// For any other status, the message comes from the session's error
							// resource when that is non-zero, else from its message text. A null
							// or empty text falls back to the cannot-contact-server string.
							default:
								String result = enrollmentSession.result();
								String message;
								if (enrollmentSession.errorResId() != 0) {
									message = serviceControllerActivity.getString(enrollmentSession.errorResId());
								} else {
									message = enrollmentSession.message();
									if (message == null || message.length() == 0) {
										message = serviceControllerActivity.getString(R.string.EnrollmentErrorCannotContactServer);
										enrollmentScreen.showError(R.string.EnrollmentErrorCannotContactServer);
									}
								}
								Log.i("[TEM]", "[EnrollmentUI] Got an error result [" + result + "] and message [" + message + "]");
								FancyToast.makeText(serviceControllerActivity, message, Toast.LENGTH_LONG).show();
								enrollmentScreen.showError(message);
								break;
						}

						// Runs after every switch branch, so the dialog is dismissed and the
						// fields re-enabled whatever the status.
						DialogController.dismissDialog(serviceControllerActivity, MainActivity.DIALOG_PREENROLLING);
						enrollmentScreen.setFieldEnabled(true);
					}
				});
			}

		};
		preEnrollmentThread.setName("EnrollmentThread [" + enrollmentSession.mgmtExtenderUrl() + "]");
		preEnrollmentThread.start();
	}

	// --------------------------------------------------------------------------------

	private Handler mHandler = new Handler();
	private MainActivity serviceControllerActivity;
	private EnrollmentScreen enrollmentScreen;
}
