/*
 * Carries one location fix: provider, latitude, longitude and time, plus optional altitude,
 * bearing, accuracy and speed. The optional values share dataFlags as a presence bitmask. Each of
 * their setters stores the value and ORs in its GpsHas bit, so a reader should test the flag
 * before trusting the matching getter. Calling setDataFlags after those setters replaces the bits
 * they added.
 */
package com.fenvezo.engine.jni;

public class GpsLocationData {

  public static final int GpsLocationStrSize = 128;

  /**
   * The bits are distinct, so they combine; a fix with altitude and speed has flags 0x01 | 0x08 =
   * 0x09.
   */
  public static final byte GpsHasAltitude = 0x01;
  public static final byte GpsHasAccuracy = 0x02;
  public static final byte GpsHasBearing  = 0x04;
  public static final byte GpsHasSpeed    = 0x08;

  private String  provider;
  /**
   * Starts at 0, meaning no optional value is present.
   */
  private byte    dataFlags;
  private double  longitude;
  private double  latitude;
  private long    time;
  private double  altitude;
  private float   bearing;
  private float   accuracy;
  private float   speed;

  public void setProvider( String provider ) {
    this.provider = provider;
  }

  public String getProvider() {
    return provider;
  }

  public void setDataFlags( byte dataFlags ) {
    this.dataFlags = dataFlags;
  }

  public byte getDataFlags() {
    return dataFlags;
  }

  public void setLongitude( double longitude ) {
    this.longitude = longitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLatitude( double latitude ) {
    this.latitude = latitude;
  }

  public double getLatitude() {
    return latitude;
  }

  public void setTime( long time ) {
    this.time = time;
  }

  public long getTime() {
    return time;
  }

  public void setAltitude( double altitude ) {
    this.altitude = altitude;
    // These setters only add bits and never clear them, so storing an altitude of 0 still marks
    // altitude as present.
    dataFlags |= GpsHasAltitude;
  }

  public double getAltitude() {
    return altitude;
  }

  public void setBearing( float bearing ) {
    this.bearing = bearing;
    dataFlags |= GpsHasBearing;
  }

  public float getBearing() {
    return bearing;
  }

  public void setAccuracy( float accuracy ) {
    this.accuracy = accuracy;
    dataFlags |= GpsHasAccuracy;
  }

  public float getAccuracy() {
    return accuracy;
  }

  public void setSpeed( float speed ) {
    this.speed = speed;
    dataFlags |= GpsHasSpeed;
  }

  public float getSpeed() {
    return speed;
  }

}
