/*
 * Forwards download progress, label changes, deploy prompts and deploy results to a listener that
 * is held only through a weak reference, so holding the monitor does not keep the listener alive;
 * every call first fetches the listener and quietly does nothing once it has been collected.
 */
package com.fenvezo.engine.handlers;

import java.lang.ref.WeakReference;

/**
 * Updates a user interface element that provides information about
 * the download progress, if possible
 */
public class MastheadDownloadProgressMonitor {
	private WeakReference<MastheadDownloadInterface> reference;
	public interface MastheadDownloadInterface {
		void updateProgress(int length);
		void mastheadDeployed(boolean success);
		int askToDeployMasthead();
		void updateProgressLabel(int id);
	}
	public MastheadDownloadProgressMonitor (MastheadDownloadInterface interceptor) {
		reference = new WeakReference<MastheadDownloadInterface>(interceptor);
	}
	
	public void updateProgress(int length) {
		if (reference != null) {
			MastheadDownloadInterface i=reference.get();
			if (i!=null)
				i.updateProgress(length);
		}
	}
	public void updateProgressLabel(int id) {
		if (reference != null) {
			MastheadDownloadInterface i=reference.get();
			if (i!=null)
				i.updateProgressLabel(id);
		}
	}
	public int askToDeployMasthead() {
		if (reference != null) {
			MastheadDownloadInterface  i=reference.get();
			if (i!=null)
				return i.askToDeployMasthead();
		}
		// With no live listener the answer defaults to 0.
		return 0;
	}
	public void mastheadDeployed(boolean success){
		if (reference != null) {
			MastheadDownloadInterface  i=reference.get();
			if (i!=null)
				i.mastheadDeployed(success);
		}
	}
}
