package epic.mychart.android.library.externalaccounts.shared.healthlinks;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.widget.SwitchCompat;

import epic.mychart.android.library.dialogs.DialogUtil;

// Set toggle to unchecked on negative press, revoke and relink on positive press.
class DisconnectDialogListener implements DialogUtil.ConfirmDialogCallback {
    /**
     * The toggle is the switch this dialog belongs to; a negative answer turns it back off without
     * firing its listener, so no unlink request is sent.
     */
    final HealthLinksFragment fragment;
    final Activity activity;
    final SwitchCompat toggle;

    public DisconnectDialogListener(HealthLinksFragment fragment, Activity activity, SwitchCompat toggle) {
        this.fragment = fragment;
        this.activity = activity;
        this.toggle = toggle;
    }

    @Override
    public void onPositiveClick(DialogInterface dialog, int which) {
        // A positive answer hands off to the fragment's static helper, which receives the fragment
        // and activity captured when the dialog was shown.
        fragment.revokeAndRelink(activity);
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int which) {
        HealthLinksFragment.setCheckedQuietly(toggle, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) { }
}
