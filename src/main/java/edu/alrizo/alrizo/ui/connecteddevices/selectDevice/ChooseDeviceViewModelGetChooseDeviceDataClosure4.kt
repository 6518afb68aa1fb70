/*
 * Forwards the tapped ChooseDeviceData to onItemSelected on the bound view model; the arity 1 and
 * the signature string match that method's single parameter.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChooseDeviceViewModelGetChooseDeviceDataClosure4(boundReceiver: Any?) : FunctionReferenceImpl(1, boundReceiver, ChooseDeviceViewModel::class.java, "onItemSelected", "onItemSelected(Ledu/alrizo/alrizo/ui/connecteddevices/selectDevice/ChooseDeviceData;)V", 0), Function1<ChooseDeviceData, Unit> {
  public override operator fun invoke(deviceData: ChooseDeviceData) {
    (this.receiver as ChooseDeviceViewModel).onItemSelected(deviceData)
  }
}
