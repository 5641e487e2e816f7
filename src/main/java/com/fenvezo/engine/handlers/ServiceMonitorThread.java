/*
 * Polls the service every five seconds through TemActivityHandler.sendAskForStatus until
 * stopThread is called or the thread is interrupted.
 */
package com.fenvezo.engine.handlers;

public class ServiceMonitorThread extends Thread {
	private volatile boolean running = true;
    private TemActivityHandler handler = null;
    private final Object sleepMonitor = new Object();
    
    public ServiceMonitorThread(TemActivityHandler handler) {
    	this.handler = handler;
	}
    
    public void run() {
    	try {
    		while(running) {
    			if(handler != null)
    				handler.sendAskForStatus();
    			// Reading running under the lock that stopThread takes means a stop that lands
    			// between the loop test and the wait is not missed, and notifyAll ends the wait at
    			// once.
    			synchronized (sleepMonitor) {
    				if(running)
    					sleepMonitor.wait(5 * 1000);
    			}
    		}
    	}
    	catch(InterruptedException ie) {
    		
    	}
    }
    
    public void stopThread() {
    	synchronized (sleepMonitor) {
            running = false;
            sleepMonitor.notifyAll();
        }
    }

}
