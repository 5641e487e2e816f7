package com.fenvezo.engine.security;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenvezo.engine.R;
import com.fenvezo.engine.handlers.TemBroadcasters;
import com.fenvezo.engine.inspectors.Inspectors;
import com.fenvezo.engine.lib.DeviceVersion;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.receivers.TemSecurityReceiver;
import com.fenvezo.engine.sqlite.SecurityPoliciesDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 *	This class implements the security actions the Agent provides directly.
 */
public class SecurityFunctions
{
	/*=========================================================================
		*** Private static attributes
	  =======================================================================*/
	/**
	 *	toggle to ask before doing potentially destructive actions (i.e. wipe data) 
	 */
	private static boolean ASK_BEFORE_DOING_ANYTHING = true;
	/**
	 *	If true, policies must merge with the ones present at the device.
	 *	Otherwise, policies override the current configuration
	 */
	private static final boolean POLICIES_MERGE_ON_EXISTING = false;
	/*=========================================================================
		*** Private attributes
	  =======================================================================*/
	/**
	 *	Unique security component name, resolved lazily
	 */
	private static ComponentName securityComponentName;
	/*=========================================================================
		*** Public methods
	  =======================================================================*/
	/**
	 *	Retrieves the current component name. This name must be unique during the lifecycle of
	 *	the device.
	 *
	 *	The component is resolved as a singleton
	 */
	public static ComponentName getTemSecurityComponentName(Context ctx) {
		// The ctx of the first call builds the name, and later calls get that same instance
		// whatever context they pass.
		if( securityComponentName == null ) {
			//Must synchronize on a class basis, not method,
			//so threads over the same class calling this method will block
			synchronized(SecurityFunctions.class) {
				//If the singleton has not been set, it is safe to modify it
				if( securityComponentName == null )
					securityComponentName = new ComponentName(ctx, TemSecurityReceiver.class);
			}
		}
		return securityComponentName;
	}
	
	/**
	 *	Deactivates the device administrator
	 */
	public static boolean disableSecurityConfiguration(Context ctx) {
		boolean success = false;
		DevicePolicyManager dpm   = (DevicePolicyManager) ctx.getSystemService( Context.DEVICE_POLICY_SERVICE );
		try {
			ComponentName cn = getTemSecurityComponentName(ctx);			
			// Removal happens only for an active administrator, and an administrator that is
			// already inactive still counts as success.
			if( dpm.isAdminActive( cn ) )
				dpm.removeActiveAdmin( cn );
			success = true;
		} catch (SecurityException e) { JavaLog.w("[SecurityFunctions] Current process has no permission to disable the device administrator"); }
		
		return success;
	}
	
	/**
	 *	Retrieves the current status of the security configuration for the device
	 * 	Adapted to retrieves the configuration in the context of the caller
	 */
	public static SecurityInfoBean getSecurityConfiguration(Context ctx, Context currentComponent) {
		SecurityInfoBean ret = null;
		
		JavaLog.d("[SecurityFunctions] Retrieving security component for context [%s]", currentComponent);
		ComponentName cn = null;
		if( currentComponent != null )
			cn = getTemSecurityComponentName(currentComponent);
		
		DevicePolicyManager dpm   = (DevicePolicyManager) ctx.getSystemService( Context.DEVICE_POLICY_SERVICE );
		// A null cn means global scope: the short circuit skips isAdminActive, and the getters
		// below then report the combined values of all active administrators. With a named
		// component that is not an active administrator, the result is null.
		if( (cn == null) || dpm.isAdminActive(cn ) ) {
			ret = new SecurityInfoBean();
			
			JavaLog.d("[SecurityFunctions] Scanning policies using security component [%s]", currentComponent);
			// The failed attempt count is queried without a component, so it is the same
			// device-wide value in both scopes.
			int pwCurFailedPasswordAttempts = dpm.getCurrentFailedPasswordAttempts();
			int pwMaxfailedPasswordForWipe = dpm.getMaximumFailedPasswordsForWipe(cn);
			long pwMaxTimeoutScreenLock = dpm.getMaximumTimeToLock(cn);
			int pwMinLen = dpm.getPasswordMinimumLength(cn);
			int pwQuality = dpm.getPasswordQuality(cn);
			//Password is considered enabled if a quality or a minimum length is set
			boolean pwEnabled = (pwQuality != 0) || (pwMinLen > 0);			
			JavaLog.i("[SecurityFunctions] Security policies (v8) are [pwEnabled=%b, pwCurFailPwAttempts=%d, maxFailPwsForWipe=%d, maxTimeToLock=%d pwMinLen=%d pwQuality=%d]", 
					pwEnabled, pwCurFailedPasswordAttempts, pwMaxfailedPasswordForWipe, pwMaxTimeoutScreenLock, pwMinLen, pwQuality);
			ret.setPasswordEnabled( pwEnabled );
			// Password quality constants are ordered, so this holds for alphanumeric and for any
			// stronger quality, such as complex.
			ret.setPasswordNeedsAlphanumeric( pwQuality >= DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC );
			ret.setCurrentFailedPasswordAttempts( pwCurFailedPasswordAttempts );
			ret.setMaximumFailedPasswordsForWipe( pwMaxfailedPasswordForWipe );
			//From milliseconds to minutes
			ret.setMaximumTimeToLockMins( pwMaxTimeoutScreenLock / 60000 );
			ret.setPasswordMinimumLength( pwMinLen);
			ret.setPasswordQuality( pwQuality );
			
			//Android 3.0 policies
			if( DeviceVersion.compatible(11) )
				VersionDependentSecurityFunctions.fillV11(dpm, cn, ret);
			
			//Android 4.0 policies
			if( DeviceVersion.compatible(14) )
				VersionDependentSecurityFunctions.fillV14(dpm, cn, ret);
		}
				
		return ret;
	}
		
	/**
	 *	Wipes data and factory settings. It will ask for user input, uless the predicate field
	 *	fromService is true
	 */	
	public static void doWipeData(final Context context, boolean fromService, boolean wipeExternalStorage) {
		//Wiping external storage requires API level 9
		final int wipeFlags = ( DeviceVersion.compatible(9) && wipeExternalStorage )? getWipeExternalStorageFlags() :0;
		
		// The confirmation dialog needs a context that can show a window. When fromService is
		// true, the wipe runs with no prompt at all.
		if( !fromService && ASK_BEFORE_DOING_ANYTHING)
			new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.Wipe)
				.setMessage(R.string.WipeData)
				.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// wipeFlags is computed before the dialog is shown, so the listener uses
						// the flags decided at call time.
						doWipeData(context, wipeFlags);
					}
				})
				.setNegativeButton(R.string.No, null)
				.show();				
		else
			doWipeData(context, wipeFlags);					
	}
	
	/**
	 * The annotation only marks the API level, so callers must check DeviceVersion.compatible(9)
	 * before using this constant.
	 */
	@TargetApi(9)
	private static int getWipeExternalStorageFlags() { return android.app.admin.DevicePolicyManager.WIPE_EXTERNAL_STORAGE; }
	
	/**
	 *	Locks the device. It will ask for user input, unless the predicate field
	 *	fromService is true
	 */	
	public static void doPinLock(final Context context, boolean fromService) {
		if( !fromService && ASK_BEFORE_DOING_ANYTHING)
			new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.Lock)
				.setMessage(R.string.PinLock)
				.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						doPinLock(context);
					}
				})
				.setNegativeButton(R.string.No, null)
				.show();				
		else
			doPinLock(context);
	}
	
	/**
	 *	Does the actual call to wipe data.
	 */
	private static void doWipeData( Context ctx, int wipeFlags )
	{
		DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService( Context.DEVICE_POLICY_SERVICE );
		dpm.wipeData(wipeFlags);
	}
	
	/**
	 *	Does the actual call to lock the device.
	 *
	 *	Lock time with a little hack to make the screen timeout happen almost instantly
	 */
	private static void doPinLock( Context ctx )
	{
		DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService( Context.DEVICE_POLICY_SERVICE );
		ComponentName cn = getTemSecurityComponentName(ctx);
		//Querying with a null cn is equivalent to get the minimum of all the limits present on the system
		long localTimeout = dpm.getMaximumTimeToLock(null);
		//This component's own limit, restored once the device is locked
		long ownTimeout = dpm.getMaximumTimeToLock(cn);
		//Limit the maximum time to lock to at most one second so that the screen locks almost instantly
		dpm.setMaximumTimeToLock(cn,Math.min(localTimeout,1000));
		// The one-second limit is only in place while lockNow runs, and the value read before is
		// then written back, so 600000 ms becomes 1000 ms for the lock and 600000 ms again
		// afterwards.
		dpm.lockNow();
		//Revert back the maximum time to lock
		dpm.setMaximumTimeToLock(cn,ownTimeout);
	}
	
	/**
	 *	Resets the password. Flags are passed as 0 to make a simple user reset
	 */
	public static boolean doResetPassword(Context ctx, String newPassword) {
		boolean success = false;
		DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService( Context.DEVICE_POLICY_SERVICE );
		// A flags value of 0 requests a plain reset with no extra options, and the result reported
		// by the device is returned as is.
		success = dpm.resetPassword(newPassword, 0);
		return success;
	}
	
	/**
	 *	Commits the named parameters as a String of parameters. Approach followed is to parse
	 *	parameters into the security bean and apply it.
	 */
	public static boolean applyNamedPolicies(Context ctx, String namedPolicies) {
		boolean ret = false;
		SecurityInfoBean securityInfoBean = new SecurityInfoBean();
		if( securityInfoBean != null && securityInfoBean.parseNamed(namedPolicies) ) {
			// Caches are cleared and the broadcast fires whenever parsing succeeds, even if
			// applyBean returns false because the administrator is disabled.
			ret = applyBean(ctx, securityInfoBean);
			//Clear the caches so that the security status should reflect the actual state policies as soon as possible
			Inspectors.clearSecurityValuesCache();
			TemBroadcasters.fireSecurityPolicyIntent(ctx);
		} else
			JavaLog.w("[SecurityFunctions] Could not parse named policy values");
		return ret;
	}
	
	/*=========================================================================
		*** Protected / Private methods
	  =======================================================================*/
	/**
	 *	Apply the internal representation of the securityInfoBean to the existing
	 *	configuration for the current device. Perform the sequence of policies
	 *	leaving those running on base SDK (v7) first and those for v11 and v14.
	 *
	 *	Returns true if the policies were applied, false if the device administrator is disabled.
	 *
	 *	Active policies are stored in an internal database, or cleared if there are none.
	 */
	private static boolean applyBean(Context ctx, SecurityInfoBean securityInfoBean) {
		boolean ret = false;
		
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) ctx.getSystemService( Context.DEVICE_POLICY_SERVICE );
		ComponentName temComponent = getTemSecurityComponentName(ctx);
		
		// When the administrator is disabled nothing is written, the stored policies are kept, and
		// false is returned.
		if( !SecurityChecker.checkIfDeviceAdminIsEnabled(ctx, false) ) {
			JavaLog.w("[SecurityFunctions] Security administrator is disabled. Policies will not be applied");
		} else {
		
			boolean pwEnabled = securityInfoBean.isPasswordEnabled();
			boolean havePolicies = pwEnabled;
			//Assumption here is that pwEnabled => quality > 0
			int quality = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
					
			//Alphanumeric passwords require a higher quality level
			if (pwEnabled) {
				// An enabled password needs at least some quality; SOMETHING accepts any password
				// and ALPHANUMERIC adds the letter and digit rule.
				quality = DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
				if (securityInfoBean.isPasswordNeedsAlphanumeric())
					quality = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
			}
			
			if (pwEnabled) {
				devicePolicyManager.setPasswordMinimumLength(temComponent,
						securityInfoBean.getPasswordMinimumLength());
				devicePolicyManager.setMaximumFailedPasswordsForWipe(temComponent,
						securityInfoBean.getMaximumFailedPasswordsForWipe());
				// The bean keeps minutes and the device expects milliseconds, so 5 minutes becomes
				// 300000 ms.
				devicePolicyManager.setMaximumTimeToLock(temComponent,
						securityInfoBean.getMaximumTimeToLockMins() * 60000);
			} else {
				//No password policies, so reset the values
				devicePolicyManager.setPasswordMinimumLength(temComponent, 0);
				devicePolicyManager.setMaximumFailedPasswordsForWipe(temComponent, 0);
				devicePolicyManager.setMaximumTimeToLock(temComponent, 0);
			}
							
			if( DeviceVersion.compatible(11) ) {
				// A v11 quality of 0 means no v11 complexity was requested, and the base quality
				// from the bean stays in effect.
				int v11Quality = VersionDependentSecurityFunctions.enforceV11(ctx, devicePolicyManager, temComponent, securityInfoBean);
				//The presence of an enforceV11 pw complexity will override the pw enforceV7 one
				if( v11Quality != 0) {
					quality = v11Quality;
					havePolicies = true;
				} else
					//Consolidate active policies resolution based on the non base v7 policies
					havePolicies |= securityInfoBean.isStorageEncryption();
			}
			
			// Quality is set only after enforceV11, so a non-zero quality returned from it
			// replaces the one chosen from the bean.
			devicePolicyManager.setPasswordQuality(temComponent, quality);
			
			if( DeviceVersion.compatible(14) ) {
				VersionDependentSecurityFunctions.enforceV14(ctx, devicePolicyManager, temComponent, securityInfoBean);
				havePolicies |= securityInfoBean.isCameraDisabled();
			}
			
			//Save policies in the local database, despite the policy being okay or not
			if( havePolicies )
				SecurityPoliciesDB.saveSecurityPolicies(ctx, securityInfoBean.getSecurityPolicies());
			else
				SecurityPoliciesDB.clearAllSecurityPolicies(ctx);
			
			//Record when the policies were last applied
			String date = SimpleDateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis()));
			TemSharedPreferences.getInstance(ctx).setString("SecurityPoliciesApplied", date);
			
			//Regardless of the policies, reset the security prompts
			SecurityPrompts.clearAll(ctx);
			
			// The compliance checks run after the prompts are cleared, so any prompt they raise
			// reflects the policies just applied.
			SecurityChecker.checkIfPasswordIsCompliant(ctx, devicePolicyManager, false);
			SecurityChecker.checkIfScreenLockTimeoutIsCompliant(ctx, devicePolicyManager, false);
			// Encryption compliance is only checked when the bean asks for storage encryption.
			if( securityInfoBean.isStorageEncryption() )
				SecurityChecker.checkIfStorageEncryptionIsCompliant(ctx, devicePolicyManager, false);
				
			ret = true;
		}
		return ret;
	}

	/**
	 *	Forces the user to prompt a password change immediately. Like locking device, but forcing a password set
	 *	operation invokes any of the system security views that are intened for that purpose.
	 */
	public static boolean forcePromptPasswordChange( Context ctx )
	{
		boolean ret = true;
		try
		{
			Intent i = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
			//Handle activity calls when given a non-activity context
			if (!(ctx instanceof Activity))
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		}
		catch( Exception e ) 
		{
			// Any failure, including no activity handling the action, is logged and reported as
			// false.
			JavaLog.w("[SecurityFunctions] Could not prompt for a new password. %s", e.getMessage());
			JavaLog.w( e );
			ret = false;
		}
		return ret;
	}
	
	/**
	 *	Checks whether the administrator is active and its required password quality is at least complex
	 */
	@TargetApi(11)
	public static boolean isPasswordComplex(Context ctx, DevicePolicyManager dpm, ComponentName cn) {
		boolean ret = false;
		// The version check keeps devices below API 11 at false, because the complex quality
		// constant does not exist there.
		if( DeviceVersion.compatible(11) )
			if ( dpm.isAdminActive(cn) && (dpm.getPasswordQuality(cn) >= DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) )
				ret = true;		
		return ret;
	}		
	
	/**
	 *	Recycle the device administrator.
	 *
	 *	Initially, disable the device administrator by removing it directly. Then go again into the
	 *	request of device admin prompt provided by SecurityPrompts
	 */
	public static void recycleDeviceAdministrator(Activity activity) {
		{
			//Disable first 
			DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService( Context.DEVICE_POLICY_SERVICE );
			ComponentName c = getTemSecurityComponentName(activity);
			if( dpm.isAdminActive(c) )
				dpm.removeActiveAdmin(c);

			
			// The admin prompt comes after the removal, so the user is asked to activate the
			// administrator again from scratch.
			SecurityPrompts.promptDeviceAdmin(activity);
		}		
		
	}
	
	/**
	 * Rolls the following parameters back to the default stage
	 *  setPasswordQuality
	 *  setMaximumFailedPasswordsForWipe
	 *  setMaximumTimeToLock
	 *  setPasswordMinimumLength
	 * @param ctx
	 */
	public static void resetDeviceAdministrator(Context ctx) {
		JavaLog.i("[SecurityFunctions] Resetting device administrator policies");
		DevicePolicyManager dpm   = (DevicePolicyManager) ctx.getSystemService( Context.DEVICE_POLICY_SERVICE );
		ComponentName temComponent = getTemSecurityComponentName(ctx);
		
		// A failure in the base reset is only logged, and the version-specific resets below still
		// run.
		try {
			dpm.setPasswordQuality(temComponent, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
			dpm.setMaximumFailedPasswordsForWipe(temComponent, 0);
			dpm.setMaximumTimeToLock(temComponent,0);
			dpm.setPasswordMinimumLength(temComponent, 0);
		}catch(Exception e) {
			JavaLog.w("[SecurityFunctions] Got an exception while resetting device administrator policies: %s", e.getMessage());
		}
		
		//Execute the platform specific policies
		if( DeviceVersion.compatible(11) )
			VersionDependentSecurityFunctions.resetDeviceAdministratorV11(dpm, temComponent); 					
		if( DeviceVersion.compatible(14) )
			VersionDependentSecurityFunctions.resetDeviceAdministratorV14(dpm, temComponent);
	}
	
	/**
	 *	Retrieve the list of active policies for either GLOBAL or TEM security scope
	 */
	public static List<SecurityPolicy> getActivePolicies(Context ctx, SecurityPolicy.SecurityPolicyScope scope) {
		List<SecurityPolicy> ret = new LinkedList<SecurityPolicy>();
		// Any other scope value leaves the list empty.
		switch( scope ) {
			case SECURITY_POLICY_GLOBAL:
				// The global scope passes a null component, so it reports the combined policies of
				// all administrators.
				SecurityInfoBean global = SecurityFunctions.getSecurityConfiguration(ctx, null);
				if( global != null )
					ret.addAll( SecurityInfoBean.asPolicies(global) ); 
				break;
			case SECURITY_POLICY_TEM:
				// The TEM scope uses this application's own component, so the list is empty when
				// that administrator is inactive.
				SecurityInfoBean tem = SecurityFunctions.getSecurityConfiguration(ctx, ctx);
				if( tem != null )
					ret.addAll( SecurityInfoBean.asPolicies(tem) );
				break;
		}
		return ret;
	}
}
