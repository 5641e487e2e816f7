package android.app.enterprise;

import android.content.Context;

/**
 * Stand-in for the vendor framework class android.app.enterprise.EnterpriseDeviceManager of a
 * device with the SAFE framework, which safe/ipc/SafeVersion looks up by reflection: its
 * constructor and the SDK version it reports. It is on the test class path only, as a framework
 * class is on a SAFE device's class path and on no other, never in the app.
 */
public class EnterpriseDeviceManager {

	/** The SDK versions in release order: SafeVersion maps their ordinals to 2.0, 2.1, 2.2 and 3.0. */
	public enum EnterpriseSdkVersion {
		VERSION_2_0, VERSION_2_1, VERSION_2_2, VERSION_3_0
	}

	public EnterpriseDeviceManager(Context context) {
	}

	public EnterpriseSdkVersion getEnterpriseSdkVer() {
		return EnterpriseSdkVersion.VERSION_3_0;
	}
}
