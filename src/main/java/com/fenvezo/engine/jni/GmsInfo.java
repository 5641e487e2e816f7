/*
 * Snapshot of a service status: whether it is supported, a state code with its text, whether it is
 * connected, a connection error code and whether that error has a resolution, a geofence error
 * code, and an array of GmsGeofence entries. Each setter returns this, so one chained expression
 * can fill the whole record. No setter checks values or relates them to each other, so connected
 * and connectionErrorCode, for example, can be set independently.
 */
package com.fenvezo.engine.jni;

public class GmsInfo {

  private boolean supported;
  private int stateCode;
  private String stateString;
  private boolean connected;
  private int connectionErrorCode;
  private boolean connectionErrorHasResolution;
  private int geofenceErrorCode;
  /**
   * The array reference is stored and returned without copying, so changes made through it are
   * seen by every caller holding it; it is null until set.
   */
  private GmsGeofence[] geofences;

  public GmsInfo setSupported( boolean supported ) {
    this.supported = supported;
    return this;
  }

  public boolean isSupported() {
    return supported;
  }

  public GmsInfo setStateCode( int stateCode ) {
    this.stateCode = stateCode;
    return this;
  }

  public int getStateCode() {
    return stateCode;
  }

  public GmsInfo setStateString( String stateString ) {
    this.stateString = stateString;
    return this;
  }

  public String getStateString() {
    return stateString;
  }

  public GmsInfo setConnected( boolean connected ) {
    this.connected = connected;
    return this;
  }

  public boolean isConnected() {
    return connected;
  }

  public GmsInfo setConnectionErrorCode( int connectionErrorCode ) {
    this.connectionErrorCode = connectionErrorCode;
    return this;
  }

  public int getConnectionErrorCode() {
    return connectionErrorCode;
  }

  public GmsInfo setConnectionErrorHasResolution( boolean connectionErrorHasResolution ) {
    this.connectionErrorHasResolution = connectionErrorHasResolution;
    return this;
  }

  public boolean isConnectionErrorHasResolution() {
    return connectionErrorHasResolution;
  }

  public GmsInfo setGeofenceErrorCode( int geofenceErrorCode ) {
    this.geofenceErrorCode = geofenceErrorCode;
    return this;
  }

  public int getGeofenceErrorCode() {
    return geofenceErrorCode;
  }

  public GmsInfo setGeofences( GmsGeofence[] geofences ) {
    this.geofences = geofences;
    return this;
  }

  public GmsGeofence[] getGeofences() {
    return geofences;
  }

}
