/*
 * Deploys files packaged as raw resources into a folder, rebuilding each file from one or more
 * resource chunks written back to back. extractFiles runs checkAndDeploy on five fixed
 * descriptions and reports success only when all five are present or written. The class lock
 * serializes concurrent calls. A file is rewritten only when it is missing or, where an expected
 * size is set, when its length differs. Helpers also check for a deployed masthead file and read a
 * raw text resource.
 */
package com.fenvezo.engine.lib;

import android.content.Context;
import android.content.res.Resources;

import com.fenvezo.engine.CompileTimeRawResources;
import com.fenvezo.engine.R;
import com.fenvezo.engine.log.JavaLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResources {

	/**
	 * Marks an expected size that is not checked, so such a file is rebuilt only when it is
	 * missing.
	 */
	private static final long UNKNOWN_SIZE = -1;
	private static final RawResourceInfo LIB_SSL = new RawResourceInfo("libcrypto.so.1.0.0", CompileTimeRawResources.libcrypto_chunks, 2390328);
	private static final RawResourceInfo LIB_CRYPTO = new RawResourceInfo("libssl.so.1.0.0", new int[] { R.raw.libssl_aa }, UNKNOWN_SIZE);
	private static final RawResourceInfo ICU_DATA = new RawResourceInfo("icudt49l.dat", new int[] { R.raw.icudt49l_aa, R.raw.icudt49l_ab, R.raw.icudt49l_ac }, UNKNOWN_SIZE);
	private static final RawResourceInfo MASTHEAD = new RawResourceInfo("actionsite.afxm", new int[] { R.raw.actionsite }, UNKNOWN_SIZE);
	private static final RawResourceInfo BESCLIENT_CONFIG = new RawResourceInfo("besclient.config", new int[] { R.raw.besclient }, UNKNOWN_SIZE);

	public static synchronized boolean extractFiles(Context context, String outputFolder) {
		boolean result = false;
		try {
			final Resources resources = context.getResources();
			int oks = 0;
			oks += checkAndDeploy(outputFolder, resources, ICU_DATA, false);
			oks += checkAndDeploy(outputFolder, resources, MASTHEAD, false);
			oks += checkAndDeploy(outputFolder, resources, BESCLIENT_CONFIG, false);
			oks += checkAndDeploy(outputFolder, resources, LIB_SSL, false);
			oks += checkAndDeploy(outputFolder, resources, LIB_CRYPTO, false);
			// Each call returns 1 or 0, so a total of 5 means every file is in place. A
			// RuntimeException from any call makes the result false.
			result = oks == 5;
		} catch (RuntimeException ex) {
		}
		return result;
	}

	/**
	 * Checks if a file exists in a specific folder with the expected size.
	 * If not, it tries to create its contents from the APK's resources.
	 * @return 1 if the file exists or has been extracted successfully, 0 if the extraction failed.
	 */
	private static int checkAndDeploy(String folderPath, Resources resources, RawResourceInfo info, boolean overwrite) {
		File file = new File(Misc.buildPath(folderPath, info.fileName));
		// Example: an expected size of 2390328 bytes rebuilds an existing file of any other
		// length, while an entry with UNKNOWN_SIZE is kept whatever its length.
		if (!file.exists() || overwrite || (info.expectedSize != UNKNOWN_SIZE && file.length() != info.expectedSize)) {
			InputStream in = null;
			FileOutputStream out = null;
			try {
				for (int i = 0; i < info.resIds.length; i++) {
					in = resources.openRawResource(info.resIds[i]);
					// available() serves as the emptiness test. A chunk that reports 0 is skipped
					// and logged, but it does not fail the deployment.
					if (in.available() > 0) {
						if (i == 0) {
							// The first chunk replaces any existing file. Later chunks open the
							// stream in append mode (i > 0), so three chunks end up joined in id
							// order.
							if (file.exists()) file.delete();
							final boolean success = file.createNewFile();
							// Every caller in this class passes overwrite as false, so a failed
							// create returns 0.
							if (!success && !overwrite) {
								JavaLog.w("[RawResources] Could not create file [%s]", file.getAbsolutePath());
								return 0;
							} else {
								JavaLog.i("[RawResources] Created file [%s]", file.getAbsolutePath());
							}
						}
						out = new FileOutputStream(file, i > 0);
						final int BUFFER_SIZE = 32768;
						byte[] buf = new byte[BUFFER_SIZE];
						int len;
						while ((len = in.read(buf, 0, BUFFER_SIZE)) != -1) {
							out.write(buf, 0, len);
						}
					} else {
						JavaLog.d("[RawResources] Resource [%d] of [%s] looks like an empty file, so will not extract it", i, info.fileName);
					}
				}
				// Reached once all chunks are copied. Any exception while reading or writing
				// returns 0 instead.
				return 1;
			} catch (Exception ex) {
				JavaLog.w("[RawResources] Could not create file [%s] in folder [%s]. %s", info.fileName, folderPath, ex.getMessage());
				JavaLog.w(ex);
				return 0;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex2) {
						JavaLog.w("[RawResources] Could not close input stream for APK resource [%s]. %s", info.fileName, ex2.getMessage());
						JavaLog.w(ex2);
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException ex2) {
						JavaLog.w("[RawResources] Could not close output stream for file [%s] in [%s]. %s", info.fileName, folderPath, ex2.getMessage());
						JavaLog.w(ex2);
					}
				}
			}
		}
		return 1;
	}

	public static boolean isValidMastheadDeployed() {
		String mastheadPath = ApplicationPaths.getFilesPath();
		File file = new File(Misc.buildPath(mastheadPath, "actionsite.afxm"));
		// Looks under ApplicationPaths.getFilesPath() rather than the folder given to
		// extractFiles, and accepts any readable, non-empty file.
		return file.exists() && file.canRead() && file.length() > 0;
	}

	public static CharSequence readTextFile(Context context, int res) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(res)));
			StringBuilder buffer = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				// Each line gets '\n' back, the last one too, so "a\r\nb" comes back as "a\nb\n".
				// An IOException returns null.
				buffer.append(line).append('\n');
			}
			return buffer;
		} catch (IOException ex) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex2) {
				}
			}
		}
	}
}
