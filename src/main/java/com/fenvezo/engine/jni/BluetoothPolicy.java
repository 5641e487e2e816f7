/*
 * Eight independent boolean Bluetooth policy switches with chained setters. A newly created object
 * reports every switch as false until it is set.
 */
package com.fenvezo.engine.jni;

public class BluetoothPolicy {
    /**
     * Stored separately from the other seven flags; nothing in this class makes them depend on it.
     */
    private boolean enabled;
    private boolean outgoingCalls;
    private boolean desktopConnectivity;
    private boolean dataTransfer;
    private boolean logging;
    private boolean discoverability;
    /**
     * Kept apart from discoverability, with no rule linking the two values.
     */
    private boolean limitedDiscoverability;
    private boolean pairingState;


    public BluetoothPolicy setEnabled(boolean val) {
        enabled = val;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public BluetoothPolicy setOutgoingCalls(boolean val) {
        outgoingCalls = val;
        return this;
    }

    public boolean isOutgoingCalls() {
        return outgoingCalls;
    }

    public BluetoothPolicy setDesktopConnectivity(boolean val) {
        desktopConnectivity = val;
        return this;
    }

    public boolean isDesktopConnectivity() {
        return desktopConnectivity;
    }

    public BluetoothPolicy setDataTransfer(boolean val) {
        dataTransfer = val;
        return this;
    }

    public boolean isDataTransfer() {
        return dataTransfer;
    }

    public BluetoothPolicy setLogging(boolean val) {
        logging = val;
        return this;
    }

    public boolean isLogging() {
        return logging;
    }

    public BluetoothPolicy setDiscoverability(boolean val) {
        discoverability = val;
        return this;
    }

    public boolean isDiscoverability() {
        return discoverability;
    }

    public BluetoothPolicy setLimitedDiscoverability(boolean val) {
        limitedDiscoverability = val;
        return this;
    }


    public boolean isLimitedDiscoverability() {
        return limitedDiscoverability;
    }

    public BluetoothPolicy setPairingState(boolean val) {
        pairingState = val;
        return this;
    }

    public boolean isPairingState() {
        return pairingState;
    }
}
