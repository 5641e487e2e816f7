/*
 * Pairs one network adapter's name with its IP address as two Strings, each null until set;
 * setters return void and validate nothing.
 */
package com.fenvezo.engine.jni;

public class NetworkAdapterInfo {

  private String adapterName;
  private String adapterIp;

  public void setAdapterName( String adapterName ) {
    this.adapterName = adapterName;
  }

  public String getAdapterName() {
    return adapterName;
  }

  public void setAdapterIp( String adapterIp ) {
    this.adapterIp = adapterIp;
  }

  public String getAdapterIp() {
    return adapterIp;
  }

}
