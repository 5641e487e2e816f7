/*
 * Holds a snapshot of one Wi-Fi connection: BSSID, SSID, IP and MAC address and a state as
 * strings, plus link speed, network id and signal strength as ints. Setters return void, unlike
 * the chained setters in the other beans, so each must be called as its own statement. Values are
 * stored without checks.
 */
package com.fenvezo.engine.jni;

public class WifiData
{
    private String bssid;
    private String ssid;
    private String ipAddress;
    private String macAddress;
    private String state;
    /**
     * The int fields default to 0 until set, which cannot be told apart from a real zero reading.
     */
    private int mbps;
    private int networkId;
    private int rssi;

    public void setBSSID(final String bssid)
    {
        this.bssid = bssid;
    }

    public String getBSSID()
    {
        return bssid;
    }

    public void setSSID(final String ssid)
    {
        this.ssid = ssid;
    }

    public String getSSID()
    {
        return ssid;
    }

    public void setIpAddress(final String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public void setMacAddress(final String macAddress)
    {
        this.macAddress = macAddress;
    }

    public String getMacAddress()
    {
        return macAddress;
    }

    public void setState(final String state)
    {
        this.state = state;
    }

    public String getState()
    {
        return state;
    }

    public void setMbps(final int mbps)
    {
        this.mbps = mbps;
    }

    public int getMbps()
    {
        return mbps;
    }

    public void setNetworkId(final int networkId)
    {
        this.networkId = networkId;
    }

    public int getNetworkId()
    {
        return networkId;
    }

    public void setRSSI(final int rssi)
    {
        this.rssi = rssi;
    }

    public int getRSSI()
    {
        return rssi;
    }
}
