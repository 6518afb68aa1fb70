package epic.mychart.android.library.api.letters;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * This API class provides an interface for checking if, and getting {@link Intent}s for launching,
 * the Letters feature.
 */
public class WPAPILetters {

    /**
     * <p>This method is used to retrieve the {@link WPAPIAccessResult} for the letters feature.
     *
     * @return The corresponding {@link WPAPIAccessResult} for the letters feature.
     */
    @Deprecated
    public static WPAPIAccessResult accessResultForLetters() {
        // The first failing check decides the result: authentication, then server support, then
        // security.
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.LETTERS.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.LETTERS.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        } else {
            // Reached only when all three checks pass.
            return WPAPIAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * This method returns an {@link Intent} that you can pass to {@link Context#startActivity(Intent)}
     * to start the Letters activity.
     *
     * @param context The context within which to create the intent.
     *
     * @return An {@link Intent} corresponding to the Letters Activity.
     *
     * <p>
     * If {@link WPAPIAccessResult#ACCESS_ALLOWED} cannot be obtained by calling
     * {@link WPAPILetters#accessResultForLetters()}, you will get null if you call this method.
     */
    @Deprecated
    public static Intent makeLettersIntent(@NonNull Context context) {
        // Null is returned for every result other than ACCESS_ALLOWED.
        if (accessResultForLetters() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // Opens the letters activity class directly.
        return new Intent(context, BaseFeatureType.LETTERS.getActivityClass());
    }
}
