/*
 * Wraps negativeButtonClick as a zero-argument callback; each invoke casts the bound receiver to
 * ChooseDeviceViewModel and then calls negativeButtonClick on it.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChooseDeviceViewModelBlePermissionRequiredClosure1x2(boundReceiver: Any?) : FunctionReferenceImpl(0, boundReceiver, ChooseDeviceViewModel::class.java, "negativeButtonClick", "negativeButtonClick()V", 0), Function0<Unit> {
  public override operator fun invoke() {
    (this.receiver as ChooseDeviceViewModel).negativeButtonClick()
  }
}
