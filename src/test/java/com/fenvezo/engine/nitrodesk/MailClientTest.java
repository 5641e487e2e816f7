package com.fenvezo.engine.nitrodesk;

import static com.fenvezo.engine.NativeClient.call;
import static com.fenvezo.engine.NativeClient.command;
import static com.fenvezo.engine.NativeClient.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.jni.TouchdownStatusBean;
import com.fenvezo.engine.service.ServiceThread;
import com.garravel.android.aidl.MDMAgentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ManagementServer;

/**
 * The external mail client installed on an enrolled device: the agent sees it arrive, registers with it and
 * accepts its registration back, configures it, sets its policies and user configuration, reads them back for the
 * native client, and wipes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MailClientTest {
	/** The certificate nitrodesk/TouchdownValidation requires of the mail client. */
	private static final String CERTIFICATE = "308201e53082014ea00302010202044bfb593f300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3130303532353034353934335a170d3131303532353034353934335a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d0030818902818100b9b49b228fe17344704902ac19d927d59b240f5fc0ca4cd94349ef7e0ec2ffff129fd55661905425bbed9f645937ff648a67199fc6997c1fe7cf8d44bdb935bdd220e98ea6f4cecb314775a18aed495d7774bcc373773d83ac77635d301c725f9556d8e057c385d43bcfa2f4ef78e31d7db21dcc6b427a65ef041e1ff4243eb30203010001300d06092a864886f70d0101050500038181002923559617c392b025c6ad0b8c0737899fb2be7b7f9cc196165ec9a6ac1d05881e62b2e92aaa9fdd89fe72877b2028a03b5597132c1d1d72866a739674df1461883b6ff7196915918576d1c7c6b861d79eb5663715bc7c84789b56145b8df3bd124e593ba905dff153b74d98620f23897863f05faf66bb6cc8384cdcee694085";

	@Test
	public void agentRegistersConfiguresReadsBackAndWipes() throws Exception {
		ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		Enrolled.enroll(server);
		assertFalse(((TouchdownStatusBean) call(ServiceThread::nativeNitrodeskTouchdownBean)).isRegistered());

		Host.install(Host.app(MDMAgentService.PACKAGE, new Signature(CERTIFICATE)));
		MDMAgentService mailClient = Host.serve(new Intent("IBM Mobile Client")
				.setClassName(MDMAgentService.PACKAGE, MDMAgentService.class.getName()), MDMAgentService.class);
		Host.broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + MDMAgentService.PACKAGE)));

		String policies = write("policies", "MaxAttempts 5\nPasswordRequired\n");
		String userConfiguration = write("user", "Signature Sent from my phone\n");
		assertTrue(command(17, "userid=ann;email=ann@mail.test;password=s3cret;domain=CORP;server=mail.test;deviceid=D1;"
				+ "devicetype=Android;allowanycert=1;policiesfile=" + policies + ";userconfigfile=" + userConfiguration));
		TouchdownStatusBean status = (TouchdownStatusBean) call(ServiceThread::nativeNitrodeskTouchdownBean);
		assertTrue(status.isRegistered() && status.isAllowAnyServerCert());
		assertEquals("ann@mail.test", status.getEmail());
		assertEquals("mail.test", status.getServer());
		assertEquals(2, status.getPolicies().length);

		assertTrue(command(18, write("reset", "ResetPolicies\nAllowCamera 0\n")));
		assertTrue(command(19, write("user2", "SyncDays 7\n")));
		status = (TouchdownStatusBean) call(ServiceThread::nativeNitrodeskTouchdownBean);
		assertArrayEquals(new String[][] { { "AllowCamera", "0" } }, status.getPolicies());
		assertEquals(2, status.getUserConfiguration().length);

		assertTrue(command(21, "nitrodesk touchdown"));
		assertTrue(mailClient.isWiped());
		server.stop();
	}
}
