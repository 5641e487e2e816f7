package com.fenvezo.engine.recommendedapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.jni.RecommendedApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ManagementServer;

/**
 * Offers the server sends: the main screen's offers row, the offers screen (All, Updates), an offer's details,
 * a fenvezo://show-app link to them, and the server withdrawing an offer.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersScreenTest {

	@Test
	public void offersAreListedDetailedLinkedAndWithdrawn() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Host.install(Host.app("com.example.chat", null));
		shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
		final ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		ActivityController<MainActivity> main = Enrolled.enroll(server);
		final MainActivity activity = main.get();
		final String computer = server.awaitComputer(0);
		final int offers = server.queueOffers(computer, false, Offers.hosted(server, "Chat", "com.example.chat", 2),
				Offers.linked("Notes", "com.example.notes"), Offers.direct(server, "Maps", "com.example.maps"));
		activity.findViewById(R.id.MainReportNowLinearLayout).performClick();
		assertTrue(Host.await(() -> server.awaitReport(computer, offers, 0) != null && activity.getString(R.string.MainOffersSomethingAvailable)
				.equals(((TextView) activity.findViewById(R.id.MainOffersTextView)).getText().toString()), 30000));

		activity.findViewById(R.id.MainOffersView).performClick();
		ListView all = (ListView) activity.findViewById(R.id.OffersListViewNew);
		assertEquals(Arrays.asList("Communication", "Chat", "Productivity", "Maps", "Notes", "Travel", "Maps"), rows(all));
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		assertEquals(Arrays.asList("Communication", "Chat"), rows((ListView) activity.findViewById(R.id.OffersListViewUpdates)));
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(0);

		shadowOf(all).performItemClick(1);
		assertEquals("Chat", text(activity, R.id.OfferDetailsNameTextView));
		assertEquals("Example Corp", text(activity, R.id.OfferDetailsPublisherTextView));
		assertEquals("2.0", text(activity, R.id.OfferDetailsVersionTextView));
		assertEquals("2026-11-30", text(activity, R.id.OfferDetailsReleaseDateTextView));
		assertEquals("Communication", text(activity, R.id.OfferDetailsCategoriesTextView));
		assertEquals("Chat for work", text(activity, R.id.OfferDetailsDescriptionTextView));
		assertTrue(((ImageView) activity.findViewById(R.id.OfferDetailsIconImageView)).getDrawable() instanceof BitmapDrawable);
		assertEquals(activity.getString(R.string.OfferDetailsInstallFromService), text(activity, R.id.OfferDetailsInstallButton));
		back(activity);
		back(activity);

		// A link opens an offer's details.
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fenvezo://show-app?id=com.example.notes")));
		assertEquals("Notes", text(activity, R.id.OfferDetailsNameTextView));
		assertEquals("Productivity", text(activity, R.id.OfferDetailsCategoriesTextView));
		back(activity);
		back(activity);

		// The server withdraws an offer.
		final int unoffer = server.queueAction(computer, new JSONObject().put("kind", "unoffer").put("argument", "linked com.example.notes"));
		activity.findViewById(R.id.MainReportNowLinearLayout).performClick();
		assertTrue(Host.await(() -> server.awaitReport(computer, unoffer, 0) != null, 30000));
		assertTrue(server.awaitReport(computer, unoffer, 0).getBoolean("result"));
		activity.findViewById(R.id.MainOffersView).performClick();
		assertEquals(Arrays.asList("Communication", "Chat", "Productivity", "Maps", "Travel", "Maps"),
				rows((ListView) activity.findViewById(R.id.OffersListViewNew)));
		server.stop();
	}

	/** The rows of an offers list: category headers and offer names. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			rows.add(row instanceof RecommendedApp ? ((RecommendedApp) row).getName() : String.valueOf(row));
		}
		return rows;
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void back(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
