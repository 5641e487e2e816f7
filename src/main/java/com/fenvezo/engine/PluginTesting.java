/*
 * Builds fixed policy and status objects for the jni data types, with one static factory per type.
 * Each call creates new objects through chained setters and returns them, so there is no shared
 * state and the methods can be called in any order. Each setter returns its own object, which lets
 * one expression build a whole nested tree. No method reads its Context or GmsController argument.
 * Only getWifiSsidGreylist and isInGmsGeofence change their result with their input. getGmsInfo
 * derives its support flag and state text from a single state code through GmsInspectors.
 */
package com.fenvezo.engine;

import android.content.Context;

import com.fenvezo.engine.gms.GmsController;
import com.fenvezo.engine.gms.GmsInspectors;
import com.fenvezo.engine.jni.AuthenticationDetails;
import com.fenvezo.engine.jni.BluetoothPolicy;
import com.fenvezo.engine.jni.BrowserPolicy;
import com.fenvezo.engine.jni.Certificate;
import com.fenvezo.engine.jni.CredentialsStore;
import com.fenvezo.engine.jni.DeviceRestrictions;
import com.fenvezo.engine.jni.EnterpriseVpn;
import com.fenvezo.engine.jni.EnterpriseVpnProfile;
import com.fenvezo.engine.jni.ExchangeAccount;
import com.fenvezo.engine.jni.ExchangeActiveSync;
import com.fenvezo.engine.jni.GmsGeofence;
import com.fenvezo.engine.jni.GmsInfo;
import com.fenvezo.engine.jni.IcsInformation;
import com.fenvezo.engine.jni.KioskPolicy;
import com.fenvezo.engine.jni.RoamingPolicy;
import com.fenvezo.engine.jni.Vpn;
import com.fenvezo.engine.jni.VpnProfile;
import com.fenvezo.engine.jni.WifiSsidGreylist;
import com.fenvezo.engine.jni.WifiSsidRestriction;

public class PluginTesting
{
	/**
	 * Builds an enabled ExchangeActiveSync holding two accounts. Each account has its own receive
	 * and send AuthenticationDetails: in both accounts the receive side uses TLS and the send side
	 * uses SSL, and acceptAllCertificates is false throughout.
	 */
	@SuppressWarnings("unused")
	public static ExchangeActiveSync getExchangeActiveSync( Context context )
	{
		ExchangeActiveSync exchangeActiveSync = new ExchangeActiveSync().setEnabled( true );
		// The accounts have ids 1 and 5, but inside each account the receive and send details
		// reuse ids 1 and 2. Neither account is marked default.
		ExchangeAccount[] exchangeAccounts = new ExchangeAccount[]{
				new ExchangeAccount().setDefault( false ).setDisplayName( "Banana 1" ).
				setEmailAddress( "banana@banana.example" ).setHostAuthRecv(
						new AuthenticationDetails().setAcceptAllCertificates( false ).setAddress(
								"203.0.113.1" ).setDomain( "banana.example" ).setId( 1 ).setLogin(
								"monkey" ).setPassword( "banana123" ).setPort( 123 ).setUseSsl(
								false ).setUseTls( true ) ).setHostAuthSend(
						new AuthenticationDetails().setAcceptAllCertificates( false ).setAddress(
								"203.0.113.2" ).setDomain( "banana2.example" ).setId( 2 ).setLogin(
								"monkey2" ).setPassword( "banana124" ).setPort( 124 ).setUseSsl(
								true ).setUseTls( false ) ).setId( 1 ).setNewMessageCount( 3 ).
				setOffPeakSyncSchedule( 13 ).setPeakDays( 0x20 ).setPeakEndMinute( 1 ).
				setPeakStartMinute( 323 ).setPeakSyncSchedule( 65 ).setProtocolVersion( "12.0" ).
				setRingtoneUri( "http://blah.banana" ).setSenderName( "Monkey" ).
				setSignature( "Jordan" ).setSyncCalendar( false ).setSyncContacts( true ).
				setSyncInterval( 3253 ).setSyncLookback( 12 ).setSyncNotes( false ).
				setSyncTasks( true ).setUuid( "banana 10000" ).setVibrateAlways( false ).
				setVibrateWhenSilent( true ),
				new ExchangeAccount().setDefault( false ).setDisplayName( "Peach 2" ).
						setEmailAddress( "peach@peach.example" ).setHostAuthRecv(
						new AuthenticationDetails().setAcceptAllCertificates( false ).setAddress(
								"203.0.113.3" ).setDomain( "peach.example" ).setId( 1 ).setLogin(
								"jordan" ).setPassword( "p324324" ).setPort( 34 ).setUseSsl(
								false ).setUseTls( true ) ).setHostAuthSend(
						new AuthenticationDetails().setAcceptAllCertificates( false ).setAddress(
								"203.0.113.4" ).setDomain( "peach2.example" ).setId( 2 ).setLogin(
								"peach2" ).setPassword( "peach034" ).setPort( 32 ).setUseSsl(
								true ).setUseTls( false ) ).setId( 5 ).setNewMessageCount( 2 ).
						setOffPeakSyncSchedule( 143 ).setPeakDays( 65 ).setPeakEndMinute( 41 ).
						setPeakStartMinute( 3 ).setPeakSyncSchedule( 683 ).setProtocolVersion(
								"19.0" ).setRingtoneUri( "http://blah.peach" ).
						setSenderName( "Cianide" ).setSignature( "Sam" ).setSyncCalendar(
								true ).setSyncContacts( true ).setSyncInterval( 385 ).
						setSyncLookback( 36 ).setSyncNotes( true ).setSyncTasks( false ).
						setUuid( "peach 9000" ).setVibrateAlways( true ).setVibrateWhenSilent(
								false ) };
		exchangeActiveSync.setExchangeAccounts( exchangeAccounts );
		return exchangeActiveSync;
	}

	/**
	 * Builds an enabled Vpn with two admin profiles, P1 of type PPTP and P2 of type L2TP. P1 is
	 * Active with the L2TP secret and PPTP encryption turned on, and P2 is Off with both turned
	 * off, so each of those flags appears in both states.
	 */
	@SuppressWarnings("unused")
	public static Vpn getVpn( Context context )
	{
		Vpn vpn = new Vpn().setEnabled( true );
		VpnProfile[] vpnProfiles = new VpnProfile[]{
				new VpnProfile().setAdminProfile( true ).setId( "P1" ).setIpSecCaCertificate(
						"894398748347932" ).setIpSecPreSharedKey( "123213213213" ).
						setIpSecUserCertificate( "23432432432432" ).setL2tpSecret( "fdsafdsafdsa" ).
						setL2tpSecretEnabled( true ).setPptpEncryptionEnabled( true ).
						setProfileName( "Profile 1" ).setProfileType( "PPTP" ).setServer(
								"203.0.113.5" ).setState( "Active" ).setUserName( "Dude" ).
						setUserPassword( "Super secret" ),
				new VpnProfile().setAdminProfile( true ).setId( "P2" ).setIpSecCaCertificate(
						"5436547" ).setIpSecPreSharedKey( "436" ).setIpSecUserCertificate(
						"37645864376" ).setL2tpSecret( "gsareybhj" ).setL2tpSecretEnabled( false ).
						setPptpEncryptionEnabled( false ).setProfileName( "Profile 2" ).
						setProfileType( "L2TP" ).setServer( "203.0.113.6" ).setState( "Off" ).
						setUserName( "Monkey" ).setUserPassword( "banana" ) };
		vpn.setVpnProfiles( vpnProfiles );
		return vpn;
	}

	@SuppressWarnings("unused")
	public static EnterpriseVpn getEnterpriseVpn( Context context )
	{
		EnterpriseVpn enterpriseVpn = new EnterpriseVpn().setEnabled( true );
		// Both anyconnect profiles share the server and certificate hash. They differ only in
		// profile name, common name and auth mode, so only those fields tell them apart.
		EnterpriseVpnProfile[] enterpriseVpnProfiles = new EnterpriseVpnProfile[]{
				new EnterpriseVpnProfile().setCertAuthMode( "Test 1" ).setCertCommonName(
						"Company 1" ).setCertSha1( "32143215664dcb7dad9c7bd6906" ).
						setProfileName( "Profile 1" ).setProfileType( "anyconnect" ).
						setServer( "something.else.example" ),
				new EnterpriseVpnProfile().setCertAuthMode( "Test 2" ).setCertCommonName(
						"Company 2" ).setCertSha1( "32143215664dcb7dad9c7bd6906" ).
						setProfileName( "Profile 2" ).setProfileType( "anyconnect" ).
						setServer( "something.else.example" ) };
		enterpriseVpn.setEnterpriseVpnProfiles( enterpriseVpnProfiles );
		return enterpriseVpn;
	}

	/**
	 * Both certificates are already effective and not yet expired at build time. The first began
	 * 10000000 ms (about 2.8 hours) ago and ends 8497396212 ms (about 98 days) ahead. The second
	 * began 20000000 ms (about 5.6 hours) ago and ends about 214 days ahead. Each bound reads
	 * System.currentTimeMillis on its own, so the times change from call to call.
	 */
	@SuppressWarnings("unused")
	public static CredentialsStore getCredentialsStore( Context context )
	{
		CredentialsStore credentialsStore = new CredentialsStore().setEnabled( true );
		// The L suffixes are required: both expiration offsets exceed Integer.MAX_VALUE
		// (2147483647), so the literals must be long.
		Certificate[] certificates = new Certificate[]{
				new Certificate().setCommonName( "Common Name 1" ).setData(
						"fcd75a4fa8d6f5a9f76a8f9a6f53fa2d" ).setEffectiveTime(
						System.currentTimeMillis() - 10000000 ).setExpirationTime(
						System.currentTimeMillis() + 8497396212L ).setIssuer( "CA 1" ).
						setPublicKey( "adefcfde0975fde6cf4e87d97f0d97e6f4c89f8def76" ).
						setSerial( "12345" ).setSubject( "Subject 1" ).setType( "x509" ).
						setVersion( 3 ),
				new Certificate().setCommonName( "Common Name 2" ).setData(
						"fcd75a4fa8d6f5a01956127304683219473284710473249f76a8f9a6f53fa2d" ).
						setEffectiveTime( System.currentTimeMillis() - 20000000 ).setExpirationTime(
						System.currentTimeMillis() + 18497396212L ).setIssuer( "CA 1" ).
						setPublicKey( "51235973215732958324732-1473209483243" ).setSerial(
								"54321" ).setSubject( "Subject 2" ).setType( "x509" ).
						setVersion( 1 ) };
		credentialsStore.setCertificates( certificates );
		return credentialsStore;
	}

	/**
	 * Every flag here is true, as in getRoamingPolicy and getDeviceRestrictions below.
	 */
	@SuppressWarnings("unused")
	public static BrowserPolicy getBrowserPolicy( Context context )
	{
		BrowserPolicy browserPolicy = new BrowserPolicy().setEnabled( true ).setCookies( true ).
				setJavaScript( true );
		return browserPolicy;
	}

	@SuppressWarnings("unused")
	public static RoamingPolicy getRoamingPolicy( Context context )
	{
		RoamingPolicy roamingPolicy = new RoamingPolicy().setEnabled( true ).
				setPushAllowed( true );
		return roamingPolicy;
	}

	@SuppressWarnings("unused")
	public static DeviceRestrictions getDeviceRestrictions( Context context )
	{
		DeviceRestrictions deviceRestrictions = new DeviceRestrictions().setEnabled( true ).
				setBluetoothTethering( true ).setHomeKey( true ).setMockLocations( true ).
				setSettingsChanges( true );
		return deviceRestrictions;
	}

	@SuppressWarnings("unused")
	public static KioskPolicy getKioskPolicy( Context context )
	{
		// The disabled hardware keys are passed as a single comma-separated string, not as an
		// array.
		KioskPolicy kioskPolicy = new KioskPolicy().setEnabled( true ).setHomePackage(
				"banana" ).setSystemBarHidden( true ).setTaskManagerAllowed(
				true ).setDisabledHardwareKeys( "1,5,2,3" );
		return kioskPolicy;
	}

	@SuppressWarnings("unused")
	public static BluetoothPolicy getBluetoothPolicy( Context context )
	{
		// Logging is the only flag set to false.
		BluetoothPolicy bluetoothPolicy = new BluetoothPolicy().setEnabled( true ).
				setDesktopConnectivity( true ).setDataTransfer( true ).
				setLimitedDiscoverability( true ).setLogging( false ).setPairingState( true );
		return bluetoothPolicy;
	}

	@SuppressWarnings("unused")
	public static WifiSsidGreylist getWifiSsidGreylist( Context context, int color )
	{
		// The null start is replaced in both branches, so the method never returns null.
		WifiSsidGreylist wifiSsidGreylist = null;
		// Only color 1 takes the black-list branch; any other value, including 0 or a negative
		// one, takes the white branch. setColor still stores the value passed in, so color 2
		// produces white-named restrictions with color 2.
		if( color == 1 )
		{
			wifiSsidGreylist = new WifiSsidGreylist().setEnabled( true ).setColor( color );
			// Both branches build the same SSID lists and differ only in the admin names, so the
			// admin prefix shows which branch ran.
			WifiSsidRestriction[] wifiSsidRestrictions = new WifiSsidRestriction[]{
					new WifiSsidRestriction().setAdmin( "black banana" ).setSsids(
							new String[]{ "ExampleCorp", "ExampleCorp_visitor" } ),
					new WifiSsidRestriction().setAdmin( "black peach" ).setSsids(
							new String[]{ "*" } ) };
			wifiSsidGreylist.setRestrictions( wifiSsidRestrictions );
		}
		else // white list
		{
			wifiSsidGreylist = new WifiSsidGreylist().setEnabled( true ).setColor( color );
			WifiSsidRestriction[] wifiSsidRestrictions = new WifiSsidRestriction[]{
					new WifiSsidRestriction().setAdmin( "white banana" ).setSsids(
							new String[]{ "ExampleCorp", "ExampleCorp_visitor" } ),
					new WifiSsidRestriction().setAdmin( "white peach" ).setSsids(
							new String[]{ "*" } ) };
			wifiSsidGreylist.setRestrictions( wifiSsidRestrictions );
		}
		return wifiSsidGreylist;
	}

	@SuppressWarnings("unused")
	public static IcsInformation getIcsInformation( Context context )
	{
		// Reports an enabled, provisioned ICS state with a fixed build version, user id, server
		// URL and device id.
		IcsInformation icsInformation = new IcsInformation().setEnabled( true ).setProvisioned(
				true ).setBuildVersion( "9.0.999" ).setUserId( "The User ID" ).
				setServerUrl( "http://traveler.example/banana" ).setDeviceId(
						"Awesome device 00193" );
		return icsInformation;
	}

	/**
	 * Answers membership as an int, 1 for inside and 0 for outside, and decides from the id text
	 * alone.
	 */
	@SuppressWarnings("unused")
	public static int isInGmsGeofence( GmsController gmsController, String id )
	{
		// We make some up zone IDs:

		// This is just a test, emulate the behavior of checking the id
		// against some sort of itemized list of ids.
		boolean result = ( id != null && id.contains( "a" ));
		// The null check runs first, so a null id gives 0 instead of a NullPointerException. For
		// example, "banana 1" gives 1, while "Z1" and "A1" give 0, since contains is
		// case-sensitive.
		return result ? 1 : 0;
	}

	/**
	 * The first zone fills every field. The second uses edge values: latitude 0, a radius of 6e6f
	 * (6,000,000), transition type 0, expiration 0 and a null description.
	 */
	@SuppressWarnings("unused")
	public static GmsInfo getGmsInfo( GmsController gmsController, Context context )
	{
		// This one code feeds the state code, the support flag and the state string below, so
		// changing it here keeps all three consistent.
		int gmsState = 1;
		// We make some up zones:
		GmsGeofence[] gmsGeofences = {
				new GmsGeofence().setId( "banana 1" ).setLatitude(
						5.234532513200000 ).setLongitude( -53.423564354333 ).setRadius(
						6458.2534f ).setTransitionType( 2 ).setExpirationDuration(
						50000 ).setDescription(
						"AWaawwawa awwawwaawwa wa aawawwaawwawawawa" ),
				new GmsGeofence().setId( "banana 2" ).setLatitude( 0 ).setLongitude(
						-53.1 ).setRadius( 6e6f ).setTransitionType( 0 ).setExpirationDuration(
						0 ).setDescription( null ) };

		// The connection is reported as up and both error codes are 0, so among the status fields
		// only the state code can vary the outcome.
		GmsInfo gmsInfo = new GmsInfo().setStateCode( gmsState ).setSupported(
				GmsInspectors.isGmsSupported( gmsState ) ).setStateString(
				GmsInspectors.gmsStateToString( gmsState ) ).setConnected(
				true ).setConnectionErrorCode( 0 ).setConnectionErrorHasResolution(
				false ).setGeofenceErrorCode( 0 ).setGeofences( gmsGeofences );
		return gmsInfo;
	}
}
