// Stand-in for the feature-flag client LaunchDarkly (com.launchdarkly android-client-sdk), which no
// registry reached here serves: the members the app calls. There is no flag service: every flag
// keeps the default the app asks with, and nothing is sent.
package com.launchdarkly.sdk;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class LDContext {
    private final String key;
    private final Map<String, LDValue> attributes;
    private final Set<String> privateAttributes;

    LDContext(String key, Map<String, LDValue> attributes, Set<String> privateAttributes) {
        this.key = key;
        this.attributes = Collections.unmodifiableMap(attributes);
        this.privateAttributes = Collections.unmodifiableSet(privateAttributes);
    }

    public static ContextBuilder builder(String key) {
        return new ContextBuilder(key);
    }

    public String getKey() {
        return key;
    }

    public LDValue getValue(String attributeName) {
        return attributes.get(attributeName);
    }

    public boolean isPrivate(String attributeName) {
        return privateAttributes.contains(attributeName);
    }
}
