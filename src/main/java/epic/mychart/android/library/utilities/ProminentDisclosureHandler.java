/*
 * Holds a permission request's settings until the prominent disclosures finish, then starts the
 * request. On completion it either shows a rationale prompt, whose buttons
 * DisclosureDialogListener handles, or asks the host directly for the missing permissions. Either
 * way, results reach a SettingsFlowCallback that reads these fields to choose denied-error dialogs
 * before calling the caller's callback.
 */
package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;

import epic.mychart.android.library.dialogs.DialogUtil;

class ProminentDisclosureHandler implements IOnProminentDisclosuresCompleted {
    final PermissionUtil.PermissionResultCallback callback;
    final int deniedTitleRes;
    final int deniedMessageRes;
    final PermissionUtil.DeniedPermissionBehaviorEnum deniedBehavior;
    final PermissionUtil.PermissionHost host;
    final int positiveButtonRes;
    final int negativeButtonRes;
    final int promptTitleRes;
    final int promptMessageRes;
    /**
     * The full requested list is used only for the rationale check; only the ungranted subset in
     * missingPermissions is actually requested.
     */
    final String[] requestedPermissions;
    final String[] missingPermissions;
    public ProminentDisclosureHandler(PermissionUtil.PermissionResultCallback callback, int deniedTitleRes, int deniedMessageRes, PermissionUtil.DeniedPermissionBehaviorEnum deniedBehavior, PermissionUtil.PermissionHost host, int positiveButtonRes, int negativeButtonRes, int promptTitleRes, int promptMessageRes, String[] requestedPermissions, String[] missingPermissions) {
        this.callback = callback;
        this.deniedTitleRes = deniedTitleRes;
        this.deniedMessageRes = deniedMessageRes;
        this.deniedBehavior = deniedBehavior;
        this.host = host;
        this.positiveButtonRes = positiveButtonRes;
        this.negativeButtonRes = negativeButtonRes;
        this.promptTitleRes = promptTitleRes;
        this.promptMessageRes = promptMessageRes;
        this.requestedPermissions = requestedPermissions;
        this.missingPermissions = missingPermissions;
    }

    @Override
    public void onCompleted() {
        // Show a permissions prompt dialog if a rationale should be shown and a
        // prompt title or message is available.
        // The new callback maps the request's results onto the caller's callback.
        SettingsFlowCallback settingsFlowCallback = new SettingsFlowCallback(this);
        // The rationale check covers all requested permissions, so one needing a rationale is
        // enough; prompt resources of 0 and 0, as requestPermissionGroup passes, always skip to
        // the request.
        if ((promptTitleRes != 0 || promptMessageRes != 0) && PermissionUtil.shouldShowRationaleForPermissions(host.getHostActivity(), requestedPermissions)) {
            DialogUtil.showConfirmDialog(host.getHostContext(), promptTitleRes, promptMessageRes,
                    positiveButtonRes, negativeButtonRes, new DisclosureDialogListener(this, settingsFlowCallback));
        } else {
            // Otherwise just request permissions
            host.requestPermissions(missingPermissions, settingsFlowCallback);
        }
    }

    @Override
    public void onDismissed() {
        // Dismissing the disclosures ends the flow without any permission request.
        callback.onDismissed();
    }
}
