package com.fenvezo.engine.safe;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvezo.engine.aidl.AidlResponse;
import com.fenvezo.engine.safe.aidl.ITemSafeService;
import com.fenvezo.engine.safe.aidl.SafeRequest;
import com.fenvezo.engine.safe.aidl.SafeResponse;

/**
 * Stand-in for the SAFE extension app (package com.fenvezo.engine.safe): the binder of its bound
 * service, which a test registers with Robolectric as the other app's. It answers the agent's
 * version query and, asked to enable the extension's device admin, asks the user for it as the
 * extension does; any other command is answered as unsupported.
 */
public class SafeExtension extends ITemSafeService.Stub {
	public static final String PACKAGE = "com.fenvezo.engine.safe";
	public static final ComponentName SERVICE = new ComponentName(PACKAGE, PACKAGE + ".service.TemSafeBoundService");
	public static final ComponentName ADMIN = new ComponentName(PACKAGE, PACKAGE + ".receivers.TemSafeSecurityReceiver");
	public static final int VERSION_CODE = 80240076;

	private final Context context;

	public SafeExtension(Context context) {
		this.context = context;
	}

	@Override
	public SafeResponse sendCommand(SafeRequest request) {
		switch (request.commandType) {
		case "GetSupportedFeatures":
			return new SafeResponse(AidlResponse.SUCCESS, request.commandId, "{\"ExtensionVersionCode\":" + VERSION_CODE
					+ ",\"ExtensionVersionName\":\"8.0\",\"TemPluginVersionCode\":1,\"TemPluginVersionName\":\"1.0\""
					+ ",\"Features\":\"action.enable.device.admin;action.disable.device.admin;get.device.admin.status\"}");
		case "ActionEnableDeviceAdmin":
			context.startActivity(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
					.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ADMIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return new SafeResponse(AidlResponse.SUCCESS, request.commandId, AidlResponse.EMPTY_JSON);
		default:
			return new SafeResponse(AidlResponse.UNSUPPORTED, request.commandId, AidlResponse.EMPTY_JSON);
		}
	}
}
