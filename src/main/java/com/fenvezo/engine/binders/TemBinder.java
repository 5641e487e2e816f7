/*
 * Service-side handling of incoming commands: each request is checked against the calling
 * process's signature, then passed to the subclass's process method, and every outcome is wrapped
 * into a response through newInstance. The response echoes the request's command id so the caller
 * can match it.
 */
package com.fenvezo.engine.binders;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenvezo.engine.aidl.AidlRequest;
import com.fenvezo.engine.aidl.AidlResponse;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.plugins.SignatureChecker;

public abstract class TemBinder<RequestType extends AidlRequest, ResponseType extends AidlResponse> {
	
	private Context context;
	
	public abstract IBinder asBinder();
	
	public abstract ResponseType process(final Context context, final String commandType, final long commandId, final String json) throws Exception;
	
	public abstract ResponseType newInstance(int responseCode, long commandId, String responseJson);
	
	public TemBinder(final Context context) {
		this.context = context;
	}	

    public ResponseType sendCommand(final RequestType req) throws RemoteException {		

        JavaLog.d("[TemSafeBinder] Got a command with type [%s] and JSON [%s]", req.commandType, req.commandJson);

        ResponseType resp;
        // Must be read inside the binder call, where it identifies the remote process sending this
        // transaction.
        final int callingUid = Binder.getCallingUid();
        
        if (!SignatureChecker.checkAuthorized(context, callingUid)) {
            JavaLog.w("[TemSafeBinder] Process [%d] is not authorized to use this binder", callingUid);
            // Unauthorized callers get code 4 with "{}", and process is never called.
            resp = newInstance(AidlResponse.UNAUTHORIZED, req.commandId, AidlResponse.EMPTY_JSON);
        } else {
        	
        	JavaLog.d("[TemSafeBinder] Process [%d] is authorized to use this binder", callingUid);

            try {

            	resp = process(context, req.commandType, req.commandId, req.commandJson);

            } catch (Exception e) {
                JavaLog.w("[TemSafeBinder] Got an exception while processing a request [%s]. [%s]", req, e.getMessage());
                JavaLog.w(e);
                // Any exception from process becomes code 3 with its message as JSON, so the
                // caller receives a response instead of the exception.
                resp = newInstance(AidlResponse.EXCEPTION, req.commandId, AidlResponse.exceptionToJson(e));
            }
        }

        JavaLog.d("[TemSafeBinder] Returning reponse [%s]", resp);
        
        return resp;
    }
    
    /**
     * Returns the versionCode of this app's own package.
     */
    public int getVersion() throws RemoteException {
        PackageInfo pinfo = SignatureChecker.getMyPackageInfo(context);
        return pinfo.versionCode;
    }
}
