/*
 * Describes one circular geofence region: an id, centre latitude and longitude, a radius, an
 * expiration and a transition mask, plus a free-text description. Every setter returns this, so
 * calls can be chained. toGeofence copies every field except the description into a Google Play
 * services Geofence through its Builder. Nothing is checked here, so any validation happens inside
 * that Builder.
 */
package com.fenvezo.engine.jni;

import com.google.android.gms.location.Geofence;

public class GmsGeofence {

  private String id;
  private double latitude;
  private double longitude;
  /**
   * Passed straight to setCircularRegion, which takes the radius in metres.
   */
  private float radius;
  /**
   * Passed to setExpirationDuration, which takes milliseconds or Geofence.NEVER_EXPIRE (-1).
   */
  private long expirationDuration;
  /**
   * Passed as-is to setTransitionTypes, so it holds a bitmask of Geofence transition constants;
   * for example, ENTER (1) | EXIT (2) gives 3.
   */
  private int transitionType;

  //a description for the geofence, not sent to GMS
  private String description;

  public GmsGeofence setId( String id ) {
    this.id = id;
    return this;
  }

  public String getId() {
    return this.id;
  }

  public GmsGeofence setLatitude( double latitude ) {
    this.latitude = latitude;
    return this;
  }

  public double getLatitude() {
    return this.latitude;
  }

  public GmsGeofence setLongitude( double longitude ) {
    this.longitude = longitude;
    return this;
  }

  public double getLongitude() {
    return this.longitude;
  }

  public GmsGeofence setRadius( float radius ) {
    this.radius = radius;
    return this;
  }

  public float getRadius() {
    return this.radius;
  }

  public GmsGeofence setExpirationDuration( long expirationDuration ) {
    this.expirationDuration = expirationDuration;
    return this;
  }

  public long getExpirationDuration() {
    return this.expirationDuration;
  }

  public GmsGeofence setTransitionType( int transitionType ) {
    this.transitionType = transitionType;
    return this;
  }

  public int getTransitionType() {
    return this.transitionType;
  }

  public GmsGeofence setDescription( String description ) {
    this.description = description;
    return this;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Convert to google geofence object to be use with google API
   */
  public Geofence toGeofence() {
    // Builds a new Geofence on each call, so later setter calls do not change geofences already
    // returned.
    return new Geofence.Builder()
        .setRequestId( getId() )
        .setTransitionTypes( transitionType )
        .setCircularRegion( getLatitude(), getLongitude(), getRadius() )
        .setExpirationDuration( expirationDuration )
        .build();
  }

}
