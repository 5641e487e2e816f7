/*
 * Exposes the Qna service over Android IPC by adapting the generic TemBinder to Qna request and
 * response types. Incoming commands are handed to QnaController, and result codes are wrapped back
 * into QnaResponse objects. asBinder publishes the AIDL stub that remote callers talk to.
 */
package com.fenvezo.engine.qna;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenvezo.engine.binders.TemBinder;
import com.fenvezo.engine.qna.aidl.IQnaService;
import com.fenvezo.engine.qna.aidl.QnaRequest;
import com.fenvezo.engine.qna.aidl.QnaResponse;

/**
 * Concrete class of TEMBinder
 */
public class QnaBinder extends TemBinder<QnaRequest, QnaResponse> implements
        IQnaService {

    public QnaBinder(Context context) {
        super(context);
    }

    /**
     * Hook for TemBinder that does the actual work: it forwards the unpacked message type,
     * sequence id and JSON body to QnaController. Any exception raised there propagates to the
     * caller.
     */
    @Override
    public QnaResponse process(Context ctx, String messageType, long sequenceId, String jsonBody) throws Exception {
        return QnaController.process(ctx, messageType, sequenceId, jsonBody);
    }

    /**
     * Lets the generic base class build a Qna-typed response from a code, sequence id and JSON
     * text without knowing the concrete class.
     */
    @Override
    public QnaResponse newInstance(int responseCode, long sequenceId, String jsonResponse) {
        return new QnaResponse(responseCode, sequenceId, jsonResponse);
    }

    /**
     * Each call returns a fresh IQnaService.Stub. Remote getVersion and sendCommand calls are
     * delegated to this binder's own methods, which TemBinder provides.
     */
    @Override
    public IBinder asBinder() {
        return new IQnaService.Stub() {

            @Override
            public int getVersion() throws RemoteException {
                return QnaBinder.this.getVersion();
            }

            @Override
            public QnaResponse sendCommand(QnaRequest request) throws RemoteException {
                return QnaBinder.this.sendCommand(request);
            }
        };

    }

}
