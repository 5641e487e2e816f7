/*
 * Alarm-driven entry point. It prepares application paths and raw resource files, then starts
 * TemAgentService with an IntentType extra of "CheckReportStatus".
 */
package com.fenvezo.engine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.service.TemAgentService;

public class ServiceAlarmReceiver extends BroadcastReceiver {

    @Override
	public void onReceive(Context context, Intent intent) {
		// Paths and extracted files are prepared first, because this receiver may be the process's
		// first code to run after an alarm wakes it.
		ApplicationPaths.init(context, TempFiles.TempFileType.FILE_TYPE_SERVICE);
		RawResources.extractFiles(context, ApplicationPaths.getFilesPath());
		Log.d("[TEM]", "[ServiceAlarmReceiver] Called onReceive(" + context + ", " + intent + ")");
        Intent serviceIntent = new Intent(context, TemAgentService.class);
        serviceIntent.putExtra("IntentType", "CheckReportStatus");
        context.startService(serviceIntent);
	}
}
