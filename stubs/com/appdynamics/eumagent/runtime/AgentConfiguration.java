// Stand-in for the monitoring agent's (AppDynamics EUM) configuration, which no registry serves.
package com.appdynamics.eumagent.runtime;

import android.content.Context;

public final class AgentConfiguration {
    public final Context context;
    public final String appKey;
    public final String collectorURL;
    public final String screenshotURL;
    public final int loggingLevel;
    public final boolean crashReportingEnabled;
    public final boolean traceparentHeaderEnabled;
    public final boolean screenshotsEnabled;

    private AgentConfiguration(Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        collectorURL = builder.collectorURL;
        screenshotURL = builder.screenshotURL;
        loggingLevel = builder.loggingLevel;
        crashReportingEnabled = builder.crashReportingEnabled;
        traceparentHeaderEnabled = builder.traceparentHeaderEnabled;
        screenshotsEnabled = builder.screenshotsEnabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Context context;
        private String appKey;
        private String collectorURL;
        private String screenshotURL;
        private int loggingLevel = 4;
        private boolean crashReportingEnabled;
        private boolean traceparentHeaderEnabled;
        private boolean screenshotsEnabled;

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder withCollectorURL(String collectorURL) {
            this.collectorURL = collectorURL;
            return this;
        }

        public Builder withScreenshotURL(String screenshotURL) {
            this.screenshotURL = screenshotURL;
            return this;
        }

        public Builder withLoggingLevel(int loggingLevel) {
            this.loggingLevel = loggingLevel;
            return this;
        }

        public Builder withCrashReportingEnabled(boolean enabled) {
            this.crashReportingEnabled = enabled;
            return this;
        }

        public Builder withTraceparentHeaderEnabled(boolean enabled) {
            this.traceparentHeaderEnabled = enabled;
            return this;
        }

        public Builder withScreenshotsEnabled(boolean enabled) {
            this.screenshotsEnabled = enabled;
            return this;
        }

        public AgentConfiguration build() {
            return new AgentConfiguration(this);
        }
    }
}
