package com.belnovel.mobile

/**
 * Builds peripherals by ID through the builders each connection kind registers under its key
 * (Bluetooth registers "BT").
 */
object PeripheralFactory {
    interface PeripheralBuilder<T : Peripheral> {
        fun getSupportedPeripherals(): List<T>
        fun buildPeripheral(peripheralId: Int): T?
    }

    private val builders = linkedMapOf<String, PeripheralBuilder<out Peripheral>>()

    @JvmStatic
    fun addPeripheralBuilder(key: String, builder: PeripheralBuilder<out Peripheral>) {
        synchronized(builders) { builders[key] = builder }
    }

    /** Every supported peripheral of every registered kind. */
    @JvmStatic
    fun getSupportedPeripherals(): List<Peripheral> =
        synchronized(builders) { builders.values.toList() }.flatMap { it.getSupportedPeripherals() }

    /** The first registered builder that knows the ID builds it; null when none does. */
    @JvmStatic
    fun buildPeripheral(peripheralId: Int): Peripheral? =
        synchronized(builders) { builders.values.toList() }.firstNotNullOfOrNull { it.buildPeripheral(peripheralId) }
}
