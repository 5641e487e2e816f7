package android.app.enterprise;

import android.content.Context;

/**
 * Stand-in for the vendor's EnterpriseDeviceManager (SAFE), which safe/ipc/SafeVersion looks up by
 * reflection: a device with SAFE has the class. It has no getEnterpriseSdkVer, so SafeVersion reads
 * SAFE 1.0 once the platform's key matches.
 */
public class EnterpriseDeviceManager {

	public EnterpriseDeviceManager(Context context) {
	}
}
