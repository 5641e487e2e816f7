/*
 * Value kind recorded with each SecurityPolicy next to its name.
 */
package com.fenvezo.engine.security;

public enum SecurityPolicyType
{
    TYPE_BOOLEAN,
    TYPE_INTEGER,
    TYPE_STRING,
    TYPE_MILLISECONDS
};
