package com.fenvezo.engine.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.fenvezo.engine.Host;
import com.fenvezo.engine.jni.GcmAccount;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.sqlite.GcmDB;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The agent service registers for push when it is created; GCM answers through GcmReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

	@Test
	public void registrationIdAndErrorAreStored() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		TemSharedPreferences.getInstance(app).setBoolean("AgentRunning", true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertTrue(Host.await(() -> "Registered".equals(result(app)), 15000));
		GcmAccount account = GcmDB.getAccount(app, TemGCM.SENDER_ID);
		assertEquals(GCMRegistrar.getRegistrationId(app), account.getRegId());
		assertTrue(account.getRegId().startsWith("APA91b-"));

		// GCM reports a registration error the way it delivers the id.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("error", "ACCOUNT_MISSING"));
		assertTrue(Host.await(() -> "Unregistered".equals(result(app)), 15000));
		assertNull(GcmDB.getAccount(app, TemGCM.SENDER_ID).getRegId());
	}

	private static String result(Application app) {
		GcmAccount account = GcmDB.getAccount(app, TemGCM.SENDER_ID);
		return account == null ? null : account.getLastUpdateResult();
	}
}
