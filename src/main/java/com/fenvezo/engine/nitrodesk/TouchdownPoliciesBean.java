/*
 * Collects what TouchdownParser.loadPoliciesFromFile reads from a policy file: a reset marker and
 * key/value entries. addPolicy overwrites an existing key. getPolicies returns the held map
 * itself, not a copy.
 */
package com.fenvezo.engine.nitrodesk;

import java.util.HashMap;
import java.util.Map;

public class TouchdownPoliciesBean
{
    private boolean reset;
    private Map<String, String> policies = new HashMap<String, String>();

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public boolean isReset() {
        return reset;
    }

    public void addPolicy(String key, String value) {
        policies.put(key, value);
    }

    public Map<String, String> getPolicies() {
        return policies;
    }
}
