/*
 * Builds TD command documents as XML strings and sends each through TouchdownClientService,
 * wrapped in a CommandBase labelled with the command name. Every send goes through doCommand,
 * which registers this app with TD once if the service reports it is not registered, then retries.
 * Configure, SetPolicies and SetUserConfiguration refresh the inspector bean afterwards; a polite
 * configure is not sent at once but cached for TouchdownBinder and announced by a notification.
 */
package com.fenvezo.engine.nitrodesk;

import android.content.Context;
import android.util.Log;

import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.ui.FancyNotifications;
import com.garravel.android.aidl.CommandBase;
import com.garravel.android.aidl.CommandGetPolicies;
import com.garravel.android.aidl.RegisterRequest;

import java.util.Calendar;

/**
 * Functions exposed to the world
 */
public class TouchdownBridge {

    /**
     * Sent as the client name on registration; TouchdownClientService also uses a request's
     * clientName as the bind Intent action.
     */
    protected static final String CLIENT_NAME = "IBM Mobile Client";

    /**
     * register the calling application in touchdown to be able to connect to Td services
     */
    private static boolean register(Context ctx) {
        String tdPackageName = TouchdownInstanceCache.getInstance(ctx).getTouchdownPackageName();
        if (tdPackageName == null) {
            Log.d("[TEM]", "[TouchdownBridge] Touchdown was not found on device");
            return false;
        }

        RegisterRequest rr = new RegisterRequest();
        // The agent fields point at TD's service, which the bind targets; the client fields name
        // this app's service so TD can bind back to it.
        rr.agentPackageName = tdPackageName;
        rr.agentServiceClassName = "com.garravel.android.aidl.MDMAgentService";
        rr.clientPackageName = ctx.getPackageName();
        // we can reuse the Class that holds the AIDL interface
        rr.clientServiceClassName = TouchdownClientService.class.getName();
        rr.isResponse = 0; // no response request
        rr.clientName = CLIENT_NAME;
        // Only the bind result counts: success means bindService accepted the request, not that TD
        // replied.
        int result = TouchdownClientService.sendRegistrationCommand(ctx, rr);
        return result == TouchdownClientService.RESULT_COMMAND_OK; 
    }

    public static boolean configure(Context ctx,
            TouchdownConfigurationBean tcb) {

        // The correlation id is the current time in milliseconds as a decimal string, so two calls
        // in the same millisecond share an id. Text fields below are escaped, booleans become 1 or
        // 0, a null certificate becomes blank, and the policy fragments from TouchdownXml are
        // inserted unescaped.
        final String CORRELATIONID = String.valueOf(Calendar.getInstance()
                .getTimeInMillis());

        // configure command build up (XML) (there are many parameters)
        String xml = String
                .format("<?xml version='1.0' encoding='utf-8'?>"
                        + "<AgentCommands><Command type='configure'><Configure "
                        + "correlationid='%s' userid='%s' email='%s' password='%s' "
                        + "domain='%s' server='%s' deviceid='%s' "
                        + "devicetype='%s' certpassword='%s' "
                        + "allowanyservercert='%s' autostart='%s'>"
                        + "<ClientCert>%s</ClientCert>"
                        + "<Policies>%s</Policies>"
                        + "<SetUserConfiguration>%s</SetUserConfiguration>"
                        + "</Configure></Command></AgentCommands>",
                CORRELATIONID,
                escapeXml(tcb.getUserId()),
                escapeXml(tcb.getEmail()),
                escapeXml(tcb.getPassword()),
                escapeXml(tcb.getDomain()),
                escapeXml(tcb.getServer()),
                escapeXml(tcb.getDeviceId()),
                escapeXml(tcb.getDeviceType()),
                escapeXml(tcb.getCertPassword()),
                tcb.isAllowAnyCert()? "1":"0",
                tcb.isAutostart()? "1":"0",
                escapeXml(Misc.nullToBlank(tcb.getUserCertificate())),
                TouchdownXml.toPolicies(tcb.getPolicies()),
                TouchdownXml.toPolicies(tcb.getUserConfiguration())
        );

        boolean result = false;
        // A polite configuration only caches the XML, shows a notification and reports true; TD
        // later fetches it through requestConfig, which sends it back as a Callback command.
        if (tcb.isPolite()) {
            createNotification(ctx, xml);
            result= true;
        } else {
            CommandBase command = new CommandBase(xml,
                    "Configure");
            result = doCommand(ctx, command);
        }
        // The bean is refreshed in both branches, even when the send failed.
        TouchdownInspectors.refreshBean(ctx, true);
        return result;
    }

    // escapes text placed into XML attribute values or element content
    private static String escapeXml(String value) {
        if (value == null) {
            return "";
        }
        // The ampersand is replaced first so the entities added later are not escaped again: "a<b"
        // becomes "a&lt;b", whereas replacing it last would give "a&amp;lt;b".
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("'", "&apos;")
                .replace("\"", "&quot;");
    }

    public static boolean callback(Context ctx,String xml) {
        CommandBase command = new CommandBase(xml, "Callback");
        return doCommand(ctx, command);
    }

    /**
     * Sets the policies loaded from an xml file
     */
    public static boolean setPolicies(Context ctx, String policiesFile) {
        // A null bean means the file could not be parsed, and nothing is sent.
        TouchdownPoliciesBean tpb = TouchdownParser
                .loadPoliciesFromFile(policiesFile);
        if (tpb == null) {
            Log.w("[TEM]",
                    "[TouchdownBridge] Could not parse policies from file ["
                            +policiesFile
                            +"]");
            return false;
        }

        // When the file asks for a reset, the reset fragment is placed before the policies inside
        // the same Policies element.
        String xml = String
                .format("<?xml version='1.0' encoding='utf-8'?>"
                        + "<AgentCommands><Command type='setpolicies'>"
                        + "<SetPolicies><Policies>%s%s</Policies>"
                        + "</SetPolicies></Command></AgentCommands>",
                        (tpb.isReset() ? TouchdownXml.FRAGMENT_RESET_POLICIES
                                : ""),
                        TouchdownXml.toPolicies(tpb.getPolicies()));
        CommandBase command = new CommandBase(xml, "SetPolicies");
        boolean result = doCommand(ctx, command);
        TouchdownInspectors.refreshBean(ctx, true);
        return result;
    }

    public static boolean setUserConfiguration(Context ctx, String userConfigurationFile) {
        TouchdownPoliciesBean tpb = TouchdownParser
                .loadPoliciesFromFile(userConfigurationFile);
        if (tpb == null) {
            Log.w("[TEM]",
                    "[TouchdownBridge] Could not parse user configuration from file ["
                            +userConfigurationFile
                            +"]");
            return false;
        }

        // Unlike SetPolicies there is no reset fragment; only the parsed policies are wrapped.
        String xml = String
                .format("<?xml version='1.0' encoding='utf-8'?>"
                        + "<AgentCommands><Command type='setuserconfiguration'>"
                        + "<SetUserConfiguration>%s"
                        + "</SetUserConfiguration></Command></AgentCommands>",
                        TouchdownXml.toPolicies(tpb.getPolicies()));
        CommandBase command = new CommandBase(xml,
                "SetUserConfiguration");
        boolean result = doCommand(ctx, command);
        TouchdownInspectors.refreshBean(ctx, true);
        return result;
    }

    /**
     * wipeSD is 1 to include the SD card and 0 otherwise.
     */
    public static boolean wipe(Context ctx, boolean wipeSdCard) {
        String xml = String
                .format("<?xml version='1.0' encoding='utf-8'?>"
                        + "<AgentCommands>"
                        + "<Command type='wipe'><Wipe wipeSD='%s'></Wipe></Command>"
                        + "</AgentCommands>", (wipeSdCard ? "1" : "0"));
        CommandBase command = new CommandBase(xml, "Wipe");
        return doCommand(ctx, command);
    }

    /**
     * Requests the current policies. Result asynchronous.
     */
    public static boolean getPolicies(Context ctx) {
        String xml = "<?xml version='1.0' encoding='utf-8'?>"
                + "<AgentCommands><Command type='getpolicies'>"
                + "<GetPolicies></GetPolicies></Command></AgentCommands>";
        CommandBase command = new CommandGetPolicies(xml);
        return doCommand(ctx, command);
    }

    /**
     * Loops until the service gives a final answer. Example: the first send returns
     * NOT_REGISTERED, register succeeds, the thread sleeps 5 seconds and resends; OK then returns
     * true, while a second NOT_REGISTERED returns false because registration is attempted only
     * once.
     */
    private static boolean doCommand(Context ctx, CommandBase commandBase) {
        boolean registered = false;
        while (true) {
            int result = TouchdownClientService.sendCommand(ctx, commandBase);
            switch (result) {
            case TouchdownClientService.RESULT_COMMAND_OK:
                return true;
            case TouchdownClientService.RESULT_COMMANDS_FAILED:
                return false;
            case TouchdownClientService.RESULT_COMMAND_NOT_REGISTERED:
                // registration is tried only once
                if (registered) {
                    return false;
                }
                // go on register
                registered = register(ctx);
                if (!registered) {
                    return false;
                }
                try {
                    // The pause lets TD call doRegister back before the command is resent;
                    // sendCommand itself may still wait up to 10 more seconds for that
                    // registration.
                    Thread.sleep(5000L);
                    } catch (InterruptedException e2) {
                    /* do nothing */
                    }
                break;
            }
        }
    }

    private static void createNotification(Context ctx, String xml) {
        // The XML is cached before the notification appears so that a later requestConfig finds
        // it.
        TouchdownBinder.setCachedXml(xml);
        FancyNotifications.createTouchdownNotification(ctx);
    }
}
