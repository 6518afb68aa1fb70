/*
 * Reports whether the device has a connected active network by asking the system connectivity
 * service through the activity's base context; isNetworkAvailable simply delegates to isConnected.
 */
package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil2 {

    private NetworkUtil2() { }

    public static NetworkInfo getActiveNetworkInfo(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or no network is active, and isConnected treats
        // that as offline.
        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null)
        {
            return connectivityManager.getActiveNetworkInfo();
        }
        return null;
    }

    public static boolean isConnected(Activity activity)
    {
        NetworkInfo activeNetwork = getActiveNetworkInfo(activity);
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isNetworkAvailable(Activity activity) {
        return isConnected(activity);
    }
}
