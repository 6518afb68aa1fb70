// Stand-in for the feature-flag client LaunchDarkly (com.launchdarkly android-client-sdk), which no
// registry reached here serves: the members the app calls. There is no flag service: every flag
// keeps the default the app asks with, and nothing is sent.
package com.launchdarkly.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ContextBuilder {
    private final String key;
    private final Map<String, LDValue> attributes = new LinkedHashMap<>();
    private final Set<String> privateAttributes = new LinkedHashSet<>();

    ContextBuilder(String key) {
        this.key = key;
    }

    /**
     * False, and nothing set, for an empty attribute name.
     */
    public boolean trySet(String attributeName, LDValue value) {
        if (attributeName == null || attributeName.isEmpty()) {
            return false;
        }
        attributes.put(attributeName, value);
        return true;
    }

    public ContextBuilder privateAttributes(String... attributeNames) {
        Collections.addAll(privateAttributes, attributeNames);
        return this;
    }

    public LDContext build() {
        return new LDContext(key, attributes, privateAttributes);
    }
}
