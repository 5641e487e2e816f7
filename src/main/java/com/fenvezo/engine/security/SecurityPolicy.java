/*
 * A mutable name, type and value triple whose setters return the same object, so SecurityInfoBean
 * can build and fill one in a single chained expression.
 */
package com.fenvezo.engine.security;

public class SecurityPolicy
{
    private String name;
    private SecurityPolicyType type;
    private String value;

    public enum SecurityPolicyScope
    {
        SECURITY_POLICY_TEM,
        SECURITY_POLICY_GLOBAL
    };

    public SecurityPolicy setName(String name)
    {
        this.name = name;
        return this;
    }

    public String getName()
    {
        return name;
    }

    public SecurityPolicy setType(SecurityPolicyType type)
    {
        this.type = type;
        return this;
    }

    public SecurityPolicyType getType()
    {
        return type;
    }

    public SecurityPolicy setValue(String value)
    {
        this.value = value;
        return this;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Shows only the name and value; the type is left out.
     */
    @Override
    public String toString()
    {
        return String.format("[name %s value %s]", name, value);
    }

}
