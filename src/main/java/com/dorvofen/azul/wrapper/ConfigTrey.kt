package com.dorvofen.azul.wrapper

import kotlin.jvm.JvmField

/**
 * Settings for the Trey provider
 */
class ConfigTrey {
    /**
     * Whether or not the provider is active
     */
    @JvmField
    var active: Boolean = false
}
