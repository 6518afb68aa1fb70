package epic.mychart.android.library.utilities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * Sets up Firebase (for push notifications) from the app's google-services resources.
 */
public final class FirebaseInitializer {

    private FirebaseInitializer() {
    }

    /**
     * Whether the app's resources carry a Firebase configuration.
     */
    public static boolean isFirebaseConfigured(@NonNull Context context) {
        return FirebaseOptions.fromResource(context) != null;
    }

    /**
     * The configuration's sender id (the project number) that push tokens are requested for;
     * null without a configuration.
     */
    @Nullable
    public static String getProjectNumber(@NonNull Context context) {
        FirebaseOptions options = FirebaseOptions.fromResource(context);
        return options == null ? null : options.getGcmSenderId();
    }

    /**
     * The default Firebase app, set up from the configuration the first time; null without a
     * configuration.
     */
    @Nullable
    public static FirebaseApp getOrInitFirebaseApp(@NonNull Context context) {
        for (FirebaseApp app : FirebaseApp.getApps(context)) {
            if (FirebaseApp.DEFAULT_APP_NAME.equals(app.getName())) {
                return app;
            }
        }
        return FirebaseApp.initializeApp(context);
    }
}
