package epic.mychart.android.library.api.general;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;

import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.customobjects.MyChartManager;

import java.util.Locale;

/**
 * WPAPIMyChartLibrary allows you to configure the MyChartLibrary with settings that override its default values.
 * Call WPAPIMyChartLibrary.getMyChartLibrary() to access the settings.
 */
public class WPAPIMyChartLibrary extends MyChartManager {

    /**
     * Null means the superclass decides which main activity intent to build.
     */
    public Class <? extends Activity> mainActivityClass = null;
    public Class <? extends Activity> idleTimeoutActivityClass = null;
    /**
     * Needed because null is a valid choice for the idle timeout class (no intent on timeout), so
     * null alone cannot mean "use the default".
     */
    public boolean idleTimeoutActivityClassSet = false;
    public WPAPIAppointmentLocationManager.IWPAppointmentArrivalCallback appointmentArrivalCallback;

    /**
     * Used to get the MyChartLibrary instance. Must initialize the library first.
     * @return MyChartLibrary library instance. Null if not initialized.
     */
    @Nullable
    public static WPAPIMyChartLibrary getMyChartLibrary() {
        // Returns null both before initialization and when the shared manager was created as some
        // other MyChartManager subclass.
        if (sMyChartManager != null && sMyChartManager instanceof WPAPIMyChartLibrary) {
            return (WPAPIMyChartLibrary) sMyChartManager;
        }

        return null;
    }

    /**
     * Initializes the MyChartLibrary to a WPAPIMyChartLibrary parameter. Can only be called once.
     */
    public static void initializeMyChartLibrary(Application application) throws Exception {
        // A second call throws even with the same application, because the shared manager cannot
        // be replaced once set.
        if (sMyChartManager != null) {
            throw new Exception("The MyChart Library is already initialized");
        }

        // The instance is stored before init runs, so a failure inside init leaves it set and
        // later calls to this method will still throw.
        sMyChartManager = new WPAPIMyChartLibrary();
        sMyChartManager.init(application);
    }

    /**
     * Used to determine if screenshots are enabled for the library.
     *
     * @return Flag indicating if screenshots are enabled or not.
     * @throws Exception If the library is not initialized.
     */
    public static boolean isScreenshotEnabled() throws Exception {
        // Both screenshot methods go through the shared manager and throw if the library has not
        // been initialized.
        return getMyChartManager().isScreenshotEnabledInternal();
    }

    /**
     * Sets whether screenshots are enabled for the library.
     *
     * @param activity The activity to apply the setting to.
     * @param secure The screenshot setting to apply.
     */
    public static void setScreenshotEnabled(@NonNull Activity activity, boolean secure) throws Exception {
        getMyChartManager().setScreenshotEnabledInternal(activity, secure);
    }

    /**
     * Returns the locale override specified by the environment framework implementer, if any.
     * @return The selected locale override, or null if not set.
     */
    @Nullable
    public Locale getLanguageLocaleOverride() {
        return getLanguageLocaleOverrideInternal();
    }

    /**
     * Returns the formatter locale override given by the calling framework, if any.
     * @return The formatter locale override, or null if not set.
     */
    @Nullable
    public Locale getFormatterLocaleOverride() {
        return getFormatterLocaleOverrideInternal();
    }

    /**
     * Returns The MyChartLanguageLocale.
     * @return The interface language locale.
     */
    @Nullable
    public Locale getMyChartLanguageLocale() {
        return getMyChartLanguageLocaleInternal();
    }

    /**
     * Returns The MyChartFormatterLocale.
     * @return The formatter language locale.
     */
    @Nullable
    public Locale getMyChartFormatterLocale() {
        return getMyChartFormatterLocaleInternal();
    }

    /**
     * Sets the locale for what language to use for all patient data and interface elements.
     *
     * @param context Calling context
     * @param locale  The desired locale, or null to reset to the default system behavior.
     */
    public void setLanguageLocaleOverride(@NonNull Context context, @Nullable Locale locale) {
        setLanguageLocaleOverrideInternal(context, locale);
    }

    /**
     * Sets the locale used for formatting numbers, dates, money, etc in the interface and patient data.
     *
     * @param context Calling context
     * @param locale  The desired locale, or null to reset to the default system behavior.
     */
    public void setFormatterLocaleOverride(@NonNull Context context, @Nullable Locale locale) {
        setFormatterLocaleOverrideInternal(context, locale);
    }


    /**
     * Sets the callback that will be called by the MyChartLibrary when an appointment arrival occurs.
     * @param callback The callback to call. Passing in null will reset the callback to what it was initially set to.
     */
    public void setAppointmentArrivalCallback(@Nullable WPAPIAppointmentLocationManager.IWPAppointmentArrivalCallback callback) {
        // Null is stored as is; the getter then falls back to the superclass callback rather than
        // returning null.
        this.appointmentArrivalCallback = callback;
    }

    /**
     * Returns the IWPAppointmentArrivalCallback as set by the user of the My Chart Library SDK.
     *
     * @return The IWPAppointmentArrivalCallback that should be called when an appointment arrival occurs.
     */
    @Override
    public WPAPIAppointmentLocationManager.IWPAppointmentArrivalCallback getAppointmentArrivalCallback() {
        if (appointmentArrivalCallback != null) {
            return appointmentArrivalCallback;
        }
        return super.getAppointmentArrivalCallback();
    }

    @Override
    public Class <? extends Activity> getIdleTimeoutActivityClass() {
        // When the flag is set the stored value is returned even if it is null, which turns off
        // the timeout intent.
        if (idleTimeoutActivityClassSet) {
            return idleTimeoutActivityClass;
        }
        return super.getIdleTimeoutActivityClass();
    }

    /**
     * Creates an intent to launch the main activity of the My Chart Library. MainActivityClass needs to be set prior
     * to calling this method.
     *
     * @param context The context of the app launching the main activity. Some info may be used to build the intent.
     * @param appActive (NOT USED. Needed to override internal My Chart Library function.)
     * @param actualViewer (NOT USED. Needed to override internal My Chart Library function.)
     *
     * @return Intent to launch the main activity, or the default intent if mainActivityClass is not set.
     */
    @Override
    public Intent getMainActivityIntent(Context context, boolean appActive, @Nullable IPEPerson actualViewer) {
        // The custom class is used with no extras, and appActive and actualViewer are ignored on
        // this path.
        if (mainActivityClass != null) {
            return new Intent(context, mainActivityClass);
        }

        return super.getMainActivityIntent(context, appActive, actualViewer);
    }

    /**
     * Sets the Class that will contain the intent to be launched when the user's session is deauthorized.
     *
     * @param idleTimeoutActivityClass The Class to be called from My Chart Library that contains the intent to be
     *                                 launched when the user's session is ended. Use null to prevent any intent from
     *                                 being launched.
     */
    public void setIdleTimeoutActivityClass(@Nullable Class<? extends Activity> idleTimeoutActivityClass) {
        this.idleTimeoutActivityClass = idleTimeoutActivityClass;
        // The flag has to be set along with the class so that a null class is honoured rather than
        // treated as unset.
        this.idleTimeoutActivityClassSet = true;
    }

    /**
     * Sets the MainActivity class that will be called to start the My Chart Library activity from other
     * Native library activities.
     *
     * @param mainActivityClass The MainActivity class to call. Null will reset to the default.
     */
    public void setMainActivityClass(@Nullable Class<? extends Activity> mainActivityClass){
        this.mainActivityClass = mainActivityClass;
    }

    /**
     * Resets the IdleTimeoutActivity class back to its default value.
     */
    public void useDefaultIdleTimeoutActivityClass() {
        // Clearing the flag is what brings back the default; nulling the class alone would
        // suppress the intent instead.
        this.idleTimeoutActivityClass = null;
        this.idleTimeoutActivityClassSet = false;
    }
}
