// Stand-in for the feature-flag client LaunchDarkly (com.launchdarkly android-client-sdk), which no
// registry reached here serves: the members the app calls. There is no flag service: every flag
// keeps the default the app asks with, and nothing is sent.
package com.launchdarkly.sdk.android;

public final class LDConfig {
    public final String mobileKey;
    public final Builder.AutoEnvAttributes autoEnvAttributes;

    private LDConfig(Builder builder) {
        mobileKey = builder.mobileKey;
        autoEnvAttributes = builder.autoEnvAttributes;
    }

    public static final class Builder {
        public enum AutoEnvAttributes {
            Enabled,
            Disabled
        }

        private final AutoEnvAttributes autoEnvAttributes;
        private String mobileKey;

        public Builder(AutoEnvAttributes autoEnvAttributes) {
            this.autoEnvAttributes = autoEnvAttributes;
        }

        public Builder mobileKey(String mobileKey) {
            this.mobileKey = mobileKey;
            return this;
        }

        public LDConfig build() {
            return new LDConfig(this);
        }
    }
}
