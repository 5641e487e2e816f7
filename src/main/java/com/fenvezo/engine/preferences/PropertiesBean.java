package com.fenvezo.engine.preferences;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public abstract class PropertiesBean {
	protected Properties properties;

	// <editor-fold defaultstate="collapsed" desc="Commons">
	protected PropertiesBean load(Context context) {
		// Replaced on each load, so in-memory changes that were never saved are lost.
		properties = new Properties();
		boolean dataLoadedFromFile = false;
		// Getting input stream
		FileInputStream fis = null;
		try {
			// A missing file leaves fis null, and the bean is then saved to create it.
			fis = context.openFileInput(getFilename());
		} catch (FileNotFoundException e) {
			// Do nothing for now
		}
		// If file could be opened
		if (fis != null) {
			// Populate the properties
			try {
				// Uses the XML form, matching storeToXML in save. If parsing fails, whatever was
				// read is written back over the file.
				properties.loadFromXML(fis);
				dataLoadedFromFile = true;
			} catch (IOException e) {
				Log.wtf("[TEM]",
						"[PropertiesBean] Got an IOException while loading data from XML",
						e);
			}
		}
		// If the data was loaded from file everything is in place
		if (!dataLoadedFromFile) {
			// Create and save the bean
			save(context);
		}
		return this;
	}

	public PropertiesBean save(Context context) {
		// Getting output stream
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(getFilename(),
					Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			// Do nothing for now
		}
		// If file could be opened
		if (fos != null) {
			// Write the properties
			try {
				// A null comment writes no comment element.
				properties.storeToXML(fos, null);
			} catch (IOException e) {
				Log.wtf("[TEM]",
						"[PropertiesBean] Got an IOException while saving data in XML",
						e);
			}
		}
		return this;
	}

	public abstract String getFilename();

	/**
	 * Implementations may return null.
	 */
	public abstract String[] validate();
	
	// </editor-fold>
}
