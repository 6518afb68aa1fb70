package epic.mychart.android.library.api.interfaces.listeners;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.api.interfaces.IWPDeepLink;

/**
 * A listener for what happens during based events during login.
 */
public interface IWPOnLoginListener {
    /**
     * Passes a {@link FragmentActivity} to be used for the display of WPWebViews to the listener.
     * @return A {@link FragmentActivity} to pass to the listener.
     */
    FragmentActivity getFragmentActivity();

    /**
     * Passes a {@link Fragment} to be used for the display of WPWebViews to the listener.
     * @return A {@link Fragment} to pass to the listener.
     */
    Fragment getFragment();

    /**
     * Passes the current context to the listener.
     * @return The current {@link Context}
     * @deprecated Context can be retrieved from getFragment().getContext() or from getFragmentActivity
     */
    @Deprecated
    default Context getContext() {
        // getFragment() is called twice, so an implementation must return the same fragment on
        // both calls. The fragment takes precedence, and its context can be null when it is not
        // attached.
        if (getFragment() != null) {
            return getFragment().getContext();
        } else {
            // Used only when there is no fragment. FragmentActivity is itself a Context, and if it
            // is also null, null is returned.
            return getFragmentActivity();
        }
    }

    /**
     * Receives the result of an activity that has been terminated and an associated deep link.
     * @param status The terminated status.
     * @param customStatus The custom status integer returned by the activity.
     * @param data The intent returned by the activity.
     * @param deepLink The deep link associated with the result.
     */
    void onActivityResult(int status, int customStatus, Intent data, IWPDeepLink deepLink);

    /**
     * Launches an activity.
     * @param intent The intent that will be used to launch the activity.
     * @param startingStatus A status to be passed to the activity that will be used to track the eventual completion of the custom workflow.
     */
    void startActivityForResult(Intent intent, int startingStatus);
}
