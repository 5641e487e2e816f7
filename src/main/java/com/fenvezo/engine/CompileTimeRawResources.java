package com.fenvezo.engine;

/**
 * Class to simulate the functionality of the R class, but provide details about how to assemble
 * the various raw resource files that form the compressed files.
 */
public class CompileTimeRawResources {
    /**
     * Total size of the assembled file. Chunk IDs are listed from _aa upward, the order the
     * parts join in.
     */
    public static final int libcrypto_size = 2390328;
	public static final int libssl_size = 428500;
	public static final int[] libcrypto_chunks = { R.raw.libcrypto_aa, R.raw.libcrypto_ab, R.raw.libcrypto_ac,
			R.raw.libcrypto_ad, R.raw.libcrypto_ae };
	public static final int[] libssl_chunks = { R.raw.libssl_aa };
}
