/*
 * Client side of the command path: each sendCommand registers the results future, drops any
 * earlier connection, and binds to a fixed service with a fresh TemServiceConnection that sends
 * the request once connected. Its methods are synchronized, so one bind sequence runs at a time
 * per bridge.
 */
package com.fenvezo.engine.bridges;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.fenvezo.engine.aidl.AidlRequest;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.results.TemResultsFuture;
import com.fenvezo.engine.results.TemResultsManager;

public abstract class TemProcessBridge {

	private Intent mIntent;
	private ServiceConnection mConnection = null;
	
	public abstract String getTag();
	
	public abstract String getServiceClass();
	
	public abstract String getPackage();

	public synchronized boolean sendCommand(Context context, AidlRequest req, TemResultsFuture f) {
		
		JavaLog.d("%s Sending command [%s]", getTag(), req);

		// Registered before binding, so the future is in place before any response can be handled.
		TemResultsManager.register(req, f);

		disconnect(context);
		
		JavaLog.d("%s Creating a new connection", getTag());

		mConnection = new TemServiceConnection(req);

		Intent intent = getIntent();

		JavaLog.d("%s Binding to service using intent [%s]", getTag(), intent);

		boolean b = false;

		try {

			// True only means binding started; the command itself is sent later from
			// onServiceConnected. A failed bind, including a SecurityException, returns false.
			b = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		} catch (SecurityException ex) {
			
			JavaLog.w("%s Got a security exception while binding to service: %s", getTag(), ex.getMessage());
			JavaLog.w(ex);
			
		} catch (Throwable th) {

			JavaLog.w("%s Got an unhandled exception while binding to Safe: %s", getTag(), th.getMessage());
			JavaLog.w(th);
		}

		return b;
	}

	/**
	 * Built once and cached; the service class name serves as the action and, with getPackage, as
	 * the explicit target.
	 */
	private Intent getIntent() {
		if (mIntent == null) {
			mIntent = new Intent(getServiceClass());
			mIntent.setClassName(getPackage(), getServiceClass());
		}
		return mIntent;
	}

	public synchronized void disconnect(Context context) {

		if (mConnection != null) {

			JavaLog.d("%s Unbinding existing connection [%s]", getTag(), mConnection);
			
			try {

				context.unbindService(mConnection);

			} catch (Exception ex) {
				JavaLog.d("%s Got an exception while unbinding existing connection [%s]", getTag(), mConnection);
			}
		} else {
			
			JavaLog.d("%s No need to unbind existing connection", getTag());
		}
	}
}
