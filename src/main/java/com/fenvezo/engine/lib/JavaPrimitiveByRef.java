/*
 * Holds one value in a mutable volatile field, passed by reference.
 */
package com.fenvezo.engine.lib;

public class JavaPrimitiveByRef<T> {

    public volatile T thePrimitive;


}
