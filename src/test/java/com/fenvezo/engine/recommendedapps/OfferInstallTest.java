package com.fenvezo.engine.recommendedapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.jni.RecommendedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import server.ManagementServer;

/**
 * Installing offers from their details: a linked one from the market, a direct one downloaded by the app, a
 * hosted one downloaded through the agent service by the native client; the installer's result shows.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferInstallTest {

	@Test
	public void linkedDirectAndHostedOffersInstall() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// The market app, and the user allows this agent to install apps.
		Offers.market();
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);

		final ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		final MainActivity activity = Enrolled.enroll(server).get();
		final ShadowActivity screen = shadowOf(activity);
		final String computer = server.awaitComputer(0);
		final int offers = server.queueOffers(computer, false, Offers.hosted(server, "Chat", "com.example.chat", 2),
				Offers.linked("Notes", "com.example.notes"), Offers.direct(server, "Maps", "com.example.maps"));
		activity.findViewById(R.id.MainReportNowLinearLayout).performClick();
		assertTrue(Host.await(() -> server.awaitReport(computer, offers, 0) != null && activity.getString(R.string.MainOffersSomethingAvailable)
				.equals(((TextView) activity.findViewById(R.id.MainOffersTextView)).getText().toString()), 30000));
		activity.findViewById(R.id.MainOffersView).performClick();

		// Linked: the market opens at the offer.
		open(activity, "Notes");
		activity.findViewById(R.id.OfferDetailsInstallButton).performClick();
		Intent toMarket = screen.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, toMarket.getAction());
		assertEquals("market://details?id=com.example.notes", toMarket.getDataString());
		back(activity);

		// Direct: the app downloads it and hands it to the installer.
		open(activity, "Maps");
		activity.findViewById(R.id.OfferDetailsInstallButton).performClick();
		installed(screen, ManagementServer.apk("com.example.maps", 1));
		back(activity);

		// Hosted: the native client downloads it for the agent service, then the installer.
		open(activity, "Chat");
		activity.findViewById(R.id.OfferDetailsInstallButton).performClick();
		installed(screen, ManagementServer.apk("com.example.chat", 2));
		server.stop();
	}

	/** The installer gets the APK, installs it and answers; the user is told. */
	private static void installed(final ShadowActivity screen, byte[] apk) throws Exception {
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// Other prompts of the agent (device admin) may come first.
		assertTrue(Host.await(() -> (started[0] = screen.getNextStartedActivityForResult()) != null && started[0].requestCode == 89, 30000));
		ShadowActivity.IntentForResult installer = started[0];
		assertEquals("application/vnd.android.package-archive", installer.intent.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(installer.intent.getData().getPath()).toPath()));
		screen.receiveResult(installer.intent, Activity.RESULT_OK, null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ApplicationInstalledMessage), Host.lastToast());
	}

	/** Taps the offer in the offers screen's All list. */
	private static void open(MainActivity activity, String name) {
		ListView all = (ListView) activity.findViewById(R.id.OffersListViewNew);
		for (int i = 0; i < all.getAdapter().getCount(); i++) {
			Object row = all.getAdapter().getItem(i);
			if (row instanceof RecommendedApp && name.equals(((RecommendedApp) row).getName())) {
				shadowOf(all).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no offer [" + name + "]");
	}

	private static void back(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
