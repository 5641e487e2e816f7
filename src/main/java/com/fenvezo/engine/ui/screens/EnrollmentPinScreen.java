/*
 * Shows the PIN entry form for an EnrollmentSession and submits the PIN through EnrollmentUI. The
 * constructor shows any session message and builds a clickable "get a new PIN" link from the
 * session's PIN URL. On submit, doSubmit checks the PIN and puts it into a value map and a
 * matching answer-type map. It then shows the pre-enrolling progress dialog and calls
 * EnrollmentUI.enroll.
 */
package com.fenvezo.engine.ui.screens;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.enrollment.EnrollmentAnswerType;
import com.fenvezo.engine.enrollment.EnrollmentSession;
import com.fenvezo.engine.ui.BaseScreen;
import com.fenvezo.engine.ui.DialogController;
import com.fenvezo.engine.ui.EnrollmentUI;
import com.fenvezo.engine.ui.FancyToast;

import java.util.HashMap;

/**
 * Enrollment PIN Screen: Collects the PIN required for enrollment.
 */
public class EnrollmentPinScreen extends BaseScreen {
	private EnrollmentSession enrollmentSession;
	private EnrollmentUI enrollmentUI;
	private TextView errorTextView;
	private EditText pinEditText;
	private TextView getPinLinkTextView;
	private Button submitButton;

	public EnrollmentPinScreen(MainActivity serviceControllerActivity, EnrollmentSession enrollmentSession, EnrollmentUI enrollmentUI) {
		super(serviceControllerActivity);
		this.enrollmentSession = enrollmentSession;
		this.enrollmentUI = enrollmentUI;

		serviceControllerActivity.setContentView(R.layout.enrollment_pin);
		// A session message is shown in the error view; otherwise the view is cleared to empty
		// text.
		this.errorTextView = (TextView) serviceControllerActivity.findViewById(R.id.EnrollmentPinErrorTextView);
		String error = enrollmentSession.message();
		if (error != null) {
			this.errorTextView.setText(error);
		}
		else {
			this.errorTextView.setText("");
		}
		this.pinEditText = (EditText) serviceControllerActivity.findViewById(R.id.EnrollmentPinEditText);
		this.getPinLinkTextView = (TextView) serviceControllerActivity.findViewById(R.id.EnrollmentGetPinLinkTextView);
		// The session must supply a PIN URL here; a null pinUrl throws before the screen is built.
		String url = this.enrollmentSession.pinUrl().toExternalForm();
		String getNewPinLabelTemplate = this.serviceControllerActivity.getString(R.string.EnrollmentGetNewPinLabelTemplate);
		String getNewPinLabelLink = this.serviceControllerActivity.getString(R.string.EnrollmentGetNewPinLabelLink);
		// The template's {link} placeholder is replaced by an anchor, so a template "Tap {link} to
		// get a PIN" renders with the link label as the clickable part.
		String linkHtml = "<a href=\"" + url + "\">" + getNewPinLabelLink + "</a>";
		this.getPinLinkTextView.setText(Html.fromHtml(getNewPinLabelTemplate.replace("{link}", linkHtml)));
		// LinkMovementMethod lets taps on the rendered anchor follow the URL.
		this.getPinLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());

		this.submitButton = (Button) serviceControllerActivity.findViewById(R.id.EnrollmentPasswordSubmitButton);
		this.submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doSubmit();
			}
		});
	}

	private void doSubmit() {
		HashMap<String, String> data = new HashMap<String, String>();
		HashMap<String, EnrollmentAnswerType> answerTypes = new HashMap<String, EnrollmentAnswerType>();

		CharSequence pin = this.pinEditText.getText();
		// Blank or whitespace-only input counts as missing: a toast names the field, focus returns
		// to it and nothing is sent.
		if (pin == null || pin.toString().trim().length() == 0) {
			String pinLabel = this.serviceControllerActivity.getString(R.string.EnrollmentPinLabel);
			FancyToast.makeText(this.serviceControllerActivity, this.serviceControllerActivity.getString(R.string.EnrollmentFieldRequiresValueError, pinLabel), Toast.LENGTH_LONG).show();
			this.pinEditText.requestFocus();
			return;
		}
		// The trimmed PIN is sent as a STRING answer under the key "pin".
		data.put("pin", pin.toString().trim());
		answerTypes.put("pin", EnrollmentAnswerType.STRING);

		// Show the progress dialog while enrolling
		DialogController.showDialog(serviceControllerActivity, MainActivity.DIALOG_PREENROLLING);

		// Called after the progress dialog is shown, with the same session the screen was built
		// from.
		this.enrollmentUI.enroll(this.enrollmentSession, data, answerTypes);
	}

	/**
	 * Screen id is the layout resource id.
	 */
	@Override
	public int getScreenId() {
		return R.layout.enrollment_pin;
	}
}
