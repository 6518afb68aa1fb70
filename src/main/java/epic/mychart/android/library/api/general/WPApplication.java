/*
 * Abstract application base for host apps to extend. Every override here only calls the
 * BaseApplication version, so behavior stays that of the parent while these settings are reachable
 * through this class.
 */
package epic.mychart.android.library.api.general;

import android.app.Activity;

import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentArrivalListener;
import epic.mychart.android.library.customobjects.BaseApplication;

/**
 * Abstract application class that exposes the library's application settings to the host app.
 */
public abstract class WPApplication extends BaseApplication
{
    /**
     * The screenshot setting, main activity, idle-timeout activity and appointment-arrival
     * callback all come straight from BaseApplication; a subclass overrides these methods to
     * change them.
     */
    @Override
    public boolean isScreenshotEnabled()
    {
        return super.isScreenshotEnabled();
    }

    @Override
    public void setScreenshotEnabled(Activity activity, boolean enabled)
    {
        super.setScreenshotEnabled(activity, enabled);
    }

    @Override
    public Class<? extends Activity> getMainActivityClass()
    {
        return super.getMainActivityClass();
    }

    @Override
    public Class<? extends Activity> getIdleTimeoutActivityClass()
    {
        return super.getIdleTimeoutActivityClass();
    }

    @Override
    public IWPMonitoredAppointmentArrivalListener getAppointmentArrivalCallback()
    {
        return super.getAppointmentArrivalCallback();
    }
}
