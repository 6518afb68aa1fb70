package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import epic.mychart.android.library.customobjects.MyChartManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * What a test build of the library says about itself, read from the host app's manifest
 * meta-data: the day it expires (yyyy-MM-dd) and whether it reports the default app id. A build
 * with an expiry date is a test library; MyChartRefComponentAPI.isTestLibraryExpired checks the
 * date and login is refused once it has passed.
 */
public final class TestLibraryInfo {
    static final String EXPIRATION_DATE_KEY = "epic.mychart.android.library.TestLibraryExpirationDate";
    static final String USE_DEFAULT_APP_ID_KEY = "epic.mychart.android.library.TestLibraryUsesDefaultAppId";

    private TestLibraryInfo() {
    }

    public static boolean hasExpirationDate() {
        return getExpirationDate() != -1;
    }

    /**
     * @return the expiry as milliseconds since the epoch, or -1 when the build has none.
     */
    public static long getExpirationDate() {
        Bundle metaData = getMetaData();
        String date = metaData == null ? null : metaData.getString(EXPIRATION_DATE_KEY);
        if (date == null) {
            return -1;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            return format.parse(date.trim()).getTime();
        } catch (ParseException e) {
            // A date that can't be read counts as already expired rather than as no date.
            return 0;
        }
    }

    public static boolean shouldUseDefaultAppId() {
        Bundle metaData = getMetaData();
        return metaData != null && metaData.getBoolean(USE_DEFAULT_APP_ID_KEY, false);
    }

    /**
     * A self-submitted app built against a test library.
     */
    public static boolean isSelfSubmittedTestLibrary() {
        return hasExpirationDate();
    }

    public static String getSelfSubmittedMessage() {
        return "This app is built with a MyChart test library. Test libraries are not for release.";
    }

    public static String getExpiredMessage() {
        return "This MyChart test library has expired. Build the app with a current library to log in.";
    }

    @Nullable
    private static Bundle getMetaData() {
        Context context = MyChartManager.applicationContext;
        return context == null ? null : context.getApplicationInfo().metaData;
    }
}
