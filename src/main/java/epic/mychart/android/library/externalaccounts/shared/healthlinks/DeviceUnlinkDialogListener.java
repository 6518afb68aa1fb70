/*
 * Confirmation dialog callback for unlinking one device: it keeps the fragment, activity, device
 * and layout given at construction and, on a positive answer, passes the activity, device and
 * layout to the fragment's disconnectDevice.
 */
package epic.mychart.android.library.externalaccounts.shared.healthlinks;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice;

// Remove the view and unlink the device on positive press
class DeviceUnlinkDialogListener implements DialogUtil.ConfirmDialogCallback {
    /**
     * All four references are fixed at construction, so the callback always acts on the device and
     * layout that were given when the dialog was built.
     */
    final HealthLinksFragment fragment;
    final Activity activity;
    final LinkedDevice device;
    final LinearLayout layout;

    public DeviceUnlinkDialogListener(HealthLinksFragment fragment, Activity activity, LinkedDevice device, LinearLayout layout) {
        this.fragment = fragment;
        this.activity = activity;
        this.device = device;
        this.layout = layout;
    }

    @Override
    public void onPositiveClick(DialogInterface dialog, int which) {
        fragment.disconnectDevice(activity, device, layout);
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int which) {}

    @Override
    public void onDismiss(DialogInterface dialog) { }
}
