/*
 * Carries pre-enrollment choices: the server URL, email, and personal-device and submit flags,
 * with the two flag strings read through Misc.isTrue.
 */
package com.fenvezo.engine.enrollment;

import com.fenvezo.engine.lib.Misc;

import java.net.URL;

public class PreEnrollmentBean {
	private URL mdmServer;
	private String emailId;
	private boolean personalDevice;
	private boolean submit;
	/**
	 * Nothing in this class sets pinMode, so isPinMode returns false and isBasicOrPasswordMode
	 * returns true.
	 */
	private boolean pinMode = false;
	
	public PreEnrollmentBean(URL server, String email, String personalDevice, String submit) {
		mdmServer = server;
		this.emailId = email;
		// A null personalDevice string counts as a personal device.
		this.personalDevice = true;
		if (personalDevice != null) {
			this.personalDevice = Misc.isTrue(personalDevice);
		}
		this.submit = Misc.isTrue(submit);
	}
	
	public boolean isPinMode() {
		return pinMode;
	}
	
	public boolean isBasicOrPasswordMode() {
		return !pinMode;
	}
	
	public URL getMdmServer() {
		return mdmServer;
	}
	
	public boolean isPersonalDevice() {
		return personalDevice;
	}
	
	public boolean isSubmit() {
		return submit;
	}

	public String getEmailId() {
		return emailId;
	}
}
