/*
 * Handles a version reply: parses its JSON for two version codes, two names and a
 * semicolon-separated feature list, checks four permissions held by the com.fenvezo.engine.safe
 * package, and registers a TemSafePlugin with TemPluginManager. When none of the four permissions
 * is granted, the plugin is registered with only the three device-admin capabilities instead of
 * the reported features. A malformed reply is logged and nothing is registered.
 */
package com.fenvezo.engine.safe;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.fenvezo.engine.aidl.AidlResponse;
import com.fenvezo.engine.aidl.AidlResponseListener;
import com.fenvezo.engine.plugins.TemPluginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TemSafeVersionListener implements AidlResponseListener
{  
   /**
    * Kept only to reach the PackageManager when a response arrives.
    */
   private Context context;

   public TemSafeVersionListener( Context context )
   {
      this.context = context;
   }
   
   @Override
   public void handleResponse( AidlResponse safeResponse )
   {
      try
      {
         // getLong and getString throw JSONException when a key is missing or its value cannot be
         // coerced, so any absent field aborts registration through the catch below.
         JSONObject versionJson = new JSONObject( safeResponse.getResponseJson() );
               
         long extensionVersionCode = versionJson.getLong( "ExtensionVersionCode" );
         String extensionVersionName = versionJson.getString( "ExtensionVersionName" );
         long temPluginVersionCode = versionJson.getLong( "TemPluginVersionCode" );
         String temPluginVersionName = versionJson.getString( "TemPluginVersionName" );
         String featuresString = versionJson.getString( "Features" );
         
         // "reboot;power.off" yields two entries; an empty string yields one empty entry, and
         // trailing separators are dropped by split.
         String[] features = featuresString.split( ";" );
         
         PackageManager packageManager = context.getPackageManager();
         
         // Permissions are checked for the package com.fenvezo.engine.safe, not for this app.
         boolean hasR = packageManager.checkPermission( "android.permission.sec.MDM_ROAMING", "com.fenvezo.engine.safe" ) == PackageManager.PERMISSION_GRANTED;
         boolean hasE = packageManager.checkPermission( "android.permission.sec.MDM_EXCHANGE", "com.fenvezo.engine.safe" ) == PackageManager.PERMISSION_GRANTED;
         boolean hasA = packageManager.checkPermission( "android.permission.sec.MDM_APP_MGMT", "com.fenvezo.engine.safe" ) == PackageManager.PERMISSION_GRANTED;
         boolean hasRS =packageManager.checkPermission( "android.permission.sec.MDM_RESTRICTION", "com.fenvezo.engine.safe" ) == PackageManager.PERMISSION_GRANTED;
         
         // True only when all four checks fail; any single granted permission, such as roaming
         // alone, selects the full reported feature list.
         if(  !hasRS && ( !hasR && !hasE && !hasA ) )
         {
            Log.w( "[TEM]", "[TemSafeVersionListener] Package [com.fenvezo.engine.safe] has no SAFE permissions. R=[" + hasRS + "] R=[" + hasR + "] E=[" + hasE + "] A=[" + hasA + "]" );
            TemPluginManager.registerPlugin( new TemSafePlugin( extensionVersionCode, extensionVersionName, temPluginVersionCode, temPluginVersionName, new String[] { "action.enable.device.admin", "action.disable.device.admin", "get.device.admin.status" } ) );
         }
         else
         {
            Log.i( "[TEM]", "[TemSafeVersionListener] Package [com.fenvezo.engine.safe] has SAFE permissions. R=[" + hasRS + "] R=[" + hasR + "] E=[" + hasE + "] A=[" + hasA + "]" );
            TemPluginManager.registerPlugin( new TemSafePlugin( extensionVersionCode, extensionVersionName, temPluginVersionCode, temPluginVersionName, features ) );            
         }
      }
      catch ( JSONException e )
      {
         Log.w( "[TEM]", "[TemSafeVersionListener] Got a JSON exception ["+e.getMessage()+"] processing JSON [" + safeResponse.getResponseJson() + "]", e );
      } 
   }
}
