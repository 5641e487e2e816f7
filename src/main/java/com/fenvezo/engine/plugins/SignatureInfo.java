package com.fenvezo.engine.plugins;

/**
 * One allow-list entry: a package name and the Base64 text of the certificate it must be signed
 * with.
 */
public class SignatureInfo {

	private final String packageName;
	private final String signature;

	public SignatureInfo(String packageName, String signature) {
		this.packageName = packageName;
		this.signature = signature;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSignature() {
		return signature;
	}
}
