/*
 * Sends caller-supplied XML to Touchdown over the IMDMAgentService binder and, when the reply code
 * is 0, passes the reply message to TouchdownInspectors.push. It overrides the base runCommand so
 * the reply body is kept, but still returns false for a null reply, a nonzero code or any
 * exception.
 */
package com.garravel.android.aidl;

import android.os.IBinder;
import android.util.Log;

import com.fenvezo.engine.nitrodesk.TouchdownInspectors;

/**
 * Asks Touchdown for its policies and hands the response to
 * TouchdownInspectors.
 *
 */

public class CommandGetPolicies extends CommandBase {
    /**
     * Holds the XML that runCommand sends; the base class is given null, so its own payload is not
     * used here.
     */
    private String mCommandXml = null;

    ////////////////////////////////////////////////////////////////////////////
    //  Constructor
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs a new CommandGetPolicies instance.
     *
     */
    public CommandGetPolicies( String commandXml )
    {
        super(null, "GetPolicies");
        mCommandXml = commandXml;
    }

    @Override
    public boolean runCommand( IBinder binder )
    {
        synchronized( binder )
        {
            try {
                final IMDMAgentService touchdownService =
                        IMDMAgentService.Stub.asInterface( binder );

                final ServiceResponse response = touchdownService.doCommand(mCommandXml);
                if ( response == null )
                {
                    Log.w( "[TEM]", "[CommandGetPolicies] Touchdown service " +
                            "returned null for get policies request" );
                    return false;
                }
                if ( response.getResponseCode() != 0 )
                {
                    return false;
                }
                // Reached only on code 0, so the inspectors never receive a failed reply's
                // message.
                TouchdownInspectors.push( response.getResponseMessage() );
                return true;
            }
            catch (Exception e) {
                Log.w( "[TEM]", "[CommandRegister] Got an exception while registering with Touchdown", e );
            }
            return false;
        }
    }
}
