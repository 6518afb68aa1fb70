package com.dorvofen.location.provider_managed.internal.transform

import android.util.Log

// Transformer class that masks the beacon majorId to a fixed number of bits.
class BitTransform() : Transform {
    companion object {
        /**
         * Mask of 0xFFFF keeps the low 16 bits, e.g. 0x1ABCD becomes 0xABCD; 0xFF keeps the low 8,
         * giving 0xCD.
         */
        const val MASK_16 = 0xFFFF
        const val MASK_8 = 0xFF

        private val TAG = BitTransform::class.java.simpleName
    }
    // defaults to 16 bits
    var mask = MASK_16

    /**
     * Any bit count other than 8 or 16 logs a warning and keeps the 16-bit mask.
     */
    constructor(noOfBits: Int) : this() {
        // only 8 and 16 bits are supported as of now
        when(noOfBits) {
            16 -> { mask = MASK_16 }
            8 -> { mask = MASK_8 }
            else -> {
                Log.w(TAG, "Bit length $noOfBits is not supported. Defaulting to 16 bits ")
                mask = MASK_16
            }
        }
    }

    /**
     * Mutates the passed beacon's majorId in place and returns the same object, so callers holding
     * it see the change.
     */
    override fun apply(beacon: Beacon): Beacon {
        beacon.apply {
            majorId = majorId and mask
        }
        return beacon
    }
}
