/*
 * Relays messages between a TemAgentService and client Messengers. Incoming messages are
 * dispatched on their what code: clients register or unregister their replyTo Messenger, and
 * status, agent-message and download-offer requests are passed on to the service. The outbound
 * methods broadcast status (what 4), agent messages (11), download offer responses (13) and app
 * offers (14) to each registered client. Every broadcast walks the list from the end, so removing
 * a client whose send throws RemoteException does not skip the client after it.
 */
package com.fenvezo.engine.handlers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.fenvezo.engine.service.TemAgentService;

import java.util.ArrayList;

public class TemAgentServiceHandler extends Handler {
	private TemAgentService temAgentService;
	/**
	 * Duplicates are allowed: a Messenger that registers twice gets every broadcast twice, and one
	 * unregister removes only its first entry.
	 */
	private ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	
	public TemAgentServiceHandler(TemAgentService temAgentService){
		this.temAgentService = temAgentService;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what){
		case 1: // register client
			mClients.add(msg.replyTo);
			break;
		case 2: // unregister client
			mClients.remove(msg.replyTo);
			break;
		case 3: // status request
			sendStatus(temAgentService.getServiceStatus());
			break;
		case 10: // message to agent
			// msg.obj must be non-null, since its toString text is what reaches the agent.
			temAgentService.SendMsgToAgent(msg.obj.toString());
			break;
		case 12: // download offer request
			DownloadAppOfferRequest(msg);
			break;
		case 15: // download offer cancel
			DownloadAppOfferCancel(msg);
			break;
		default:
			super.handleMessage(msg);
		}
	}

	public void sendStatus(int serviceStatus){

		// arg1 carries the given status and arg2 is 1 when the service is initialized, else 0; the
		// last report time travels in the data Bundle.
		Message msg = this.obtainMessage(4,
				serviceStatus, temAgentService.isServiceInitialized()?1:0);
		//Serialize and put last report time as bundle
		Bundle serviceReport = new Bundle();
		serviceReport.putLong("LastSuccessfulReportTime", temAgentService.getLastSuccessfulReportTime());
		msg.setData(serviceReport);

		for (int i=mClients.size()-1; i>=0; i--) {
			try {
				// Each client gets its own copy from Message.obtain(msg), since one Message object
				// can be queued only once.
				mClients.get(i).send(Message.obtain(msg));
			} catch (RemoteException e) {
				mClients.remove(i);
			}
		}
	}
	
	public void DownloadAppOfferRequest(Message msg) {
		Bundle data = msg.getData();
		if (data != null) {
			String name = data.getString("Name");			
			String url = data.getString("Url");
			String sha1 = data.getString("Sha1");
			// When keys are missing, getLong and getBoolean give 0 and false and the strings come
			// through as null.
			long size = data.getLong("Size");
			boolean hosted = data.getBoolean("Hosted");
			temAgentService.SendDownloadAppOfferRequest(name, url, sha1, size, hosted);
		}
	}
	public void DownloadAppOfferResponse(String name, String url, String sha1, int result, String destination, String errorMessage ) {
		Message msg = this.obtainMessage(13);
		Bundle data = new Bundle();
		data.putString("Name", name);
		data.putString("Url", url);
		data.putString("Sha1", sha1);
		data.putInt("Result", result);
		data.putString("Destination", destination);
		data.putString("ErrorMessage", errorMessage);
		msg.setData(data);
		for (int i=mClients.size()-1; i>=0; i--) {
			try {
				mClients.get(i).send(Message.obtain(msg));
			} catch (RemoteException e) {
				mClients.remove(i);
			}
		}
		
	}
	public void DownloadAppOfferCancel(Message msg) {
		Bundle data = msg.getData();
		if (data != null) {
			String name = data.getString("Name");			
			String url = data.getString("Url");
			String sha1 = data.getString("Sha1");
			temAgentService.SendDownloadAppOfferCancel(name, url, sha1);
		}
	}
	public void OfferApps() {
		Message msg = this.obtainMessage(14);
		for (int i=mClients.size()-1; i>=0; i--) {
			try {
				mClients.get(i).send(msg);
			} catch (RemoteException e) {
				mClients.remove(i);
			}
		}
	}
	public void sendMsgFromAgent(Object obj){
		Message msg = this.obtainMessage(11);
		Bundle messageBuffer = new Bundle();
		// obj must be non-null; its text is sent under the key "data".
		messageBuffer.putString("data", obj.toString());
		msg.setData(messageBuffer);
		for (int i=mClients.size()-1; i>=0; i--) {
			try {
				mClients.get(i).send(msg);
			} catch (RemoteException e) {
				// The client is dead. Remove it from the list.
				mClients.remove(i);
			}
		}
	}
	
	/**
	 * Counts list entries, so a client registered twice counts twice.
	 */
	public int getClientsCount(){
		return mClients.size();
	}
}
