/*
 * Holds one process-wide OkHttpClient that is built on the first getClient call and then returned
 * to every later caller. The volatile field and a lock on INSTANCE make concurrent first calls
 * agree on a single client.
 */
package com.brivitra.patientengagement.core.okhttp;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.JvmStatic;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Singleton wrapper around an OkHttpClient instance.
 */
@StabilityInferred(parameters = 0)
public final class OkHttpClientSingleton {
    @NotNull
    public static final OkHttpClientSingleton INSTANCE = new OkHttpClientSingleton();
    public static final int $stable = 8;
    @Nullable
    private static volatile OkHttpClient client = null;

    private OkHttpClientSingleton() {
    }

    // Thread-safe lazy creation using double-checked locking
    @JvmStatic
    @NotNull
    public static final OkHttpClient getClient() {
        // Reading the volatile field once into a local keeps the common path to a single read. The
        // second check inside the lock stops two threads that both saw null from each building a
        // client.
        OkHttpClient localInstance = client;
        if (localInstance == null) {
            synchronized (INSTANCE) {
                localInstance = client;
                if (localInstance == null) {
                    localInstance = new OkHttpClient();
                    OkHttpClientSingleton.client = localInstance;
                }
            }
        }
        return localInstance;
    }
}
