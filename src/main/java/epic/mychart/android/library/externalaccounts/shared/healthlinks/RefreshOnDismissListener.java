/*
 * Dialog callback that, once the dialog goes away, hands its stored permission set to the
 * fragment's applyGrantedPermissions with true as the second argument.
 */
package epic.mychart.android.library.externalaccounts.shared.healthlinks;

import android.app.Activity;
import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.DialogUtil;

import java.util.Set;

// Applies the permissions when the dialog is dismissed
class RefreshOnDismissListener implements DialogUtil.DialogCallback {
    final HealthLinksFragment fragment;
    /**
     * Raw Set; the element type is whatever applyGrantedPermissions expects.
     */
    final Set permissions;
    final Activity activity;

    public RefreshOnDismissListener(HealthLinksFragment fragment, Set permissions, Activity activity) {
        this.fragment = fragment;
        this.permissions = permissions;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.applyGrantedPermissions(permissions, true);
    }

    /**
     * The positive button adds no work of its own, so the permissions are applied only from
     * onDismiss.
     */
    @Override
    public void onPositiveClick(DialogInterface dialog, int which) { }
}
