package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.locales.PELocale;

import java.util.Locale;

/**
 * Locale helpers backed by the application component API, falling back to English (US)
 * when no application component is registered.
 */
public class LocaleUtilLegacy {

    /**
     * @return server locale, or English (US) when no application API is available
     */
    public static PELocale serverLocale() {
        // The lookup happens on every call rather than being cached, so a component registered
        // later is picked up by the next call.
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get
                (ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return applicationComponentAPI != null
                ? applicationComponentAPI.getServerLocale()
                : PELocale.getEnglishUS();
    }

    /** Returns the PELocale that is meant for command based api calls.
     * @return PELocale for the app.
     */
    public static PELocale commandLocale() {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get
                (ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Same fallback as serverLocale: English (US) when the application component is absent.
        return applicationComponentAPI != null
                ? applicationComponentAPI.getCommandLocale()
                : PELocale.getEnglishUS();
    }


    /**
     * @return the locale the app currently shows, or English (US) when no application API is available
     */
    public static PELocale currentPELocale() {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get
                (ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return applicationComponentAPI != null
                ? applicationComponentAPI.getCurrentLocale()
                : PELocale.getEnglishUS();
    }

    /** Returns the default {@link com.brivitra.patientengagement.core.locales.PELocale}.
     * <br>See {@link IApplicationComponentAPI#getDefaultLocale()}
     * @return PELocale for the default locale, or English (US) when no application API is available.
     */
    public static PELocale defaultLocale() {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get
                (ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return applicationComponentAPI != null
                ? applicationComponentAPI.getDefaultLocale()
                : PELocale.getEnglishUS();
    }


    /**
     * @return java.util.Locale used for formatting
     */
    public static Locale getFormatterLocale() {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get
                (ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Only the fallback branch builds English (US); any non-null API result is converted with
        // toLocale().
        return applicationComponentAPI != null
                ? applicationComponentAPI.getFormatterLocale().toLocale()
                : PELocale.getEnglishUS().toLocale();
    }

    /**
     * @param epicLocale PE json based Locale
     * @param context context
     * @return localized resources for the given locale
     */
    public static Resources getLocalizedResources(@NonNull Context context, @NonNull PELocale epicLocale) {
        // Copy the configuration first, so setting the locale does not change the configuration of
        // the caller's resources.
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        // The PELocale code is parsed as a BCP 47 language tag; a code that does not parse yields
        // an undetermined locale, not an exception.
        conf.setLocale(Locale.forLanguageTag(epicLocale.getCode()));
        // The returned Resources come from a separate configuration context and are not tied to
        // the caller's own locale.
        return context.createConfigurationContext(conf).getResources();
    }

    public static Resources getEnglishResources(@NonNull Context context) {
        return getLocalizedResources(context, PELocale.getEnglishUS());
    }

    /**
     * Defaults to true when no MyChartRef component is registered.
     */
    public static boolean isOrderMonthWeekday() {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        return myChartRefComponentAPI == null || myChartRefComponentAPI.isOrderMonthWeekday();
    }

    /**
     * Checks app R to see if the locale should present content from right to left.
     */
    public static boolean isRightToLeft(Context context) {
        // A null context or null resources reports left-to-right rather than throwing.
        if (context != null && context.getResources() != null) {
            return context.getResources().getBoolean(R.bool.wp_is_right_to_left);
        }

        return false;
    }

    /** Returns the {@link PELocale} that is meant for currency formatting.
     * <br>See {@link IApplicationComponentAPI#getCurrencyFormatterLocale()}
     * @return PELocale for the app.
     */
    public static PELocale getCurrencyFormatterLocale() {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get
                (ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return applicationComponentAPI != null
                ? applicationComponentAPI.getCurrencyFormatterLocale()
                : PELocale.getEnglishUS();
    }

}
