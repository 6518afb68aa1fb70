// Stand-in for the survey client Medallia Digital (com.medallia.digital.mobilesdk), which no
// registry reached here serves: the members the app calls. It keeps the custom parameters in the
// process, shows no survey and sends nothing anywhere.
package com.medallia.digital.mobilesdk;

import android.app.Application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MedalliaDigital {
    private static final Map<String, Object> customParameters = new ConcurrentHashMap<>();
    private static volatile Application application;

    private MedalliaDigital() {
    }

    public interface ResultCallback {
        void onSuccess();

        void onError(Exception error);
    }

    public static void init(Application app, String apiToken, ResultCallback callback) {
        if (apiToken == null || apiToken.isEmpty()) {
            callback.onError(new IllegalArgumentException("No API token"));
            return;
        }
        application = app;
        callback.onSuccess();
    }

    /**
     * A null value removes the parameter.
     */
    public static void setCustomParameter(String name, Object value) {
        if (value == null) {
            customParameters.remove(name);
        } else {
            customParameters.put(name, value);
        }
    }

    public static Map<String, Object> getCustomParameters() {
        return customParameters;
    }
}
