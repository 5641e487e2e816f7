/*
 * Runs one command against a bound service and lets another thread collect the result. When
 * Android delivers the binder, onServiceConnected runs the command once, records its boolean
 * result under this object's lock and calls notifyAll. waitForResult returns a stored result at
 * once, or hands this object and the timeout to Misc.wait and then reads whatever result is
 * stored.
 */
package com.fenvezo.engine.nitrodesk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenvezo.engine.lib.Misc;
import com.garravel.android.aidl.CommandBase;

public class TouchdownServiceConnection implements ServiceConnection {
  private CommandBase mCommand = null;
  private IBinder mBinder = null;
  private boolean mHaveSuccess;
  private boolean mSuccess;

  public TouchdownServiceConnection(CommandBase command) {
    mCommand = command;
  }

  public boolean isConnected() {
    boolean connected = false;
    if (mBinder != null) {
      // A binder whose process has died is dropped here, so later checks report not connected
      // without asking it again.
      if (!mBinder.isBinderAlive()) {
        mBinder = null;
      }
      if (mBinder != null) {
        connected = true;
      }
    }
    return connected;
  }

  @Override
  public void onServiceConnected(ComponentName className, IBinder service) {
    mBinder = service;
    if (mCommand != null) {
      CommandBase command = mCommand;
      // Cleared before running, so a later reconnect on the same connection does not run the
      // command a second time.
      mCommand = null;
      boolean success = command.runCommand(mBinder);
      synchronized (this) {
        mHaveSuccess = true;
        mSuccess = success;
      }
    }
    synchronized (this) {
      notifyAll();
    }
  }

  @Override
  public synchronized void onServiceDisconnected(ComponentName className) {
    mBinder = null;
    // A disconnect wipes any recorded result, so waitForResult afterwards reports false.
    mHaveSuccess = false;
    mSuccess = false;
    notifyAll();
  }

  public synchronized void waitUntilDisconnected(long timeout) {
    if (isConnected()) {
      Misc.wait(this, timeout);
    }
  }

  public synchronized boolean waitForResult(long timeout) {
    boolean success;
    if (mHaveSuccess) {
      success = mSuccess;
    } else {
      Misc.wait(this, timeout);
      // After a disconnect or when no result was stored in time, mHaveSuccess is false, so this
      // returns false.
      success = mHaveSuccess && mSuccess;
    }
    return success;
  }
}
