/*
 * Wraps onFAQClicked as a zero-argument callback; the receiver is cast at each invoke, so a wrong
 * receiver fails only when called.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChooseDeviceViewModelGetChooseDeviceDataClosure(boundReceiver: Any?) : FunctionReferenceImpl(0, boundReceiver, ChooseDeviceViewModel::class.java, "onFAQClicked", "onFAQClicked()V", 0), Function0<Unit> {
  public override operator fun invoke() {
    (this.receiver as ChooseDeviceViewModel).onFAQClicked()
  }
}
