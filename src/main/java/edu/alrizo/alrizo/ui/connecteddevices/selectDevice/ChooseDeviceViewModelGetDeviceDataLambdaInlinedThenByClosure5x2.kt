/*
 * Adds model as a tie-breaker after the previous comparator, so model decides only between
 * peripherals that the previous ordering treats as equal.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

class ChooseDeviceViewModelGetDeviceDataLambdaInlinedThenByClosure5x2(val previous: Comparator<Peripheral>) : Comparator<Peripheral> {
  override fun compare(a: Peripheral, b: Peripheral): Int {
    val previousCompare = previous.compare(a, b)
    return if (previousCompare != 0) previousCompare else compareValues(a.model, b.model)
  }
}
