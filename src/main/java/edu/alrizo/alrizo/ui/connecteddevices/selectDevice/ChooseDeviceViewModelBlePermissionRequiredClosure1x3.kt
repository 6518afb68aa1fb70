/*
 * Wraps launchSettings as a zero-argument callback, the same target as the 1x1 reference; a
 * receiver of the wrong type throws on invoke.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChooseDeviceViewModelBlePermissionRequiredClosure1x3(boundReceiver: Any?) : FunctionReferenceImpl(0, boundReceiver, ChooseDeviceViewModel::class.java, "launchSettings", "launchSettings()V", 0), Function0<Unit> {
  public override operator fun invoke() {
    (this.receiver as ChooseDeviceViewModel).launchSettings()
  }
}
