package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import kotlin.Unit

/** Selects a peripheral, deselects the previous one and notifies the data's listener. */
class PeripheralSelectionHandler(
    private val handler: (Peripheral) -> Unit,
    private val data: ChooseDeviceData,
    private val peripheral: Peripheral?
) :
    (Peripheral) -> Unit {
    /**
     * The shared state is updated first, then the data records the previous and new selection
     * before its listener is told.
     */
    override fun invoke(selected: Peripheral) {
        handler.invoke(selected)
        data.deSelectedItem = peripheral
        data.selectedItem = selected
        data.onItemSelected.invoke(data)
    }
}
