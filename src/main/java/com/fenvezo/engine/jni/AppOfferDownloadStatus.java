/*
 * Eleven outcome states for an app offer download; reordering them changes each constant's
 * ordinal.
 */
package com.fenvezo.engine.jni;

public enum AppOfferDownloadStatus {
    Busy,
    ConfigurationError,
    Success,
    Error,
    InProgress,
    NotAvailable,
    Cancelled,
    DownloadFailed,
    IOFailure,
    Killed,
    HashMismatch
}
