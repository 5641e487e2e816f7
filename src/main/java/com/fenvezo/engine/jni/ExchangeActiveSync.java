package com.fenvezo.engine.jni;

/**
 * Payload for Exchange account commands: an enabled flag and the accounts to apply. Setters return
 * this for chaining.
 */
public class ExchangeActiveSync {

    private boolean enabled;
    
    private ExchangeAccount[] exchangeAccounts;

    /**
     * @param enabled
     * @return reference to this object for fluent API
     */
    public ExchangeActiveSync setEnabled(boolean enabled) {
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
     * @param exchangeAccounts
     * @return reference to this object for fluent API
     */
    public ExchangeActiveSync setExchangeAccounts(ExchangeAccount[] exchangeAccounts) {
        // The array is kept as passed, not copied. An empty or null array is stored unchanged.
        this.exchangeAccounts = exchangeAccounts;
        return this;
    }
    
    /**
     * @return the exchangeAccounts
     */
    public ExchangeAccount[] getExchangeAccounts() {
        return exchangeAccounts;
    }
    
}
