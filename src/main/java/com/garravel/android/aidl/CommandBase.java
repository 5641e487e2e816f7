package com.garravel.android.aidl;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * The base class from which all Touchdown commands should derive.
 */
public class CommandBase {
   ////////////////////////////////////////////////////////////////////////////
   //  Private members
   ////////////////////////////////////////////////////////////////////////////
   private String mCommandXml; // The XML payload of this command
   private String mCommandTag; // The XML tag (for text display only)
   
   ////////////////////////////////////////////////////////////////////////////
   //  Constructor
   ////////////////////////////////////////////////////////////////////////////
   
   /**
    * Constructs a new CommandBase instance. 
    * 
    * @param commandXml the text XML for this command.
    * @param commandTag a printable tag describing this command (e.g. "Register")
    */
   public CommandBase( String commandXml, String commandTag )
   {
      // Either value may be null; subclasses pass null XML and send their own payload instead.
      mCommandXml = commandXml;
      mCommandTag = commandTag;
   }
   
   ////////////////////////////////////////////////////////////////////////////
   //  Public methods
   ////////////////////////////////////////////////////////////////////////////

   /**
    * Runs a command, given an IBinder token that is cast into the
    * IMDMAgentService interface. The command XML is sent to Touchdown
    * through that interface.
    * 
    * @param binder -- the binder reference we may use to call the RPC.
    * @return true if Touchdown answered with response code 0.
    */
   public boolean runCommand( IBinder binder )
   {
      // Locking on the binder serializes every command sent through the same binder, across all
      // command instances. A null binder throws here, outside the try.
      synchronized( binder )
      {
         try {
            final IMDMAgentService touchdownService = 
               IMDMAgentService.Stub.asInterface( binder );
            
            final ServiceResponse response = touchdownService.doCommand( mCommandXml );
            if ( response == null )
            {
               Log.w( "[TEM]", "[CommandBase] Touchdown service " +
                  "returned null for command [" + mCommandTag + "]" );
               return false;
            }
            // Only response code 0 counts as success; any other code returns false without
            // logging.
            if ( response.getResponseCode() != 0 )
            {
               return false;
            }
            return true;
         }
         catch (RemoteException re) {
            // Only RemoteException is caught; other runtime exceptions from the call reach the
            // caller.
            Log.w( "[TEM]", "[CommandBase] Got an exception while sending a " +
               "[" + mCommandTag + "] command to Touchdown", re );
         }
         return false;
      }
   }
   
   /**
    * Makes a string representation of this object
    */
   @Override
   public String toString()
   {
      // The hash code tells apart instances that share a tag.
      return "[" + mCommandTag + ": " + hashCode() + "]";
   }
}
