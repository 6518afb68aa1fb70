/*
 * Static helpers that read device and system facts and save a PDF to the shared Downloads folder.
 * Device naming combines the build's manufacturer and model strings. The custom-tab check asks the
 * package manager which browser apps also provide the custom tabs service. A process-wide flag,
 * written by setCustomtabsOpened and read by getCustomTabsOpened, records whether custom tabs were
 * opened. savePdfToDownloads copies a file, registers it with the download manager and reports the
 * outcome with a toast.
 */
package com.brivitra.patientengagement.core.utilities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.pdfviewer.utilities.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceUtil {

    /**
     * Returns this device's manufacturer and model.
     *
     * @return The manufacturer and model for this device.
     **/
    public static String getModel() {
        String manufacturer = Build.MANUFACTURER.trim();
        String model = Build.MODEL;
        // The comparison is case-sensitive. Manufacturer "Acme" with model "Acme X1" returns "Acme
        // X1", but with model "acme X1" the manufacturer is prefixed again.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return StringUtils.capitalized(manufacturer) + " " + model;
        }
    }

    /**
     * indicates if custom tabs were opened
     */
    private static boolean CUSTOMTABS_OPENED = false;

    /**
     * Returns the flag last stored by setCustomtabsOpened, false until then. It lives only in a
     * static field, so it starts false again in a new process.
     */
    public static boolean getCustomTabsOpened()
    {
        return CUSTOMTABS_OPENED;
    }

    /**
     * Returns the unique ID of the device.
     * @return A string for the unique ID of the device.
     */
    public static String getID(@NonNull IPEUser user) {
        // Delegates to the ID held by the user object; user must not be null.
        return user.getDeviceID();
    }

    /**
     * Returns this device's name.
     *
     * @return The device name.
     **/
    public static String getName() {
        // Returns the same string as getModel.
        return getModel();
    }

    public static boolean hasCustomTabSupport(Context ctx) {

            // Finds every activity that can open a browsable http link, then keeps those whose
            // package also resolves the custom tabs service action. The list is built only so it
            // can be counted.
            PackageManager pm = ctx.getPackageManager();
            // Get default VIEW intent handler.
            Intent activityIntent = new Intent()
                    .setAction(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .setData(Uri.fromParts("http", "", null));

            // Get all apps that can handle VIEW intents.
            List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
            List<ResolveInfo> packagesSupportingCustomTabs = new ArrayList<>();
            for (ResolveInfo info : resolvedActivityList) {
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(info.activityInfo.packageName);
                if (pm.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info);
                }
            }

            // False when no browser resolved or none of them offers the service.
            return packagesSupportingCustomTabs.size() > 0;

    }

    public static boolean isDontKeepActivityEnabled(Context context) {
        // Reads the developer setting that finishes each activity as soon as the user leaves it.
        // When the setting is absent, 0 is the default, and any non-zero value counts as enabled.
        int i = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        return (i != 0);
    }

    public static void savePdfToDownloads(Context ctx, File src) {

        String fileNameStripped = src.getName();
        int dotIndex = fileNameStripped.lastIndexOf(".");
        // Only the last extension is dropped. "report.tmp" becomes "report.pdf", "a.b.c" becomes
        // "a.b.pdf", and a name with no dot keeps the whole name before ".pdf" is added.
        String originalFileExt = dotIndex >= 0 ? fileNameStripped.substring(0, dotIndex) : fileNameStripped;
        fileNameStripped = originalFileExt + ".pdf";

        // Target is the public Downloads directory under the stripped name.
        File destinationFile = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                fileNameStripped);
        try {
            FileUtils.copy(src, destinationFile);
            DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            // Registers the copied file as a finished download, using the file name as both title
            // and description, with a PDF MIME type, its path and size, and visible in the
            // downloads UI.
            downloadManager.addCompletedDownload(destinationFile.getName(), destinationFile.getName(),
                    true, "application/pdf",
                    destinationFile.getAbsolutePath(),
                    destinationFile.length(), true);

            ToastUtil.makeText(ctx, R.string.wp_pdf_download_success, Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            // Only IOException from the copy is caught here; the user sees the error toast instead
            // of the success one.
            e.printStackTrace();
            ToastUtil.makeErrorText(ctx, R.string.wp_pdf_download_error, Toast.LENGTH_SHORT).show();
        }
    }

    public static void setCustomtabsOpened(boolean opened)
    {
        CUSTOMTABS_OPENED = opened;
    }
}
