package epic.mychart.android.library.telemedicine.vidyo;

import android.content.Context;
import android.content.pm.PackageManager;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The video-visit screen of the Vidyo client. Its video SDK and native libraries (VidyoClientApp,
 * ndkVidyoClient) are not served by any registry and aren't here, so only the compatibility check that
 * BaseApplication makes once those libraries have loaded is written: a video visit needs the device's
 * front camera and microphone.
 */
public class VidyoVisitActivity {

    public static boolean isSupported() {
        Context context = MyChartManager.applicationContext;
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                && packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }
}
