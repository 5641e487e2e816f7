/*
 * Starts enrollment by obtaining a management extender address, either typed in or taken from a
 * passed URL, a test override or pre-enrollment data. enroll normalizes the address to https and
 * checks that it has a host. It then opens the browser for user authentication or creates an
 * EnrollmentSession and asks EnrollmentUI to fetch the server protocols. The public constructors
 * chain to a private one, which sets the layout and creates the EnrollmentUI bound to this screen.
 * A non-null mdmServerUrl marks configuration-driven enrollment: the address field stays disabled
 * and is never rewritten. setFieldEnabled, the showError and showMessage overloads and
 * mastheadDeployed are public entry points that re-enable the form, report status and finish
 * masthead deployment.
 */
package com.fenvezo.engine.ui.screens;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvezo.engine.R;
import com.fenvezo.engine.Testing;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.enrollment.EnrollmentSession;
import com.fenvezo.engine.enrollment.PreEnrollmentBean;
import com.fenvezo.engine.inspectors.Inspectors;
import com.fenvezo.engine.lib.IntentLauncher;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.safe.TemSafeMethods;
import com.fenvezo.engine.safe.ipc.SafeVersion;
import com.fenvezo.engine.security.SecurityChecker;
import com.fenvezo.engine.service.ServiceController;
import com.fenvezo.engine.ui.BaseScreen;
import com.fenvezo.engine.ui.DialogController;
import com.fenvezo.engine.ui.EnrollmentUI;
import com.fenvezo.engine.ui.FancyToast;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Enrollment Screen: Collects Management Extender information required for Enrollment
 */
public class EnrollmentScreen extends BaseScreen {
	private EnrollmentUI enrollmentUI;
	private TextView versionTextView;
	private EditText mgmtExtenderUrlEditText;
	private Button enrollButton;
	private TextView messageTextView;
	/**
	 * Non-null means configuration-driven enrollment; it locks the address field, is the URL
	 * opened for user authentication and feeds the re-enrollment decision.
	 */
	private String mdmServerUrl;
	// Masthead-based agent configuration support - data bean containing pre-enrollment information
	private PreEnrollmentBean preEnrollmentBean;

	/**
	 * Shared setup that every public constructor runs first, so the layout and views exist before
	 * they are used.
	 */
	private EnrollmentScreen(MainActivity serviceControllerActivity) {
		super(serviceControllerActivity);

		serviceControllerActivity.setContentView(R.layout.enrollment_main);
		// The EnrollmentUI gets this screen as its screen, and enroll later hands it each new
		// session.
		this.enrollmentUI = new EnrollmentUI(serviceControllerActivity, this);

		this.mgmtExtenderUrlEditText = (EditText) serviceControllerActivity.findViewById(R.id.EnrollmentMainUrlEditText);
		this.enrollButton = (Button) serviceControllerActivity.findViewById(R.id.EnrollmentMainEnrollButton);

		this.messageTextView = (TextView) serviceControllerActivity.findViewById(R.id.EnrollmentMainErrorTextView);
		this.versionTextView = (TextView) serviceControllerActivity.findViewById(R.id.EnrollmentMainVersionTextView);
		this.versionTextView.setText(serviceControllerActivity.getString(R.string.VersionKeyword, Inspectors.getValue(serviceControllerActivity, "TemVersionName")));
	}

	public EnrollmentScreen(MainActivity serviceControllerActivity, String mgmtExtenderUrl, String mdmServerUrl, final boolean authUser) {
		this(serviceControllerActivity);
		this.mdmServerUrl = mdmServerUrl;
		// Prefill order: an explicit address, then the test override, else the field stays as the
		// layout sets it.
		if (mgmtExtenderUrl != null) {
			this.mgmtExtenderUrlEditText.setText(mgmtExtenderUrl);
		}
		else if (Testing.OVERRIDE_ENROLLMENT_ADDRESS != null) {
			this.mgmtExtenderUrlEditText.setText(Testing.OVERRIDE_ENROLLMENT_ADDRESS);
		}
		this.mgmtExtenderUrlEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is enabled only while the trimmed text is non-empty.
				enrollButton.setEnabled(s != null && s.toString().trim().length() > 0);
			}
		});
		this.enrollButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				enroll(authUser, mgmtExtenderUrlEditText.getText().toString().trim());
			}
		});
		// With a configured server, enrollment starts at once using that URL rather than the field
		// text.
		if (mdmServerUrl != null) {
			// Masthead-based agent configuration -- auto invoke enroll
			this.mgmtExtenderUrlEditText.setEnabled(false);
			enroll(authUser, mdmServerUrl);
		}
		else {
			CharSequence enrollTextValue = this.mgmtExtenderUrlEditText.getText();
			// This initial check does not trim, so a prefilled address of only spaces leaves the
			// button enabled until the text is edited.
			this.enrollButton.setEnabled(enrollTextValue != null && enrollTextValue.length() > 0);
		}

		// The device admin check runs for every construction through this constructor, including
		// the pre-enrollment path.
		SecurityChecker.checkIfDeviceAdminIsEnabled(serviceControllerActivity, true);
	}

	public EnrollmentScreen(MainActivity serviceControllerActivity, final PreEnrollmentBean preEnrollmentBean) {
		// Passing null as mdmServerUrl keeps the chained constructor from auto-enrolling or
		// locking the field; this constructor then sets the URL and bean itself and triggers
		// enroll.
		this(serviceControllerActivity, preEnrollmentBean.getMdmServer().toExternalForm(), null, false);

		this.mdmServerUrl = preEnrollmentBean.getMdmServer().toExternalForm();
		// The bean is stored before the enroll call so that the new session receives it.
		this.preEnrollmentBean = preEnrollmentBean;
		// Invoke enroll
		this.serviceControllerActivity.runOnUiThread(new Runnable() {
			public void run() {
				enroll(false, preEnrollmentBean.getMdmServer().toExternalForm());
			}
		});
	}

	public void setFieldEnabled(boolean enabled) {
		// In configuration mode the address field is never re-enabled, and only the button follows
		// the flag.
		if (this.mdmServerUrl == null) {
			this.mgmtExtenderUrlEditText.setEnabled(enabled);
		}
		this.enrollButton.setEnabled(enabled);
	}

	@Override
	public int getScreenId() {
		return R.layout.enrollment_main;
	}

	private void enroll(boolean authUser, String mgmtExtenderUrlStr) {
		// The form is disabled for the request; the invalid-address branch re-enables it, and
		// mastheadDeployed re-enables it after deployment.
		setFieldEnabled(false);
		showMessage(null);

		// Normalize the address to https
		mgmtExtenderUrlStr = mgmtExtenderUrlStr.trim();
		if (mgmtExtenderUrlStr.regionMatches(true, 0, "http://", 0, 7)) {
			mgmtExtenderUrlStr = "https://" + mgmtExtenderUrlStr.substring(7);
		}
		else if (!mgmtExtenderUrlStr.regionMatches(true, 0, "https://", 0, 8)) {
			mgmtExtenderUrlStr = "https://" + mgmtExtenderUrlStr;
		}

		URL mgmtExtenderUrl = null;
		try {
			mgmtExtenderUrl = new URL(mgmtExtenderUrlStr);
		}
		catch (MalformedURLException ex) {
			// Left null; reported as an invalid address below
		}

		// Only a typed address is written back in normalized form; a configured field is left as
		// it is.
		if (this.mdmServerUrl == null) {
			this.mgmtExtenderUrlEditText.setText(mgmtExtenderUrlStr);
		}

		if (mgmtExtenderUrl == null || mgmtExtenderUrl.getHost() == null || mgmtExtenderUrl.getHost().length() == 0) {
			FancyToast.makeText(this.serviceControllerActivity, R.string.EnrollmentInvalidMgmtExternderUrl, Toast.LENGTH_LONG).show();
			showError(R.string.EnrollmentInvalidMgmtExternderUrl);
			setFieldEnabled(true);
			return;
		}
		else if (authUser) {
			// The browser opens mdmServerUrl, not the normalized address, and the app then returns
			// to its main screen.
			IntentLauncher.openBrowserUrl(this.serviceControllerActivity, this.mdmServerUrl, false);
			this.serviceControllerActivity.showMainScreen();
		}
		else {
			// Show the progress dialog while fetching server protocols
			DialogController.showDialog(this.serviceControllerActivity, MainActivity.DIALOG_PREENROLLING);

			// Re-enrolling (no new masthead) only when an agent that already has one authenticates
			// again; a pre-enrollment link on a new agent deploys its masthead.
			EnrollmentSession enrollmentSession = new EnrollmentSession(serviceControllerActivity, mgmtExtenderUrl, (this.mdmServerUrl != null) && RawResources.isValidMastheadDeployed());
			// The bean is null unless this screen was built from pre-enrollment data.
			enrollmentSession.setPreEnrollmentBean(this.preEnrollmentBean);
			enrollmentUI.fetchServerProtocols(enrollmentSession);
		}
	}
	/**
	 * Masthead based agent configuration - On completion of masthead deployment, reset UI and if appropriate
	 * launch the Safe app/screen.
	 * @param success     Did the requested masthead deployment request Succeed?
	 */
	public void	mastheadDeployed (final boolean success) {
		// The work runs on the UI thread because it changes views; on failure it only re-enables
		// the form.
		serviceControllerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setFieldEnabled(true);
				if (success) {
					Toast.makeText(serviceControllerActivity, R.string.AgentConfigurationMsgAgentSetupOk, Toast.LENGTH_LONG).show();
					// With SafeVersion at least 1 and the Safe extension missing or its device
					// admin off, the Safe screen is shown after the main screen; otherwise only
					// the main screen is shown, and the service is restarted in both cases.
					if (SafeVersion.init(EnrollmentScreen.this.serviceControllerActivity) >= 1 && (!TemSafeMethods.isSafeExtensionInstalled(serviceControllerActivity) || !TemSafeMethods.isSafeDeviceAdminEnabled(serviceControllerActivity))) {
						EnrollmentScreen.this.serviceControllerActivity.showMainScreen();
						EnrollmentScreen.this.serviceControllerActivity.showSafeScreen();
					}
					else {
						EnrollmentScreen.this.serviceControllerActivity.showMainScreen();
					}
					ServiceController.cleanAndStartService(EnrollmentScreen.this.serviceControllerActivity.getApplicationContext());
				}
			}
		});
	}

	/**
	 * Errors are shown in red.
	 */
	public void showError(String text) {
		this.messageTextView.setTextColor(Color.RED);
		this.messageTextView.setText(text);
	}

	/**
	 * The resource string is formatted with msgArgs before it is shown.
	 */
	public void showError(int resId, Object... msgArgs) {
		this.messageTextView.setTextColor(Color.RED);
		this.messageTextView.setText(serviceControllerActivity.getString(resId, msgArgs));
	}

	/**
	 * Plain messages are shown in black; enroll passes null to clear the view.
	 */
	public void showMessage(String text) {
		this.messageTextView.setTextColor(Color.BLACK);
		this.messageTextView.setText(text);
	}

	public void showMessage(int resId, Object... msgArgs) {
		this.messageTextView.setTextColor(Color.BLACK);
		this.messageTextView.setText(serviceControllerActivity.getString(resId, msgArgs));
	}
}
