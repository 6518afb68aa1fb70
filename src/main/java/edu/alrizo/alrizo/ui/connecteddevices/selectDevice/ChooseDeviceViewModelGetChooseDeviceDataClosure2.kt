/*
 * Forwards the given ChooseDeviceData to onExpandableCardClicked on the bound view model; the
 * arity 1 passed to the constructor matches invoke's single parameter.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChooseDeviceViewModelGetChooseDeviceDataClosure2(boundReceiver: Any?) : FunctionReferenceImpl(1, boundReceiver, ChooseDeviceViewModel::class.java, "onExpandableCardClicked", "onExpandableCardClicked(Ledu/alrizo/alrizo/ui/connecteddevices/selectDevice/ChooseDeviceData;)V", 0), Function1<ChooseDeviceData, Unit> {
  public override operator fun invoke(deviceData: ChooseDeviceData) {
    (this.receiver as ChooseDeviceViewModel).onExpandableCardClicked(deviceData)
  }
}
