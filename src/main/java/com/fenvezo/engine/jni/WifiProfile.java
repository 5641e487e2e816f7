/*
 * Describes one saved Wi-Fi network. It holds an id, the SSID as both a name and hex, a priority,
 * and the allowed protocol, key-management, auth and cipher lists as strings. It also holds WEP or
 * WPA keys, a BSSID, a status, and enterprise (EAP) identity, certificate, password, phase-2 and
 * private-key fields. Setters return void and store values unchecked. Nothing here keeps the name
 * and hex forms of the SSID, or the WEP and WPA flags, in step. Six fields are transient.
 */
package com.fenvezo.engine.jni;

public class WifiProfile
{
    /**
     * Plain int defaulting to 0; unlike the transient fields below, it is kept by serialization.
     */
    private int networkId;
    private String ssidName;
    private String ssidHex;
    private int priority;
    /**
     * Each allowed-* set is a single string, so its list format is decided by whoever fills and
     * reads it; no parsing happens here.
     */
    private String allowedProtocols;
    private String allowedKeyManagement;
    private String allowedAuthAlgorithms;
    private String allowedPairwiseCiphers;
    private String allowedGroupCiphers;
    /**
     * wepKey, wepKeyIndex and wpaKey are transient. Serializers that honour the modifier, such as
     * Java serialization and Gson's defaults, leave them out, so after a round trip they come back
     * as null and 0.
     */
    private transient String wepKey;
    /**
     * Stored as given, with no range check against the number of WEP key slots.
     */
    private transient int wepKeyIndex;
    private transient String wpaKey;
    private String bssid;
    /**
     * isWep and isWpa are transient too, so they are not restored after serialization. Setting
     * both true, or both false, is accepted.
     */
    private transient boolean isWep;
    private transient boolean isWpa;
    /**
     * status is a free string with no values defined here.
     */
    private String status;
    private String anonymousIdentity;
    private String auth;
    private String identity;
    private String caCert;
    private String clientCert;
    private String eapValue;
    /**
     * Unlike the WEP and WPA keys, password and privateKey are not transient, so a serializer that
     * reads fields includes them.
     */
    private String password;
    private String phase2;
    private String privateKey;
    /**
     * Also transient, so it reads false after a round trip through such a serializer.
     */
    private transient boolean hiddenSsid;

    public void setNetworkId(final int networkId)
    {
        this.networkId = networkId;
    }

    public int getNetworkId()
    {
        return networkId;
    }

    public void setSsidName(final String ssidName)
    {
        this.ssidName = ssidName;
    }

    public String getSsidName()
    {
        return ssidName;
    }

    public void setSsidHex(final String ssidHex)
    {
        this.ssidHex = ssidHex;
    }

    public String getSsidHex()
    {
        return ssidHex;
    }

    public void setPriority(final int priority)
    {
        this.priority = priority;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setAllowedProtocols(final String allowedProtocols)
    {
        this.allowedProtocols = allowedProtocols;
    }

    public String getAllowedProtocols()
    {
        return allowedProtocols;
    }

    public void setAllowedKeyManagement(final String allowedKeyManagement)
    {
        this.allowedKeyManagement = allowedKeyManagement;
    }

    public String getAllowedKeyManagement()
    {
        return allowedKeyManagement;
    }

    public void setAllowedAuthAlgorithms(final String allowedAuthAlgorithms)
    {
        this.allowedAuthAlgorithms = allowedAuthAlgorithms;
    }

    public String getAllowedAuthAlgorithms()
    {
        return allowedAuthAlgorithms;
    }

    public void setAllowedPairwiseCiphers(final String allowedPairwiseCiphers)
    {
        this.allowedPairwiseCiphers = allowedPairwiseCiphers;
    }

    public String getAllowedPairwiseCiphers()
    {
        return allowedPairwiseCiphers;
    }

    public void setAllowedGroupCiphers(final String allowedGroupCiphers)
    {
        this.allowedGroupCiphers = allowedGroupCiphers;
    }

    public String getAllowedGroupCiphers()
    {
        return allowedGroupCiphers;
    }

    public void setWepKey(final String wepKey)
    {
        this.wepKey = wepKey;
    }

    public String getWepKey()
    {
        return wepKey;
    }

    public void setWepKeyIndex(final int wepKeyIndex)
    {
        this.wepKeyIndex = wepKeyIndex;
    }

    public int getWepKeyIndex()
    {
        return wepKeyIndex;
    }

    public void setWpaKey(final String wpaKey)
    {
        this.wpaKey = wpaKey;
    }

    public String getWpaKey()
    {
        return wpaKey;
    }

    public void setBssid(final String bssid)
    {
        this.bssid = bssid;
    }

    public String getBssid()
    {
        return bssid;
    }

    public void setWep(final boolean isWep)
    {
        this.isWep = isWep;
    }

    public boolean isWep()
    {
        return isWep;
    }

    public void setWpa(final boolean isWpa)
    {
        this.isWpa = isWpa;
    }

    public boolean isWpa()
    {
        return isWpa;
    }

    public void setStatus(final String status)
    {
        this.status = status;
    }

    public String getStatus()
    {
        return status;
    }

    public void setAnonymousIdentity(final String anonymousIdentity)
    {
        this.anonymousIdentity = anonymousIdentity;
    }

    public String getAnonymousIdentity()
    {
        return anonymousIdentity;
    }

    public void setAuth(final String auth)
    {
        this.auth = auth;
    }

    public String getAuth()
    {
        return auth;
    }

    public void setIdentity(final String identity)
    {
        this.identity = identity;
    }

    public String getIdentity()
    {
        return identity;
    }

    public void setCaCert(final String caCert)
    {
        this.caCert = caCert;
    }

    public String getCaCert()
    {
        return caCert;
    }

    public void setClientCert(final String clientCert)
    {
        this.clientCert = clientCert;
    }

    public String getClientCert()
    {
        return clientCert;
    }

    public void setEapValue(final String eapValue)
    {
        this.eapValue = eapValue;
    }

    public String getEapValue()
    {
        return eapValue;
    }

    public void setPassword(final String password)
    {
        this.password = password;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPhase2(final String phase2)
    {
        this.phase2 = phase2;
    }

    public String getPhase2()
    {
        return phase2;
    }

    public void setPrivateKey(final String privateKey)
    {
        this.privateKey = privateKey;
    }

    public String getPrivateKey()
    {
        return privateKey;
    }

    public void setHiddenSsid(final boolean hiddenSsid) {
        this.hiddenSsid = hiddenSsid;
    }

    public boolean getHiddenSsid() {
        return hiddenSsid;
    }
}
