package epic.mychart.android.library.api.interfaces.listeners;

import android.app.Activity;

/**
 * An implementer can specify a UI to be used or note that the host application will display its own UI.
 */
public interface IWPOnLogoutListener {
    /**
     * Called when the logout workflow starts.
     * @param activity The activity that initiated the logout process.
     */
    void onLogoutStarted(Activity activity);
    /**
     * Called when the logout workflow is finished.
     * @param activity The activity that initiated the logout process.
     */
    void onLogoutFinished(Activity activity);

    /**
     * Determines if we should use custom UI depending on host app's context.
     * @return If {@code true}, we'll display a WPWebView and until {@link IWPOnLogoutListener#canDismissUI()} is called. If {@code false}, no UI will be displayed and {@link IWPOnLogoutListener#canDismissUI()}  will be immediately called.
     */
    boolean shouldUseCustomUI();

    /**
     * The web workflow has finished.
     */
    void canDismissUI();
}
