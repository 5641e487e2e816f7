/*
 * Registers the client with Touchdown by passing a RegisterRequest object, not XML text, to
 * doRegister on the IMDMAgentService binder. runCommand takes the binder's monitor, so commands
 * sharing one binder run one at a time, and it returns true only for a non-null reply with code 0.
 */
package com.garravel.android.aidl;

import android.os.IBinder;
import android.util.Log;

/**
 * The command our client uses to register with Touchdown.
 *
 */

public class CommandRegister extends CommandBase {
    private RegisterRequest mRegisterRequest = null;

    ////////////////////////////////////////////////////////////////////////////
    //  Constructor
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs a new CommandRegister instance.
     * @param registerRequest -- the registration request to send.
     */
    public CommandRegister( RegisterRequest registerRequest )
    {
        // The base is given null XML because registration sends mRegisterRequest instead; the tag
        // still feeds toString.
        super(null, "Register");
        mRegisterRequest = registerRequest;
    }

    @Override
    public boolean runCommand( IBinder binder )
    {
        synchronized( binder )
        {
            try {
                final IMDMAgentService touchdownService =
                        IMDMAgentService.Stub.asInterface( binder );

                final ServiceResponse response = touchdownService.doRegister( mRegisterRequest );
                if ( response == null )
                {
                    Log.w( "[TEM]", "[CommandRegister] Touchdown service " +
                            "returned null for registration request" );
                    return false;
                }
                if ( response.getResponseCode() != 0 )
                {
                    return false;
                }
                return true;
            }
            catch (Exception e) {
                // Any exception, not just RemoteException, is logged here and becomes a false
                // result.
                Log.w( "[TEM]", "[CommandRegister] Got an exception while registering with Touchdown", e );
            }
            return false;
        }
    }
}
