/*
 * Service side of the Messenger link. It keeps the replyTo messengers of registered clients,
 * passes client requests on to TemAgentService, and sends every reply or event to all registered
 * clients, dropping any client whose send throws.
 */
package com.fenvezo.engine.handlers;

import static com.fenvezo.engine.handlers.HandlerMessageCodes.*;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.fenvezo.engine.service.TemAgentService;

import java.util.ArrayList;

public class TemServiceHandler extends Handler {
	private TemAgentService temAgentService = null;
	/**
	 * This list is filled by MSG_REGISTER_CLIENT and shrunk by MSG_UNREGISTER_CLIENT or by a
	 * failed send. A messenger registered twice receives every message twice.
	 */
	private ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    public TemServiceHandler(TemAgentService temAgentService) {
    	this.temAgentService = temAgentService;
    }
    
    @Override
    public void handleMessage(Message msg) {
    	switch(msg.what) {
    	case MSG_REGISTER_CLIENT:
    	{
    		mClients.add(msg.replyTo);
			break;
    	}
    	case MSG_UNREGISTER_CLIENT:
    	{
    		mClients.remove(msg.replyTo);
    		break;
    	}
        case MSG_GET_SERVICE_STATUS:
        {
			// The reply goes to all registered clients, not only to the one that asked.
			sendStatus(temAgentService.getServiceStatus());
            break;
        }
		case MSG_TO_AGENT:
		{
	        // msg.obj must be non-null here, and only its toString() text reaches the agent.
	        temAgentService.SendMsgToAgent(msg.obj.toString());
			break;
		}
        case MSG_DOWNLOAD_APP_OFFER_REQ:
        {
			handleDownloadAppOfferRequest(msg);
        	break;
        }

        case MSG_DOWNLOAD_APP_OFFER_CANCEL:
        {
        	handleDownloadAppOfferCancel(msg);
        	break;
        }
        case MSG_REPORT_NOW:
        {
        	handleReportNow();
        }
    	default:
    		super.handleMessage(msg);
    	}
    }
    
    public void sendStatus(int status) {
		// Uses the layout that TemActivityHandler.handleMessage decodes: arg1 holds the status,
		// and arg2 is 1 when the service is initialized or 0 otherwise.
		Message msg = this.obtainMessage(MSG_THE_SERVICE_STATUS, status, temAgentService.isServiceInitialized() ? 1 : 0);
		Bundle data = new Bundle();
		data.putLong("LastSuccessfulReportTimeMillis", temAgentService.getLastSuccessfulReportTimeMillis());
		msg.setData(data);
		send(msg);
    }
    
    public void sendKillUI() {
    	Message msg = this.obtainMessage(MSG_DIE_UI_DIE);
		send(msg);
    }
    
    public void handleDownloadAppOfferRequest(Message msg) {
    	Bundle data = msg.getData();
    	// Missing keys reach the service as null strings, a Size of 0 and a Hosted value of false.
    	if(data != null) {
    		temAgentService.SendDownloadAppOfferRequest(data.getString("Name"), data.getString("Url"), data.getString("Sha1"),
    				data.getLong("Size"), data.getBoolean("Hosted"));
    	}
    }
    
	public void sendDownloadAppOfferResponse(String name, String url,
			String sha1, int result, String destination, String errorMessage) {
		Message msg = this.obtainMessage(MSG_DOWNLOAD_APP_OFFER_RESP);
		Bundle data = new Bundle();
		data.putString("Name", name);
		data.putString("Url", url);
		data.putString("Sha1", sha1);
		// result is the ordinal that TemActivityHandler maps back through
		// AppOfferDownloadStatus.values().
		data.putInt("Result", result);
		data.putString("Destination", destination);
		data.putString("ErrorMessage", errorMessage);
		msg.setData(data);
		send(msg);
	}

	public void handleDownloadAppOfferCancel(Message msg) {
		Bundle data = msg.getData();
		if(data != null) {
			temAgentService.SendDownloadAppOfferCancel(data.getString("Name"), data.getString("Url"), data.getString("Sha1"));
		}
	}

    public void handleReportNow() {
		temAgentService.ReportNow();
	}
    

    public void sendOfferApps() {
    	Message msg = this.obtainMessage(MSG_OFFER_APPS);
		send(msg);
    }
    
	public void sendMsgFromAgent(Object obj) {
		Message msg = this.obtainMessage(MSG_FROM_AGENT);
		Bundle data = new Bundle();
		// obj must be non-null, and only its toString() text is sent, under the key data.
		data.putString("data", obj.toString());
		msg.setData(data);
		send(msg);
	}
	
	/**
	 * Walks the clients from the end so that removing a dead client by index does not skip the
	 * next one. For example, with three clients and a failure at index 1, index 2 is sent, index 1
	 * is removed, and index 0 is still sent. Each client gets its own copy from
	 * Message.obtain(msg).
	 */
	private void send(Message msg) {
		for (int i = mClients.size() - 1; i >= 0; i--) {
	        try {
	        	mClients.get(i).send(Message.obtain(msg));
	        } catch (RemoteException e) {
	        	mClients.remove(i);
	        }
	    }
	}

	public int getClientsCount() {
		return mClients.size();
	}
}
