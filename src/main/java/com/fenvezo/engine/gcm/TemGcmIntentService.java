/*
 * Receives push callbacks from the GCM client library and turns them into agent commands through
 * TemGCM. Registration, unregistration and error callbacks only update the stored registration
 * state. onMessage parses the "message" extra as a JSON array of command objects, maps each
 * recognised "udp" type to a ClientCommandID with CRC arguments, and hands it to
 * TemGCM.processReceivedUdpMessage, which builds the packet and delivers it to the agent service.
 * A failing element is logged and skipped without stopping the rest of the array.
 */
package com.fenvezo.engine.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenvezo.engine.jni.ClientCommandID;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.service.ServiceThread;
import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemGcmIntentService extends GCMBaseIntentService {

    /**
     * The base class gets the same sender id that TemGCM.onCreate registers with and stores its
     * state under.
     */
    public TemGcmIntentService() {
        super(TemGCM.SENDER_ID);
    }

    @Override
    public void onCreate() {
        // Paths are set up first because the extraction below writes into
        // ApplicationPaths.getFilesPath().
        super.onCreate();
        // initialize application paths
        ApplicationPaths.init(this, TempFiles.TempFileType.FILE_TYPE_SERVICE);
        // extract file contents to the application data folder
        RawResources.extractFiles(this, ApplicationPaths.getFilesPath());
    }
    
    @Override
    protected void onRegistered(Context context, String registrationId) {
        // Stores the new id in GcmDB with the Registered result.
        TemGCM.processRegistrationMessage(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String id) {
        // The id argument is not used; the stored registration id is cleared and marked
        // Unregistered, and nothing happens if no account row exists.
        TemGCM.processUnregistrationMessage(context, id);
    }
    
    @Override
    protected void onMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
        }

        // Only the "message" extra is read, and it must hold a JSON array such as
        // [{"udp":"GatherActionMV","sv_crc":"123"}].
        if (intent.hasExtra("message")) {
            String msg = intent.getStringExtra("message");
            try {
                JSONArray jsonList = new JSONArray(msg);
                // Set by GatherActionMV and GatherHash but not by GatherHashMV, and checked once
                // after the whole array, so any number of triggering elements yields a single
                // mailbox refresh.
                boolean refreshMailboxSite = false;
                for (int i = 0; i < jsonList.length(); i++) {
                    // A per-element try, so a non-object element is logged below and the loop
                    // moves on to the next index.
                    try {
                        JSONObject udpPacket = jsonList.getJSONObject(i);

                        if (udpPacket.has("udp")) {
                            String udpType = null;
                            try {
                                udpType = udpPacket.getString("udp");
                                // Only these three types are handled, and any other value is
                                // logged and skipped.
                                if ("GatherActionMV".equals(udpType)
                                        || "GatherHashMV".equals(udpType)
                                        || "GatherHash".equals(udpType)) {

                                    // Fields are read as strings, and the ones that stay null
                                    // decide below which command can be built.
                                    long svCrc = 0;
                                    long surlCrc = 0;
                                    String sv_str = null;
                                    String sv_crc_str = null;
                                    String surl = null;

                                    if (udpPacket.has("sid"))
                                        udpPacket.getString("sid");

                                    if (udpPacket.has("sv"))
                                        sv_str = udpPacket.getString("sv");

                                    if (udpPacket.has("sv_crc"))
                                        sv_crc_str = udpPacket.getString("sv_crc");

                                    if (udpPacket.has("surl"))
                                        surl = udpPacket.getString("surl");

                                    // Checking whether the crc is present or not.
                                    if (sv_crc_str == null) {

                                        // sv_crc takes priority over sv; without it the CRC32 is computed from sv
                                        if (sv_str == null) {
                                            Log.w("[TEM]", "[TemGcmIntentService] " + udpType
                                                    + " is missing both sv and sv_crc. The command has not been processed");
                                            continue;
                                        }

                                        // A given sv_crc is parsed as a decimal long and used as
                                        // is; otherwise the CRC is computed from sv, so sv_crc
                                        // wins when both are present. A non-numeric sv_crc throws
                                        // NumberFormatException, which is caught below.
                                        svCrc = Misc.toCrc32(sv_str);
                                    } else {
                                        // In this case, crc value present so we don't have to compute CRC32
                                        svCrc = Long.parseLong(sv_crc_str);
                                    }

                                    // For example, {"udp":"GatherActionMV","sv_crc":"123"} sends
                                    // c_GatherActionMV with the argument 123 and requests the
                                    // refresh.
                                    if ("GatherActionMV".equals(udpType)) {
                                        TemGCM.processReceivedUdpMessage(context, ClientCommandID.c_GatherActionMV, svCrc);
                                        refreshMailboxSite = true;
                                    } else {
                                        // Both hash types are rejected without surl.
                                        if (surl == null) {
                                            Log.w("[TEM]",
                                                    "[GCMIntentService] GatherHashMV is missing surl. The command has not been processed");
                                            continue;
                                        }

                                        surlCrc = Misc.toCrc32(surl);

                                        if ("GatherHash".equals(udpType)) {
                                            // GatherHash sends sv parsed as a number followed by
                                            // the sv CRC, so sv must be a decimal string here; if
                                            // it is missing or not numeric, the
                                            // NumberFormatException is caught below and the
                                            // element is skipped.
                                            TemGCM.processReceivedUdpMessage(context, ClientCommandID.c_GatherHash, Long.parseLong(sv_str), svCrc);
                                            refreshMailboxSite = true;
                                        } else if ("GatherHashMV".equals(udpType)) {
                                            // Sends the sv CRC and the surl CRC, and does not
                                            // trigger the mailbox refresh.
                                            TemGCM.processReceivedUdpMessage(context, ClientCommandID.c_GatherHashMV, svCrc, surlCrc);
                                        }
                                    }
                                } else {
                                    Log.w("[TEM]", "[TemGcmIntentService] Could not process a [" + udpType
                                            + "] UDP packet");
                                }
                            } catch (JSONException | NumberFormatException e) {
                                // Type or number errors inside one packet are logged with the udp
                                // type, which is still null if reading "udp" itself failed.
                                Log.w("[TEM]", "[TemGcmIntentService] Could not parse a [" + udpType
                                        + "] UDP packet. " + e.getMessage(), e);
                            }
                        } else {
                            Log.w("[TEM]",
                                    "[TemGcmIntentService] Received packet with unknown format [" + udpPacket.toString() + "]");
                        }
                    } catch (JSONException je) {
                        // Reached when element i is not a JSON object.
                        Log.w("[TEM]", "[TemGcmIntentService] Could not parse JSON element [" + i
                                + "]. Command will be skipped", je);
                    }
                }
                // refresh mailbox if something from the server forced it
                if (refreshMailboxSite) {
                     // After all elements, one extra GatherHashMV is sent with 0 as the sv CRC and
                     // the CRC of the mailbox site URL from ServiceThread, and a null URL only
                     // logs.
                     String surl = ServiceThread.GetMailboxSiteUrl();
                     if (surl != null) {
                         long surlCrc = ServiceThread.GetCRC32(surl); 
                         TemGCM.processReceivedUdpMessage(context, ClientCommandID.c_GatherHashMV, 0, surlCrc);
                     }  else {
                         Log.w("[TEM]", "[GCMIntentService] Could not retrieve the mailbox site url");                         
                     }
                }
                return;
            } catch (JSONException e) {
                // The message was not a JSON array, so nothing is sent.
                Log.w("[TEM]", "[TemGcmIntentService] Could not parse the JSON message [" + msg + "]");
                return;
            }
        } else {
            // Messages without a "message" extra are ignored apart from this log line.
            Log.w("[TEM]", "[TemGcmIntentService] Received GCM message with unknown format");
            return;
        }
    }
    
    @Override
    protected void onError(Context context, String errorId) {
        Log.d("[TEM]", "[TemGcmIntentService] Received an error from GCM server [" + errorId + "]");
        // A non-recoverable error clears the stored registration id and marks the account
        // Unregistered, if one exists.
        TemGCM.processError(context, errorId);
    }
    
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.d("[TEM]", "[TemGcmIntentService] Received a recoverable error from GCM server [" + errorId + "]");
        // Only logs, and leaves the retry decision to the base class's return value.
        return super.onRecoverableError(context, errorId);
    }
}
