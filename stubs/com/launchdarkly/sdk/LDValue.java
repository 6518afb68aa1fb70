// Stand-in for the feature-flag client LaunchDarkly (com.launchdarkly android-client-sdk), which no
// registry reached here serves: the members the app calls. There is no flag service: every flag
// keeps the default the app asks with, and nothing is sent.
package com.launchdarkly.sdk;

import java.util.Objects;

public final class LDValue {
    private final String stringValue;

    private LDValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public static LDValue of(String value) {
        return new LDValue(value);
    }

    public String stringValue() {
        return stringValue;
    }

    /**
     * The value as JSON: a quoted string, or null.
     */
    @Override
    public String toString() {
        return stringValue == null ? "null" : "\"" + stringValue.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LDValue && Objects.equals(((LDValue) other).stringValue, stringValue);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(stringValue);
    }
}
