package com.fenvezo.engine.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvezo.engine.jni.ClientCommandID;
import com.fenvezo.engine.jni.GcmAccount;
import com.fenvezo.engine.lib.UdpPackets;
import com.fenvezo.engine.service.TemAgentService;
import com.fenvezo.engine.sqlite.GcmDB;
import com.google.android.gcm.GCMRegistrar;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Keeps GCM registration state for the single SENDER_ID in GcmDB and forwards GCM-delivered
 * commands to the agent service.
 */
public class TemGCM {
    private static final String RESULT_REGISTERED = "Registered";
    private static final String RESULT_UNREGISTERED = "Unregistered";
    private static final String RESULT_NEVER_REGISTERED = "NeverRegistered";
    // GCM project number used as the sender id
    private static final String PROJECT_ID = "YOUR_GCM_SENDER_ID";
    public static final String SENDER_ID = PROJECT_ID;
    // USE_INTENT_TO_DELIVER_PAYLOAD decides how received UDP notifications are passed to the
    // agent service.
    // If set to true, the packet is sent to the service as an Intent extra.
    // If set to false, the packet is re-sent over UDP to port 52311 on the local host.
    private static boolean USE_INTENT_TO_DELIVER_PAYLOAD = true;

    // Checks GCM support and registers with the GCM server if no registration id is stored yet
    public static boolean onCreate(Context context) {
        // Make sure the device has the proper dependencies.
        try {
            // Either check failing returns false before any account row is created or registration
            // is attempted.
            GCMRegistrar.checkDevice(context);
        } catch (RuntimeException e) {
            Log.i("[TEM]", "[TemGCM] Device does not support GCM");
            return false;
        }
        // Make sure the manifest was properly set
        try {
            GCMRegistrar.checkManifest(context);
        } catch (RuntimeException e) {
            Log.i("[TEM]", "[TemGCM] Manifest does not support GCM");
            return false;
        }

        // The account row must exist before any registration result arrives, since later updates
        // look it up by sender id. It reads NeverRegistered until then.
        GcmAccount account = GcmDB.getAccount(context, TemGCM.SENDER_ID);
        if (account == null) {
            account = new GcmAccount();
            account.setSenderId(TemGCM.SENDER_ID);
            account.setLastUpdateResult(RESULT_NEVER_REGISTERED);
            GcmDB.createAccount(context, account);
        }

        // Get GCM registration id
        final String regId = GCMRegistrar.getRegistrationId(context);

        // Check if regId already presents
        if (regId.equals("")) {
            // Register app with the GCM server
            Log.i("[TEM]", "[TemGCM] Registering with GCM server");
            // Registration completes asynchronously; the id is recorded later through onRegistered
            // in TemGcmIntentService.
            GCMRegistrar.register(context, TemGCM.SENDER_ID);
        } else {
            // Already registered, record the registration id
            processRegistrationMessage(context, regId);
        }
        // True means GCM is usable, not that registration has finished.
        return true;
    }

    public static void processRegistrationMessage(Context context, String regId) {
        GcmDB.updateLastRegistration(context, SENDER_ID, regId, RESULT_REGISTERED);
    }
    
    public static void processUnregistrationMessage(Context context,
    		String regId) {
    	forgetRegId(context);
    }

    /**
     * Builds a log string from commandId's string form plus each arg; for example, X with args 5
     * and 7 gives "X:5:7", which is stored as "udp:X:5:7". Returns false only when no packet can
     * be built. A failed UDP send still returns true.
     */
    public static boolean processReceivedUdpMessage(Context context, ClientCommandID commandId, long... args) {
        String msgRaw = commandId.toString();

        for (long arg : args) {
            msgRaw += ":" + arg;
        }

        GcmDB.updateMessageReceived(context, SENDER_ID, "udp:" + msgRaw);
        byte[] packet = UdpPackets.generatePacket(commandId, args);

        if (packet == null) {
            Log.w("[TEM]", "[TemGCM] Could not process message [" + msgRaw + "]");
            return false;
        }
        if (USE_INTENT_TO_DELIVER_PAYLOAD) {
            Intent msg = new Intent(context, TemAgentService.class);
            msg.putExtra("IntentType", "GcmMessage");
            msg.putExtra("Payload", packet);
            context.startService(msg);
        } else {
            // Fallback path: sends the packet to port 52311 on the local host. Send errors are
            // only logged, and the socket is always closed.
            DatagramSocket udpSocket = null;
            try {
                udpSocket = new DatagramSocket();
                InetAddress serverAddress = InetAddress
                        .getLocalHost();
                DatagramPacket datagram = new DatagramPacket(packet,
                        packet.length,
                        serverAddress,
                        52311);
                udpSocket.send(datagram);
            } catch (Exception e) {
                Log.w("[TEM]", "[TemGCM] Failed to send a UDP packet to port 52311",
                        e);
            } finally {
                if (udpSocket != null) {
                    udpSocket.close();
                }
            }
        }
        return true;
    }

    /**
     * Does nothing when no account row exists. Otherwise it clears the stored id and marks the
     * account Unregistered.
     */
    public static void forgetRegId(Context context) {
        GcmAccount account = GcmDB.getAccount(context, SENDER_ID);
        if (account == null) {
            return;
        }
        GcmDB.updateLastRegistration(context, SENDER_ID, null, RESULT_UNREGISTERED);
    }

    /**
     * Any GCM error drops the stored registration id.
     */
    public static void processError(Context context, String errorId) {
        forgetRegId(context);
    }
}
