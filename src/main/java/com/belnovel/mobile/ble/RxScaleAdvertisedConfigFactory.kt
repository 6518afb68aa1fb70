package com.belnovel.mobile.ble

/**
 * The advertisement coding of a scale read from its advertisements, as its catalogue entry gives
 * it.
 */
object RxScaleAdvertisedConfigFactory {
    @JvmStatic
    fun getScaleConfig(peripheralID: Int): RxAdvertisedReadingController.ScaleConfig =
        BluetoothPeripheral.getPeripheralForID(peripheralID)?.scaleConfig
            ?: throw BelnovelBluetoothException(BluetoothError.CommunicationFailure, "No scale configuration for peripheral $peripheralID")
}
