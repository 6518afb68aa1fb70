/*
 * Installs a single WPAPIApplication as MyChartManager.sMyChartManager through
 * initializeApplication, and getApplication finds it again from there. The instance setters store
 * host-app choices: a main activity class, an idle-timeout activity class and arrival and
 * disclosure listeners. The overridden getters return these in place of the MyChartManager
 * defaults when they are set. The locale methods pass through LocaleUtil, converting between
 * java.util.Locale and PELocale. The static screenshot methods reach the instance through
 * MyChartManager.getMyChartManager(), so initializeApplication has to run first.
 */
package epic.mychart.android.library.api.classes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentArrivalListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPProminentDisclosureListener;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Locale;

/**
 * API object that controls an {@link Application}.
 *
 * The WPAPIApplication needs to be referenced upon startup via the
 * {@code WPAPIApplication.initializeApplication(Application application)} function
 */

public class WPAPIApplication extends MyChartManager {

    /**
     * When null, getAppointmentArrivalListener falls back to the superclass listener.
     */
    private IWPMonitoredAppointmentArrivalListener appointmentArrivalListener;
    private IWPProminentDisclosureListener prominentDisclosureListener;
    /**
     * When null, getMainActivityIntent defers to the superclass intent.
     */
    private Class mainActivityClass = null;
    private Class idleTimeoutActivityClass = null;
    /**
     * Tells apart an idle-timeout class set to null from one never set, so
     * setIdleTimeoutActivityClass(null) yields null instead of the superclass default.
     */
    private boolean hasIdleTimeoutActivityClass = false;

    /**
     * Private, so initializeApplication is the only place an instance is created.
     */
    private WPAPIApplication() { }

    /**
     * @return The MyChartManager object for a given application.
     */
    public static @Nullable WPAPIApplication getApplication() {
        // Returns null both before initialization and when the installed manager is some other
        // MyChartManager subclass.
        return (MyChartManager.sMyChartManager instanceof WPAPIApplication) ?
                (WPAPIApplication)MyChartManager.sMyChartManager : null;
    }

    public static void initializeApplication(Application application) throws Exception {
        // A second call throws here instead of replacing the manager that is already installed.
        if (MyChartManager.sMyChartManager != null) {
            throw new Exception("The application is already initialized");
        }
        // The instance is stored before init runs, so if init throws, the field stays set and a
        // retry hits the already-initialized exception.
        MyChartManager.sMyChartManager = new WPAPIApplication();
        MyChartManager.sMyChartManager.init(application);
    }

    /**
     * @return true if taking screenshots is enabled, false otherwise.
     * @throws Exception If MyChartManager is not initialized.
     */
    public static boolean isScreenshotEnabled() throws Exception {
        // Static wrapper that acts on whatever manager is installed, not only a WPAPIApplication.
        return MyChartManager.getMyChartManager().isScreenshotEnabledInternal();
    }

    /**
     * @param activity The activity to set the method on.
     * @param enabled true if screenshots should be enabled, false otherwise.
     * @throws Exception If MyChartManager is not initialized.
     */
    public static void setScreenshotEnabled(@NonNull Activity activity, boolean enabled) throws Exception {
        MyChartManager.getMyChartManager().setScreenshotEnabledInternal(activity, enabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IWPMonitoredAppointmentArrivalListener getAppointmentArrivalListener(){
        // A listener set here takes priority; null restores the superclass listener.
        return appointmentArrivalListener != null ? appointmentArrivalListener : super.getAppointmentArrivalListener();
    }

    @Nullable
    public Locale getCurrentLocale() {
        return LocaleUtil.getCurrentLocale();
    }

    @Nullable
    public Locale getCurrentLocaleOverride() {
        // Returns null when no override is stored, otherwise the PELocale converted to a Locale.
        PELocale currentLocaleOverride = LocaleUtil.getCurrentLocaleOverride();

        if (currentLocaleOverride != null) {
            return currentLocaleOverride.toLocale();
        }

        return null;
    }

    @Nullable
    public Locale getFormatterLocale() {
        // Converts the PELocale from LocaleUtil without a null check, unlike the override getters.
        return LocaleUtil.getFormatterLocale().toLocale();
    }

    @Nullable
    public Locale getFormatterLocaleOverride() {
        PELocale formatterLocaleOverride = LocaleUtil.getFormatterLocaleOverride();

        if (formatterLocaleOverride != null) {
            return formatterLocaleOverride.toLocale();
        }

        return null;
    }

    @Override
    public Class<? extends Activity> getIdleTimeoutActivityClass() {
        // The flag, not a null check, decides here, so an explicit null is returned as is.
        if (hasIdleTimeoutActivityClass) {
            return idleTimeoutActivityClass;
        }

        return super.getIdleTimeoutActivityClass();
    }

    @Override
    public Intent getMainActivityIntent(Context context, boolean isProxyAccess, @Nullable IPEPerson user) {
        // When a class is set, the intent targets it directly and isProxyAccess and user are not
        // used.
        if (mainActivityClass != null) {
            return new Intent(context, mainActivityClass);
        } else {
            return super.getMainActivityIntent(context, isProxyAccess, user);
        }
    }

    @Nullable
    public IWPProminentDisclosureListener getProminentDisclosureListener() {
        // No fallback: returns null until a listener is set.
        return prominentDisclosureListener;
    }

    public void setAppointmentArrivalListener(@Nullable IWPMonitoredAppointmentArrivalListener listener){
        this.appointmentArrivalListener = listener;
    }

    public void setCurrentLocaleOverride(@NonNull Context context, @Nullable Locale locale) {

        // Notify the PE SDK of the override being set.
        if (locale != null) {
            // A null locale clears the override; either way the new value is stored before the
            // switch below.
            LocaleUtil.setCurrentLocaleOverride(PELocale.fromLocale(locale));
        }
        else {
            LocaleUtil.setCurrentLocaleOverride(null);
        }

        //Alert SDK of Language Change Request
        com.brivitra.patientengagement.core.utilities.LocaleUtil.handleLocaleSwitch(context);
    }

    /**
     * Unlike setCurrentLocaleOverride, no locale-switch notification follows.
     */
    public void setFormatterLocaleOverride(@Nullable Locale locale) {
        // Notify the PE SDK of the override being set.
        if (locale != null) {
            LocaleUtil.setFormatterLocaleOverride(PELocale.fromLocale(locale));
        } else {
            LocaleUtil.setFormatterLocaleOverride(null);
        }
    }

    public void setIdleTimeoutActivityClass(@Nullable Class<? extends Activity> activityClass){
        idleTimeoutActivityClass = activityClass;
        // Set even for a null class, so null then overrides the superclass default.
        hasIdleTimeoutActivityClass = true;
    }

    /**
     * Passing null restores the superclass main activity intent.
     */
    public void setMainActivityClass(@Nullable Class<? extends Activity> activityClass){
        mainActivityClass = activityClass;
    }

    public void setProminentDisclosureListener(@Nullable IWPProminentDisclosureListener listener) {
        this.prominentDisclosureListener = listener;
    }

    public void useDefaultIdleTimeoutActivityClass() {
        // Clearing both fields makes getIdleTimeoutActivityClass defer to the superclass again.
        idleTimeoutActivityClass = null;
        hasIdleTimeoutActivityClass = false;
    }
}
