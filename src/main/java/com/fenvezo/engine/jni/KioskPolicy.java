/*
 * Policy record for a kiosk mode: an enabled flag, disabled hardware keys, a home package, whether
 * the system bar is hidden and whether the task manager is allowed. Each setter returns this for
 * chaining, and nothing is checked.
 */
package com.fenvezo.engine.jni;

public class KioskPolicy {

  private boolean enabled;
  /**
   * The keys are held in one String; this class does not parse it or define its format.
   */
  private String disabledHardwareKeys;
  private String homePackage;
  private boolean systemBarHidden;
  private boolean taskManagerAllowed;

  public KioskPolicy setEnabled( boolean enabled ) {
    this.enabled = enabled;
    return this;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public KioskPolicy setDisabledHardwareKeys( String disabledHardwareKeys ) {
    this.disabledHardwareKeys = disabledHardwareKeys;
    return this;
  }

  public String getDisabledHardwareKeys() {
    return disabledHardwareKeys;
  }

  public KioskPolicy setHomePackage( String homePackage ) {
    this.homePackage = homePackage;
    return this;
  }

  public String getHomePackage() {
    return homePackage;
  }

  public KioskPolicy setSystemBarHidden( boolean systemBarHidden ) {
    this.systemBarHidden = systemBarHidden;
    return this;
  }

  public boolean isSystemBarHidden() {
    return systemBarHidden;
  }

  /**
   * The parameter isTaskManagerAllowed is stored in the taskManagerAllowed field.
   */
  public KioskPolicy setTaskManagerAllowed( boolean isTaskManagerAllowed ) {
    this.taskManagerAllowed = isTaskManagerAllowed;
    return this;
  }

  public boolean isTaskManagerAllowed() {
    return taskManagerAllowed;
  }

}
