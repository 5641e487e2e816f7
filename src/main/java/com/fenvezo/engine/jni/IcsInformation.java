/*
 * Record of a service's settings and status: enabled and provisioned flags, a server URL, a user
 * id, a device id and its simplified form, a build version, a last sync time and a wrapping
 * package name. Each setter returns this, so a caller can build the whole record in one
 * expression. Getters return stored values unchanged, with Java's null, false and 0 as the only
 * defaults.
 */
package com.fenvezo.engine.jni;

public class IcsInformation {

  private boolean enabled;
  private boolean provisioned;
  private String serverUrl;
  private String userId;
  private String deviceId;
  /**
   * Stored separately from deviceId; nothing here derives one from the other.
   */
  private String simplifiedDeviceId;
  private String buildVersion;
  /**
   * A plain long that nothing here converts; its unit is not fixed by this class.
   */
  private long lastSyncTime;
  private String wrappingPackage;

  public IcsInformation setEnabled( boolean enabled ) {
    this.enabled = enabled;
    return this;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public IcsInformation setProvisioned( boolean provisioned ) {
    this.provisioned = provisioned;
    return this;
  }

  public boolean isProvisioned() {
    return provisioned;
  }

  public IcsInformation setServerUrl( String serverUrl ) {
    this.serverUrl = serverUrl;
    return this;
  }

  public String getServerUrl() {
    return serverUrl;
  }

  public IcsInformation setUserId( String userId ) {
    this.userId = userId;
    return this;
  }

  public String getUserId() {
    return userId;
  }

  public IcsInformation setDeviceId( String deviceId ) {
    this.deviceId = deviceId;
    return this;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public IcsInformation setSimplifiedDeviceId( String simplifiedDeviceId ) {
    this.simplifiedDeviceId = simplifiedDeviceId;
    return this;
  }

  public String getSimplifiedDeviceId() {
    return simplifiedDeviceId;
  }

  public IcsInformation setBuildVersion( String buildVersion ) {
    this.buildVersion = buildVersion;
    return this;
  }

  public String getBuildVersion() {
    return buildVersion;
  }

  public IcsInformation setLastSyncTime( long lastSyncTime ) {
    this.lastSyncTime = lastSyncTime;
    return this;
  }

  public long getLastSyncTime() {
    return lastSyncTime;
  }

  public IcsInformation setWrappingPackage( String wrappingPackage ) {
    this.wrappingPackage = wrappingPackage;
    return this;
  }

  public String getWrappingPackage() {
    return wrappingPackage;
  }
}
