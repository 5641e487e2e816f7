/*
 * Converts a semicolon-separated key=value text into a WifiProfile, turns a profile into a
 * platform WifiConfiguration and adds it, and removes configured networks that match a profile.
 * parseWifiProfile fills the profile field by field, decoding secret fields first, and drops the
 * whole profile on a malformed entry. applyProfile maps each allowed-set string onto bit positions
 * and sets the WPA or WEP key. It fills enterprise fields by reflection for LEAP and TTLS, then
 * adds the network and may enable it. removeProfile compares SSID and BSSID and removes each
 * match.
 */
package com.fenvezo.engine.lib;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.Log;

import com.fenvezo.engine.jni.WifiProfile;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class WifiFunctions
{
	public static WifiProfile parseWifiProfile(final Context context, final String input)
	{
		WifiProfile wifiProfile = new WifiProfile();
		// Values cannot contain a semicolon, since it separates entries, e.g.
		// WifiProfileSsidName=Home;WifiProfilePriority=3 gives two entries.
		String[] lines = input.split(";");

		for(String line : lines)
		{
			String key = null;

			try
			{
				// An entry without '=' gives index -1, so substring throws and the handler
				// discards the profile. Only the first '=' splits, so values may contain '='.
				// Unknown keys are ignored.
				int idx = line.indexOf('=');

				key = line.substring(0, idx);
				String value = line.substring(idx + 1);
		
				if("WifiProfileSsidHex".equals(key))
				{
					wifiProfile.setSsidHex(value);
				}

				else if("WifiProfileSsidName".equals(key))
				{
					// The name is wrapped in double quotes, the form WifiConfiguration uses for a
					// plain-text SSID. The hex form is stored as given.
					wifiProfile.setSsidName("\"" + value + "\"");
				}

				else if("WifiProfileBssid".equals(key))
				{
					wifiProfile.setBssid(value);
				}

				else if("WifiProfilePriority".equals(key))
				{
					// A non-numeric priority throws NumberFormatException, which discards the
					// profile.
					wifiProfile.setPriority(Integer.valueOf(value));
				}

				else if("WifiProfileAllowedAuthAlgorithms".equals(key))
				{
					wifiProfile.setAllowedAuthAlgorithms(value);
				}

				else if("WifiProfileAllowedGroupCiphers".equals(key))
				{
					wifiProfile.setAllowedGroupCiphers(value);
				}

				else if("WifiProfileAllowedKeyManagement".equals(key))
				{
					wifiProfile.setAllowedKeyManagement(value);
				}

				else if("WifiProfileAllowedPairwiseCiphers".equals(key))
				{
					wifiProfile.setAllowedPairwiseCiphers(value);
				}

				else if("WifiProfileAllowedProtocols".equals(key))
				{
					wifiProfile.setAllowedProtocols(value);
				}

				// wep password, hex string
				else if("WifiProfileWepKeyHex".equals(key))
				{
					// Quotes are stripped, then the value is Base64-decoded without padding and
					// passed through QuickReflection.decode before it is stored.
					value = value.replaceAll("\"", "");
					value = QuickReflection.decode(Base64.decode(value.getBytes(), Base64.NO_PADDING));

					wifiProfile.setWepKey(value);
					// A WEP key always goes in slot 0, which applyProfile also sets as the
					// transmit key.
					wifiProfile.setWepKeyIndex(0);
				}

				// wep password, text
				else if("WifiProfileWepKeyText".equals(key))
				{
					value = value.replaceAll("\"", "");
					value = QuickReflection.decode(Base64.decode(value.getBytes(), Base64.NO_PADDING));

					// Only the text form is quoted. WifiConfiguration treats a quoted WEP key as
					// ASCII and an unquoted one as hex digits.
					wifiProfile.setWepKey("\"" + value + "\"");
					wifiProfile.setWepKeyIndex(0);
				}

				// wpa password, text
				else if("WifiProfileWpaKey".equals(key))
				{
					value = value.replaceAll("\"", "");
					value = QuickReflection.decode(Base64.decode(value.getBytes(), Base64.NO_PADDING));

					wifiProfile.setWpaKey("\"" + value + "\"");
				}

				else if("WifiProfileIsWep".equals(key))
				{
					wifiProfile.setWep(Misc.isTrue(value));
				}

				else if("WifiProfileIsWpa".equals(key))
				{
					wifiProfile.setWpa(Misc.isTrue(value));
				}

				else if("WifiProfileHiddenSsid".equals(key))
				{
					wifiProfile.setHiddenSsid(Misc.isTrue(value));
				}

				else if("WifiProfileEap".equals(key))
				{
					wifiProfile.setEapValue(value);
				}

				else if("WifiProfileIdentity".equals(key))
				{
					wifiProfile.setIdentity(value);
				}

				else if("WifiProfilePassword".equals(key))
				{
					value = value.replaceAll("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
					value = QuickReflection.decode(Base64.decode(value.getBytes(), Base64.NO_PADDING));

					wifiProfile.setPassword(value);
				}

				else if("WifiProfileAuth".equals(key))
				{
					wifiProfile.setAuth(value);
				}
			}
			catch(RuntimeException re)
			{
				// only the key is logged, values may hold encoded keys or passwords
				Log.w("[TEM]", "[WifiFunctions] Got incompatible value for key [" + key + "]", re);
				// Any bad entry makes the result null even if earlier entries were valid, so
				// callers must check for null.
				wifiProfile = null;
				break;
			}
		}

		return wifiProfile;
	}

	public static boolean applyProfile(final Context context, final WifiProfile wifiProfile, boolean connectIfAvailable)
	{
		boolean result = false;

		WifiConfiguration wifiConfig = new WifiConfiguration();

		// A hex SSID wins over the quoted name when both are set.
		String ssid = wifiProfile.getSsidHex();

		if(ssid == null)
		{
			ssid = wifiProfile.getSsidName();
		}

		wifiConfig.SSID = ssid;
		wifiConfig.BSSID = wifiProfile.getBssid();
		wifiConfig.hiddenSSID = wifiProfile.getHiddenSsid();
		wifiConfig.priority = wifiProfile.getPriority();

		// ALLOWED KEY MANAGEMENT
		String allowedKeyManagementString = wifiProfile.getAllowedKeyManagement();

		if(allowedKeyManagementString != null)
		{
			if(allowedKeyManagementString.contains("NONE"))
			{
				// Bit indices follow the platform constants named beside them. Matching is by
				// substring, so WPA_PSK WPA_EAP sets both bits 1 and 2.
				wifiConfig.allowedKeyManagement.set(0); // WifiConfiguration.KeyMgmt.NONE,
			}

			if(allowedKeyManagementString.contains("WPA_PSK"))
			{
				wifiConfig.allowedKeyManagement.set(1); // WifiConfiguration.KeyMgmt.WPA_PSK,
			}

			if(allowedKeyManagementString.contains("WPA_EAP"))
			{
				wifiConfig.allowedKeyManagement.set(2); // WifiConfiguration.KeyMgmt.WPA_EAP,
			}

			if(allowedKeyManagementString.contains("IEEE8021X"))
			{
				wifiConfig.allowedKeyManagement.set(3); // WifiConfiguration.KeyMgmt.IEEE8021X,
			}
		}

		// ALLOWED PROTOCOLS
		String allowedProtocols = wifiProfile.getAllowedProtocols();

		if(allowedProtocols != null)
		{
			// Substring matching means text holding WPA2 also sets the WPA bit.
			if(allowedProtocols.contains("WPA"))
			{
				wifiConfig.allowedProtocols.set(0); // WifiConfiguration.Protocol.WPA,
			}

			if(allowedProtocols.contains("RSN"))
			{
				wifiConfig.allowedProtocols.set(1); // WifiConfiguration.Protocol.RSN
			}
		}

		// ALLOWED AUTH ALGORITHMS
		String allowedAuthAlgorithms = wifiProfile.getAllowedAuthAlgorithms();

		if(allowedAuthAlgorithms != null)
		{
			if(allowedAuthAlgorithms.contains("OPEN"))
			{
				wifiConfig.allowedAuthAlgorithms.set(0); // WifiConfiguration.AuthAlgorithm.OPEN,
			}

			if(allowedAuthAlgorithms.contains("SHARED"))
			{
				wifiConfig.allowedAuthAlgorithms.set(1); // WifiConfiguration.AuthAlgorithm.SHARED
			}

			if(allowedAuthAlgorithms.contains("LEAP"))
			{
				wifiConfig.allowedAuthAlgorithms.set(2); // WifiConfiguration.AuthAlgorithm.LEAP
			}
		}

		// ALLOWED PAIRWISE CIPHERS
		String allowedPairwiseCiphers = wifiProfile.getAllowedPairwiseCiphers();

		if(allowedPairwiseCiphers != null)
		{
			if(allowedPairwiseCiphers.contains("NONE"))
			{
				wifiConfig.allowedPairwiseCiphers.set(0); // WifiConfiguration.PairwiseCipher.NONE
			}

			if(allowedPairwiseCiphers.contains("TKIP"))
			{
				wifiConfig.allowedPairwiseCiphers.set(1); // WifiConfiguration.PairwiseCipher.TKIP
			}

			if(allowedPairwiseCiphers.contains("CCMP"))
			{
				wifiConfig.allowedPairwiseCiphers.set(2); // WifiConfiguration.PairwiseCipher.CCMP
			}
		}

		// ALLOWED GROUP CIPHERS
		String allowedGroupCiphers = wifiProfile.getAllowedGroupCiphers();

		if(allowedGroupCiphers != null)
		{
			// WEP104 alone sets only bit 1, since it does not contain WEP40.
			if(allowedGroupCiphers.contains("WEP40"))
			{
				wifiConfig.allowedGroupCiphers.set(0); // WifiConfiguration.GroupCipher.WEP40,
			}

			if(allowedGroupCiphers.contains("WEP104"))
			{
				wifiConfig.allowedGroupCiphers.set(1); // WifiConfiguration.GroupCipher.WEP104
			}

			if(allowedGroupCiphers.contains("TKIP"))
			{
				wifiConfig.allowedGroupCiphers.set(2); // WifiConfiguration.GroupCipher.TKIP,
			}

			if(allowedGroupCiphers.contains("CCMP"))
			{
				wifiConfig.allowedGroupCiphers.set(3); // WifiConfiguration.GroupCipher.CCMP,
			}
		}

		// WPA-PSK
		if(wifiProfile.isWpa())
		{
			wifiConfig.preSharedKey = wifiProfile.getWpaKey();
		}

		// WEP
		else if(wifiProfile.isWep())
		{
			wifiConfig.wepKeys[0] = wifiProfile.getWepKey();
			wifiConfig.wepTxKeyIndex = 0;
		}

		// EAP
		String eapValue = wifiProfile.getEapValue();

		if(eapValue != null)
		{
			// Upper-casing with a fixed locale lets ttls match TTLS whatever the device language.
			eapValue = eapValue.toUpperCase(Locale.US);
		}

		if("LEAP".equals(eapValue) || "TTLS".equals(eapValue))
		{
			// EnterpriseField is looked up by name among WifiConfiguration's public nested
			// classes. If the platform lacks it, the method returns false before WifiManager is
			// touched.
			Class<?>[] wcClasses = WifiConfiguration.class.getClasses();

			Class<?> wcEnterpriseField = null;

			for(Class<?> wcClass : wcClasses)
			{
				if(wcClass.getName().equals("android.net.wifi.WifiConfiguration$EnterpriseField")) //$NON-NLS-1$
				{
					wcEnterpriseField = wcClass;
					break;
				}
			}

			if(wcEnterpriseField == null)
			{
				return false;
			}

			Field wcefName = null;
			Field wcefIdentity = null;
			Field wcefAnonymousId = null;
			Field wcefPassword = null;
			Field wcefEapMethod = null;

			// Public fields are matched by name. Each holds an EnterpriseField instance on which
			// setValue is invoked below.
			Field[] wcefFields = WifiConfiguration.class.getFields();

			for(Field wcefField : wcefFields)
			{
				String wcefFieldName = wcefField.getName();

				if(wcefFieldName.equals("eap")) //$NON-NLS-1$
				{
					wcefName = wcefField;
				}

				else if(wcefFieldName.equals("identity")) //$NON-NLS-1$
				{
					wcefIdentity = wcefField;
				}

				else if(wcefFieldName.equals("password")) //$NON-NLS-1$
				{
					wcefPassword = wcefField;
				}

				else if(wcefFieldName.equals("auth")) //$NON-NLS-1$
				{
					wcefEapMethod = wcefField;
				}

				else if(wcefFieldName.equals("anonymous_identity")) //$NON-NLS-1$
				{
					wcefAnonymousId = wcefField;
				}
			}

			if(("LEAP".equals(wcefName)) && ((wcefName == null) || (wcefIdentity == null) || (wcefPassword == null)))
			{
				return false;
			}

			if(("TTLS".equals(wcefName)) && ((wcefName == null) || ((wcefIdentity == null) && (wcefAnonymousId == null)) || (wcefPassword == null) || (wcefEapMethod == null)))
			{
				return false;
			}

			Method wcefSetValue = null;

			// The first public method named setValue is taken.
			Method[] wcefMethods = wcEnterpriseField.getMethods();

			for(Method wcefMethod : wcefMethods)
			{
				if(wcefMethod.getName().trim().equals("setValue"))
				{
					wcefSetValue = wcefMethod;
					break;
				}
			}

			if(wcefSetValue == null)
			{
				return false;
			}

			try
			{
				// The raw EAP value is stored here, not the upper-cased copy.
				wcefSetValue.invoke(wcefName.get(wifiConfig), wifiProfile.getEapValue());
				
				if("LEAP".equals(eapValue))
				{
					wcefSetValue.invoke(wcefIdentity.get(wifiConfig), wifiProfile.getIdentity());
				}

				
				else if("TTLS".equals(eapValue))
				{
					wcefSetValue.invoke(wcefIdentity.get(wifiConfig), wifiProfile.getIdentity());
					wcefSetValue.invoke(wcefAnonymousId.get(wifiConfig), wifiProfile.getAnonymousIdentity());
					wcefSetValue.invoke(wcefEapMethod.get(wifiConfig), wifiProfile.getAuth());
				}
				// The password is set for both methods. Any reflection failure, including a field
				// that was not found, returns false without adding the network.
				wcefSetValue.invoke(wcefPassword.get(wifiConfig), wifiProfile.getPassword());
			}
			catch(Exception e)
			{
				return false;
			}
		}

		

		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// addNetwork returns -1 on failure, which leaves the result false.
		int netId = wifiMgr.addNetwork(wifiConfig);

		if(netId != -1)
		{
			if(connectIfAvailable)
			{
				// Passing false for disableOthers leaves the other saved networks enabled.
				result = wifiMgr.enableNetwork(netId, false);
			}
			else
			{
				// Without connecting, a successful add is enough for true.
				result = true;
			}
		}

		return result;
	}

	/**
	 * Removes every configured network matching the profile's SSID name and BSSID, where a null on
	 * either side counts as a match. Returns false without removing anything when both are null,
	 * or when the configured networks cannot be read.
	 * Returns true when nothing matches.
	 */
	public static boolean removeProfile(final Context context, final WifiProfile profile)
	{
		boolean result = true;

		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> wifiLs = wifiMgr.getConfiguredNetworks();

		if(wifiLs == null || (profile.getSsidName() == null && profile.getBssid() == null))
		{
			result = false;
		}
		else
		{
			for(WifiConfiguration wifiConfig : wifiLs)
			{
				// A network is skipped only when both sides have an SSID and they differ; BSSID
				// works the same way below. So a profile with only a BSSID matches any SSID. The
				// profile name carries the quotes added by parseWifiProfile and is compared in
				// that form.
				if(wifiConfig.SSID != null && profile.getSsidName() != null && !wifiConfig.SSID.equals(profile.getSsidName()))
				{
					continue;
				}

				if(wifiConfig.BSSID != null && profile.getBssid() != null && !wifiConfig.BSSID.equals(profile.getBssid()))
				{
					continue;
				}

				// The non-short-circuit & still runs every removal. One failure makes the result
				// false, but later matches are still removed.
				result = result & wifiMgr.removeNetwork(wifiConfig.networkId);
			}
		}

		return result;
	}

}
