/*
 * Shows how far setup of the safe extension has progressed and lets the user complete it: whether
 * the extension is installed, whether its device administrator is enabled, and whether it is
 * hidden in the overview. update reads all three states and sets the texts, button enablement and
 * checkbox, and onCreateView calls it after wiring the listeners. The complete button reports
 * configured or not configured depending on whether device admin is enabled, then finishes the
 * activity either way.
 */
package com.fenvezo.engine.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvezo.engine.R;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.safe.TemSafeMethods;
import com.fenvezo.engine.ui.FancyToast;
import com.fenvezo.engine.ui.NavBarable;
import com.fenvezo.engine.ui.Navbar;
import com.fenvezo.engine.ui.NavbarElement;

public class SafeFragment extends Fragment implements NavBarable {

	private TextView extensionInstalledTextView;
	private Button installInMarketButton;
	private TextView deviceAdministratorEnabledTextView;
	private Button enableDeviceAdministratorButton;
	private CheckBox hideSafeInOverviewCheckBox;
	private Button completeButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.safe_fragment, container, false);

		extensionInstalledTextView = (TextView) rootView.findViewById(R.id.SafeScreenExtensionInstalledTextView);
		installInMarketButton = (Button) rootView.findViewById(R.id.SafeScreenInstallInMarketButton);
		deviceAdministratorEnabledTextView = (TextView) rootView.findViewById(R.id.SafeScreenDeviceAdministratorEnabledTextView);
		enableDeviceAdministratorButton = (Button) rootView.findViewById(R.id.SafeScreenEnableDeviceAdministratorButton);
		hideSafeInOverviewCheckBox = (CheckBox) rootView.findViewById(R.id.SafeScreenHideInOverviewCheckbox);
		completeButton = (Button) rootView.findViewById(R.id.SafeScreenCompleteButton);

		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isFormComplete())
					FancyToast.makeText(getActivity(), R.string.SafeScreenExtensionIsNowConfigured, Toast.LENGTH_LONG).show();
				else
					FancyToast.makeText(getActivity(), R.string.SafeScreenExtensionWasNotConfigured, Toast.LENGTH_LONG).show();

				getActivity().finish();
			}
		});

		enableDeviceAdministratorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TemSafeMethods.enableSafeDeviceAdmin(getActivity());
			}
		});
		
		// The checkbox means hide, so the stored SafeShowInOverview flag is its negation; a toast
		// appears only when the box is cleared.
		hideSafeInOverviewCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (!isChecked)
					FancyToast.makeText(
						getActivity(),
						R.string.SafeScreenNotificationsDisabledMessage,
						Toast.LENGTH_LONG).show();

				TemSharedPreferences.getInstance(getActivity())
					.setBoolean("SafeShowInOverview", !isChecked);
			}
		});

		// update runs after the checkbox listener is set, so if setChecked there changes the box
		// state, the listener fires and writes the same value back to preferences.
		update();

		return rootView;
	}

	public void update() {
		boolean extensionIsInstalled = TemSafeMethods.isSafeExtensionInstalled(getActivity());
		// When the extension is installed the market button is disabled; otherwise it gets a
		// listener that tries to open the market, and this is the only place that listener is
		// attached.
		if (extensionIsInstalled) {
			extensionInstalledTextView.setText(R.string.SafeScreenExtensionInstalledText);
			installInMarketButton.setEnabled(false);
		} else {
			extensionInstalledTextView.setText(R.string.SafeScreenExtensionNotInstalled);
			installInMarketButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TemSafeMethods.tryToOpenInMarket(getActivity());
				}
			});
		}

		boolean deviceAdminIsEnabled = TemSafeMethods.isSafeDeviceAdminEnabled(getActivity());
		// The administrator button is enabled only when the extension is installed and the
		// administrator is not yet enabled; without the extension the not-enabled text is shown
		// whatever deviceAdminIsEnabled holds.
		if (!extensionIsInstalled) {
			deviceAdministratorEnabledTextView.setText(R.string.SafeScreenDeviceAdministratorNotEnabled);
			enableDeviceAdministratorButton.setEnabled(false);
		} else {
			if (deviceAdminIsEnabled) {
				deviceAdministratorEnabledTextView.setText(R.string.SafeScreenDeviceAdministratorIsEnabled);
				enableDeviceAdministratorButton.setEnabled(false);
			} else {
				deviceAdministratorEnabledTextView.setText(R.string.SafeScreenDeviceAdministratorNotEnabled);
				enableDeviceAdministratorButton.setEnabled(true);
			}
		}

		// Defaults to true when the preference was never written, which leaves the hide box
		// unchecked.
		boolean showInOverview = TemSharedPreferences.getInstance(getActivity())
				.getBoolean("SafeShowInOverview", true);
		hideSafeInOverviewCheckBox.setChecked(!showInOverview);
	}

	/**
	 * Only the device administrator state counts; the install state and the checkbox are not
	 * consulted.
	 */
	private boolean isFormComplete() {
		return 
			TemSafeMethods.isSafeDeviceAdminEnabled(getActivity());
	}

	@Override
	public void addNavbar(NavbarElement[] navbarElements) {
		Navbar.navbarMe(getActivity(), navbarElements);
	}
}
