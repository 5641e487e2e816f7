/*
 * Parcelable Qna command that the client side of the IPC sends. Construction and parceling are
 * delegated to AidlRequest. sendRequest turns a raw IBinder into the IQnaService proxy and returns
 * the service's QnaResponse.
 */
package com.fenvezo.engine.qna.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.fenvezo.engine.aidl.AidlRequest;
import com.fenvezo.engine.aidl.AidlResponse;

public class QnaRequest extends AidlRequest implements Parcelable {

    public QnaRequest(Parcel p) {
        super(p);
    }

    @Override
    public String getTag() {
        return "[QnaRequest]";
    }

    public QnaRequest(String messageType, String jsonRequest) {
        super(messageType, jsonRequest);
    }

    @Override
    public AidlResponse sendRequest(IBinder binder) throws RemoteException {
        // asInterface wraps the binder in a proxy, or returns the local object when the service
        // runs in the same process.
        IQnaService service = IQnaService.Stub.asInterface(binder);
        QnaResponse qnaResponse = service.sendCommand(this);
        return qnaResponse;
    }


    /**
     * Required by Parcelable so the receiving side can rebuild QnaRequest objects from a Parcel.
     */
    public static final Parcelable.Creator<QnaRequest> CREATOR = new Parcelable.Creator<QnaRequest>() {
        @Override
        public QnaRequest createFromParcel(Parcel p) {
            return new QnaRequest(p);
        }

        @Override
        public QnaRequest[] newArray(int size) {
            return new QnaRequest[size];
        }
    };

}
