/*
 * Hosts the master preference screen as a preference fragment on API 11 and later and hands its
 * lifecycle and dialog callbacks to a SettingsCommonCode built in onAttach from the activity and
 * this fragment. onCreate prepares application paths and extracted raw resource files before
 * loading the preferences and then hands over to the shared code. Pause and destroy run the shared
 * code first and the superclass last.
 */
package com.fenvezo.engine.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.fenvezo.engine.R;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.preferences.Preferenceable;
import com.fenvezo.engine.preferences.SettingsCommonCode;

@TargetApi(11)
public class SettingsFragment extends PreferenceFragment implements Preferenceable {

	private SettingsCommonCode commonCode;
	private Activity activity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Built in onAttach, which the framework calls before onCreate, so commonCode already
		// exists when onCreate hands over to it.
		commonCode = new SettingsCommonCode(activity, this);
        
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {	    	        	    
       	super.onCreate(savedInstanceState);              	
   		
    	// Paths are initialised before extractFiles, which writes into the directory getFilesPath
    	// returns.
    	ApplicationPaths.init(activity, TempFiles.TempFileType.FILE_TYPE_ACTIVITY);    	
    	RawResources.extractFiles(activity, ApplicationPaths.getFilesPath());
    	
    	addPreferencesFromResource(R.xml.master_preferences);
    	
    	// Runs only after the preference hierarchy from the XML resource has been added.
    	commonCode.onCreate(savedInstanceState);
    }
	
    @Override
    public void onResume() {                	        
        super.onResume();        
        commonCode.onResume();
    }
    
    @Override
    public void onPause() {    	
    	commonCode.onPause();
    	super.onPause();
    }
    
    @Override	
    public void onDestroy() {
    	commonCode.onDestroy();
    	super.onDestroy();	
    }
    
	/**
	 * Dialogs are looked up by id and created entirely by the shared code.
	 */
	public Dialog onCreateDialog(int id) {	
		return commonCode.onCreateDialog(id);
	}
	
	public void onPrepareDialog(int id, Dialog dialog) {
		commonCode.onPrepareDialog(id, dialog);
	}        
}
