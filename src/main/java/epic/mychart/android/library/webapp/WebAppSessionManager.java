package epic.mychart.android.library.webapp;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

/**
 * Ends the web app's session when the signed-in session is reset.
 */
public final class WebAppSessionManager
{
    private WebAppSessionManager()
    {
    }

    /**
     * Clears the shared web session, so the next web page starts with a new login token.
     *
     * @param context    Context of the caller
     * @param sessionKey Names the web app session being cleared; all web pages share one session
     */
    public static void clearSession(Context context, String sessionKey)
    {
        WebSessionManager.clearCurrentSession(context);
    }
}
