/*
 * Wraps negativeButtonClick as a zero-argument callback, the same target as the 1x2 reference;
 * invoke throws ClassCastException if the receiver is another type.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChooseDeviceViewModelBlePermissionRequiredClosure1x4(boundReceiver: Any?) : FunctionReferenceImpl(0, boundReceiver, ChooseDeviceViewModel::class.java, "negativeButtonClick", "negativeButtonClick()V", 0), Function0<Unit> {
  public override operator fun invoke() {
    (this.receiver as ChooseDeviceViewModel).negativeButtonClick()
  }
}
