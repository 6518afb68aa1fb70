package epic.mychart.android.library.utilities;

/**
 * Turns the raw outcome of the request into the caller's callback and adds error dialogs according
 * to deniedBehavior.
 */
class SettingsFlowCallback implements PermissionUtil.SettingsPromptCallback {
    final ProminentDisclosureHandler handler;
    public SettingsFlowCallback(ProminentDisclosureHandler handler) {
        this.handler = handler;
    }

    /**
     * On a permanent denial, the error dialog offers settings whenever some text exists and the
     * behavior is not NEVER_SHOW_ERROR.
     */
    @Override
    public void onPermanentlyDenied() {
        // User has denied, so we should present error (if any).  Only call onProceed
        // if we do not show the error.
        if ((handler.deniedTitleRes != 0 || handler.deniedMessageRes != 0) && (handler.deniedBehavior == PermissionUtil.DeniedPermissionBehaviorEnum.ALWAYS_SHOW_ERROR || handler.deniedBehavior == PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN)) {
            // We have an error to show for this permission request; show them when we hit onPermanentlyDenied():
            PermissionUtil.showSettingsDialog(handler.host.getHostContext(), handler.deniedTitleRes, handler.deniedMessageRes, handler.positiveButtonRes, handler.negativeButtonRes, true, handler.callback);
        } else {
            // We have no errors to show, so we should throw onProceed() since we are proceeding
            // without having done a button click:
            handler.callback.onProceed();
        }
    }

    /**
     * An empty result or an interrupted request is passed on unchanged.
     */
    @Override
    public void onDismissed() {
        handler.callback.onDismissed();
    }

    /**
     * Deliberately empty: the host result handler never calls onCancel, so nothing reaches the
     * caller through here.
     */
    @Override
    public void onCancel() {
        // do nothing
    }

    @Override
    public void onPermissionsGranted() {
        handler.callback.onPermissionsGranted();
    }

    /**
     * A denial that can still be asked again shows the error dialog only under ALWAYS_SHOW_ERROR,
     * without the settings option, so its positive button gives the caller onCancel rather than
     * onProceed.
     */
    @Override
    public void onProceed() {

        if ((handler.deniedTitleRes != 0 || handler.deniedMessageRes != 0) && handler.deniedBehavior == PermissionUtil.DeniedPermissionBehaviorEnum.ALWAYS_SHOW_ERROR) {
            // If there is an error message to show all the time, we need to show it before we throw onProceed.  We
            // should show it via showSettingsDialog with showNeverAskAgain set to false:
            PermissionUtil.showSettingsDialog(handler.host.getHostContext(), handler.deniedTitleRes, handler.deniedMessageRes, handler.positiveButtonRes, handler.negativeButtonRes, false, handler.callback);
        } else {
            handler.callback.onProceed();
        }
    }
}
