/*
 * Keeps one shared, process-wide list of TemPlugin objects and routes capability requests to them.
 * init and refresh create no plugins themselves; they send discovery commands to the SAFE and ICS
 * bridges, each with a 10-second result future, and plugins enter the list only through
 * registerPlugin. execute selects the plugins whose supported features include the capability and
 * tries them in list order until one accepts. executeAction adds a wait for the results. refresh
 * and terminate remove a plugin by tag and disconnect its bridge.
 */
package com.fenvezo.engine.plugins;

import android.content.Context;

import com.fenvezo.engine.ics.IcsBridge;
import com.fenvezo.engine.ics.IcsCommandFactory;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.relevance.Relevance;
import com.fenvezo.engine.results.TemResultsFuture;
import com.fenvezo.engine.safe.TemSafeBridge;
import com.fenvezo.engine.safe.TemSafeCommandFactory;
import com.fenvezo.engine.safe.ipc.SafeVersion;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The plugin manager handles all plugins so they can be accessed and executed.
 * 
 */
public class TemPluginManager {

	/**
	 * Timeout in milliseconds for the result futures attached to the discovery commands sent by
	 * enableSafe and enableIcs.
	 */
	private static final long LOOKUP_TIMEOUT = 10000L;
	private static final boolean ENABLE_ICS = true;
	private static final boolean ENABLE_SAFE = true;

	/**
	 * List order matters because execute tries plugins in this order; all writes happen inside
	 * synchronized methods or in removePlugin, which only synchronized methods call.
	 */
	private static Vector<TemPlugin> plugins = new Vector<TemPlugin>();

	/**
	 * Initializes the plugin manager and looks for the available plugins.
	 * 
	 * @param context
	 */
	public synchronized static void init(Context context) {
		JavaLog.i("[TemPluginManager] Initializing plugins manager");
		// Clearing first empties the list; nothing in this method adds plugins back, only
		// registerPlugin does.
		plugins.clear();

		if (ENABLE_SAFE) {
			enableSafe(context);
		}
		if (ENABLE_ICS) {
			enableIcs(context);
		}
		
	}
	
	public synchronized static void refresh(Context context) {
		JavaLog.i("[TemPluginManager] Refreshing plugins manager");
		//Check for SAFE
		if (Relevance.isAppInstalled(context, "com.fenvezo.engine.safe")) {
			enableSafe(context);
		} else {
			removePlugin(context, "SAFE");
			TemSafeBridge.getInstance().disconnect(context);
		}
		
		//Check for ICS
		if (Relevance.isAppInstalled(context, IcsBridge.getInstance().getPackage())) {
			enableIcs(context);
		} else {
			removePlugin(context, "ICS");
			IcsBridge.getInstance().disconnect(context);
		}
	}
	
	public synchronized static void terminate(Context context) {
		JavaLog.d("[TemPluginManager] Terminating plugins manager");
		//SAFE
		removePlugin(context, "SAFE");
		TemSafeBridge.getInstance().disconnect(context);
		
		//ICS
		removePlugin(context, "ICS");
		IcsBridge.getInstance().disconnect(context);
	}
	
	
	private static void enableSafe(final Context context) {
		JavaLog.d("[TemPluginManager] Looking for SAFE plugin");
		int safeEnabled = SafeVersion.init(context);
		// The SAFE query is sent only when SafeVersion.init returns 1 or more.
		if (safeEnabled >= 1) {
			TemSafeBridge.getInstance().sendCommand(context, TemSafeCommandFactory.getInstance().newGetSupportedFeatures(context), new TemResultsFuture(LOOKUP_TIMEOUT));
		}
	}
	
	private static void enableIcs(final Context context) {
		JavaLog.d("[TemPluginManager] Looking for ICS application");
		IcsBridge.getInstance().sendCommand(context, IcsCommandFactory.getInstance().newGetInfo(context), new TemResultsFuture(LOOKUP_TIMEOUT));
	}
	
	/**
	 * Replaces instead of duplicating: equals compares only the plugin tag, so a new instance with
	 * the same tag removes the old one and is appended at the end.
	 */
	public synchronized static void registerPlugin(TemPlugin plugin) {
		JavaLog.d("[TemPluginManager] Registering plugin [%s]", plugin);
		if (plugins.contains(plugin)) {
			JavaLog.d("[TemPluginManager] Plugin was already registered so previous instance will be removed");
			plugins.remove(plugin);
		}
		plugins.add(plugin);		
	}
	
	public synchronized static String[] listPluginNames() {
		String[] names = new String[plugins.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = plugins.get(i).getPluginTag();
		}
		return names;
	}
	
	/**
	 * Returns a copy so callers can iterate without holding the lock and cannot change the shared
	 * list.
	 */
	public synchronized static Vector<TemPlugin> listPlugins() {
		return new Vector<TemPlugin>(plugins);
	}
	
	/**
	 * Removes only the first plugin with a matching tag; it takes no lock itself and relies on its
	 * synchronized callers.
	 */
	private static void removePlugin(Context extContext, String pluginTag) {
		for (int i = 0; i < plugins.size(); i++) {
			if (pluginTag.equals(plugins.get(i).getPluginTag())) {
				plugins.remove(i);
				break;
			}
		}
	}

	/**
	 * Example: with SAFE supporting A and B and ICS supporting B, capability B tries SAFE first
	 * and ICS only if SAFE returns false. An unknown capability gives an empty list, and the
	 * method returns false.
	 */
	public static boolean execute(Context extContext, String capability, String args, TemResultsFuture resultsFuture) {
		List<TemPlugin> pluginsForFeature = requestPluginsForCapability(capability);
		boolean success = false;
		for (TemPlugin plugin : pluginsForFeature) {
			JavaLog.d("[TemPluginManager] Executing [%s] using [%s]", capability, plugin);
			success = plugin.execute(extContext, capability, args, resultsFuture);
			if (success) {
				JavaLog.d("[TemPluginManager] Successfully executed [%s] using [%s]", capability, plugin);
				break;
			} else {
				JavaLog.w("[TemPluginManager] Could not execute [%s] using [%s]", capability, plugin);
			}
		}
		JavaLog.d("[TemPluginManager] Executing [%s] returned [%b] using [%d] plugins", capability, success, pluginsForFeature.size());
		return success;
	}

	/**
	 * Like execute, but with a 30-second result future; success also requires waitForResults to
	 * return true, and that wait is skipped when no plugin accepted.
	 */
	public static boolean executeAction(Context extContext, String capability, String args) {
		TemResultsFuture resultsFuture = new TemResultsFuture(30000L);
		boolean success = execute(extContext, capability, args, resultsFuture);
		if (success) {
			success = resultsFuture.waitForResults();
		}
		return success;
	}

	private static List<TemPlugin> requestPluginsForCapability(String capability) {
		List<TemPlugin> pluginsForFeature = new LinkedList<TemPlugin>();

		for (TemPlugin current : plugins) {
			// The break stops a plugin from being added twice when its feature array lists the
			// same capability more than once.
			for (String sc : current.getSupportedFeatures()) {
				if (capability.equals(sc)) {
					pluginsForFeature.add(current);
					break;
				}
			}
		}
		JavaLog.d("[TemPluginManager] Returned [%d] plugins for capability [%s]", pluginsForFeature.size(), capability);
		return pluginsForFeature;
	}
	
	/**
	 * Returns a list of all capabilities registered with the enabled clients.
	 */
	public static Set<String> listClientCapabilities() {
		// A set merges a feature listed by several plugins into one entry.
		Set<String> ret = new HashSet<String>();
		for (TemPlugin plugin : plugins) {
			String[] supportedFeature = plugin.getSupportedFeatures();
			for (String feature : supportedFeature) {
				ret.add(feature);
			}
		}
		return ret;
	}


}
