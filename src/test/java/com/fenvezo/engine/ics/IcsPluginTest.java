package com.fenvezo.engine.ics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.NativeClient;
import com.fenvezo.engine.jni.IcsInformation;
import com.fenvezo.engine.plugins.TemPluginManager;
import com.fenvezo.engine.service.ServiceThread;
import com.lotus.sync.traveler.android.service.IEMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The ICS plugin app on the device: the agent discovers it when it starts, and the native client's ICS query is
 * answered from the app's GetInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class IcsPluginTest {
	private static final String SERVICE = "com.lotus.sync.traveler.android.service.IEMService";

	@Test
	public void pluginIsDiscoveredAndAnswersIcsInformation() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a3c9e01");
		PackageInfo traveler = Host.app(IEMService.PACKAGE, null);
		traveler.versionName = "9.0.1";
		Host.install(traveler);
		Host.serve(new Intent(SERVICE).setClassName(IEMService.PACKAGE, SERVICE), IEMService.class)
				.signIn("https://traveler.test/servlet/traveler", "ann");

		Enrolled.boot();
		assertTrue(Host.await(() -> Arrays.asList(TemPluginManager.listPluginNames()).contains("ICS"), 15000));

		IcsInformation ics = (IcsInformation) NativeClient.call(ServiceThread::nativeIcsInformation);
		assertTrue(ics.isEnabled() && ics.isProvisioned());
		assertEquals("https://traveler.test/servlet/traveler", ics.getServerUrl());
		assertEquals("ann", ics.getUserId());
		assertEquals("5a3c9e01", ics.getSimplifiedDeviceId());
		assertEquals("9.0.1", ics.getBuildVersion());
		assertTrue(ics.getLastSyncTime() > 0);
	}
}
