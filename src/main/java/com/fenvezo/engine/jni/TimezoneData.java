package com.fenvezo.engine.jni;

/**
 * The device's time zone as the native client asks for it: its id, its names in one display style,
 * and its offsets from UTC in minutes.
 */
public class TimezoneData {

  private String id;
  private String standardName;
  private String daylightName;
  private int rawOffsetMinutes;
  private int currentOffsetMinutes;
  private int dstSavingsMinutes;
  private boolean usesDaylightTime;
  private boolean inDaylightTime;

  public void setId( String id ) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void setStandardName( String standardName ) {
    this.standardName = standardName;
  }

  public String getStandardName() {
    return standardName;
  }

  public void setDaylightName( String daylightName ) {
    this.daylightName = daylightName;
  }

  public String getDaylightName() {
    return daylightName;
  }

  public void setRawOffsetMinutes( int rawOffsetMinutes ) {
    this.rawOffsetMinutes = rawOffsetMinutes;
  }

  public int getRawOffsetMinutes() {
    return rawOffsetMinutes;
  }

  public void setCurrentOffsetMinutes( int currentOffsetMinutes ) {
    this.currentOffsetMinutes = currentOffsetMinutes;
  }

  public int getCurrentOffsetMinutes() {
    return currentOffsetMinutes;
  }

  public void setDstSavingsMinutes( int dstSavingsMinutes ) {
    this.dstSavingsMinutes = dstSavingsMinutes;
  }

  public int getDstSavingsMinutes() {
    return dstSavingsMinutes;
  }

  public void setUsesDaylightTime( boolean usesDaylightTime ) {
    this.usesDaylightTime = usesDaylightTime;
  }

  public boolean getUsesDaylightTime() {
    return usesDaylightTime;
  }

  public void setInDaylightTime( boolean inDaylightTime ) {
    this.inDaylightTime = inDaylightTime;
  }

  public boolean getInDaylightTime() {
    return inDaylightTime;
  }
}
