/*
 * Shows the device security policies for one scope and whether the device complies with them, as a
 * notification block on top and a pane of policy values below. onCreateView looks up every view,
 * reads the scope from the fragment arguments and resolves the device administrator component;
 * onResume then calls refresh, so the screen is rebuilt each time the fragment comes back to the
 * foreground. refresh asks SecurityChecker for compliance results, loads the active policies for
 * the scope and the stored ones from the database, and fills each row through updateWithValue.
 * Rows whose APIs need Android 3.0 (API 11) or 4.0 (API 14) are hidden on older devices. refresh
 * depends on fields set in onCreateView, so it must not run before the view exists.
 */
package com.fenvezo.engine.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvezo.engine.R;
import com.fenvezo.engine.lib.DeviceVersion;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.TimeFormatter;
import com.fenvezo.engine.lib.TimeFormatter.TimeUnitsCompat;
import com.fenvezo.engine.security.SecurityChecker;
import com.fenvezo.engine.security.SecurityFunctions;
import com.fenvezo.engine.security.SecurityPolicy;
import com.fenvezo.engine.security.SecurityPolicy.SecurityPolicyScope;
import com.fenvezo.engine.sqlite.SecurityPoliciesDB;

import java.util.List;

public class SecurityPoliciesFragment extends Fragment {

	/**
	 * Argument key whose value must be the exact name of a SecurityPolicyScope constant, because
	 * onCreateView passes it straight to valueOf.
	 */
	public static final String PARAM_SCOPE = "Scope";
	
	/**
	 * Decides whether the device-admin notification row and the "policies not set" pane can
	 * appear; only the global scope suppresses both.
	 */
	private SecurityPolicyScope scope;
	private Activity activity;
	private DevicePolicyManager devicePolicyManager;	
	private TextView notificationPasswordTextView;	
	private TextView notificationStorageEncryptionTextView;
	private TextView notificationScreenLockTimeoutTextView;
	private LinearLayout notificationPasswordLayout;	
	private LinearLayout notificationStorageEncryptionLayout;
	private LinearLayout notificationScreenLockTimeoutLayout;
	private LinearLayout policiesNotSetPane;
	private LinearLayout activePoliciesPane;
	private TextView passwordRequiredTextView;
	private TextView passwordMinimumLengthTextView;	
	private TextView passwordAlphaNumTextView;
	private TextView passwordFailedForWipeTextView;
	private TextView passwordTimeToLockMaxMinutesTextView;
	private TextView passwordExpirationMillisTextView;
	private TextView passwordHistoryLengthTextView;	
	private TextView passwordMinLettersTextView;
	private TextView passwordMinLowercaseTextView;
	private TextView passwordMinNonLetterTextView;
	private TextView passwordMinNumericTextView;
	private TextView passwordMinSymbolsTextView;
	private TextView passwordMinUppercaseTextView;	
	private TextView externalStorageEncryptionTextView;
	private TextView disableCameraTextView;
	private LinearLayout passwordExpirationMillisLayout;
	private LinearLayout passwordHistoryLengthLayout;
	private LinearLayout passwordMinLettersLayout;
	private LinearLayout passwordMinLowercaseLayout;
	private LinearLayout passwordMinNonLetterLayout;
	private LinearLayout passwordMinNumericLayout;
	private LinearLayout passwordMinSymbolsLayout;
	private LinearLayout passwordMinUppercaseLayout;
	private LinearLayout externalStorageEncryptionLayout;
	private LinearLayout disableCameraLayout;
	private TextView passwordAlphaNumExplanation;
	private LinearLayout notificationDeviceAdminLinearLayout;	
	private TextView notificationDeviceAdminTextView;	
	private ComponentName temDeviceAdministrator;
	/**
	 * Only assigned when the scope is SECURITY_POLICY_TEM; for any other scope it stays null and
	 * is passed as null to the SecurityChecker and SecurityFunctions calls in refresh.
	 */
	private ComponentName scopeComponent;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept because refresh passes this reference to the password compliance check, while the
		// other calls there use getActivity().
		this.activity = activity;		
	}
	
    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View settingsView = inflater.inflate(R.layout.security_policies_fragment, container, false);
        
        notificationDeviceAdminLinearLayout = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesNotificationDeviceAdminLinearLayout);
        notificationDeviceAdminTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesNotificationDeviceAdminNotEnabled);
        notificationPasswordTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesNotificationPasswordNotCompliant);
        notificationStorageEncryptionTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesNotificationStorageEncryptionNotCompliant);
        notificationScreenLockTimeoutTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesNotificationScreenLockTimeoutNotCompliant);
        notificationPasswordLayout = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesNotificationPasswordNotCompliantLayout);
        notificationStorageEncryptionLayout = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesNotificationStorageEncryptionNotCompliantLayout);
        notificationScreenLockTimeoutLayout = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesNotificationScreenLockTimeoutNotCompliantLayout);
        
        
        policiesNotSetPane = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesNotSetPane);
        activePoliciesPane = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesActivePoliciesPane);
        passwordRequiredTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesPasswordRequired);
        passwordMinimumLengthTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesPasswordMinimumLength);
        passwordAlphaNumTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesPasswordAlphaNum);
        passwordFailedForWipeTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesPasswordMaxFailedAttemptsForWipe);
        passwordTimeToLockMaxMinutesTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesMaxTimeToLockMinutes);        
        passwordExpirationMillisLayout = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesPasswordExpirationTimeLayout);
        passwordHistoryLengthLayout = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesPasswordMaxHistoryLengthLayout);
        passwordMinLettersLayout = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesPasswordMinLettersLayout);
        passwordMinLowercaseLayout = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesPasswordMinLowercaseLayout);
        passwordMinNonLetterLayout  = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesPasswordMinNonLetterLayout);
        passwordMinNumericLayout  = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesPasswordMinNumericLayout);
        passwordMinSymbolsLayout  = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesPasswordMinSymbolsLayout);
        passwordMinUppercaseLayout  = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesPasswordMinUppercaseLayout);
        externalStorageEncryptionLayout  = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesExternalStorageEncryptionLayout);
        passwordExpirationMillisTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesPasswordExpirationTime);           
        passwordHistoryLengthTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesPasswordMaxHistoryLength);           
        passwordMinLettersTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesPasswordMinLetters);           
        passwordMinLowercaseTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesPasswordMinLowercase);           
        passwordMinNonLetterTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesPasswordMinNonLetter);           
        passwordMinNumericTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesPasswordMinNumeric);           
        passwordMinSymbolsTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesPasswordMinSymbols);           
        passwordMinUppercaseTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesPasswordMinUppercase);  
        externalStorageEncryptionTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesExternalStorageEncryption);
        disableCameraLayout = (LinearLayout) settingsView.findViewById(R.id.SecurityPoliciesDisableCameraLayout);
        disableCameraTextView = (TextView) settingsView.findViewById(R.id.SecurityPoliciesDisableCamera);
        
        passwordAlphaNumExplanation = (TextView) settingsView.findViewById(R.id.SecurityPoliciesPasswordAlphaNumExplanation);
        
        devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Enum.valueOf throws IllegalArgumentException when the argument is not a constant name
        // and NullPointerException when PARAM_SCOPE is missing, so the creator must always supply
        // it.
        scope = SecurityPolicyScope.valueOf(getArguments().getString(PARAM_SCOPE));        
        temDeviceAdministrator = SecurityFunctions.getTemSecurityComponentName(getActivity());
                
        // scopeComponent is set only here, so non-TEM scopes leave it null.
        if (SecurityPolicyScope.SECURITY_POLICY_TEM.equals(scope)) {
        	scopeComponent = temDeviceAdministrator;
        }
        
        return settingsView;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Refreshing on every resume picks up policy or admin changes made while another screen
    	// was in front.
    	refresh();
    }

	/**
	 * getStorageEncryptionStatus exists only from API 11; refresh calls this method only inside
	 * its compatible(11) branch.
	 */
	@TargetApi(11)
	private void updateExternalStorageEncryptionState(TextView textView, List<SecurityPolicy> policies, DevicePolicyManager devicePolicyManager) {
		// Every entry is scanned, and only the one named PolicyStorageEncryption changes the text;
		// with no such entry the view keeps the text it already had.
		for (SecurityPolicy securityPolicy : policies) {
			// updateWithValue is never asked for this name in refresh, so the entry is still in
			// the list when this runs last.
			if ("PolicyStorageEncryption".equals(securityPolicy.getName())) {
				boolean value = Misc.isTrue(securityPolicy.getValue());

				if (value) {
					int status = devicePolicyManager.getStorageEncryptionStatus();

					// Only the unsupported status gets its own word; every other status, whether
					// or not encryption is currently active, shows "Enabled" because the policy
					// itself asks for it.
					switch (status) {
					case DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED:
						textView.setText(R.string.SecurityPoliciesUnsupportedWord);
						break;
					default:
						textView.setText(R.string.SecurityPoliciesEnabledWord);
						break;
					}

				} else {
					textView.setText(R.string.SecurityPoliciesDisabledWord);
				}
			}
		}
	}    
		
	/**
	 * Finds the policy named policyName, writes its value into control in a form chosen by the
	 * policy type, and returns whether the policy actually sets something. It returns false for a
	 * disabled boolean, a blank integer or string, or a missing policy, in which case defaultValue
	 * is shown. The matched entry is removed from the caller's list, so the list passed in by
	 * refresh shrinks as the rows are filled.
	 */
	private boolean updateWithValue(TextView control, List<SecurityPolicy> activePolicies, String policyName, String defaultValue) {
		
		boolean policyHasValue = true;
		
		for (SecurityPolicy currentPolicy : activePolicies) {
    		if (policyName.equals(currentPolicy.getName())) {
    			// The list is modified while it is being iterated; the method returns right after
    			// on every typed branch, so the loop never advances past a removal in those cases.
    			activePolicies.remove(currentPolicy);
    			
    			String value = currentPolicy.getValue();
    			    			    			    			
    			switch (currentPolicy.getType()) {
    			// A boolean counts as set only when true; a disabled boolean still shows
    			// "Disabled" but returns false, which refresh uses to hide the alphanumeric
    			// explanation.
    			case TYPE_BOOLEAN:
    				if (Misc.isTrue(value)) {
    					control.setText(R.string.SecurityPoliciesEnabledWord);
    				} else {
    					control.setText(R.string.SecurityPoliciesDisabledWord);
    					policyHasValue = false;
    				}
    				break;
    			case TYPE_MILLISECONDS:
    				
    				// A non-numeric value throws NumberFormatException here.
    				long valueAsMilliseconds = Long.parseLong(value);
    				
    				// Chooses the largest unit the value clearly exceeds: above 360,000,000 ms
    				// (100 hours) days, above 3,600,000 ms (1 hour) hours, above 60,000 ms
    				// minutes, above 10,000 ms seconds, otherwise milliseconds. For example,
    				// 7,200,000 ms is not above 100 hours but is above 1 hour, so it is formatted
    				// in hours, and 90,000 ms is formatted in minutes.
    				if (valueAsMilliseconds > 360000000L) {	    				    					
    					control.setText(TimeFormatter.fromMillisecondsToTimeUnitString(getActivity(), valueAsMilliseconds, TimeUnitsCompat.DAYS));
	    			} else {
	    				if (valueAsMilliseconds > 3600000L) {
	    					control.setText(TimeFormatter.fromMillisecondsToTimeUnitString(getActivity(), valueAsMilliseconds, TimeUnitsCompat.HOURS));
	    				} else {
	    					if (valueAsMilliseconds > 60000L) {
	    						control.setText(TimeFormatter.fromMillisecondsToTimeUnitString(getActivity(), valueAsMilliseconds, TimeUnitsCompat.MINUTES));	    						
	    					} else {
	    						if (valueAsMilliseconds > 10000L) {
	    							control.setText(TimeFormatter.fromMillisecondsToTimeUnitString(getActivity(), valueAsMilliseconds, TimeUnitsCompat.SECONDS));	    							
	    						} else {
	    							if (valueAsMilliseconds > 0) {
	    								control.setText(TimeFormatter.fromMillisecondsToTimeUnitString(getActivity(), valueAsMilliseconds, TimeUnitsCompat.MILLISECONDS));	    								
	    							} else {
	    								control.setText(R.string.SecurityPoliciesNeverKeyword);
	    							}
	    						}
	    					}
	    				}
	    			}
    				
    				break;
    			// Integers and strings are shown as stored; a blank or null value still replaces
    			// the text but reports the policy as unset.
    			case TYPE_INTEGER:
    			case TYPE_STRING:
    				control.setText(value);
        			if (Misc.isBlankOrNull(value)) {
        				policyHasValue = false;
        			}
    				break;
    			default:
    				// Unknown types skip this entry and go on scanning, so no text is written and
    				// the method ends up at the default branch unless a later entry has the same
    				// name.
    				continue;
    			}
    			
    			return policyHasValue;
    		}    		
    	}
		
		// Reached when no entry matches, so a missing policy shows the caller's default and counts
		// as unset.
		control.setText(defaultValue);
		return false;
		
	}
	
	/**
	 * Renders a compliance result as a word coloured green for compliant and red for
	 * non-compliant.
	 */
	private void updateWithComplianceValue(TextView control, boolean isCompliant) {
		if (isCompliant) {
			control.setText(R.string.SecurityPoliciesCompliantWord);
			control.setTextColor(Color.GREEN);
		} else {
			control.setText(R.string.SecurityPoliciesNonCompliantWord);
			control.setTextColor(Color.RED);
		}
	}
    
    public void refresh() {        	      	
    	// Shown for numeric policies that have no entry, so an absent minimum or limit reads as 0.
    	final String DEFAULT_VALUE_NON_SET = "0";    	
    	boolean isGlobalPolicy = SecurityPolicyScope.SECURITY_POLICY_GLOBAL.equals(scope);
    	// Whether the TEM device administrator is active gates all three compliance rows below.
    	boolean isDeviceAdministratorActive = SecurityChecker.isDeviceAdminCompliant(devicePolicyManager, temDeviceAdministrator);
    	
    	// update notifications
    	if (isGlobalPolicy) {    		
	    	// The global scope never shows the device-admin row; other scopes show its compliance
	    	// state.
	    	notificationDeviceAdminLinearLayout.setVisibility(View.GONE);	    	
    	} else {
    		updateWithComplianceValue(notificationDeviceAdminTextView, isDeviceAdministratorActive);
    	}
    	
    	if (isDeviceAdministratorActive) {
    		notificationPasswordLayout.setVisibility(View.VISIBLE);
    		notificationStorageEncryptionLayout.setVisibility(View.VISIBLE);
    		notificationScreenLockTimeoutLayout.setVisibility(View.VISIBLE);
    		updateWithComplianceValue(notificationPasswordTextView, SecurityChecker.isPasswordCompliant(activity, devicePolicyManager));    	
    		// Below API 11 storage encryption cannot be checked here, so it is reported as
    		// compliant.
    		boolean isStorageEncryptionCompliant = true;    	
    		if (DeviceVersion.compatible(11)) {
    			isStorageEncryptionCompliant = SecurityChecker.isStorageEncryptionCompliant(devicePolicyManager, scopeComponent);    			
    		}
    		updateWithComplianceValue(notificationStorageEncryptionTextView, isStorageEncryptionCompliant);      	
    		updateWithComplianceValue(notificationScreenLockTimeoutTextView, SecurityChecker.isScreenLockTimeoutCompliant(getActivity(), devicePolicyManager, scopeComponent));    		
    	} else {
    		// INVISIBLE rather than GONE keeps the rows' space in the layout while the
    		// administrator is inactive.
    		notificationPasswordLayout.setVisibility(View.INVISIBLE);    	
    		notificationStorageEncryptionLayout.setVisibility(View.INVISIBLE);    	
    		notificationScreenLockTimeoutLayout.setVisibility(View.INVISIBLE);
    	}
    	
    	// Row values come from this list, while the choice between the two panes below depends
    	// only on the database list.
    	List<SecurityPolicy> deviceAdminSecurityPolicies = SecurityFunctions.getActivePolicies(getActivity(), scope);
    	List<SecurityPolicy> dbSecurityPolicies = SecurityPoliciesDB.getAllSecurityPolicies(getActivity());
    	
    	// For a non-global scope with a null or empty database list, only the "policies not set"
    	// pane is shown and no rows are filled; the global scope always shows the active pane.
    	if (!isGlobalPolicy && (dbSecurityPolicies == null || dbSecurityPolicies.size() == 0)) {
    		policiesNotSetPane.setVisibility(View.VISIBLE);
        	activePoliciesPane.setVisibility(View.GONE);    		    		
    	} else {    		    	
    		policiesNotSetPane.setVisibility(View.GONE);
        	activePoliciesPane.setVisibility(View.VISIBLE);
        	// Boolean policies that are absent show "Disabled", matching what updateWithValue
        	// writes for a false value.
        	String disabledString = getActivity().getString(R.string.SecurityPoliciesDisabledWord);
        	updateWithValue(passwordRequiredTextView, deviceAdminSecurityPolicies, "PolicyPwEnabled", disabledString);        	    	
    		updateWithValue(passwordMinimumLengthTextView, deviceAdminSecurityPolicies, "PolicyPwMinLen", DEFAULT_VALUE_NON_SET);    		    		    		    		
    		// The return value is true only when the alphanumeric policy exists and is true or
    		// non-blank, and it alone decides whether the explanation text is visible.
    		boolean passwordAlphaNumEnabled = updateWithValue(passwordAlphaNumTextView, deviceAdminSecurityPolicies, "PolicyPwAlphaNum", disabledString);
    		
    		passwordAlphaNumExplanation.setVisibility(passwordAlphaNumEnabled ? View.VISIBLE : View.GONE);
    	
    		updateWithValue(passwordFailedForWipeTextView, deviceAdminSecurityPolicies, "PolicyPwFailedForWipe", DEFAULT_VALUE_NON_SET);

    		updateWithValue(passwordTimeToLockMaxMinutesTextView, deviceAdminSecurityPolicies, "PolicyTimeToLockMaxMinutes", DEFAULT_VALUE_NON_SET);
    		if (DeviceVersion.compatible(11)) {
    			updateWithValue(passwordExpirationMillisTextView, deviceAdminSecurityPolicies, "PolicyPwExpirationMilliseconds", DEFAULT_VALUE_NON_SET);
    			// When the current password is reported as complex, the minimum letters, numeric
    			// and symbols rows default to 1 instead of 0 if no explicit policy is found.
    			boolean isPasswordComplex = SecurityFunctions.isPasswordComplex(getActivity(), devicePolicyManager, scopeComponent);
    			updateWithValue(passwordHistoryLengthTextView, deviceAdminSecurityPolicies, "PolicyPwHistoryLength", DEFAULT_VALUE_NON_SET);
    			updateWithValue(passwordMinLettersTextView, deviceAdminSecurityPolicies, "PolicyPwMinLetters", isPasswordComplex ? "1" : DEFAULT_VALUE_NON_SET);
    			updateWithValue(passwordMinLowercaseTextView, deviceAdminSecurityPolicies, "PolicyPwMinLowerCase", DEFAULT_VALUE_NON_SET);
    			updateWithValue(passwordMinNonLetterTextView, deviceAdminSecurityPolicies, "PolicyPwMinNonLetter", DEFAULT_VALUE_NON_SET);
    			updateWithValue(passwordMinNumericTextView, deviceAdminSecurityPolicies, "PolicyPwMinNumeric", isPasswordComplex ? "1" : DEFAULT_VALUE_NON_SET);
    			updateWithValue(passwordMinSymbolsTextView, deviceAdminSecurityPolicies, "PolicyPwMinSymbols", isPasswordComplex ? "1" : DEFAULT_VALUE_NON_SET);
    			updateWithValue(passwordMinUppercaseTextView, deviceAdminSecurityPolicies, "PolicyPwMinUpperCase", DEFAULT_VALUE_NON_SET);    			
    			// Runs after all updateWithValue calls have consumed their entries; the storage
    			// encryption entry is never consumed, so it is still found here.
    			updateExternalStorageEncryptionState(externalStorageEncryptionTextView, deviceAdminSecurityPolicies, devicePolicyManager);    			    			    			        			    		    		    			    			    			    			    			
    		} else {
    			// Below API 11 these rows are hidden; they are never made visible again, which
    			// holds because the device version does not change at runtime.
    			passwordExpirationMillisLayout.setVisibility(View.GONE);
    			passwordHistoryLengthLayout.setVisibility(View.GONE);
    			passwordMinLettersLayout.setVisibility(View.GONE);
    			passwordMinLowercaseLayout.setVisibility(View.GONE);
    			passwordMinNonLetterLayout.setVisibility(View.GONE);
    			passwordMinNumericLayout.setVisibility(View.GONE);
    			passwordMinSymbolsLayout.setVisibility(View.GONE);
    			passwordMinUppercaseLayout.setVisibility(View.GONE);
    			externalStorageEncryptionLayout.setVisibility(View.GONE);
    		}
    		    		    		    
    		// The camera policy row is shown only from API 14 and is hidden below it.
    		if (DeviceVersion.compatible(14)) {
    			updateWithValue(disableCameraTextView, deviceAdminSecurityPolicies, "PolicyCameraDisabled", disabledString);
    		} else {
    			disableCameraLayout.setVisibility(View.GONE);
    		}
    	}
    }    
}
