package com.fenvezo.engine.qna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.aidl.AidlResponse;
import com.fenvezo.engine.qna.aidl.QnaResponse;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.qna.RelevanceCaller;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * A companion app asks the running agent to evaluate relevance: answered when it is signed with the allow-listed
 * certificate, refused otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class RelevanceQueryTest {
	/** The certificate plugins/SignatureChecker allows com.fenvezo.qna to be signed with. */
	private static final String CERTIFICATE = "MIIDrDCCApSgAwIBAgIETvHnaDANBgkqhkiG9w0BAQUFADCBlzELMAkGA1UEBhMCVVMxEzARBgNVBAgTCkNhbGlmb3JuaWExEzARBgNVBAcTCkVtZXJ5dmlsbGUxNDAyBgNVBAoTK0ludGVybmF0aW9uYWwgQnVzaW5lc3MgTWFjaGluZXMgQ29ycG9yYXRpb24xDzANBgNVBAsTBkJpZ2ZpeDEXMBUGA1UEAxMOTWlndWVsIEF6ZXZlZG8wHhcNMTExMjIxMTQwNDI0WhcNMzkwNTA4MTQwNDI0WjCBlzELMAkGA1UEBhMCVVMxEzARBgNVBAgTCkNhbGlmb3JuaWExEzARBgNVBAcTCkVtZXJ5dmlsbGUxNDAyBgNVBAoTK0ludGVybmF0aW9uYWwgQnVzaW5lc3MgTWFjaGluZXMgQ29ycG9yYXRpb24xDzANBgNVBAsTBkJpZ2ZpeDEXMBUGA1UEAxMOTWlndWVsIEF6ZXZlZG8wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCLXQMhMihKi8WMOBI9vM4lq4Ore0gETBlMD/kxlTbTA7rxJ2RC9yRbKXW0WOZRSeBDaLRmhomRCW4wqNw+X+XapcCQAX962JaII+d57j7/JtNw9sim0yeGg4e7hkWqG7jmal5itFWtRyrmTv6lfA82yL0D/KMoVSf49Gd6QS4I8U59u1N4oCVFDTqMFN/W+Zv89xMsLuU8ZtPq4vMk8f9CqDVnorSruGDxJKp2bEXbQr51qNzvOxrNHvvk2V0/RYY2CJ4b+oUApZtq4tIDh4ph0XiO/g6odk7Ld9+olTuh8I3CQ/ibxyCSnWEWR9BrIriT8sSLthFPJjib0gjX1tC9AgMBAAEwDQYJKoZIhvcNAQEFBQADggEBABQTT2HXHJWfORwIS3N3+6avj6OSkUFu11bKN+7GjYdstN3ZxKQ64fyU9Xe5ydFADoUGrLB+AEaVgDUqsZ67mECNdsD+zul5cHD/p5BRf1Lq3bywJNgTStUMVlMK9cgp1CICw5TB0lIHqqdsFxI3QsfAi36I5IfD1dFfzVsAW9fU9n5MCA6Ot5oRSkeKUAIWuR7I5CgFNGpBWGWAY847i6EqiObeQ2JEiv/BtD3uRW4lRHfdImffr6LkE/F6VpynHfHi9aH9dEqjg42/V8o5aBDxWf/8GBOLCHiKn+fC1MqdSxNpO4319oXkohaJaMtGUd84cHgh/l7xVmv2ZgnFA7Y";

	@Test
	public void allowListedCallerGetsAnswers() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Enrolled.boot();
		assertTrue(Host.await(() -> ServiceThread.getLastSuccessfulReportTimeMillis() > 0, 15000));

		PackageInfo companion = Host.app("com.fenvezo.qna", new Signature(Base64.decode(CERTIFICATE, Base64.DEFAULT)));
		PackageInfo stranger = Host.app("com.example.stranger", new Signature("3082"));
		Host.install(companion);
		Host.install(stranger);
		final RelevanceCaller caller = new RelevanceCaller();
		caller.bind(app);
		assertTrue(Host.await(caller::isBound, 5000));

		// The binder sees the calling app's uid, as on a device.
		ShadowBinder.setCallingIdentityForCurrentThread(ShadowBinder.CallingIdentity.newBuilder().setUid(companion.applicationInfo.uid).build());
		QnaResponse single = caller.single(" true ");
		assertEquals(AidlResponse.SUCCESS, single.getResponseCode());
		assertEquals("true", new JSONObject(single.getResponseJson()).getString("Result"));

		// A query the engine cannot evaluate comes back without a result.
		JSONArray results = new JSONObject(caller.multiple("42", "\"on AC\"", "exists file \"x\"").getResponseJson()).getJSONArray("Results");
		assertEquals(3, results.length());
		assertEquals("42", results.getJSONObject(0).getString("Result"));
		assertEquals(1, results.getJSONObject(1).getLong("Id"));
		assertEquals("on AC", results.getJSONObject(1).getString("Result"));
		assertFalse(results.getJSONObject(2).has("Result"));

		assertEquals(AidlResponse.FAILURE, caller.send("QueryRelevanceSingle", "{\"Relevanse\":\"true\"}").getResponseCode());

		ShadowBinder.setCallingIdentityForCurrentThread(ShadowBinder.CallingIdentity.newBuilder().setUid(stranger.applicationInfo.uid).build());
		QnaResponse refused = caller.single("true");
		assertEquals(AidlResponse.UNAUTHORIZED, refused.getResponseCode());
		assertEquals(AidlResponse.EMPTY_JSON, refused.getResponseJson());
	}
}
