/*
 * Refines a previous comparator: peripheralType decides only when that comparator returns 0, and a
 * null type sorts first.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

class ChooseDeviceViewModelGetDeviceDataLambdaInlinedThenByClosure5x1(
  val previous: Comparator<Peripheral>,
) : Comparator<Peripheral> {
  override fun compare(a: Peripheral, b: Peripheral): Int {
    val previousCompare = previous.compare(a, b)
    return if (previousCompare != 0) previousCompare else compareValues(a.peripheralType, b.peripheralType)
  }
}
