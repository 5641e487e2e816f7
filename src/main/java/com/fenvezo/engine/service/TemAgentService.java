package com.fenvezo.engine.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;

import com.fenvezo.engine.gcm.TemGCM;
import com.fenvezo.engine.handlers.TemServiceHandler;
import com.fenvezo.engine.inspectors.InspectorsCache;
import com.fenvezo.engine.jni.AgentPropertyKeys;
import com.fenvezo.engine.jni.AppOfferDownloadStatus;
import com.fenvezo.engine.jni.ClientCommandID;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.LastActions;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.lib.UdpPackets;
import com.fenvezo.engine.receivers.ServiceAlarmReceiver;
import com.fenvezo.engine.recommendedapps.RecommendedAppsInstaller;
import com.fenvezo.engine.security.SecurityChecker;
import com.fenvezo.engine.ui.FancyNotifications;
import com.fenvezo.engine.ui.NotificationIDs;

import java.io.File;
import java.io.IOException;

/**
 * Main agent service.
 * The real work is done by a ServiceThread, which is handed
 * this service and its context
 *
 */
public class TemAgentService extends Service
{
	
    /**
     * Statuses reported to bound clients. While the thread still reports STATUS_DUMMY,
     * onStartCommand keeps waiting for it to start.
     */
    public static final int STATUS_RUNNING = 11;
    public static final int STATUS_NOT_RUNNING = 22;
    public static final int STATUS_DUMMY = 33;
     
	
	/**
	 * The background thread that does the real work
	 */
	private ServiceThread serviceThread;
	
	/**
	 * Handles messages to and from the service 
	 */
	private final TemServiceHandler temAgentServiceHandler = new TemServiceHandler(this);
	
	/**
	 * Handlers aren't bindable but Messengers are.
	 * So wrap the normal handler in a messenger
	 */
	private final Messenger mMessenger = new Messenger(temAgentServiceHandler);
	
	/**
	 * This is true when the service has been told to die
	 */
	private volatile boolean dying;
	
    
	/*=======================
	 * BEGIN SERVICE OVERRIDES
	 *======================*/
	
	/**
	 * When someone binds to the service, hand them back our messenger object
	 */
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Clients reach the service only through messages to temAgentServiceHandler, carried by
		// this binder.
		return mMessenger.getBinder();
	}
	
	
	/**
	 * When we are first created, init the ApplicationPaths,
	 * extract the raw resources and set up GCM
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();
		dying = false;
		
		Context context = getApplicationContext();
		Log.i("[TEM]", "[TemAgentService] Created service with context [" + context + "]");
		
		//initialize our file locations with the context and the files that are meant for the service
		ApplicationPaths.init(context, TempFiles.TempFileType.FILE_TYPE_SERVICE);
		
		//extract the raw resources
		RawResources.extractFiles(context, ApplicationPaths.getFilesPath());
		
		TemGCM.onCreate(context);
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.i("[TEM]", "[TemAgentService] Entering start command");
		
		dying = false;
		
		//constants
		Context context = getApplicationContext();
		String filePath = ApplicationPaths.getFilesPath();
		String jniExePath = ApplicationPaths.getExecutablePath();
		
		//re-extract the raw resources
		RawResources.extractFiles(context, filePath);
		
		//if the user tells us to check for last actions, then do it now and return
		if (intent != null)
		{
			String intentString = intent.getStringExtra("IntentType");
			if ((intentString != null) && intentString.equals("LastActions"))
			{
				Log.i("[TEM]", "[TemAgentService] Service is executing last actions");
				// This intent only runs the last actions. It returns before any thread, alarm or
				// foreground work, and START_STICKY asks the system to restart the service if its
				// process is killed.
				LastActions.executeLastActions(context);
				return Service.START_STICKY;
			}
		}
		
		// True when a thread object survives from an earlier start. CheckReportStatus is told
		// about it below.
		Boolean restartingService = (serviceThread != null);
				
		if (serviceThread == null)
		{
			//Remove any alarm left over before setting up a new one
			StopServiceAlarm();
						
			//Create our thread
			Log.i("[TEM]", "[TemAgentService] Creating a new service thread");
			// The alarm is re-armed only when the first thread object is created. A later
			// replacement of a finished thread keeps the existing alarm.
			serviceThread = new ServiceThread(this, context, filePath, jniExePath);
			StartServiceAlarm();
		}
		else
		{
			Log.i("[TEM]", "[TemAgentService] Using the old service thread");
		}
		
		//Now start the thread if it hasn't already been started
		switch(serviceThread.getInternalThreadState())
		{
			// There is no break here, so control falls into case 1 and the replacement thread gets
			// started.
			case 3 : // finished
			{
				Log.i("[TEM]", "[TemAgentService] Previous service thread has already finished so will spawn a new one");
				serviceThread = new ServiceThread(this, context, filePath, jniExePath);
			}
			case 1 : // not started yet
			{
				Log.i("[TEM]", "[TemAgentService] Starting the service thread");
				// Only a NEW thread goes straight to start(). Any other state leads,
				// after a 10 s pause, to a fresh ServiceThread.
				Thread.State status = serviceThread.getState();
				if (status != Thread.State.NEW)
				{
					Log.w("[TEM]", "[TemAgentService] Thread is already running. Waiting [10000] before start");
					
					Misc.sleep(10000L);
					status = serviceThread.getState();
					
					if (status != Thread.State.NEW)
					{
						Log.w("[TEM]", "[TemAgentService] Thread is still running. Spawning a new thread");
						serviceThread.setPriority(Thread.MIN_PRIORITY);
						serviceThread = new ServiceThread(this, context, filePath, jniExePath);
					}
				}
				serviceThread.start();
				break;
			}
			case 2 : // running
			{
				Log.i("[TEM]", "[TemAgentService] The service thread is still alive and running so won't start it");
				break;
			}				
		}
		
		//Wait for the service thread to start
		final int maxWaitTime = 10000;
		int counter = 0;
		// This polls every 200 ms. The counter check allows 51 sleeps, about 10.2 s, before giving
		// up and reporting whatever status the thread has.
		while(serviceThread.getServiceStatus() == STATUS_DUMMY)
		{
			//don't wait more than about 10 seconds
			if (counter++ > maxWaitTime/200)
			{
				Log.i("[TEM]", "[TemAgentService] Waited but the service thread didn't start");
				break;
			}
			
			Misc.sleep(200);
		}
		
		// Bound clients get the status on every start, even when the wait above timed out.
		temAgentServiceHandler.sendStatus(serviceThread.getServiceStatus());
		
		//see if this is the first time we are starting. Useful to know for notifications
		File serviceFileStarted = new File(Misc.buildPath(filePath, "ServiceHasStarted.log"));
		if (!serviceFileStarted.exists())
		{
			Log.i("[TEM]", "[TemAgentService] First time starting service");
		}
		
		// The marker file is absent only until the end of the first start. While it is absent, the
		// service is pushed into the foreground.
		boolean forcePutIntoForeground = false;

		//on the first start go into the foreground
		if (!serviceFileStarted.exists())
		{
			forcePutIntoForeground = true;
		}

		//check report not working might need a kick
		if (intent != null)
		{
			String intentType = intent.getStringExtra("IntentType");
			if (intentType != null) 
			{
				if (intentType.equals("CheckReportStatus"))
				{
					// A true result means reporting has stopped working, which also forces the
					// foreground.
					if (serviceThread.CheckReportStatus(restartingService)) 
					{
						//we are dead! kick user into foreground
						forcePutIntoForeground = true;
					}
				}
				//forward the GCM payload to the agent
				else if (intentType.equals("GcmMessage"))
				{
					// The payload is passed on as raw bytes. A missing extra gives null, which
					// goes to sendUdpMessageSafely as is.
					byte[] cmdBytes = intent.getByteArrayExtra("Payload");
					serviceThread.sendUdpMessageSafely(cmdBytes, "GCM");
				}
			}
		}
		
		//check security
		SecurityChecker.checkEverything(this, false);
		
		//take us into the forground if necessary
		if (forcePutIntoForeground)
		{
			// On the first start the marker file is still missing here, so the notification is
			// told this is the first start. The file must be created only after this call.
			makeForeground(!serviceFileStarted.exists());
		}
		
		//create the service file
		try 
		{
			// A failed create is ignored, so the next start will also count as the first.
			serviceFileStarted.createNewFile();
		} 
		catch (IOException e) 
		{
		}
		return Service.START_STICKY;
	}
	
	@Override
	public void onLowMemory()
	{
		Log.i("[TEM]", "[TemAgentService] * Low Memory Warning *");
		// The cache is cleared regardless of state. The thread is told only when its internal
		// state is running (2).
		InspectorsCache.getInstance().clear();
		boolean alive = (serviceThread != null) && (serviceThread.getInternalThreadState() == 2);
		if (alive)
		{
			serviceThread.onLowMemoryWarning();
		}
	}
	
	@Override
	public void onDestroy()
	{
		Log.i("[TEM]", "[TemAgentService] Destroying");
		stopForeground(true);
		killMe(true);
		super.onDestroy();
	}
	


	/*=======================
	 * BEGIN HELPER METHODS
	 *======================*/
	
	/**
	 * Stops the service thread, the alarm and the notification,
	 * then kills the process
	 *
	 * @param andDestroyMeMuhahaha whether to also call the superclass onDestroy
	 */
	protected void killMe(boolean andDestroyMeMuhahaha)
	{
		// This is set first so isDying() is already true while the thread is being stopped.
		dying = true;
		
		//Only wait for the thread to finish if it's active
		if (serviceThread != null && serviceThread.getInternalThreadState() == 2)
		{
			//Kill the native service...
			boolean killed = false;
			serviceThread.stopThread();
			
			while(!killed)
			{
				try
				{
					Log.i("[TEM]", "[TemAgentService] Joining the service thread");
					// join waits at most 4 s. killed becomes true as soon as join returns, whether
					// or not the thread ended, so the loop repeats only on interrupt.
					serviceThread.join(4000L);
					killed = true;
					
					Log.i("[TEM]", "[TemAgentService] Stopping native service succeeded");
				}
				catch(InterruptedException e)
				{
					
				}
			}
		}
		
		serviceThread = null;
		
		// Clients hear STATUS_NOT_RUNNING before the process goes away.
		temAgentServiceHandler.sendStatus(STATUS_NOT_RUNNING);
		
		StopServiceAlarm();
		
		//remove the notification before killing the process
		stopForeground(true);

		if (andDestroyMeMuhahaha)
		{
			super.onDestroy();
		}

		//The last thing we do is kill the process...
		Log.i("[TEM]", "[TemAgentService] Killing my PID");
		// This ends the whole process, not just this service.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	protected boolean isDying()
	{
		return dying;
	}
	
	/**
	 * Make the service a foreground one, showing the notification
	 * if the agent setting allows it.
	 *
	 * @param firstTimeStart passed on to the notification
	 */
	protected void makeForeground(boolean firstTimeStart)
	{
		// Unless the agent property read here is true, the service stays in the background and no
		// notification appears.
		final String showNotice = ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_ALLOW_FOREGROUND_SERVICE);
		
		//the setting can turn the notification off
		if (!Misc.isTrue(showNotice))
		{
			return;
		}
		
		//Display the notification
		startForeground(NotificationIDs.JAVA_NOTIFICATION_FOREGROUND_TEM_SERVICE, FancyNotifications.createTemServiceForegroundNotification(this, firstTimeStart));
	}
	
	
	/**
	 * Make the service a background one. 
	 * No longer showing the notification because
	 * we're stopping it
	 */
	protected void MakeBackground()
	{
		//Calling this while we're already not in foreground should have no effect
		stopForeground(true);
	}
	
	
	/**
	 * Start an alarm to occur at every interval. This will be native performing
	 * something, most likely reporting
	 */
	private void StartServiceAlarm()
	{
		// A missing value keeps the 60-minute default, and 0 turns the alarm off.
		String interval = ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), AgentPropertyKeys.JAVA_PROPERTY_SERVICE_ALARM_TIMEOUT);

		int minutes = 60;
		if (interval != null)
		{
			minutes = Integer.parseInt(interval);
		}
		
		//if there is no alarm interval then don't start an alarm
		if (minutes == 0)
		{
			return;
		}
		
		// For example, 15 minutes gives 900000 ms. The first alarm fires one interval from now,
		// and ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device.
		int millis = minutes * 60*1000;
				
		//Set up our receiver
		Intent intent = new Intent(this, ServiceAlarmReceiver.class);
		// StopServiceAlarm builds the same intent with request code 0, so the two PendingIntents
		// match and cancel() removes this alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		
		long firstTime = SystemClock.elapsedRealtime();
		firstTime += millis;

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, millis, sender);
	}
	
	
	/**
	 * Stop the service alarm. We're done with it!
	 */
	private void StopServiceAlarm() 
	{
		Intent intent = new Intent(this, ServiceAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	

	/*=======================
	 * BEGIN FUNCTIONS TO BE INVOKED BY THE HANDLER
	 *======================*/
	
	public int getServiceStatus()
	{
		return (serviceThread != null) ? serviceThread.getServiceStatus() : STATUS_NOT_RUNNING;
	}

	public boolean isServiceInitialized()
	{
		return (serviceThread != null) ? serviceThread.isInitialized() : false;
	}
	
	public long getLastSuccessfulReportTimeMillis()
	{
		// The report time is read statically, yet 0 is returned whenever there is no thread.
		return (serviceThread != null) ? ServiceThread.getLastSuccessfulReportTimeMillis() : 0;
	}


	public void SendMsgToAgent(String oneMessage)
	{
		if (serviceThread != null)
		{
			serviceThread.SendMsgToAgent(oneMessage);
		}
	}

	public void SendMsgToUI(String message) 
	{
		if (temAgentServiceHandler != null)
		{
			temAgentServiceHandler.sendMsgFromAgent(message);
		}
	}
	
	public void SendDownloadAppOfferRequest(String name, String url, String sha1, long size, boolean hosted)
	{
		if (serviceThread != null)
		{
			serviceThread.DownloadAppOfferRequest(name, url, sha1, size, hosted);
		}
	}
	
	public void SendDownloadAppOfferResponse(final String name, final String url, final String sha1, final int result, final String destination, final String errorMessage) 
	{
		if (temAgentServiceHandler != null)
		{
			int clients = temAgentServiceHandler.getClientsCount();
			// With clients bound, they handle the response. Otherwise it runs on the service
			// thread, and with neither it is dropped.
			if (clients > 0)
			{	
				//Defer to the bound clients
				temAgentServiceHandler.sendDownloadAppOfferResponse(name, url, sha1, result, destination, errorMessage);
			}
			else if (serviceThread != null)
			{
				//Process on the service thread
				serviceThread.postRunnable(new Runnable()
				{
					@Override
					public void run()
					{
						// result is used as an AppOfferDownloadStatus ordinal, so it must be below
						// values().length.
						RecommendedAppsInstaller.processInstalledApp(TemAgentService.this, name, AppOfferDownloadStatus.values()[result], destination, errorMessage);
					}
				});
			}
		}
	}

	public void SendDownloadAppOfferCancel(String name, String url, String sha1)
	{
		if (serviceThread != null)
		{
			serviceThread.DownloadAppOfferCancel(name, url, sha1);
		}
	}

	public void SendOfferApps() 
	{
		if (temAgentServiceHandler != null)
		{
			temAgentServiceHandler.sendOfferApps();
		}
	}
	
	public TemServiceHandler getTemServiceHandler()
	{
		return temAgentServiceHandler;
	}


	public void ReportNow() 
	{
		if (serviceThread != null)
		{
		    // The wake packet goes first, then the refresh, both tagged as coming from the UI.
		    serviceThread.sendUdpMessageSafely(UdpPackets.generatePacket(ClientCommandID.c_WakeFromDeepSleep), "UI");
			serviceThread.sendUdpMessageSafely(UdpPackets.generatePacket(ClientCommandID.c_ForceRefresh), "UI");
		}
	}
}
