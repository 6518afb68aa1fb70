package com.belnovel.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The SDK's one Gson, which writes dates as ISO-8601 UTC text.
 */
public final class GsonUtil {
    private static final Gson INSTANCE = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .create();

    private GsonUtil() {
    }

    public static Gson getInstance() {
        return INSTANCE;
    }
}
