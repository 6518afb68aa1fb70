package edu.alrizo.alrizo.ui.hardware

/**
 * Bound reference to [HardwareFlowFragment.requestPermissions] used when asking for the
 * Bluetooth connect permission.
 */
internal class HardwareFlowFragmentPromptUserForBluetoothConnectPermissionClosure(
    private val receiver: Any?
) : (Array<String>, Int) -> Unit {
    /**
     * The receiver is cast on every call; anything other than a HardwareFlowFragment throws
     * ClassCastException here.
     */
    override fun invoke(permissions: Array<String>, requestCode: Int) {
        (receiver as HardwareFlowFragment).requestPermissions(permissions, requestCode)
    }
}
