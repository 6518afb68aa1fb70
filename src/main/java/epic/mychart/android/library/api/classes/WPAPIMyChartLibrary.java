/*
 * Installs itself as the process-wide MyChartManager singleton through initializeMyChartLibrary
 * and lets the host app override behaviour the superclass provides by default. The appointment
 * arrival listener, main activity class and idle timeout activity class are stored in fields, and
 * each overridden getter returns the stored value in preference to the superclass default. Locale
 * overrides are not stored here; they are read from and written to LocaleUtil. The static
 * screenshot methods go through MyChartManager.getMyChartManager rather than this subclass.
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
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Locale;

@Deprecated
public class WPAPIMyChartLibrary extends MyChartManager {
    private IWPMonitoredAppointmentArrivalListener appointmentArrivalListener;
    private Class mainActivityClass = null;
    private Class idleTimeoutActivityClass = null;
    /**
     * Separates "custom class set to null" from "no custom class set", so that
     * setIdleTimeoutActivityClass(null) makes the getter return null instead of the superclass
     * default.
     */
    private boolean hasCustomIdleTimeoutActivityClass = false;

    /**
     * The constructor is private, so the only instance is the one created in
     * initializeMyChartLibrary.
     */
    private WPAPIMyChartLibrary() {}

    /**
     * This function returns the MyChartManager for the library.
     * @return The MyChartManager for the library. This will be null if the MyChartManager has not been created yet or if it is not a WPAPIMyChartLibrary
     */
    @Nullable
    public static WPAPIMyChartLibrary getMyChartLibrary() {
        // Reads the shared field directly, so an uninitialized library, or a manager of another
        // MyChartManager subclass, yields null here.
        MyChartManager manager = MyChartManager.sMyChartManager;
        if (manager != null && manager instanceof WPAPIMyChartLibrary) {
            return (WPAPIMyChartLibrary)manager;
        }
        return null;
    }

    /**
     * This returns the enabled/disabled state of screenshot capability of the app.
     * @return true if screenshot capability is enabled, false if disabled
     * @throws Exception if the MyChartManager used to get this cannot be obtained
     */
    public static boolean isScreenshotEnabled() throws Exception {
        MyChartManager manager = MyChartManager.getMyChartManager();
        return manager.isScreenshotEnabledInternal();
    }

    /**
     * This sets the enabled state of screenshot capability of the app.
     * @param isScreenshotEnabled true if screenshot capability is enabled, false if disabled
     * @throws Exception if the MyChartManager used to set this cannot be obtained
     */
    public static void setScreenshotEnabled(@NonNull Activity pActivity, boolean isScreenshotEnabled) throws Exception {
        MyChartManager manager = MyChartManager.getMyChartManager();
        manager.setScreenshotEnabledInternal(pActivity, isScreenshotEnabled);
    }

    public static void initializeMyChartLibrary(Application pApplication) throws Exception {
        // Only one initialization is allowed per process; a second call throws before any state is
        // changed.
        if (MyChartManager.sMyChartManager != null) {
            throw new Exception("The MyChart Library is already initialized");
        }
        MyChartManager manager = new WPAPIMyChartLibrary();
        // The singleton is published before init runs, so if init throws, the field stays set and
        // any later call to this method fails with the already-initialized exception.
        MyChartManager.sMyChartManager = manager;
        manager.init(pApplication);
    }

    @Override
    public IWPMonitoredAppointmentArrivalListener getAppointmentArrivalListener() {
        // A null listener, whether never set or cleared by setAppointmentArrivalListener(null),
        // falls back to the superclass listener.
        return appointmentArrivalListener != null ? appointmentArrivalListener : super.getAppointmentArrivalListener();
    }

    @Nullable
    public Locale getFormatterLocaleOverride() {
        PELocale myChartLocale = LocaleUtil.getFormatterLocaleOverride();
        return myChartLocale != null ? myChartLocale.toLocale() : null;
    }

    @Override
    public Class<? extends Activity> getIdleTimeoutActivityClass() {
        // For example, after setIdleTimeoutActivityClass(null) this returns null; after
        // useDefaultIdleTimeoutActivityClass it returns the superclass value.
        return hasCustomIdleTimeoutActivityClass ? idleTimeoutActivityClass : super.getIdleTimeoutActivityClass();
    }

    @Nullable
    public Locale getLanguageLocaleOverride() {
        PELocale myChartLocale = LocaleUtil.getCurrentLocaleOverride();
        return myChartLocale != null ? myChartLocale.toLocale() : null;
    }

    @Override
    public Intent getMainActivityIntent(Context pContext, boolean pAutoLogin, @Nullable IPEPerson pPerson) {
        // When a custom class is set, the intent targets that class and ignores pAutoLogin and
        // pPerson; only a null class defers to the superclass.
        if (mainActivityClass != null) {
            return new Intent(pContext, mainActivityClass);
        }
        return super.getMainActivityIntent(pContext, pAutoLogin, pPerson);
    }

    @Nullable
    public Locale getMyChartFormatterLocale() {
        return LocaleUtil.getFormatterLocale().toLocale();
    }

    @Nullable
    public Locale getMyChartLanguageLocale() {
        return LocaleUtil.getCurrentLocale();
    }

    public void setAppointmentArrivalListener(@Nullable IWPMonitoredAppointmentArrivalListener pListener) {
        appointmentArrivalListener = pListener;
    }

    public void setFormatterLocaleOverride(@NonNull Context pContext, @Nullable Locale pLocale) {
        // A null locale clears the formatter override rather than setting one.
        if (pLocale != null) {
            LocaleUtil.setFormatterLocaleOverride(PELocale.fromLocale(pLocale));
        } else {
            LocaleUtil.setFormatterLocaleOverride((PELocale) null);
        }
    }

    public void setIdleTimeoutActivityClass(@Nullable Class<? extends Activity> pIdleTimeoutActivityClass) {
        idleTimeoutActivityClass = pIdleTimeoutActivityClass;
        hasCustomIdleTimeoutActivityClass = true;
    }

    public void setLanguageLocaleOverride(@NonNull Context pContext, @Nullable Locale pLocale) {
        if (pLocale != null) {
            LocaleUtil.setCurrentLocaleOverride(PELocale.fromLocale(pLocale));
        } else {
            LocaleUtil.setCurrentLocaleOverride((PELocale) null);
        }

        // Only the language setter calls handleLocaleSwitch after updating the override;
        // setFormatterLocaleOverride updates the override without calling it.
        com.brivitra.patientengagement.core.utilities.LocaleUtil.handleLocaleSwitch(pContext);
    }

    public void setMainActivityClass(@Nullable Class<? extends Activity> pMainActivityClass) {
        mainActivityClass = pMainActivityClass;
    }

    public void useDefaultIdleTimeoutActivityClass() {
        // Clearing the flag as well as the field makes getIdleTimeoutActivityClass return the
        // superclass default again.
        idleTimeoutActivityClass = null;
        hasCustomIdleTimeoutActivityClass = false;
    }
}
