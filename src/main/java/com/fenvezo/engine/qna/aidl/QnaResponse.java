/*
 * Parcelable Qna reply that carries a response code, the request's sequence id and a JSON body,
 * with all storage handled by AidlResponse. It is the type returned across the IQnaService binder.
 */
package com.fenvezo.engine.qna.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvezo.engine.aidl.AidlResponse;

public class QnaResponse extends AidlResponse implements Parcelable {

    public QnaResponse(Parcel p) {
        super(p);
    }

    public QnaResponse(int responseCode, long sequenceId , String jsonResponse) {
        super(responseCode, sequenceId, jsonResponse);
    }

    @Override
    public String getTag() {
        return "[QnaResponse]";
    }

    /**
     * Parcelable factory used when the reply is unmarshalled on the calling side of the binder.
     */
    public static final Parcelable.Creator<QnaResponse> CREATOR = new Parcelable.Creator<QnaResponse>() {
        @Override
        public QnaResponse createFromParcel(Parcel p) {
            return new QnaResponse(p);
        }

        @Override
        public QnaResponse[] newArray(int size) {
            return new QnaResponse[size];
        }
    };

}
