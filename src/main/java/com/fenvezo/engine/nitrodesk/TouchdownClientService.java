/*
 * Android service whose binder receives TD's calls, plus static helpers that send a registration
 * or a command by binding to TD's agent service. Each send closes the previous connection, creates
 * a new TouchdownServiceConnection carrying the command, binds, and waits up to 15 seconds for a
 * result. Both senders are synchronized on the class, so only one bind sequence at a time uses the
 * single static connection.
 */
package com.fenvezo.engine.nitrodesk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garravel.android.aidl.CommandBase;
import com.garravel.android.aidl.CommandRegister;
import com.garravel.android.aidl.RegisterRequest;

/**
 *	TouchdownClientService is the interface through which we can
 *	send commands to TD 
 */
public class TouchdownClientService extends Service {
    private final TouchdownBinder mBinder = new TouchdownBinder(this);
    private static TouchdownServiceConnection mConnection = null;

    /**
     * TouchdownBridge.doCommand switches on these three codes.
     */
    protected static final int RESULT_COMMAND_OK = 0;
    protected static final int RESULT_COMMAND_NOT_REGISTERED = 1;
    protected static final int RESULT_COMMANDS_FAILED = 2;


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Unbinds and waits up to one second for the disconnect; any exception is swallowed, and the
     * caller replaces the field anyway.
     */
    private static void closeOldConnection(Context ctx) {
        if (mConnection == null) {
            return;
        }
        try {
            // close leaked connection
            ctx.unbindService(mConnection);
            mConnection.waitUntilDisconnected(1000L);
            // ready to be collected, the new connection is on its
            // way
            mConnection = null;
        } catch (Exception ex) {
        }
    }

    private static int doBind(Context ctx, RegisterRequest rr) {
        // The request's clientName is the Intent action, and the component is the agent package
        // and service class from the request.
        Intent serviceIntent = new Intent(rr.clientName);
        serviceIntent.setClassName(rr.agentPackageName,
                rr.agentServiceClassName);
        boolean result = false;
        try {
            // Any throwable triggers exactly one more bind and wait with the same Intent and
            // connection; the result reflects the last bindService call that returned.
            result = ctx.bindService(serviceIntent, mConnection,
                    Context.BIND_AUTO_CREATE);
            mConnection.waitForResult(15000L);
        } catch (Throwable t) {

            Log.w("[TEM]",
                    "[TouchdownClientService] Got an exception while sending a command to Touchdown. Retrying operation... ["
                            + t.getMessage() + "]");
            try {
                result = ctx.bindService(serviceIntent, mConnection,
                        Context.BIND_AUTO_CREATE);
                mConnection.waitForResult(15000L);
            } catch (Throwable tt) {
                Log.w("[TEM]",
                        "[TouchdownClientService] Got an exception while sending a command to Touchdown ["
                                + tt.getMessage() + "]");
            }
        }

        return result ? RESULT_COMMAND_OK : RESULT_COMMANDS_FAILED;
    }

    /**
     * Registers the client to Touchdown. Must be called once before issuing
     * any commands.
     */
    public static synchronized int sendRegistrationCommand(Context ctx, RegisterRequest rr) {
        closeOldConnection(ctx);
        CommandRegister cmd = new CommandRegister(rr);
        mConnection = new TouchdownServiceConnection(cmd);
        return doBind(ctx, rr);
    }

    /**
     * Send a command to Touchdown
     */
    public static synchronized int sendCommand(Context ctx, CommandBase command) {
        // Check registration
        RegisterRequest rr = TouchdownBinder.getRegistrationRequest();
        // Because this runs with the class lock held, the registration lookup can block for up to
        // 10 seconds and delay any other send.
        if (rr == null) {
            Log.d("[TEM]",
                    "[TouchdownClientService] Not registered with Touchdown. Command has not been executed");
            return RESULT_COMMAND_NOT_REGISTERED;
        }
        // clean up
        closeOldConnection(ctx);
        // The old connection is closed before the new one replaces the shared field, so the
        // earlier binding is unbound first.
        mConnection = new TouchdownServiceConnection(command);
        return doBind(ctx, rr);
    }
}
