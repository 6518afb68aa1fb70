/*
 * Plain holder for audit settings, with mutable JvmField properties exposed to Java as public
 * fields without accessors. buildingToSettings attaches one to every Settings with active set to
 * true.
 */
package com.dorvofen.azul.wrapper

import kotlin.jvm.JvmField

class ConfigAudit {
    /**
     * Defaults to true; buildingToSettings sets it to true again.
     */
    @JvmField var active: Boolean                 = true // determines if audit is active
    @JvmField var minBeaconPower: Float           = -100f
    @JvmField var queueSize: Long                 = 15
    @JvmField var beaconsRequiredForBleNav: Long  = 2
    @JvmField var beaconsRequiredForFloor: Long   = 3
    @JvmField var queueSizeForBleNav: Float       = 6.0f
    @JvmField var queueSizeForFloor: Float        = 6.0f
    @JvmField var minBleNavMean: Float            = -93.0f
    @JvmField var minBleNavMax: Float             = -88.0f
    @JvmField var delayForBleNavChange: Float     = 3.0f
    @JvmField var watchmanUuid: String            = ""

    /**
     * Dumps every field on its own tab-indented line inside a CONFIG_AUDIT block; a new field must
     * also be added here to appear in the dump.
     */
    override fun toString(): String {
        return "CONFIG_AUDIT = [\n" +
                "\tactive = $active\n" +
                "\tminBeaconPower = $minBeaconPower\n" +
                "\tqueueSize = $queueSize\n" +
                "\tbeaconsRequiredForBleNav = $beaconsRequiredForBleNav\n" +
                "\tbeaconsRequiredForFloor = $beaconsRequiredForFloor\n" +
                "\tqueueSizeForBleNav = $queueSizeForBleNav\n" +
                "\tqueueSizeForFloor = $queueSizeForFloor\n" +
                "\tminBleNavMean = $minBleNavMean\n" +
                "\tminBleNavMax = $minBleNavMax\n" +
                "\tdelayForBleNavChange = $delayForBleNavChange\n" +
                "\twatchmanUuid = $watchmanUuid\n" +
                "]"
    }
}
