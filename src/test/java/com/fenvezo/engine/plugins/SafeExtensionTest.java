package com.fenvezo.engine.plugins;

import static com.fenvezo.engine.NativeClient.call;
import static com.fenvezo.engine.NativeClient.command;
import static com.fenvezo.engine.NativeClient.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.jni.AppBlacklist;
import com.fenvezo.engine.jni.BluetoothPolicy;
import com.fenvezo.engine.jni.BrowserPolicy;
import com.fenvezo.engine.jni.Certificate;
import com.fenvezo.engine.jni.ClientPlugin;
import com.fenvezo.engine.jni.CredentialsStore;
import com.fenvezo.engine.jni.DeviceRestrictions;
import com.fenvezo.engine.jni.EnterpriseVpn;
import com.fenvezo.engine.jni.ExchangeActiveSync;
import com.fenvezo.engine.jni.KioskPolicy;
import com.fenvezo.engine.jni.RoamingPolicy;
import com.fenvezo.engine.jni.Vpn;
import com.fenvezo.engine.jni.WifiSsidGreylist;
import com.fenvezo.engine.safe.service.TemSafeBoundService;
import com.fenvezo.engine.service.ServiceThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import server.ManagementServer;

/**
 * The SAFE extension on a SAFE device: the agent finds it at start and on refresh, runs the server's commands
 * 22-61 through it, and its policy read-backs answer the native client.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeExtensionTest {
	/**
	 * The platform's certificate as safe/ipc/SafeVersion reads it, a CRC32 of its text: a made-up one with the
	 * CRC32 of the emulator's platform key (SignatureChecker.PLATFORM_KEY_EMULATOR).
	 */
	private static final String PLATFORM_CERTIFICATE = "0001110010110010111100011011101100000000000000000000000000000000";
	/** A user certificate for the credentials store. */
	private static final String CERTIFICATE = "MIIBfDCCASGgAwIBAgIUEc/AlqueQ/v/l0vJ0C8EjbpQNZcwCgYIKoZIzj0EAwIwEzERMA8GA1UEAwwIdnBuLnRlc3QwHhcNMjYxMjE1MTYxMDIxWhcNMzYxMjEyMTYxMDIxWjATMREwDwYDVQQDDAh2cG4udGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABD+KJ0OG9wYR7Bfb8ycgHql/w23LfV+zN6vs93eRp6yt4X9nGtS65XZk/rZK8Wzpaz4Sc86Kd75xKY7B27qRNY6jUzBRMB0GA1UdDgQWBBSNeprMpAdd2WRSBmWb87VeuTEaGDAfBgNVHSMEGDAWgBSNeprMpAdd2WRSBmWb87VeuTEaGDAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0kAMEYCIQDHOTpxWcEYIAxTi0PLLr8f3dpCzidvL4/x6i59eNAGwAIhAN0KuIFMPFlemFPzFQVVo6wmyH/blMEOSqRDzeJRQgTT";
	private static final String SERVICE = "com.fenvezo.engine.safe.service.TemSafeBoundService";

	@Test
	public void extensionRunsCommandsAndAnswersReadBacks() throws Exception {
		Host.install(Host.app("android", new Signature(PLATFORM_CERTIFICATE)));
		PackageInfo extension = Host.app(TemSafeBoundService.PACKAGE, null);
		extension.requestedPermissions = new String[] { "android.permission.sec.MDM_RESTRICTION", "android.permission.sec.MDM_APP_MGMT" };
		extension.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED, PackageInfo.REQUESTED_PERMISSION_GRANTED };
		Host.install(extension);
		TemSafeBoundService safe = Host.serve(new Intent(SERVICE).setClassName(TemSafeBoundService.PACKAGE, SERVICE), TemSafeBoundService.class);

		ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		ActivityController<MainActivity> main = Enrolled.enroll(server);
		assertTrue(Host.await(() -> TemPluginManager.listClientCapabilities().contains("get.device.restrictions"), 15000));
		ClientPlugin[] plugins = (ClientPlugin[]) call(ServiceThread::nativeClientPlugins);
		assertEquals("SAFE", plugins[0].getName());
		assertEquals(1, plugins[0].getTargetVersionCode());

		// Blacklists (27-38): set, add to, remove from, clear.
		for (int type = 1; type <= 3; type++) {
			final int list = type;
			int set = 27 + 4 * (type - 1);
			assertTrue(command(set, "com.a;com.b"));
			assertTrue(command(set + 1, "com.c"));
			assertTrue(command(set + 2, "\"com.a\""));
			assertArrayEquals(new String[] { "com.b", "com.c" }, ((AppBlacklist) call(t -> t.nativeAppBlacklist(list))).getPackages());
			assertTrue(command(set + 3, ""));
			assertEquals(0, ((AppBlacklist) call(t -> t.nativeAppBlacklist(list))).getPackages().length);
		}

		assertTrue(command(25, write("restrictions", "{\"Camera\":false,\"UsbDebug\":false}")));
		DeviceRestrictions restrictions = (DeviceRestrictions) call(ServiceThread::nativeDeviceRestrictions);
		assertTrue(restrictions.isEnabled() && restrictions.isWifi());
		assertFalse(restrictions.isCamera() || restrictions.isUsbDebugging());
		assertTrue(command(26, write("roaming", "{\"Data\":false}")));
		RoamingPolicy roaming = (RoamingPolicy) call(ServiceThread::nativeRoamingPolicy);
		assertTrue(roaming.isEnabled() && roaming.isSyncAllowed() && !roaming.isDataAllowed());
		assertTrue(command(49, write("browser", "{\"JavaScript\":false}")));
		BrowserPolicy browser = (BrowserPolicy) call(ServiceThread::nativeBrowserPolicy);
		assertTrue(browser.isEnabled() && browser.isJavaScript() && !browser.isPopups());
		assertTrue(command(56, write("kiosk", "{\"Enabled\":true,\"HomePackage\":\"com.kiosk\"}")));
		KioskPolicy kiosk = (KioskPolicy) call(ServiceThread::nativeKioskPolicy);
		assertTrue(kiosk.isEnabled() && kiosk.isTaskManagerAllowed());
		assertEquals("com.kiosk", kiosk.getHomePackage());
		assertTrue(command(61, write("bluetooth", "{\"Pairing\":false}")));
		BluetoothPolicy bluetooth = (BluetoothPolicy) call(ServiceThread::nativeBluetoothPolicy);
		assertTrue(bluetooth.isEnabled() && bluetooth.isDataTransfer() && !bluetooth.isPairingState());

		assertTrue(command(57, "Cafe;Airport"));
		assertTrue(command(58, "Office"));
		WifiSsidGreylist black = (WifiSsidGreylist) call(t -> t.nativeWifiSsidGreylist(1));
		assertArrayEquals(new String[] { "Cafe", "Airport" }, black.getRestrictions()[0].getSsids());
		assertEquals(TemSafeBoundService.PACKAGE, black.getRestrictions()[0].getAdmin());
		assertTrue(command(59, ""));
		assertTrue(command(60, ""));
		assertEquals(0, ((WifiSsidGreylist) call(t -> t.nativeWifiSsidGreylist(2))).getRestrictions().length);

		String account = write("account", "{\"EasUser\":\"ann\",\"ServerAddress\":\"mail.test\",\"EmailAddress\":\"ann@mail.test\",\"UseSSL\":true}");
		assertTrue(command(39, account));
		ExchangeActiveSync exchange = (ExchangeActiveSync) call(ServiceThread::nativeExchangeActiveSync);
		assertEquals("ann@mail.test", exchange.getExchangeAccounts()[0].getEmailAddress());
		assertEquals(443, exchange.getExchangeAccounts()[0].getHostAuthRecv().getPort());
		assertTrue(command(40, account));
		assertEquals(0, ((ExchangeActiveSync) call(ServiceThread::nativeExchangeActiveSync)).getExchangeAccounts().length);

		String vpn = write("vpn", "{\"Name\":\"Office\",\"Type\":\"PPTP\",\"Server\":\"vpn.test\",\"PptpEncryptionEnabled\":true}");
		assertTrue(command(47, vpn));
		assertEquals("vpn.test", ((Vpn) call(ServiceThread::nativeVpn)).getVpnProfiles()[0].getServer());
		assertTrue(command(48, vpn));
		assertEquals(0, ((Vpn) call(ServiceThread::nativeVpn)).getVpnProfiles().length);
		String enterprise = write("enterprise", "{\"Name\":\"Corp\",\"Type\":\"IPSEC\",\"Server\":\"corp.test\",\"CertCommonName\":\"vpn.test\"}");
		assertTrue(command(54, enterprise));
		assertEquals("vpn.test", ((EnterpriseVpn) call(ServiceThread::nativeEnterpriseVpn)).getEnterpriseVpnProfiles()[0].getCertCommonName());
		assertTrue(command(55, enterprise));
		assertEquals(0, ((EnterpriseVpn) call(ServiceThread::nativeEnterpriseVpn)).getEnterpriseVpnProfiles().length);

		String certificate = write("certificate", "{\"CertificateName\":\"VPN\",\"FileName\":\"vpn.cer\",\"Base64File\":\"" + CERTIFICATE + "\"}");
		assertTrue(command(50, certificate));
		Certificate installed = ((CredentialsStore) call(ServiceThread::nativeCredentialsStore)).getCertificates()[0];
		assertEquals("vpn.test", installed.getCommonName());
		assertEquals(3, installed.getVersion());
		assertTrue(command(51, write("remove", "{\"Name\":\"VPN\"}")));
		assertEquals(0, ((CredentialsStore) call(ServiceThread::nativeCredentialsStore)).getCertificates().length);
		assertTrue(command(50, certificate));
		assertTrue(command(52, ""));
		assertEquals(0, ((CredentialsStore) call(ServiceThread::nativeCredentialsStore)).getCertificates().length);

		assertTrue(command(43, ""));
		assertTrue(command(46, ""));
		assertEquals("active", call(t -> t.nativeGetProperty("SecInternalStorageEncrypted")));
		assertEquals("inactive", call(t -> t.nativeGetProperty("SecExternalStorageEncrypted")));
		assertTrue(command(45, ""));
		assertTrue(command(44, ""));

		File apk = new File(write("app.apk", "apk"));
		assertTrue(command(22, apk.getPath()));
		assertTrue(command(23, apk.getPath()));
		assertTrue(command(24, TemSafeBoundService.PACKAGE));
		assertFalse(command(24, "com.not.installed"));
		assertTrue(command(21, TemSafeBoundService.PACKAGE));
		assertTrue(command(41, ""));
		assertTrue(safe.getPowerState().startsWith("reboot: "));

		// While the user is on another screen the agent still runs the server's SAFE commands. The extension is
		// updated meanwhile; coming back to the agent refreshes the plugin.
		main.pause();
		assertTrue(command(42, ""));
		assertEquals("off", safe.getPowerState());
		extension.versionCode = 2;
		Host.install(extension);
		main.resume();
		assertTrue(Host.await(() -> TemPluginManager.listPlugins().get(0).getExtensionVersionCode() == 2, 10000));
		server.stop();
	}
}
