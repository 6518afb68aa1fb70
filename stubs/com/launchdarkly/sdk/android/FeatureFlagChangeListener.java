// Stand-in for the feature-flag client LaunchDarkly (com.launchdarkly android-client-sdk), which no
// registry reached here serves: the members the app calls. There is no flag service: every flag
// keeps the default the app asks with, and nothing is sent.
package com.launchdarkly.sdk.android;

public interface FeatureFlagChangeListener {
    void onFeatureFlagChange(String flagKey);
}
