package com.fenvezo.engine.jni;

/**
 * One row of the telephony carriers (APN) provider, as ApnFunctions copies it for the native client.
 * Columns the provider does not have stay null; current stays 0.
 */
public class ApnData {

  private String id;
  private String name;
  private String numeric;
  private String mcc;
  private String mnc;
  private String apn;
  private String user;
  private String server;
  private String password;
  private String proxy;
  private String port;
  private String mmsProxy;
  private String mmsPort;
  private String mmsc;
  private String authType;
  private String type;
  private String protocol;
  private String roamingProtocol;
  private int current;

  public void setId( String id ) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setNumeric( String numeric ) {
    this.numeric = numeric;
  }

  public String getNumeric() {
    return numeric;
  }

  public void setMcc( String mcc ) {
    this.mcc = mcc;
  }

  public String getMcc() {
    return mcc;
  }

  public void setMnc( String mnc ) {
    this.mnc = mnc;
  }

  public String getMnc() {
    return mnc;
  }

  public void setApn( String apn ) {
    this.apn = apn;
  }

  public String getApn() {
    return apn;
  }

  public void setUser( String user ) {
    this.user = user;
  }

  public String getUser() {
    return user;
  }

  public void setServer( String server ) {
    this.server = server;
  }

  public String getServer() {
    return server;
  }

  public void setPassword( String password ) {
    this.password = password;
  }

  public String getPassword() {
    return password;
  }

  public void setProxy( String proxy ) {
    this.proxy = proxy;
  }

  public String getProxy() {
    return proxy;
  }

  public void setPort( String port ) {
    this.port = port;
  }

  public String getPort() {
    return port;
  }

  public void setMmsProxy( String mmsProxy ) {
    this.mmsProxy = mmsProxy;
  }

  public String getMmsProxy() {
    return mmsProxy;
  }

  public void setMmsPort( String mmsPort ) {
    this.mmsPort = mmsPort;
  }

  public String getMmsPort() {
    return mmsPort;
  }

  public void setMmsc( String mmsc ) {
    this.mmsc = mmsc;
  }

  public String getMmsc() {
    return mmsc;
  }

  public void setAuthType( String authType ) {
    this.authType = authType;
  }

  public String getAuthType() {
    return authType;
  }

  public void setType( String type ) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public void setProtocol( String protocol ) {
    this.protocol = protocol;
  }

  public String getProtocol() {
    return protocol;
  }

  public void setRoamingProtocol( String roamingProtocol ) {
    this.roamingProtocol = roamingProtocol;
  }

  public String getRoamingProtocol() {
    return roamingProtocol;
  }

  public void setCurrent( int current ) {
    this.current = current;
  }

  public int getCurrent() {
    return current;
  }
}
