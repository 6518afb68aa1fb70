package epic.mychart.android.library.webapp;

/**
 * Tells the features whether their pages can be shown through the MyChart web app.
 */
public final class WebAppManager
{
    private WebAppManager()
    {
    }

    /**
     * @param hasSubjectAccess True when the page is opened without a patient (nopin mode).
     * @return True if the web app can show pages in the given mode.
     */
    public static boolean isWebAppEnabled(boolean hasSubjectAccess)
    {
        return WebAppHelper.isNppJumpEnabled(hasSubjectAccess);
    }

    /**
     * @return True if the patient estimates page can be shown through the web app.
     */
    public static boolean isPatientEstimatesEnabled()
    {
        return WebAppHelper.isMobileOptimizedWebEnabled();
    }
}
