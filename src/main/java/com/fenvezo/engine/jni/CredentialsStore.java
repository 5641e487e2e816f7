package com.fenvezo.engine.jni;

/**
 * Payload for credentials store commands: an enabled flag plus the certificates to apply. Setters
 * return this, so calls can be chained.
 */
public class CredentialsStore {

    private boolean enabled;
    
    private Certificate[] certificates;

    /**
     * @param enabled
     * @return reference to this object for fluent API
     */
    public CredentialsStore setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
    
    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param certificates
     * @return reference to this object for fluent API
     */
    public CredentialsStore setCertificates(Certificate[] certificates) {
        // The array is kept as passed, not copied, so later changes to it by the caller show
        // through getCertificates. Null is kept as null.
        this.certificates = certificates;
        return this;
    }
    
    /**
     * @return the certificates
     */
    public Certificate[] getCertificates() {
        return certificates;
    }    
    
}
