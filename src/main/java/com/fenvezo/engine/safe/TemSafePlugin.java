/*
 * Turns capability names into device-policy commands and dispatches them. execute compares the
 * incoming capability string against a fixed chain of literals, asks the TemSafeCommandFactory
 * singleton for the matching command (passing args, the context, or nothing, depending on the
 * capability), and hands that command plus the caller's results future to the TemSafeBridge
 * singleton's sendCommand, returning its boolean. Construction only forwards the fixed tag and the
 * caller's version and feature data to TemPlugin; TemSafeVersionListener builds instances from a
 * version reply and registers them. The class declares no fields besides the tag constant, so its
 * methods need no particular call order.
 */
package com.fenvezo.engine.safe;

import android.content.Context;

import com.fenvezo.engine.R;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.plugins.TemPlugin;
import com.fenvezo.engine.results.TemResultsFuture;

/**
 * One instance serves every capability in the chain below, and execute reads no instance state, so
 * two instances built with different version values or feature arrays dispatch any given
 * capability in exactly the same way; the only per-instance data is whatever TemPlugin keeps from
 * the constructor arguments.
 */
public class TemSafePlugin extends TemPlugin
{
   /**
    * Handed to the superclass as the first constructor argument, so every instance carries this
    * same identifier regardless of the version or feature values it is built with; being public
    * and static, other code can refer to it without holding an instance.
    */
   public static final String PLUGIN_TAG = "SAFE";
   
   /**
    * All five values arrive from the caller and are passed on unchanged: TemSafeVersionListener
    * reads the two codes and two names from a JSON reply and supplies either the full
    * semicolon-split feature list or a three-entry device-admin list, depending on which
    * permissions it finds. Feature names are not compared here against the capability strings that
    * execute recognises.
    */
   public TemSafePlugin( long extensionVersionCode, String extensionVersionName, long temPluginVersionCode, String temPluginVersionName, String[] supportedFeatures )
   {
      // The order tag, extension code, extension name, plugin code, plugin name, features has to
      // follow the superclass parameter order, because swapping the two longs or the two names
      // would still compile and silently store the wrong values.
      super( PLUGIN_TAG, extensionVersionCode, extensionVersionName, temPluginVersionCode, temPluginVersionName, supportedFeatures );
   }
   
   /**
    * Reports true unconditionally, without asking the bridge anything; the real admin state is
    * obtained only through the get.device.admin.status capability in execute, which reports
    * through the results future rather than through this return value.
    */
   public boolean hasDeviceAdmin()
   {
      return( true );
   }
   
   /**
    * Returns whatever sendCommand returns when the capability matches, and false for any
    * unrecognised name, so a false result can mean either an unknown name or a false return from
    * sendCommand. Matching is exact and case sensitive through String.equals, so "Reboot" or a
    * name with trailing spaces falls through to false, and a null capability throws
    * NullPointerException at the first comparison. The supported-features array is not consulted
    * here, and branches that build argument-free commands ignore args entirely.
    */
   @Override
   public boolean execute( Context context, String capability, String args, TemResultsFuture resultsFuture )
   {
      // The chain is evaluated top to bottom and stops at the first equal literal; since all
      // literals are distinct, the order only changes how many comparisons run. Each branch calls
      // getInstance() on both singletons and passes the same context and results future. Reboot is
      // the only branch that rewrites its input: when Misc.isBlankOrNull(args) is true, the text
      // of R.string.RebootReason is sent instead, so args "" or null gives the resource text while
      // "kernel update" passes through unchanged. get.supported.features is the only branch that
      // hands the context to the factory.
      return( capability.equals( "add.to.enabled.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newAddToEnabledBlacklist( args ), resultsFuture ) :
              capability.equals( "add.to.install.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newAddToInstallBlacklist( args ), resultsFuture ) :
              capability.equals( "add.to.uninstall.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newAddToUninstallBlacklist( args ), resultsFuture ) :
              capability.equals( "clear.credentials.store" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newClearCredentialsStore(), resultsFuture ) :
              capability.equals( "clear.enabled.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newClearEnabledBlacklist(), resultsFuture ) :
              capability.equals( "clear.install.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newClearInstallBlacklist(), resultsFuture ) :
              capability.equals( "clear.uninstall.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newClearUninstallBlacklist(), resultsFuture ) :
              capability.equals( "clear.wifi.ssid.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newClearWifiSsidBlacklist(), resultsFuture ) :
              capability.equals( "clear.wifi.ssid.whitelist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newClearWifiSsidWhitelist(), resultsFuture ) :
              capability.equals( "install.certificate" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newInstallCertificate( args ), resultsFuture ) :
              capability.equals( "power.off" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newPowerOff(), resultsFuture ) :
              capability.equals( "reboot" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newReboot( Misc.isBlankOrNull( args ) ? context.getString( R.string.RebootReason ) : args ), resultsFuture ) :
              capability.equals( "remove.basic.vpn.profile" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newRemoveBasicVpnProfile( args ), resultsFuture ) :
              capability.equals( "remove.certificate" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newRemoveCertificate( args ), resultsFuture ) :
              capability.equals( "remove.enterprise.vpn.profile" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newRemoveEnterpriseVpn( args ), resultsFuture ) :
              capability.equals( "remove.exchange.account" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newRemoveExchangeAccount( args ), resultsFuture ) :
              capability.equals( "remove.from.enabled.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newRemoveFromEnabledBlacklist( args ), resultsFuture ) :
              capability.equals( "remove.from.install.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newRemoveFromInstallBlacklist( args ), resultsFuture ) :
              capability.equals( "remove.from.uninstall.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newRemoveFromUninstallBlacklist( args ), resultsFuture ) :
              capability.equals( "selectively.wipe.apps" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSelectivelyWipeCommand( args ), resultsFuture ) :
              capability.equals( "silently.install.app" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSilentlyInstallApp( args ), resultsFuture ) :
              capability.equals( "silently.upgrade.app" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSilentlyUpgradeApp( args ), resultsFuture ) :
              capability.equals( "silently.uninstall.app" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSilentlyUninstallApp( args ), resultsFuture ) :
              capability.equals( "set.basic.vpn.profile" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSetBasicVpnProfile( args ), resultsFuture ) :
              capability.equals( "set.bluetooth.policy" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newBluetoothPolicy( args ), resultsFuture ) :
              capability.equals( "set.browser.policy" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newBrowserPolicy( args ), resultsFuture ) :
              capability.equals( "set.device.restrictions" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSetDeviceRestrictions( args ), resultsFuture ) :
              capability.equals( "set.enabled.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSetEnabledBlacklist( args ), resultsFuture ) :
              capability.equals( "set.encryption.state" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSetEncryptionState( args ), resultsFuture ) :
              capability.equals( "set.enterprise.vpn.profile" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSetEnterpriseVpnProfile( args ), resultsFuture ) :
              capability.equals( "set.exchange.account" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSetExchangeAccount( args ), resultsFuture ) :
              capability.equals( "set.install.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSetInstallBlacklist( args ), resultsFuture ) :
              capability.equals( "set.kiosk.policy" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSetKioskPolicy( args ), resultsFuture ) :
              capability.equals( "set.roaming.policy" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSetRoamingPolicies( args ), resultsFuture ) :
              capability.equals( "set.uninstall.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSetUninstallBlacklist( args ), resultsFuture ) :
              capability.equals( "set.wifi.ssid.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSetWifiSsidBlacklist( args ), resultsFuture ) :
              capability.equals( "set.wifi.ssid.whitelist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newSetWifiSsidWhitelist( args ), resultsFuture ) :
              capability.equals( "get.basic.vpn.profiles" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetBasicVpnProfiles(), resultsFuture ) :
              capability.equals( "get.bluetooth.policy" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetBluetoothPolicy(), resultsFuture ) :
              capability.equals( "get.browser.policy" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetBrowserPolicy(), resultsFuture ) :
              capability.equals( "get.certificates" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetCertificates(), resultsFuture ) :
              capability.equals( "get.device.admin.status" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetDeviceAdminStatus(), resultsFuture ) :
              capability.equals( "get.device.restrictions" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetDeviceRestrictions(), resultsFuture ) :
              capability.equals( "get.enabled.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetEnabledBlacklist(), resultsFuture ) :
              capability.equals( "get.enterprise.vpn.profiles" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetEnterpriseVpnProfiles(), resultsFuture ) :
              capability.equals( "get.exchange.accounts" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetExchangeAccounts(), resultsFuture ) :
              capability.equals( "get.external.encryption" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetExternalEncryption(), resultsFuture ) :
              capability.equals( "get.kiosk.policy" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetKioskPolicy(), resultsFuture ) :
              capability.equals( "get.install.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetInstallBlacklist(), resultsFuture ) :
              capability.equals( "get.internal.encryption" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetInternalEncryption(), resultsFuture ) :
              capability.equals( "get.supported.features" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetSupportedFeatures( context ), resultsFuture ) :
              capability.equals( "get.roaming.policy" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetRoamingPolicy(), resultsFuture ) :
              capability.equals( "get.uninstall.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetUninstallBlacklist(), resultsFuture ) :
              capability.equals( "get.wifi.ssid.blacklist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetWifiSsidBlacklist(), resultsFuture ) :
              capability.equals( "get.wifi.ssid.whitelist" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newGetWifiSsidWhitelist(), resultsFuture ) :
              capability.equals( "action.enable.device.admin" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newActionEnableDeviceAdmin(), resultsFuture ) :
              capability.equals( "action.disable.device.admin" ) ?  TemSafeBridge.getInstance().sendCommand( context, TemSafeCommandFactory.getInstance().newActionDisableDeviceAdmin(), resultsFuture ) : false );
   }
}
