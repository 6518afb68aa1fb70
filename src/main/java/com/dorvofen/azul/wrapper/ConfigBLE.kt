/*
 * Settings holder with one JvmField flag, active, defaulting to false, and a bracketed toString
 * dump.
 */
package com.dorvofen.azul.wrapper

import kotlin.jvm.JvmField

class ConfigBLE {
    @JvmField var active: Boolean = false

    override fun toString(): String {
        return "CONFIG_BLE = [\n" +
                "\tactive = $active\n" +
                "]"
    }
}
