/*
 * A command sent over a binder: its type, per-process id and JSON body travel in a Parcel, while
 * the listener list stays local. sendCommand calls the subclass's sendRequest under a lock on the
 * binder, logs the result, then hands the response to each listener in the order they were added.
 */
package com.fenvezo.engine.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.fenvezo.engine.log.JavaLog;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AidlRequest implements Parcelable {

	/**
	 * Shared by all requests in the process; incrementAndGet makes the first id 1 and keeps ids
	 * distinct across threads.
	 */
	private static AtomicLong COMMAND_ID = new AtomicLong();
	
	public String commandType;
	public long commandId;
	public String commandJson;
	
	private List<AidlResponseListener> listeners;
	
	public abstract AidlResponse sendRequest(IBinder mBinder) throws RemoteException;
	
	public abstract String getTag();
	
	public AidlRequest(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Read order must match writeToParcel: string, long, string. A request rebuilt here has no
	 * listener list.
	 */
	private void readFromParcel(Parcel in) {
		commandType = in.readString();
		commandId = in.readLong();
		commandJson = in.readString();
	}
	
	public AidlRequest(String commandType, String commandJson) {
		this.commandType = commandType;
		this.commandId = COMMAND_ID.incrementAndGet();
		this.commandJson = commandJson;
		this.listeners = new LinkedList<AidlResponseListener>();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(commandType);
		dest.writeLong(commandId);
		dest.writeString(commandJson);
	}
	
	public void addListener(AidlResponseListener listener) {
		listeners.add(listener);
	}
	
	public boolean sendCommand(IBinder mBinder) {
		
		boolean b = false;
		// Locking on the binder lets only one command per binder be in flight from this process at
		// a time.
		synchronized (mBinder) {
			
			try {
				JavaLog.d("%s Sending a [%s] command with JSON [%s]", getTag(), commandType, commandJson);
				
				AidlResponse resp = sendRequest(mBinder);

                // Returns false without notifying listeners; true is returned only after every
                // listener has run.
                if (resp == null) {
                    JavaLog.w("%s Service returned null", getTag());
                    return b;
                }
				
				JavaLog.d("%s Service returned reponse code [%d] and message [%s]", getTag(), resp.getResponseCode(), resp.getResponseJson());
                
                // The list is null for requests built from a Parcel, which then notify nobody.
                if (listeners != null) {
                	for (AidlResponseListener listener : listeners) {
                		listener.handleResponse(resp);
                	}
                }
				
				b = true;
			} catch (RemoteException rex) {
				JavaLog.w("%s Got an exception while sending a command to service", getTag());
				JavaLog.w(rex);
			}
		}
		
		return b;
	}
	
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(getTag());
		sb.append("[");
		
		sb.append("commandType");
		sb.append("=");
		sb.append(commandType);
		sb.append(", ");
		sb.append("commandId");
		sb.append("=");
		sb.append(commandId);
		sb.append(", ");
		sb.append("commandJson");
		sb.append("=");
		sb.append(commandJson);
		
		sb.append("]");
		
		return sb.toString();
	}
}
