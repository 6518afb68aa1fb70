package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;

/**
 * Static utility class for Android intent.
 */
public final class IntentUtil {

    private IntentUtil() {
    } // private constructor, static utility class

    /**
     * Compare two intents for equality.
     * @param intent1 The first intent.
     * @param intent2 The second intent.
     * @return True if both intents are null or equal, false otherwise.
     */
    public static boolean areIntentsEqual(@Nullable Intent intent1, @Nullable Intent intent2) {
        if (intent1 == null && intent2 == null) {
            return true;
        }

        if (intent1 == null || intent2 == null) {
            return false;
        }

        // filterEquals compares action, data, type, class and categories. Extras are not compared.
        return intent1.filterEquals(intent2);
    }

    /**
     * @param url The url to communicate with.
     * @return An intent that can be used to open the url via a browser or a external/installed application.
     */
    public static Intent getBrowserIntent(String url) {
        // Null or blank urls give a null intent. Callers must check for it.
        if (StringUtils.isNullOrWhiteSpace(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return getHttpGetIntent(uri);
    }

    /**
     * Gets the intent for an external app.
     * @param context The current activity context.
     * @param url The url to communicate with.
     * @return An intent that can be used to optionally launch this specific external app.
     */
    @Nullable
    public static Intent getExternalAppIntent(Context context, String url) {
        String packageName = "";
        String className = "";

        // The url is read as a query-like string of the form package=...&class=..., not as a real
        // URI.
        if ( StringUtils.isNullOrEmpty(url) ) {
            return null;
        }

        // url expected to include inputs as <package>=<type of content> & <class>=<type of content> (optional)
        String urlQueryString = url;

        // Sample email
        // package=com.microsoft.office.outlook&class=com.microsoft.office.outlook.MainActivity
        String[] inputs = urlQueryString.split("&");
        if ( inputs != null && inputs.length > 0 ) {
            for ( String input: inputs) {
                String[] parts = input.split("=");
                // Pairs without exactly one "=" are skipped. Key names match in any case, and
                // values are used as given.
                if ( parts != null && parts.length == 2) {
                    if ( StringUtils.usLowerCase(parts[0]).equals("package")) {
                        packageName = parts[1];
                    }
                    else if ( StringUtils.usLowerCase(parts[0]).equals("class")) {
                        className = parts[1];
                    }
                }
            }
        }

        Intent targetedIntent = null;

        // If we find package
        if (!StringUtils.isNullOrEmpty(packageName)) {
            targetedIntent = new Intent(Intent.ACTION_MAIN);

            // If package and activity class are available
            if (!StringUtils.isNullOrEmpty(className)) {
                targetedIntent.setClassName(packageName, className);
            }
            // If only package is passed as input, find the name of the class being launched.
            // Only done below API 30
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // On API 30 and above, a package given without a class yields null.
                // getLaunchIntentForPackage can also return null when the package is not installed
                // or has no launcher activity.
                targetedIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            }
            else {
                return null;
            }

            return targetedIntent;
        }

        return null;
    }

    /**
     * Returns an intent for the external browser app which opens the URL
     */
    public static Intent getExternalBrowserIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets this intent start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
    /**
     * Given a uri, get the intent needed for it
     * @param uri The uri to communicate with.
     * @return An intent that can be used to open the url via a browser or a external/installed application.
     */
    private static Intent getHttpGetIntent(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * True on the OnePlus KB2000, which needs extra handling for geo intents.
     */
    public static Boolean needExtraGeoIntentHandling(){
        // The manufacturer and model comparisons both ignore case.
        return Build.MANUFACTURER.equalsIgnoreCase("oneplus") && Build.MODEL.equalsIgnoreCase("kb2000");
    }
}
