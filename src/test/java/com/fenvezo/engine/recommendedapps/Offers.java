package com.fenvezo.engine.recommendedapps;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvezo.engine.Host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

import server.ManagementServer;

/**
 * Offers as the server lists them (the form recommendedapps/RecommendedAppsParser reads), their APKs published at
 * the server; and the market that linked offers open.
 */
final class Offers {
	/** A 1x1 PNG, base64. */
	private static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	private Offers() {
	}

	/** A hosted offer, in category Communication; its APK the server serves, downloaded by the native client. */
	static JSONObject hosted(ManagementServer server, String name, String identifier, int versionCode) throws JSONException {
		byte[] apk = ManagementServer.apk(identifier, versionCode);
		return offer(name, identifier, "Communication").put("hosted", new JSONObject()
				.put("url", server.publish(identifier + ".apk", apk)).put("sha1", ManagementServer.sha1(apk)).put("size", apk.length)
				.put("version", versionCode + ".0").put("versionCode", versionCode).put("releaseDate", "2026-11-30").put("icon", ICON));
	}

	/** A linked offer (installed from the market), in category Productivity. */
	static JSONObject linked(String name, String identifier) throws JSONException {
		return offer(name, identifier, "Productivity").put("linked", new JSONObject().put("url", "market://details?id=" + identifier));
	}

	/** A direct offer, in categories Travel and Productivity; its APK the server serves, downloaded by the app. */
	static JSONObject direct(ManagementServer server, String name, String identifier) throws JSONException {
		byte[] apk = ManagementServer.apk(identifier, 1);
		return offer(name, identifier, "Travel", "Productivity").put("direct", new JSONObject()
				.put("url", server.publish(identifier + ".apk", apk)).put("size", apk.length).put("version", "3.1")
				.put("releaseDate", "2026-10-01"));
	}

	/** The market app installed, its activity opening market: links. */
	static void market() {
		ComponentName market = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		Host.install(Host.app(market.getPackageName(), null));
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(market);
		IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
		marketLinks.addCategory(Intent.CATEGORY_DEFAULT);
		marketLinks.addDataScheme("market");
		packages.addIntentFilterForActivity(market, marketLinks);
	}

	private static JSONObject offer(String name, String identifier, String... categories) throws JSONException {
		return new JSONObject().put("name", name).put("identifier", identifier).put("description", name + " for work")
				.put("publisher", "Example Corp").put("category", new JSONArray(Arrays.asList(categories)));
	}
}
