/*
 * Names one deployable file, the raw resource chunks that make it up in order, and its expected
 * byte length.
 */
package com.fenvezo.engine.lib;

public class RawResourceInfo {
	public final String fileName;
	public final int[] resIds;
	public final long expectedSize;

	public RawResourceInfo(String fileName, int[] resIds, long expectedSize) {
		this.fileName = fileName;
		this.resIds = resIds;
		this.expectedSize = expectedSize;
	}
}
