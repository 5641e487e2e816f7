/*
 * Keeps one process-wide TouchdownStatusBean describing the installed Touchdown client and
 * refreshes it on demand. getBean serves the cached bean while it is younger than
 * CACHED_POLICIES_EXPIRATION_MILLIS; otherwise refreshBean asks TouchdownBridge.getPolicies for
 * fresh data and can block on a shared monitor. The data arrives separately through push, which
 * parses the status XML into a new bean, stamps lastRefresh and wakes every thread waiting on that
 * monitor. The bean reference and timestamp are volatile, so a bean built on the pushing thread is
 * visible to the waiting thread.
 */
package com.fenvezo.engine.nitrodesk;

import android.content.Context;
import android.util.Log;

import com.fenvezo.engine.jni.TouchdownStatusBean;
import com.fenvezo.engine.lib.QuickXml;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TouchdownInspectors
{
    private static volatile TouchdownStatusBean touchdownStatusBean;
    private static final Object touchdownStatusBeanMonitor = new Object();
    /**
     * Starts at -1 so the age test in currentBeanIsValid fails, and the first getBean call
     * fetches.
     */
    private static volatile long lastRefresh = -1L;

    /**
     * After the wait, this returns whatever bean is held: the new one if push ran in time, else
     * the old bean or null. That also happens when Touchdown is not installed.
     */
    public static TouchdownStatusBean getBean(Context context) {
        if (!currentBeanIsValid()) {
            refreshBean(context, true);
        }
        return touchdownStatusBean;
    }

    private static boolean currentBeanIsValid() {
        long now = System.currentTimeMillis();
        // With the 120000 ms window, a bean pushed at t=1,000,000 is valid at now=1,119,999, since
        // 1,000,000 > 999,999. At now=1,120,000 it is stale, since 1,000,000 is not greater than
        // 1,000,000.
        return touchdownStatusBean != null && lastRefresh > now - TouchdownTimeouts.CACHED_POLICIES_EXPIRATION_MILLIS;
    }

    protected static void refreshBean(Context context, boolean wait) {
        // When no Touchdown package is found, nothing is requested or awaited, so getBean returns
        // at once.
        if (TouchdownInstanceCache.getInstance(context).isInstalled()) {
            TouchdownBridge.getPolicies(context);
            if (wait) {
                synchronized (touchdownStatusBeanMonitor) {
                    try {
                        // The wait ends when push calls notifyAll or after
                        // FETCH_POLICIES_TIMEOUT_MILLIS (5000 ms), whichever comes first.
                        touchdownStatusBeanMonitor.wait(TouchdownTimeouts.FETCH_POLICIES_TIMEOUT_MILLIS);
                    } catch (InterruptedException e) {
                        // Ignored
                    }
                }
            }
        }
    }

    public static boolean push(String xml) {
        boolean success = false;
        Document document = QuickXml.documentFromString(xml);
        if (document == null) {
            Log.w("[TEM]", "[TouchdownInspectors] Could not parse XML [" + xml + "]");
        } else {
            NodeList configurationNodes = document.getElementsByTagName("Configuration");
            // Exactly one Configuration element is required. With zero or several, the cached bean
            // and lastRefresh stay as they were and push returns false.
            if (configurationNodes == null || configurationNodes.getLength() != 1) {
                Log.w("[TEM]", "[TouchdownInspectors] XML does not have a Configuration node [" + xml + "]");
            } else {
                Node conf = configurationNodes.item(0);
                NamedNodeMap configurationParameters = conf.getAttributes();
                // A fresh bean replaces the old one instead of updating it, so values missing from
                // this XML do not carry over from an earlier push.
                touchdownStatusBean = new TouchdownStatusBean();
                TouchdownParser.updateWithConfigurationParameters(touchdownStatusBean, configurationParameters);
                touchdownStatusBean.setRegistered(true);
                NodeList policiesNodes = document.getElementsByTagName("Policies");
                // Policies and UserConfiguration are optional; each is read only when exactly one
                // such element exists, otherwise the new bean keeps its defaults for it.
                if (policiesNodes != null && policiesNodes.getLength() == 1) {
                    Node policiesNode = policiesNodes.item(0);
                    TouchdownParser.updateWithPolicies(touchdownStatusBean, policiesNode);
                }
                NodeList userConfigurationNodes = document.getElementsByTagName("UserConfiguration");
                if (userConfigurationNodes != null && userConfigurationNodes.getLength() == 1) {
                    Node userConfigurationNode = userConfigurationNodes.item(0);
                    TouchdownParser.updateWithUserConfiguration(touchdownStatusBean, userConfigurationNode);
                }

                // Stamping the time here restarts the expiry window that getBean checks.
                lastRefresh = System.currentTimeMillis();
                synchronized (touchdownStatusBeanMonitor) {
                    touchdownStatusBeanMonitor.notifyAll();
                    success = true;
                }
            }
        }
        return success;
    }
}
