/*
 * Maps the device's active network to a small integer code by asking the system connectivity
 * service for the capabilities of the currently active network.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class NetworkUtil {

    /**
     * @return 2 for wifi, 1 for cellular, 3 for VPN, 0 otherwise
     */
    public static int getNetworkInfo(Context context){
        int networkType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if(networkCapabilities != null) {
                // Transports are checked in a fixed order, so a network that reports both Wi-Fi
                // and VPN yields 2, not 3; a missing service or null capabilities leave the
                // default of 0.
                if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    networkType = 2;
                else if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    networkType = 1;
                else if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                    networkType = 3;
            }
        }

        return networkType;

    }
}
