/*
 * Descriptive record of one certificate, mostly text plus two long timestamps and an int version.
 * Setters return this so calls can be chained. Values are stored exactly as given, with no parsing
 * or cross-checking.
 */
package com.fenvezo.engine.jni;

public class Certificate {
    private String type;
    private String commonName;
    private String data;
    /**
     * The unit is not fixed here, and the value is 0 until set; nothing checks that the effective
     * time comes before this one.
     */
    private long expirationTime;
    private long effectiveTime;
    private String issuer;
    private String subject;
    private String serial;
    private String publicKey;
    /**
     * Defaults to 0 when never set.
     */
    private int version;
    /**
     * Held as text supplied by the caller, not computed here from publicKey; the class does not
     * check that the two match.
     */
    private String publicKeyCrc32;
    private String source;
    private String name;

    public Certificate setType(String val) {
        type = val;
        return this;
    }

    public String getType() {
        return type;
    }

    public Certificate setCommonName(String val) {
        commonName = val;
        return this;
    }

    public String getCommonName() {
        return commonName;
    }

    public Certificate setData(String val) {
        data = val;
        return this;
    }

    public String getData() {
        return data;
    }

    public Certificate setExpirationTime(long val) {
        expirationTime = val;
        return this;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public Certificate setEffectiveTime(long val) {
        effectiveTime = val;
        return this;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }

    public Certificate setIssuer(String val) {
        issuer = val;
        return this;
    }

    public String getIssuer() {
        return issuer;
    }

    public Certificate setSubject(String val) {
        subject = val;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public Certificate setSerial(String val) {
        serial = val;
        return this;
    }

    public String getSerial() {
       return serial;
    }

    public Certificate setPublicKey(String val) {
        publicKey = val;
        return this;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public Certificate setVersion(int val) {
        version = val;
        return this;
    }

    public int getVersion() {
        return version;
    }

    public Certificate setPublicKeyCrc32(String val) {
        publicKeyCrc32 = val;
        return this;
    }

    public String getPublicKeyCrc32() {
        return publicKeyCrc32;
    }

    public Certificate setSource(String val) {
        source = val;
        return this;
    }

    public String getSource() {
        return source;
    }

    public Certificate setName(String val) {
        name = val;
        return this;
    }

    public String getName() {
        return name;
    }
}
