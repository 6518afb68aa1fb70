package epic.mychart.android.library.api.authentication;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.api.interfaces.IWPDeepLink;

/**
 * The interface to detect callbacks from the login UI
 */

public interface IWPOnLoginListener {
    /**
     * Starts a new activity.
     * @param intent The intent to start the activity.
     * @param requestCode The request code of the activity.
     */
    void startActivityForResult(Intent intent, int requestCode);

    /**
     * Gets the host activity.
     * @return The activity that is hosting the controller.
     */
    FragmentActivity getFragmentActivity();

    /**
     * Gets the parent fragment.
     * @return The parent fragment that is hosting the controller.
     */
    Fragment getFragment();

    /**
     * Callback for each activity started for result from the controller
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity.
     * @param data An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     * @param deepLink The deep link associated to this login session.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLink);

    /**
     * Gets the host context.
     * @return The context that is hosting the controller.
     * @deprecated Use {@link #getFragmentActivity()} instead.
     */
    @Deprecated
    Context getContext();
}
