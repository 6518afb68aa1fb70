/*
 * Wraps launchSettings as a zero-argument callback; invoke casts the bound receiver, so any other
 * receiver type throws ClassCastException.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChooseDeviceViewModelBlePermissionRequiredClosure1x1(boundReceiver: Any?) : FunctionReferenceImpl(0, boundReceiver, ChooseDeviceViewModel::class.java, "launchSettings", "launchSettings()V", 0), Function0<Unit> {
  public override operator fun invoke() {
    (this.receiver as ChooseDeviceViewModel).launchSettings()
  }
}
