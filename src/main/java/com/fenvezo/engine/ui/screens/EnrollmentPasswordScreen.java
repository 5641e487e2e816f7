/*
 * Builds the enrollment credentials form from an EnrollmentSession and submits the answers back
 * through EnrollmentUI. The constructor fills the views from the session: its message, its custom
 * labels and any pre-enrollment email and ownership. It hides the password row when the session
 * asks for no password. On submit, doSubmit checks the required fields and fills two maps keyed by
 * the same field names, one with the values and one with their EnrollmentAnswerType. It then shows
 * the pre-enrolling progress dialog and passes both maps to EnrollmentUI.enroll. The layout is set
 * before any lookup, because every view field is read from it.
 */
package com.fenvezo.engine.ui.screens;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.enrollment.EnrollmentAnswerType;
import com.fenvezo.engine.enrollment.EnrollmentSession;
import com.fenvezo.engine.enrollment.PreEnrollmentBean;
import com.fenvezo.engine.ui.BaseScreen;
import com.fenvezo.engine.ui.DialogController;
import com.fenvezo.engine.ui.EnrollmentUI;
import com.fenvezo.engine.ui.FancyToast;

import java.util.HashMap;

/**
 * Enrollment Password Screen: Collects user id, password and personal or company owned info required for
 * enrollment.
 */
public class EnrollmentPasswordScreen extends BaseScreen {
	/**
	 * Supplies the message, labels, pre-enrollment data and the showPassword flag; doSubmit reads
	 * the same flag again, so the form and the submitted keys stay in step.
	 */
	private EnrollmentSession enrollmentSession;
	private EnrollmentUI enrollmentUI;
	private TextView errorTextView;
	private TextView emailAddressTextView;
	private EditText emailAddressEditText;
	private TextView passwordTextView;
	private EditText passwordEditText;
	private CheckBox showPasswordCheckBox;
	private RadioButton employeeOwnedRadioButton;
	private RadioButton companyOwnedRadioButton;
	private Button submitButton;

	public EnrollmentPasswordScreen(MainActivity serviceControllerActivity, EnrollmentSession enrollmentSession, EnrollmentUI enrollmentUI) {
		super(serviceControllerActivity);
		this.enrollmentSession = enrollmentSession;
		this.enrollmentUI = enrollmentUI;

		serviceControllerActivity.setContentView(R.layout.enrollment_password);
		this.errorTextView = (TextView) serviceControllerActivity.findViewById(R.id.EnrollmentPasswordErrorTextView);
		// A session message is shown in the error view; otherwise the view is set to empty text.
		String error = enrollmentSession.message();
		if (error != null) {
			this.errorTextView.setText(error);
		}
		else {
			this.errorTextView.setText("");
		}
		this.emailAddressTextView = (TextView) serviceControllerActivity.findViewById(R.id.EnrollmentPasswordEmailAddressTextView);
		this.emailAddressEditText = (EditText) serviceControllerActivity.findViewById(R.id.EnrollmentPasswordEmailAddressEditText);
		String usernameLabel = enrollmentSession.usernameLabel();
		if (usernameLabel != null) {
			this.emailAddressTextView.setText(usernameLabel);
		}

		// With pre-enrollment data, the email field is prefilled and suggestions are turned off.
		PreEnrollmentBean preEnrollmentBean = enrollmentSession.getPreEnrollmentBean();
		if (preEnrollmentBean != null) {
			this.emailAddressEditText.setText(preEnrollmentBean.getEmailId());
			this.emailAddressEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}

		this.passwordTextView = (TextView) serviceControllerActivity.findViewById(R.id.EnrollmentPasswordPasswordTextView);
		this.passwordEditText = (EditText) serviceControllerActivity.findViewById(R.id.EnrollmentPasswordPasswordEditText);
		String passwordLabel = enrollmentSession.passwordLabel();
		if (passwordLabel != null) {
			this.passwordTextView.setText(passwordLabel);
			this.passwordTextView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
		this.showPasswordCheckBox = (CheckBox) serviceControllerActivity.findViewById(R.id.EnrollmentPasswordShowPasswordCheckBox);
		// When the session asks for no password, the label, field and checkbox are all hidden, and
		// doSubmit then neither requires nor sends a password.
		if (!enrollmentSession.showPassword()) {
			this.passwordTextView.setVisibility(View.GONE);
			this.passwordEditText.setVisibility(View.GONE);
			this.showPasswordCheckBox.setVisibility(View.GONE);
		}
		else {
			this.showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A null transformation shows the password as plain text; unchecking restores
					// the masking.
					passwordEditText.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
				}
			});
		}
		this.employeeOwnedRadioButton = (RadioButton) serviceControllerActivity.findViewById(R.id.EnrollmentPasswordEmployeeOwnedRadioButton);
		this.companyOwnedRadioButton = (RadioButton) serviceControllerActivity.findViewById(R.id.EnrollmentPasswordCompanyOwnedRadioButton);
		// Ownership defaults come only from pre-enrollment data; without it neither button is
		// checked, so personal_device is submitted as "false".
		if (preEnrollmentBean != null) {
			if (preEnrollmentBean.isPersonalDevice()) {
				this.employeeOwnedRadioButton.setChecked(true);
			}
			else {
				this.companyOwnedRadioButton.setChecked(true);
			}
		}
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

		CharSequence emailAddress = this.emailAddressEditText.getText();
		// A blank or whitespace-only entry counts as missing: "  " trims to length 0, so a toast
		// names the field, focus moves there and nothing is sent.
		if (emailAddress == null || emailAddress.toString().trim().length() == 0) {
			String emailAddressLabel = this.serviceControllerActivity.getString(R.string.EnrollmentEmailAddressText);
			FancyToast.makeText(this.serviceControllerActivity, this.serviceControllerActivity.getString(R.string.EnrollmentFieldRequiresValueError, emailAddressLabel), Toast.LENGTH_LONG).show();
			this.emailAddressEditText.requestFocus();
			return;
		}
		data.put("email_id", emailAddress.toString().trim());
		answerTypes.put("email_id", EnrollmentAnswerType.STRING);

		if (this.enrollmentSession.showPassword()) {
			// The password is not trimmed, so leading and trailing spaces are sent as typed and a
			// value of only spaces passes the check.
			String password = this.passwordEditText.getText().toString();
			if (password == null || password.toString().length() == 0) {
				String passwordLabel = this.serviceControllerActivity.getString(R.string.EnrollmentPasswordText);
				FancyToast.makeText(this.serviceControllerActivity, this.serviceControllerActivity.getString(R.string.EnrollmentFieldRequiresValueError, passwordLabel), Toast.LENGTH_LONG).show();
				this.passwordEditText.requestFocus();
				return;
			}
			data.put("password", password);
			answerTypes.put("password", EnrollmentAnswerType.PASSWORD);
		}

		// String.valueOf turns the employee-owned state into "true" or "false" for the BOOLEAN
		// answer.
		data.put("personal_device", String.valueOf(this.employeeOwnedRadioButton.isChecked()));
		answerTypes.put("personal_device", EnrollmentAnswerType.BOOLEAN);

		// Show the progress dialog while enrolling
		DialogController.showDialog(serviceControllerActivity, MainActivity.DIALOG_PREENROLLING);

		// Both maps share their keys: email_id always, password only when shown, and
		// personal_device always.
		this.enrollmentUI.enroll(this.enrollmentSession, data, answerTypes);
	}

	@Override
	public int getScreenId() {
		return R.layout.enrollment_password;
	}
}
