/*
 * Handles the buttons of the rationale prompt that ProminentDisclosureHandler shows: the positive
 * button requests the handler's missing permissions with the settings callback, while declining or
 * dismissing reports straight to the caller's callback.
 */
package epic.mychart.android.library.utilities;

import android.content.DialogInterface;

import epic.mychart.android.library.dialogs.DialogUtil;

class DisclosureDialogListener implements DialogUtil.ConfirmDialogCallback {
    final ProminentDisclosureHandler handler;
    final PermissionUtil.SettingsPromptCallback settingsCallback;
    public DisclosureDialogListener(ProminentDisclosureHandler handler, PermissionUtil.SettingsPromptCallback settingsCallback) {
        this.handler = handler;
        this.settingsCallback = settingsCallback;
    }

    @Override
    public void onPositiveClick(DialogInterface dialog, int whichButton) {
        // Show the request permissions dialog
        handler.host.requestPermissions(handler.missingPermissions, this.settingsCallback);
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int whichButton) {
        // Declining skips the request entirely, so the denied-error dialog in SettingsFlowCallback
        // is never shown on this path.
        handler.callback.onProceed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        handler.callback.onDismissed();
    }
}
