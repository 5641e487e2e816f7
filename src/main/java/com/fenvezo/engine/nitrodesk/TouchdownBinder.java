/*
 * Answers the calls the TD agent makes on this app's bound service. A registration is accepted
 * only from a package that passes TouchdownValidation; it is stored in shared static state,
 * threads blocked in getRegistrationRequest are woken, and a request not yet marked as a response
 * is answered by registering back. A configuration request starts a thread that after one second
 * passes the XML cached by setCachedXml to TouchdownBridge.callback, so the XML must be cached
 * before TD asks for it.
 */
package com.fenvezo.engine.nitrodesk;

import android.os.RemoteException;
import android.util.Log;

import com.garravel.android.aidl.IMDMClientService;
import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.ServiceResponse;

/**
 *	TouchdownBinder stores the registration requests sent from the
 *	Touchdown agent and implements the IMDMClientService AIDL interface
 */
public class TouchdownBinder extends IMDMClientService.Stub {
    private TouchdownClientService touchdownClientService;
    /**
     * The monitor, the stored request and the cached XML are static, so every binder instance
     * shares them and they outlive any single bind.
     */
    private static final Object registrationMonitor = new Object();
    private static RegisterRequest registerRequest = null;
    private static String cachedXml = null;

    public TouchdownBinder(TouchdownClientService touchdownClientService) {
        this.touchdownClientService = touchdownClientService;
    }

    @Override
    //   this method is called by TD
    public ServiceResponse doCommand(String command) throws RemoteException {
        return null;
    }

    @Override
    //   called by TD when a configuration is complete
    public ServiceResponse configComplete(String correlationId)
            throws RemoteException {
        // Status 0 is returned for success here and in doRegister; 1 marks a rejected package.
        ServiceResponse serviceResponse = new ServiceResponse(0,
                "[TEM] Configuration complete request");
        return serviceResponse;
    }

    @Override
    //this method is called by TD to ask for client configuration
    public ServiceResponse requestConfig() throws RemoteException {
        ServiceResponse serviceResponse = new ServiceResponse(0,
                "[TEM] Request Configuration request");

        // adding a delay before callback
        Thread th = new Thread() {
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    /* do nothing */
                }
                // cachedXml is read when the thread wakes, so XML cached during the one-second
                // delay is the one sent.
                TouchdownBridge.callback(touchdownClientService, cachedXml);
            }
        };
        th.setName("Touchdown RequestConfig callback");
        th.start();

        return serviceResponse;
    }

    @Override
    // this method is called by TD while registering the client
    public ServiceResponse doRegister(RegisterRequest registerReq)
            throws RemoteException {
        ServiceResponse serviceResponse;
        boolean validAgent = TouchdownValidation.validatePackageName(
                touchdownClientService, registerReq.agentPackageName);
        if (validAgent) {

            serviceResponse = new ServiceResponse(0,
                    "[TEM] Registration done");
            //store registration request
            setRegistrationRequest(registerReq);

            // The stored object itself is changed: it is flagged as a response and given
            // CLIENT_NAME, so anyone reading the stored request afterwards, such as sendCommand,
            // sees these values instead of TD's.
            if (registerRequest.isResponse == 0) {
                registerRequest.isResponse = 1;
                registerRequest.clientName = TouchdownBridge.CLIENT_NAME;
                TouchdownClientService.sendRegistrationCommand(
                        touchdownClientService, registerRequest);
            }
        } else {
            Log.w("[TEM]",
                    "[TouchdownBinder] Signature validation for package ["
                            + registerReq.agentPackageName
                            + "] failed");
            serviceResponse = new ServiceResponse(1,
                    "[TEM] Signature check failed");
        }
        return serviceResponse;
    }

    public static void setCachedXml(String xml) {
        cachedXml = xml;
    }

    private static void setRegistrationRequest(RegisterRequest regRequest) {
        synchronized (registrationMonitor) {
            registerRequest = regRequest;
            // wake up callers waiting for a registration
            registrationMonitor.notifyAll();
        }
    }

    /**
     * The wait happens only when nothing is stored yet and lasts at most 10 seconds; a timeout or
     * interrupt still returns the field, which can then be null.
     */
    public static RegisterRequest getRegistrationRequest() {
        if (registerRequest == null) {
            synchronized (registrationMonitor) {
                try {
                    registrationMonitor.wait(10000L);
                } catch (InterruptedException e) {
                }
            }
        }
        return registerRequest;
    }
}
