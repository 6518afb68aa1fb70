/*
 * Orders peripherals by manufacturer alone; compareValues puts a null manufacturer before any
 * non-null one.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

class ChooseDeviceViewModelGetDeviceDataLambdaInlinedCompareByClosure5x1 : Comparator<Peripheral> {
  override fun compare(a: Peripheral, b: Peripheral): Int {
    return compareValues(a.manufacturer, b.manufacturer)
  }
}
