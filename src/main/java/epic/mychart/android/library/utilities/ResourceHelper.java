package epic.mychart.android.library.utilities;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the app's resources in the app's current locale (the server's locale settings, see
 * {@link LocaleUtil}) rather than the device's.
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    /**
     * Puts the resources in the app's current locale at start-up.
     */
    public static void initialize(Resources resources) {
        resetLocale(resources);
    }

    /**
     * Puts the resources back in the app's current locale, e.g. after a screen in another one.
     */
    @SuppressWarnings("deprecation")
    public static void resetLocale(Resources resources) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(getLocale());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The app's current locale.
     */
    public static Locale getLocale() {
        return LocaleUtil.getCurrentLocale();
    }

    /**
     * The locale's code as the web pages take it in their path, e.g. "en-US".
     */
    public static String getLocaleCode(Locale locale) {
        return locale.toLanguageTag();
    }
}
