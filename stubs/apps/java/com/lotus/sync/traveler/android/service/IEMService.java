package com.lotus.sync.traveler.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.fenvezo.engine.aidl.AidlResponse;
import com.fenvezo.engine.ics.aidl.ICSRequest;
import com.fenvezo.engine.ics.aidl.ICSResponse;
import com.fenvezo.engine.ics.aidl.ITemICSService;

import org.json.JSONObject;

/**
 * Stand-in for the ICS plugin app (package com.lotus.sync.traveler): its service answers the agent's
 * ITemICSService commands (ics/IcsCommandFactory, ics/ipc/ICSJsonProperties). GetInfo tells the account the
 * user signed in with, the device id it syncs as, the app's version and the last sync; other commands are
 * unsupported.
 */
public class IEMService extends Service {
	public static final String PACKAGE = "com.lotus.sync.traveler";

	private String serverUrl;
	private String userId;
	private long lastSyncTime = -1;

	private final ITemICSService.Stub binder = new ITemICSService.Stub() {
		@Override
		public ICSResponse sendCommand(ICSRequest request) {
			if (!request.commandType.equals("GetInfo")) {
				return new ICSResponse(AidlResponse.UNSUPPORTED, request.commandId, AidlResponse.EMPTY_JSON);
			}
			try {
				JSONObject info = new JSONObject()
						.put("DeviceId", "Android_" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
						.put("BuildVersion", getPackageManager().getPackageInfo(PACKAGE, 0).versionName)
						.putOpt("ServerUrl", serverUrl).putOpt("UserId", userId);
				if (lastSyncTime != -1) {
					info.put("LastSyncTime", lastSyncTime);
				}
				return new ICSResponse(AidlResponse.SUCCESS, request.commandId, info.toString());
			} catch (Exception e) {
				return new ICSResponse(AidlResponse.EXCEPTION, request.commandId, AidlResponse.exceptionToJson(e));
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** The user signs in to a server, and the app syncs once. */
	public void signIn(String serverUrl, String userId) {
		this.serverUrl = serverUrl;
		this.userId = userId;
		lastSyncTime = System.currentTimeMillis();
	}
}
