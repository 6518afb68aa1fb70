// Stand-in for the feature-flag client LaunchDarkly (com.launchdarkly android-client-sdk), which no
// registry reached here serves: the members the app calls. There is no flag service: every flag
// keeps the default the app asks with, and nothing is sent.
package com.launchdarkly.sdk.android;

import android.app.Application;

import com.launchdarkly.sdk.LDContext;
import com.launchdarkly.sdk.LDValue;

import java.io.Closeable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

public final class LDClient implements Closeable {
    private static volatile LDClient instance;

    private final LDConfig config;
    private volatile LDContext context;
    private final Map<String, List<FeatureFlagChangeListener>> listeners = new java.util.concurrent.ConcurrentHashMap<>();

    private LDClient(LDConfig config, LDContext context) {
        this.config = config;
        this.context = context;
    }

    /**
     * The first call makes the client; later calls return it. No flags are fetched, so none waits.
     */
    public static synchronized LDClient init(Application application, LDConfig config, LDContext context, int startWaitSeconds) {
        if (instance == null) {
            instance = new LDClient(config, context);
        }
        return instance;
    }

    public static LDClient get() throws LaunchDarklyException {
        LDClient client = instance;
        if (client == null) {
            throw new LaunchDarklyException("LDClient.get() was called before init()!");
        }
        return client;
    }

    public boolean boolVariation(String flagKey, boolean defaultValue) {
        return defaultValue;
    }

    public double doubleVariation(String flagKey, double defaultValue) {
        return defaultValue;
    }

    public String stringVariation(String flagKey, String defaultValue) {
        return defaultValue;
    }

    public Map<String, LDValue> allFlags() {
        return Collections.emptyMap();
    }

    public void registerFeatureFlagListener(String flagKey, FeatureFlagChangeListener listener) {
        listeners.computeIfAbsent(flagKey, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /**
     * Switches to the context at once: there are no flags to fetch for it.
     */
    public Future<Void> identify(LDContext context) {
        this.context = context;
        return CompletableFuture.completedFuture(null);
    }

    public void flush() {
    }

    @Override
    public void close() {
        synchronized (LDClient.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
