/*
 * Base bound service whose onBind exposes the subclass's TemBinder as an IBinder.
 */
package com.fenvezo.engine.binders;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvezo.engine.log.JavaLog;

public abstract class TemBoundService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        JavaLog.i("[TemBoundService] Creating bound service");
    }

    @Override
    public IBinder onBind(Intent intent) {
        JavaLog.d("[TemBoundService] Returning binder");
        // getBinder is called on every bind, so each subclass decides whether the binder is
        // shared.
        return getBinder().asBinder();
    }
    
    public abstract TemBinder<?,?> getBinder();
}
