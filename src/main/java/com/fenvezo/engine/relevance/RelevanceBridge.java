/*
 * Java entry points to native evaluators for relevance expressions and masthead files; the Safely
 * wrappers only delegate to the native methods.
 */
package com.fenvezo.engine.relevance;

import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.service.ServiceThread;

public class RelevanceBridge {

    static {
    	// Calling a static method on ServiceThread forces that class to initialize before any
    	// native method here runs.
    	ServiceThread.nop();
    }
    
    public static boolean evaluateBooleanExpression(String expression) {

    	boolean result = false;

    	String value = evaluateRelevanceSafely(expression);
        // A null native result counts as false; otherwise Misc.isTrue judges the trimmed text.
        if (value != null){
        	result = Misc.isTrue(value.trim());
        }
        
    	return result;
    }
    
    public static String evaluateRelevanceSafely(final String expression) {

    	return evaluateRelevance(expression);
    }
    
    public static String loadMastheadSafely(final String filePath) {
    	
    	return loadMasthead(filePath);
    }
    
    private static native String evaluateRelevance(String expression);
    private static native String loadMasthead(String filePath);

}
