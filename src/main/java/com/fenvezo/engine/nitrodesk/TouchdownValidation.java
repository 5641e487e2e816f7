package com.fenvezo.engine.nitrodesk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Only the two package names below can pass. Each is matched exactly, and its signature must be
 * identical to the string paired with it.
 */
public class TouchdownValidation {

	// Define possible Touchdown package names
	private final static String PACKAGE_NITRODESK_TOUCHDOWN_1x = "com.nitrodesk.nitroid";	
	private final static String PACKAGE_NITRODESK_TOUCHDOWN_2x = "com.nitrodesk.droid20.nitroid";	
	
	// Define Touchdown package name signatures 
	private final static String SIGNATURE_NITRODESK_TOUCHDOWN_1x = "308201e53082014ea00302010202044bfb593f300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3130303532353034353934335a170d3131303532353034353934335a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d0030818902818100b9b49b228fe17344704902ac19d927d59b240f5fc0ca4cd94349ef7e0ec2ffff129fd55661905425bbed9f645937ff648a67199fc6997c1fe7cf8d44bdb935bdd220e98ea6f4cecb314775a18aed495d7774bcc373773d83ac77635d301c725f9556d8e057c385d43bcfa2f4ef78e31d7db21dcc6b427a65ef041e1ff4243eb30203010001300d06092a864886f70d0101050500038181002923559617c392b025c6ad0b8c0737899fb2be7b7f9cc196165ec9a6ac1d05881e62b2e92aaa9fdd89fe72877b2028a03b5597132c1d1d72866a739674df1461883b6ff7196915918576d1c7c6b861d79eb5663715bc7c84789b56145b8df3bd124e593ba905dff153b74d98620f23897863f05faf66bb6cc8384cdcee694085";
	private final static String SIGNATURE_NITRODESK_TOUCHDOWN_2x = "308201e53082014ea00302010202044bfb593f300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3130303532353034353934335a170d3131303532353034353934335a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d0030818902818100b9b49b228fe17344704902ac19d927d59b240f5fc0ca4cd94349ef7e0ec2ffff129fd55661905425bbed9f645937ff648a67199fc6997c1fe7cf8d44bdb935bdd220e98ea6f4cecb314775a18aed495d7774bcc373773d83ac77635d301c725f9556d8e057c385d43bcfa2f4ef78e31d7db21dcc6b427a65ef041e1ff4243eb30203010001300d06092a864886f70d0101050500038181002923559617c392b025c6ad0b8c0737899fb2be7b7f9cc196165ec9a6ac1d05881e62b2e92aaa9fdd89fe72877b2028a03b5597132c1d1d72866a739674df1461883b6ff7196915918576d1c7c6b861d79eb5663715bc7c84789b56145b8df3bd124e593ba905dff153b74d98620f23897863f05faf66bb6cc8384cdcee694085";

	
	
	// Conditional validation using flag to turn off for testing
	private final static boolean EVERYTHING_IS_VALID = true;	
	
	
	/**
	 * Validate target Touchdown package.
	 * The package must be a known Touchdown package signed with its known signature.
	 * 
	 * @param context
	 * @param agentPackageName
	 * @return
	 */
	protected static boolean validatePackageName(final Context context, final String agentPackageName) {
		// Same result as validatePackage: true only for a listed package whose first signature
		// matches its constant exactly.
		return validatePackage(context, agentPackageName);
	}

	

	/**
	 * Validate candidate package.
	 * Extract package signature and compare to known Touchdown package signature to verify identity.
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	private static boolean validatePackage(final Context context, final String packageName) {
		boolean success = false;
		// Any exception, including a package that is not installed, leaves success false.
		try {
			// Get package signature
			final PackageManager pm = context.getPackageManager();
			final PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Only the first signature is compared. toCharsString gives the hex text of the
			// certificate, so the match is an exact, case-sensitive string comparison.
			final String signature = pi.signatures[0].toCharsString();
			
			// Validate package signature - success if valid otherwise fail 
			success = validatePackage(packageName, signature);		
		} 
		catch (final Exception ex) {}
		return success;
	}

	

	/**
	 * Attempt to verify package name against known package signatures.
	 * 
	 * @param packageName
	 * @return
	 */
	private static boolean validatePackage(final String packageName, final String signature) {
		boolean success = false;
		
		if (packageName.equals(PACKAGE_NITRODESK_TOUCHDOWN_1x)) {
			success = signature.equals(SIGNATURE_NITRODESK_TOUCHDOWN_1x);				
		}
		else if (packageName.equals(PACKAGE_NITRODESK_TOUCHDOWN_2x)) {
			success = signature.equals(SIGNATURE_NITRODESK_TOUCHDOWN_2x);
		}
		else {
			// Unlisted names are the only case that logs; they always return false.
			Log.w("[TEM]", "[TouchdownValidation] Could not validate ["+packageName+"] against any known signature");
		}
			
		return success;		
	}

}
