/*
 * Holds one pending request and sends it as soon as the service connects, keeping the binder for
 * isConnected.
 */
package com.fenvezo.engine.bridges;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenvezo.engine.aidl.AidlRequest;

public class TemServiceConnection implements ServiceConnection {

	private AidlRequest mRequest = null;
	private IBinder mBinder = null;

	public TemServiceConnection(AidlRequest request) {
		mRequest = request;
	}

	public boolean isConnected() {

		boolean b = false;

		if (mBinder != null) {
			// A dead binder is dropped here, so later calls report false without checking it
			// again.
			if (!mBinder.isBinderAlive()) {
				mBinder = null;
			}
			b = (mBinder != null);

		}

		return b;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mBinder = service;
		if (mRequest != null) {
			AidlRequest cmd = mRequest;
			// Cleared before sending so a later reconnect does not send the same request again.
			mRequest = null;
			cmd.sendCommand(mBinder);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mBinder = null;
	}
}
