package com.fenvezo.engine.nitrodesk;

/**
 * Millisecond limits for Touchdown calls. The fetch timeout bounds how long getBean blocks. The
 * cache expiration sets how long a pushed status is reused.
 */
public class TouchdownTimeouts
{
    /**
     * How long to wait for the binder to become connected.
     */
    public static final long BINDER_CONNECT_TIMEOUT_MILLIS = 15000L;

    /**
     * How long to wait for the binder to become disconnected.
     */
    public static final long BINDER_DISCONNECT_TIMEOUT_MILLIS = 1000L;

    /**
     * How long fetched policies stay valid before they are fetched again.
     */
    public static final long CACHED_POLICIES_EXPIRATION_MILLIS = 2L * 60L * 1000L;

    /**
     * How long to wait for a policies fetch to complete.
     */
    public static final long FETCH_POLICIES_TIMEOUT_MILLIS = 5000L;
}
