/*
 * Client side of a Messenger link to TemAgentService. It binds the service, registers its own
 * Messenger as replyTo, sends requests, and fans each reply out to registered monitors. Monitors
 * sit in three lists of weak references, so a listener that is otherwise unreachable can be
 * collected, and cleared references are pruned whenever a dispatch or a singleton add walks a
 * list. The lists are CopyOnWriteArrayList, so entries can be removed inside the for-each loops
 * that walk them. Call doBindService first: until onServiceConnected runs, sends return false and
 * status queries report the service as not running.
 */
package com.fenvezo.engine.handlers;

import static com.fenvezo.engine.handlers.HandlerMessageCodes.*;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.fenvezo.engine.jni.AppOfferDownloadStatus;
import com.fenvezo.engine.jni.RecommendedApp;
import com.fenvezo.engine.lib.DeviceVersion;
import com.fenvezo.engine.service.TemAgentService;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TemActivityHandler extends Handler {
	
	private List<WeakReference<ServiceStatusMonitor>> serviceStatusMonitors =
			new CopyOnWriteArrayList<WeakReference<ServiceStatusMonitor>>();
	private List<WeakReference<ProgressMonitor>> progressMonitors =
			new CopyOnWriteArrayList<WeakReference<ProgressMonitor>>();
	private List<WeakReference<InstallMonitor>> installMonitors =
			new CopyOnWriteArrayList<WeakReference<InstallMonitor>>();
	/**
	 * This is set in onServiceConnected and cleared on disconnect or unbind, and while it is null
	 * send does nothing and returns false.
	 */
	private Messenger mService = null;
	/**
	 * This flag guards doBindService against a second bind. A successful bindService or
	 * onServiceConnected sets it, and only doUnbindService clears it.
	 */
	private boolean mIsBound;
	/**
	 * Forwards the binder callbacks to this handler's public methods of the same names.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {
	    	TemActivityHandler.this.onServiceConnected(className, service);
	    }
	
	    public void onServiceDisconnected(ComponentName className) {
	    	TemActivityHandler.this.onServiceDisconnected(className);
	    }
	};
	/**
	 * This messenger is attached as replyTo to every outgoing message, so the service's answers
	 * arrive in handleMessage here.
	 */
	private final Messenger mMessenger = new Messenger(this);
	
	/**
	 * When singleton is true, this first drops every monitor of the same runtime class, and any
	 * cleared reference, before adding the new one. For example, with a1, a cleared reference and
	 * b1 in the list, adding a2 of a1's class leaves b1 then a2. When singleton is false, nothing
	 * is checked, so the same object can be added twice.
	 */
	public void addServiceStatusMonitor(ServiceStatusMonitor serviceStatusMonitor, boolean singleton) {
		if(singleton) {
			Class<?> serviceStatusMonitorClass = serviceStatusMonitor.getClass();
			for(WeakReference<ServiceStatusMonitor> serviceStatusMonitorReference: this.serviceStatusMonitors) {
				ServiceStatusMonitor curServiceStatusMonitor = serviceStatusMonitorReference.get();
				if((curServiceStatusMonitor == null) || (curServiceStatusMonitor.getClass().equals(serviceStatusMonitorClass))) {
					this.serviceStatusMonitors.remove(serviceStatusMonitorReference);
				}
			}
		}
		this.serviceStatusMonitors.add(new WeakReference<ServiceStatusMonitor>(serviceStatusMonitor));
	}
	
	/**
	 * Matches by identity and removes every reference to this exact object. Passing null removes
	 * the cleared references instead, because get() returns null for them.
	 */
	public void removeServiceStatusMonitor(ServiceStatusMonitor serviceStatusMonitor) {
		for(WeakReference<ServiceStatusMonitor> serviceStatusMonitorReference: this.serviceStatusMonitors) {
			ServiceStatusMonitor curServiceStatusMonitor = serviceStatusMonitorReference.get();
			if(curServiceStatusMonitor == serviceStatusMonitor) {
				this.serviceStatusMonitors.remove(serviceStatusMonitorReference);
			}
		}
	}
	
	/**
	 * Applies the same singleton rule as addServiceStatusMonitor, but for progress listeners.
	 */
	public void addProgressMonitor(ProgressMonitor progressMonitor, boolean singleton) {
		if(singleton) {
			Class<?> progressMonitorClass = progressMonitor.getClass();
			for(WeakReference<ProgressMonitor> progressMonitorReference: this.progressMonitors) {
				ProgressMonitor curProgressMonitor = progressMonitorReference.get();
				if((curProgressMonitor == null) || (curProgressMonitor.getClass().equals(progressMonitorClass))) {
					this.progressMonitors.remove(progressMonitorReference);
				}
			}
		}
		this.progressMonitors.add(new WeakReference<ProgressMonitor>(progressMonitor));
	}
	
	/**
	 * Matches by identity, as removeServiceStatusMonitor does.
	 */
	public void removeProgressMonitor(ProgressMonitor progressMonitor) {
		for(WeakReference<ProgressMonitor> progressMonitorReference: this.progressMonitors) {
			ProgressMonitor curProgressMonitor = progressMonitorReference.get();
			if(curProgressMonitor == progressMonitor) {
				this.progressMonitors.remove(progressMonitorReference);
			}
		}
	}
	
	/**
	 * Applies the same singleton rule as addServiceStatusMonitor, but for install listeners.
	 */
	public void addInstallMonitor(InstallMonitor installMonitor, boolean singleton) {
		if(singleton) {
			Class<?> installMonitorClass = installMonitor.getClass();
			for(WeakReference<InstallMonitor> installMonitorReference: this.installMonitors) {
				InstallMonitor curInstallMonitor = installMonitorReference.get();
				if((curInstallMonitor == null) || (curInstallMonitor.getClass().equals(installMonitorClass))) {
					this.installMonitors.remove(installMonitorReference);
				}
			}
		}
		this.installMonitors.add(new WeakReference<InstallMonitor>(installMonitor));
	}
	
	public void removeInstallMonitor(InstallMonitor installMonitor) {
		for(WeakReference<InstallMonitor> installMonitorReference: this.installMonitors) {
			InstallMonitor curInstallMonitor = installMonitorReference.get();
			if(curInstallMonitor == installMonitor) {
				this.installMonitors.remove(installMonitorReference);
			}
		}
	}
	
	/**
	 * Drops the listeners of all three kinds, so later replies reach no one until monitors are
	 * added again.
	 */
	public void clearMonitors() {
		this.serviceStatusMonitors.clear();
		this.progressMonitors.clear();
		this.installMonitors.clear();
	}
	
	/**
	 * The order matters here. mService must be set before send can work, and MSG_REGISTER_CLIENT
	 * must go out first so that the service already lists this messenger when it broadcasts its
	 * answer to the status query that follows.
	 */
	public void onServiceConnected(ComponentName className, IBinder service) {
        mIsBound = true;
        mService = new Messenger(service);
        Message msg = this.obtainMessage(MSG_REGISTER_CLIENT);
		send(msg);
		sendAskForStatus();
    }

    /**
     * This leaves mIsBound true, so doBindService will not bind again, and sends fail until the
     * system reconnects and onServiceConnected runs.
     */
    public void onServiceDisconnected(ComponentName className) {
        mService = null;
    }
    
    /**
     * Returns true only when a connection exists and the send did not throw. A RemoteException is
     * swallowed and reported as false.
     */
    private boolean send(Message msg) {
    	boolean ret = false;
    	if(mService != null) {
			try {
				msg.replyTo = mMessenger;
				mService.send(msg);
				ret = true;
			} catch (RemoteException e) {
			}
    	}
		return ret;
    }
    
    /**
     * Binds with BIND_AUTO_CREATE so that the service is created if needed. A bind that fails or
     * throws leaves mIsBound false, so a later call tries again.
     */
    synchronized public void doBindService(Context context) {
    	if(!mIsBound) {
    		int flags = Context.BIND_AUTO_CREATE;
    		// BIND_ADJUST_WITH_ACTIVITY is added only when DeviceVersion.compatible returns true
    		// for Ice Cream Sandwich.
    		if(DeviceVersion.compatible(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
    			flags = setAdjustWithActivity(flags);
    		}
    		try {
	    		mIsBound = context.bindService(new Intent(context, TemAgentService.class), mConnection,
	                flags);
    		}
    		catch(Throwable t) {
    			Log.w("[TEM]", "[TemActivityHandler] Leaked a service connection");
    		}
    	}
    };
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private int setAdjustWithActivity(int flags) {
		return flags | Context.BIND_ADJUST_WITH_ACTIVITY;
	}
    
    /**
     * Unregisters before unbinding, because send needs mService and mService is cleared right
     * after.
     */
    synchronized public void doUnbindService(Context context) {
    	if(mIsBound)
    	{
	        Message msg = this.obtainMessage(MSG_UNREGISTER_CLIENT);
			send(msg);
			context.unbindService(mConnection);
			mService = null;
			mIsBound = false;
    	}
    };
    
    /**
     * ServiceMonitorThread calls this every five seconds. If the request cannot be sent, each live
     * status monitor is told STATUS_NOT_RUNNING at once, and the method returns false.
     */
    public boolean sendAskForStatus() {
    	boolean ret = false;
		Message msg = this.obtainMessage(MSG_GET_SERVICE_STATUS, 0, 0);
		if(!send(msg)) {
			reportServiceStopped();
		} else {
			ret = true;
		}
		return ret;
    }
    
    /**
     * Packs the offer under the keys that TemServiceHandler.handleDownloadAppOfferRequest reads.
     * Hosted is true only when getOfferType() returns 1.
     */
    public boolean sendDownloadAppOfferRequest(RecommendedApp app) {
    	Message msg = this.obtainMessage(MSG_DOWNLOAD_APP_OFFER_REQ);
    	Bundle data = new Bundle();
    	data.putString("Name", app.getName());
    	data.putString("Url", app.getUrl());
    	data.putString("Sha1", app.getSha1());
    	data.putLong("Size", app.getSize());
    	data.putBoolean("Hosted", app.getOfferType() == 1);
    	msg.setData(data);
    	return send(msg);
	}
    
    /**
     * Sends only Name, Url and Sha1, which are the three keys that handleDownloadAppOfferCancel
     * reads.
     */
    public boolean sendDownloadAppOfferCancel(RecommendedApp app) {
    	Message msg = this.obtainMessage(MSG_DOWNLOAD_APP_OFFER_CANCEL);
    	Bundle data = new Bundle();
    	data.putString("Name", app.getName());
    	data.putString("Url", app.getUrl());
    	data.putString("Sha1", app.getSha1());
    	msg.setData(data);
    	return send(msg);
	}
    
    public boolean sendReportNow() {
    	Message msg = this.obtainMessage(MSG_REPORT_NOW);
    	return send(msg);
	}
    
    /**
     * Dispatches each service reply on msg.what to the matching monitor list, and passes unknown
     * codes to Handler.
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
    	switch(msg.what) {
        case MSG_THE_SERVICE_STATUS:
        {
        	// As in TemServiceHandler.sendStatus, arg1 is the status and arg2 is 1 when the
        	// service is initialized. A missing time key reads as 0.
        	int serviceStatus = msg.arg1;
    		boolean serviceInitialized = (msg.arg2 == 1);
    		long lastSuccessfulReportTimeMillis = data.getLong("LastSuccessfulReportTimeMillis");
    		for(WeakReference<ServiceStatusMonitor> serviceStatusMonitorReference: this.serviceStatusMonitors) {
    			ServiceStatusMonitor curServiceStatusMonitor = serviceStatusMonitorReference.get();
    			if(curServiceStatusMonitor == null) {
    				this.serviceStatusMonitors.remove(serviceStatusMonitorReference);
    			} else {
    				curServiceStatusMonitor.setStatus(serviceStatus, serviceInitialized, lastSuccessfulReportTimeMillis);
    			}
    		}
        	break;
        }
		// The seven zip and deltree codes share this path. arg1 is the current step, arg2 is the
		// total, and msg.what is passed on so that monitors can tell the events apart.
		case MSG_ZIP_AND_EMAIL_COMPLETE:
	    case MSG_ZIP_AND_EMAIL_FAILED:
	    case MSG_DELTREE_COMPLETE:
	    case MSG_ZIP_COMPLETE:
	    case MSG_ZIP_FAILED:
	    case MSG_ZIP_PROGRESS:
	    case MSG_DELTREE_PROGRESS:
	    {
			int progress = msg.arg1;
	    	int maximum = msg.arg2;
    		for(WeakReference<ProgressMonitor> progressMonitorReference: this.progressMonitors) {
    			ProgressMonitor curProgressMonitor = progressMonitorReference.get();
    			if(curProgressMonitor == null) {
    				this.progressMonitors.remove(progressMonitorReference);
    			} else {
    				curProgressMonitor.setProgress(msg.what, progress, maximum);
    			}
    		}
	    	break;
	    }
        case MSG_DOWNLOAD_APP_OFFER_RESP:
        {
        	String name = data.getString("Name");
        	String url = data.getString("Url");
        	String sha1 = data.getString("Sha1");
        	// Result holds an enum ordinal. A value of 0, or a missing key, maps to the first
        	// AppOfferDownloadStatus constant, and a value outside the enum throws
        	// ArrayIndexOutOfBoundsException.
        	AppOfferDownloadStatus result = AppOfferDownloadStatus.values()[data.getInt("Result")];
        	String destination = data.getString("Destination");
        	String errorMessage = data.getString("ErrorMessage");
    		for(WeakReference<InstallMonitor> installMonitorReference: this.installMonitors) {
    			InstallMonitor curInstallMonitor = installMonitorReference.get();
    			if(curInstallMonitor == null) {
    				this.installMonitors.remove(installMonitorReference);
    			} else {
    				curInstallMonitor.processInstalledApp(name, result, destination, errorMessage);
    			}
    		}
        	break;
        }
        // This message carries no data and only tells install monitors that offers are available.
        case MSG_OFFER_APPS:
        {
    		for(WeakReference<InstallMonitor> installMonitorReference: this.installMonitors) {
    			InstallMonitor curInstallMonitor = installMonitorReference.get();
    			if(curInstallMonitor == null) {
    				this.installMonitors.remove(installMonitorReference);
    			} else {
    				curInstallMonitor.appOffersAvailable();
    			}
    		}
    		break;
        }
        // Asks each live status monitor to close its activity.
        case MSG_DIE_UI_DIE:
        {
    		for(WeakReference<ServiceStatusMonitor> serviceStatusMonitorReference: this.serviceStatusMonitors) {
    			ServiceStatusMonitor curServiceStatusMonitor = serviceStatusMonitorReference.get();
    			if(curServiceStatusMonitor == null) {
    				this.serviceStatusMonitors.remove(serviceStatusMonitorReference);
    			} else {
    				curServiceStatusMonitor.stopActivity();
    			}
    		}
    		break;
        }
		default:
			super.handleMessage(msg);
    	}
    }
    
    /**
     * Sends STATUS_NOT_RUNNING, with initialized false and time 0, to each live status monitor
     * while pruning cleared references. In the shown code it is called only when sendAskForStatus
     * fails.
     */
    private void reportServiceStopped() {
		for(WeakReference<ServiceStatusMonitor> serviceStatusMonitorReference: this.serviceStatusMonitors) {
			ServiceStatusMonitor curServiceStatusMonitor = serviceStatusMonitorReference.get();
			if(curServiceStatusMonitor == null) {
				this.serviceStatusMonitors.remove(serviceStatusMonitorReference);
			} else {
				curServiceStatusMonitor.setStatus(TemAgentService.STATUS_NOT_RUNNING, false, 0);
			}
		}		
    }
}
