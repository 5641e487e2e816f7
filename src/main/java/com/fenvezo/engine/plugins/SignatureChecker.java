/*
 * Decides whether another app may call into this one by matching the caller's package name and
 * signature bytes against a fixed allow-list, and separately checks a package's signatures against
 * expected CRC32 checksums. checkAuthorized resolves the calling UID to a package name and returns
 * early when the VERIFIED cache already holds that package with the same UID. Otherwise it
 * Base64-encodes each signature and passes it to isAllowed, which records each successful match in
 * that cache. signatureMatches hashes the joined signatures instead of comparing them directly,
 * and getMyPackageInfo reads this app's own package info.
 */
package com.fenvezo.engine.plugins;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.util.HashMap;
import java.util.Vector;
import java.util.zip.CRC32;

public class SignatureChecker {

	public static final long PLATFORM_KEY_EMULATOR = 1233557622l;
	public static final long PLATFORM_KEY_NEW = 1163209722l;
	
	/**
	 * Base64 form of signature bytes shared by two allow-list entries; it must match byte for byte
	 * the string checkAuthorized builds with NO_PADDING | NO_WRAP, since the comparison is a plain
	 * String equals.
	 */
	private static final String IEM_AS_BYTES = 
			"MIIDrDCCApSgAwIBAgIETvHnaDANBgkqhkiG9w0BAQUFADCBlzELMAkGA1UEBhMCVVMxEzARBgNVBAgTCkNhbGlmb3JuaWExEzARBgNVBAcTCkVtZXJ5dmlsbGUxNDAyBgNVBAoTK0ludGVybmF0aW9uYWwgQnVzaW5lc3MgTWFjaGluZXMgQ29ycG9yYXRpb24xDzANBgNVBAsTBkJpZ2ZpeDEXMBUGA1UEAxMOTWlndWVsIEF6ZXZlZG8wHhcNMTExMjIxMTQwNDI0WhcNMzkwNTA4MTQwNDI0WjCBlzELMAkGA1UEBhMCVVMxEzARBgNVBAgTCkNhbGlmb3JuaWExEzARBgNVBAcTCkVtZXJ5dmlsbGUxNDAyBgNVBAoTK0ludGVybmF0aW9uYWwgQnVzaW5lc3MgTWFjaGluZXMgQ29ycG9yYXRpb24xDzANBgNVBAsTBkJpZ2ZpeDEXMBUGA1UEAxMOTWlndWVsIEF6ZXZlZG8wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCLXQMhMihKi8WMOBI9vM4lq4Ore0gETBlMD/kxlTbTA7rxJ2RC9yRbKXW0WOZRSeBDaLRmhomRCW4wqNw+X+XapcCQAX962JaII+d57j7/JtNw9sim0yeGg4e7hkWqG7jmal5itFWtRyrmTv6lfA82yL0D/KMoVSf49Gd6QS4I8U59u1N4oCVFDTqMFN/W+Zv89xMsLuU8ZtPq4vMk8f9CqDVnorSruGDxJKp2bEXbQr51qNzvOxrNHvvk2V0/RYY2CJ4b+oUApZtq4tIDh4ph0XiO/g6odk7Ld9+olTuh8I3CQ/ibxyCSnWEWR9BrIriT8sSLthFPJjib0gjX1tC9AgMBAAEwDQYJKoZIhvcNAQEFBQADggEBABQTT2HXHJWfORwIS3N3+6avj6OSkUFu11bKN+7GjYdstN3ZxKQ64fyU9Xe5ydFADoUGrLB+AEaVgDUqsZ67mECNdsD+zul5cHD/p5BRf1Lq3bywJNgTStUMVlMK9cgp1CICw5TB0lIHqqdsFxI3QsfAi36I5IfD1dFfzVsAW9fU9n5MCA6Ot5oRSkeKUAIWuR7I5CgFNGpBWGWAY847i6EqiObeQ2JEiv/BtD3uRW4lRHfdImffr6LkE/F6VpynHfHi9aH9dEqjg42/V8o5aBDxWf/8GBOLCHiKn+fC1MqdSxNpO4319oXkohaJaMtGUd84cHgh/l7xVmv2ZgnFA7Y";
	
	private static final SignatureInfo COM_FENVEZO_ENGINE = 
		new SignatureInfo("com.fenvezo.engine", IEM_AS_BYTES);
	private static final SignatureInfo COM_FENVEZO_QNA =
			new SignatureInfo("com.fenvezo.qna", IEM_AS_BYTES);

	/**
	 * A second entry for the same package name as COM_FENVEZO_ENGINE, so either of the two
	 * signatures is accepted for that package.
	 */
	private static final SignatureInfo COM_FENVEZO_ENGINE_DEBUG = 
		new SignatureInfo("com.fenvezo.engine",  
				"MIIB5TCCAU6gAwIBAgIET7pQtTANBgkqhkiG9w0BAQUFADA3MQswCQYDVQQGEwJVUzEQMA4GA1UEChMHQW5kcm9pZDEWMBQGA1UEAxMNQW5kcm9pZCBEZWJ1ZzAeFw0xMjA1MjExNDI3MDFaFw00MjA1MTQxNDI3MDFaMDcxCzAJBgNVBAYTAlVTMRAwDgYDVQQKEwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVnMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDRE2j391KnsR6uFaHX2QDjxZ6TM7KSrl/vsXpYXIqD9bxH2d9hMpI43mqG3AkBu+R8bZqh8+ZUbB1Br84kc+p1gJ1EBN1/b3mseH8i5dck3nZPp6KBGNKb9ic8aAyIa/QmRcR3mll0sg2RH0SMOPlo6J6L2wUhXkmFuwoXX/9gqwIDAQABMA0GCSqGSIb3DQEBBQUAA4GBANBUVt9lXyRHjdSfzjCzUwF+rrWqIG0OwrLE2I6MjnEarEFTVb4HXpwOH1wILmxbYFiux/u1o6Xn4fOMjspQxZ04VpENK4MYjrbxIGzHJ/VJW8USyztNPqRxn964BZgY32PYnmWrp8Tt6/nrCHQDg0cEB/lj7VasNxTFBp92u8OT"
			);
	private static final SignatureInfo COM_LOTUS_SYNC_TRAVELER = 
			new SignatureInfo("com.lotus.sync.traveler",  
					"MIICqDCCAmagAwIBAgIETNrtMjALBgcqhkjOOAQDBQAwNzELMAkGA1UEBhMCVVMxDjAMBgNVBAsTBUxvdHVzMRgwFgYDVQQDEw9JQk0gQ29ycG9yYXRpb24wHhcNMTAxMTEwMTkwNjI2WhcNMzgwMzI4MTkwNjI2WjA3MQswCQYDVQQGEwJVUzEOMAwGA1UECxMFTG90dXMxGDAWBgNVBAMTD0lCTSBDb3Jwb3JhdGlvbjCCAbgwggEsBgcqhkjOOAQBMIIBHwKBgQD9f1OBHXUSKVLfSpwu7OTn9hG3UjzvRADDHj+AtlEmaUVdQCJR+1k9jVj6v8X1ujD2y5tVbNeBO4AdNG/yZmC3a5lQpaSfn+gEexAiwk+7qdf+t8Yb+DtX58aophUPBPuD9tPFHsMCNVQTWhaRMvZ1864rYdcq7/IiAxmd0UgBxwIVAJdgUI8VIwvMspK5gqLrhAvwWBz1AoGBAPfhoIXWmz3ey7yrXDa4V7l5lK+7+jrqgvlXTAs9B4JnUVlXjrrUWU/mcQcQgYC0SRZxI+hMKBYTt88JMozIpuE8FnqLVHyNKOCjrh4rs6Z1kW6jfwv6ITVi8ftiegEkO8yk8b6oUZCJqIPf4VrlnwaSi2ZegHtVJWQBTDv+z0kqA4GFAAKBgQCpzsGYWkP3Ab7mgl8gdEGnBH91U+6R/3UJ0lB5AyRlokcuTwzA7aMhj34tU7x2SgrBhwYYfGmlsoNx5Ad41Qr4KwAuY9/6wlgKrHSVZoO/xVHwT4pyjof/W+MC7n9FacDz+kvVBCWAXqyIMG5QK/u3dTT6ew/qH0WVGwt4JBTPFDALBgcqhkjOOAQDBQADLwAwLAIUILyh9fOFfHEOtYvYYnGVbAVhCg0CFCoLbVTdLhFwn6H1i427vvKu4Qsh");
	/**
	 * Allow-list searched in insertion order by isAllowed; entries are only added in the static
	 * block below.
	 */
	private static final Vector<SignatureInfo> ALLOWED = new Vector<SignatureInfo>();
	/**
	 * Maps a package name to the UID it had when last accepted, so checkAuthorized can skip the
	 * signature comparison on repeat calls from that UID.
	 */
	private static final HashMap<String,Integer> VERIFIED = new HashMap<String,Integer>();
	
	static {
		ALLOWED.add(COM_FENVEZO_ENGINE);
		ALLOWED.add(COM_FENVEZO_ENGINE_DEBUG);
		ALLOWED.add(COM_LOTUS_SYNC_TRAVELER);
		ALLOWED.add(COM_FENVEZO_QNA);
	}

	/**
	 * Returns true only when an entry has both this package name and exactly this Base64 string;
	 * on a match it stores packageName to uid, overwriting any earlier UID for that name.
	 */
	private static boolean isAllowed(int uid, String packageName, String signature) {
		for (SignatureInfo sig : ALLOWED) {
			if (sig.getPackageName().equals(packageName)) { //A package may have several allowed signatures
				boolean allowed = sig.getSignature().equals(signature);
				if (allowed) {
					VERIFIED.put(packageName, uid);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true if the app behind callingUid is on the allow-list; a package the PackageManager
	 * cannot find yields false instead of an exception.
	 */
	public static boolean checkAuthorized(Context context, int callingUid) {
		PackageManager pm = context.getPackageManager();
		try {
			String callingPackageName = pm.getNameForUid(callingUid);
			
			// Example: a package accepted earlier under UID 10050 that calls again as 10050
			// returns true at once; if it now calls as 10077, the cached entry is dropped and the
			// full signature check below runs.
			if (VERIFIED.containsKey(callingPackageName)) {
				int oldUid = VERIFIED.get(callingPackageName);
				if (oldUid == callingUid) { //We already verified it once, and we know it is correct
					return true;
				} else { //The uid changed, so the package has to be verified again
					VERIFIED.remove(callingPackageName);
				}
			}
			PackageInfo callingPackageInfo = pm.getPackageInfo(callingPackageName, PackageManager.GET_SIGNATURES);
			// One matching signature is enough; isAllowed compares the package name from the
			// PackageInfo, not the name returned by the UID lookup.
			for (Signature s : callingPackageInfo.signatures) {
				String asBase64 = Base64.encodeToString(s.toByteArray(), Base64.NO_PADDING | Base64.NO_WRAP);
				if (isAllowed(callingUid, callingPackageInfo.packageName, asBase64)) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Single-value form; it wraps the checksum in a one-element array and delegates.
	 */
	public static boolean signatureMatches(Context context, String packageName, long expectedCrc32) {
		return signatureMatches(context, packageName, new long[] { expectedCrc32 });
	}

	/**
	 * Joins the character form of every signature in array order, computes a CRC32 over that
	 * string's bytes, and returns true if it equals any expected value; an unknown package or no
	 * match gives false.
	 */
	public static boolean signatureMatches(Context context, String packageName, long[] expectedCrc32s) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			String longSig = "";
			Signature[] signatures = packageInfo.signatures;
			// A null signatures array leaves the joined string empty instead of throwing.
			if (signatures != null) {
				for (Signature s : signatures) {
					longSig += s.toCharsString();
				}
			}

			CRC32 crc32 = new CRC32();
			crc32.reset();
			crc32.update(longSig.getBytes());
			for (long e : expectedCrc32s) {
				if (e == crc32.getValue()) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException ignore) {
		}
		return false;
	}

	/**
	 * Looks up this app's own package with flags 0, so signatures are not requested; returns null
	 * if the lookup fails.
	 */
	public static PackageInfo getMyPackageInfo(Context context) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ignore) {
		}
		return info;
	}
	
}
