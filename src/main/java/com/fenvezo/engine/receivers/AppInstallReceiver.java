/*
 * Reacts to package change broadcasts. For any package outside this app's own name prefix, it
 * re-creates application paths, re-extracts raw resource files and refreshes the Touchdown
 * instance cache.
 */
package com.fenvezo.engine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.nitrodesk.TouchdownInstanceCache;

public class AppInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Uri data = intent.getData();
		// Assumes the intent carries a data URI. Any package whose name begins with this prefix,
		// including this app itself, is ignored.
		if (!data.toString().startsWith("package:com.fenvezo.engine")) {
			// Another package changed; refresh the cached Touchdown state
			ApplicationPaths.init(context, TempFiles.TempFileType.FILE_TYPE_SERVICE);
			// Must follow ApplicationPaths.init, because getFilesPath reads the paths it sets up.
			RawResources.extractFiles(context, ApplicationPaths.getFilesPath());
            TouchdownInstanceCache.getInstance(context).refresh(context);
		}
		
	}

}
