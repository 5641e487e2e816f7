/*
 * Flat description of one installed application. It holds identity fields (label, package, uid,
 * class name), file locations (data, source, public source and native library directories),
 * install and update times, version code and name, requested permissions, the installer package,
 * and a set of boolean attributes. The setters here return void rather than this, so each must be
 * called as its own statement. No setter validates or derives anything, so each field holds
 * exactly what the caller last stored, or null, 0 or false before that.
 */
package com.fenvezo.engine.jni;

public class InstalledApp {

  private int api;
  private String label;
  private String pkg;
  private int uid;
  private String dataDir;
  private boolean enabled;
  /**
   * The icon is held as a String rather than an image, so whatever text form the caller picks is
   * stored as is.
   */
  private String icon;
  private String className;
  private String description;
  private String nativeLibraryDir;
  private String publicSourceDir;
  private String sourceDir;
  /**
   * Both times are plain longs with no unit or order check, so lastUpdateTime is not forced to be
   * at or after firstInstallTime.
   */
  private long firstInstallTime;
  private long lastUpdateTime;

  /**
   * versionCode and versionName are stored independently, so nothing keeps the number and the text
   * consistent.
   */
  private int versionCode;
  private String versionName;
  
  /**
   * All requested permissions share one String; any separator between them is chosen by the
   * caller, because this class neither splits nor joins them.
   */
  private String requestedPermissions;

  /**
   * These flags are independent booleans; for example, updatedSystemApp can be true while
   * systemApp is false, since no setter relates them.
   */
  private boolean debuggable;
  private boolean externalStorage;
  private boolean hasCode;
  private boolean persistent;
  private boolean systemApp;
  private boolean updatedSystemApp;
  private boolean vmSafeMode;
  private boolean largeHeap;
  private boolean stopped;

  /**
   * Null until setInstallerPackageName is called; no other setter touches it.
   */
  private String installerPackageName; 


  public void setLabel( String label ) {
    this.label = label;
  }

  public String getLabel() {
    return this.label;
  }

  public void setApi( int api ) {
    this.api = api;
  }

  public int getApi() {
    return this.api;
  }

  /**
   * The accessors are spelled UID while the field is uid, so callers must use setUID and getUID.
   */
  public void setUID( int uid ) {
    this.uid = uid;
  }

  public int getUID() {
    return this.uid;
  }

  public void setPkg( String pkg ) {
    this.pkg = pkg;
  }

  public String getPkg() {
    return this.pkg;
  }

  public void setDescription( String description ) {
    this.description = description;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDataDir( String dataDir ) {
    this.dataDir = dataDir;
  }

  public String getDataDir() {
    return this.dataDir;
  }

  public void setEnabled( boolean enabled ) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public void setIcon( String icon ) {
    this.icon = icon;
  }

  public String getIcon() {
    return this.icon;
  }

  public void setClassName( String className ) {
    this.className = className;
  }

  public String getClassName() {
    return this.className;
  }

  public void setNativeLibraryDir( String nativeLibraryDir ) {
    this.nativeLibraryDir = nativeLibraryDir;
  }

  public String getNativeLibraryDir() {
    return this.nativeLibraryDir;
  }

  public void setPublicSourceDir( String publicSourceDir ) {
    this.publicSourceDir = publicSourceDir;
  }

  public String getPublicSourceDir() {
    return this.publicSourceDir;
  }

  public void setSourceDir( String sourceDir ) {
    this.sourceDir = sourceDir;
  }

  public String getSourceDir() {
    return this.sourceDir;
  }

  public void setFirstInstallTime( long firstInstallTime ) {
    this.firstInstallTime = firstInstallTime;
  }

  public long getFirstInstallTime() {
    return this.firstInstallTime;
  }

  public void setLastUpdateTime( long lastUpdateTime ) {
    this.lastUpdateTime = lastUpdateTime;
  }

  public long getLastUpdateTime() {
    return this.lastUpdateTime;
  }

  public void setVersionCode( int versionCode ) {
    this.versionCode = versionCode;
  }

  public int getVersionCode() {
    return this.versionCode;
  }

  public void setVersionName( String versionName ) {
    this.versionName = versionName;
  }

  public String getVersionName() {
    return this.versionName;
  }

  public void setRequestedPermissions( String requestedPermissions ) {
    this.requestedPermissions = requestedPermissions;
  }

  public String getRequestedPermissions() {
    return this.requestedPermissions;
  }

  public void setDebuggable( boolean debuggable ) {
    this.debuggable = debuggable;
  }

  public boolean isDebuggable() {
    return this.debuggable;
  }

  public void setExternalStorage( boolean externalStorage ) {
    this.externalStorage = externalStorage;
  }

  public boolean isExternalStorage() {
    return this.externalStorage;
  }

  public void setHasCode( boolean hasCode ) {
    this.hasCode = hasCode;
  }

  /**
   * Named isHasCode to keep the is prefix that every boolean getter in this class uses.
   */
  public boolean isHasCode() {
    return this.hasCode;
  }

  public void setPersistent( boolean persistent ) {
    this.persistent = persistent;
  }

  public boolean isPersistent() {
    return this.persistent;
  }

  public void setSystemApp( boolean systemApp ) {
    this.systemApp = systemApp;
  }

  public boolean isSystemApp() {
    return this.systemApp;
  }

  public void setUpdatedSystemApp( boolean updatedSystemApp ) {
    this.updatedSystemApp = updatedSystemApp;
  }

  public boolean isUpdatedSystemApp() {
    return this.updatedSystemApp;
  }

  public void setVmSafeMode( boolean vmSafeMode ) {
    this.vmSafeMode = vmSafeMode;
  }

  public boolean isVmSafeMode() {
    return this.vmSafeMode;
  }

  public void setLargeHeap( boolean largeHeap ) {
    this.largeHeap = largeHeap;
  }

  public boolean isLargeHeap() {
    return this.largeHeap;
  }

  public void setStopped( boolean stopped ) {
    this.stopped = stopped;
  }

  public boolean isStopped() {
    return this.stopped;
  }

  public void setInstallerPackageName( String installerPackageName ) {
    this.installerPackageName = installerPackageName;
  }

  public String getInstallerPackageName() {
    return installerPackageName;
  }
}
