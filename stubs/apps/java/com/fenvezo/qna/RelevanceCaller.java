package com.fenvezo.qna;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenvezo.engine.qna.aidl.IQnaService;
import com.fenvezo.engine.qna.aidl.QnaRequest;
import com.fenvezo.engine.qna.aidl.QnaResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a companion app (package com.fenvezo.qna) that asks the agent to evaluate relevance: it binds to
 * the agent's qna/QnaBoundService and sends QueryRelevanceSingle and QueryRelevanceMultiple over IQnaService.
 */
public class RelevanceCaller implements ServiceConnection {
	private volatile IQnaService agent;

	public void bind(Context context) {
		context.bindService(new Intent("com.fenvezo.engine.qna.QnaBoundService")
				.setClassName("com.fenvezo.engine", "com.fenvezo.engine.qna.QnaBoundService"), this, Context.BIND_AUTO_CREATE);
	}

	public boolean isBound() {
		return agent != null;
	}

	public QnaResponse single(String relevance) throws JSONException, RemoteException {
		return send("QueryRelevanceSingle", new JSONObject().put("Relevance", relevance).toString());
	}

	/** Each relevance goes as a query whose id is its place in the list. */
	public QnaResponse multiple(String... relevances) throws JSONException, RemoteException {
		JSONArray queries = new JSONArray();
		for (int i = 0; i < relevances.length; i++) {
			queries.put(new JSONObject().put("Id", i).put("Relevance", relevances[i]));
		}
		return send("QueryRelevanceMultiple", new JSONObject().put("Queries", queries).toString());
	}

	public QnaResponse send(String type, String json) throws RemoteException {
		return agent.sendCommand(new QnaRequest(type, json));
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		agent = IQnaService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		agent = null;
	}
}
