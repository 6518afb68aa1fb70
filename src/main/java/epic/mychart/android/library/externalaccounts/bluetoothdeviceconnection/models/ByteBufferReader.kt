package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import kotlin.math.pow

//Reads little endian values from a byte array, advancing the position past each value read.
@Suppress("MagicNumber")
@OptIn(ExperimentalUnsignedTypes::class)
class ByteBufferReader(val bytes: UByteArray, var position: Int = 0) {

    fun readFloat(): Float {
        //A float value is stored as a 32bit format (IEEE-11073 FLOAT) in the byte array:
        //The 32bit format is divided into a 24bit Mantissa followed by an 8bit Exponent:
        //[1st24bits: signed Mantissa], [last 8bits: signed Exponent]
        //The value is Mantissa * 10^Exponent.
        //The byte array is little endian.

        //Only read if 4 bytes are left for value AND exponent.
        if ((0..bytes.size - 4).contains(position)) {
            //Read in first 3 bytes <24bits>:
            val mantissa = readInt(3).let {
                //If the 24th bit (the sign bit) is set, fill the top byte with ones to keep the value negative.
                if (it.and(0b0000_0000_1000_0000_0000_0000_0000_0000u) > 0u) {
                    // Sign-extends the 24-bit mantissa to 32 bits, e.g. 0xFFFFFE becomes
                    // 0xFFFFFFFE, which reads as -2 when treated as a signed Int.
                    it.or(0b11111111u shl 24)
                } else it
            }

            // Byte is signed, so toInt keeps the exponent's sign, e.g. 0xFE gives -2 and the value
            // becomes mantissa * 10^-2.
            val exp = readByte().toInt()

            //If exp == 0, some mantissa values stand for infinity or NaN.
            if (exp == 0x00) {
                // These special values are matched against the sign-extended mantissa, so the
                // negative cases carry 0xFF in the top byte.
                when (mantissa) {
                    0x007F_FFFEu -> return Float.POSITIVE_INFINITY
                    0x007F_FFFFu -> return Float.NaN
                    0xFF80_0000u, 0xFF80_0001u -> return Float.NaN
                    0xFF80_0002u -> return Float.NEGATIVE_INFINITY
                    else -> {}
                }
            }

            // The result is computed in floating point, so for example mantissa 1234 with exponent
            // -1 yields about 123.4, not an exact decimal.
            return mantissa.toInt().toDouble().toFloat() * 10.0.pow(exp.toDouble()).toFloat()
        }

        // With fewer than 4 bytes left, 0 is returned and position stays where it was.
        return 0f
    }

    /**
     * Size must be 1 to 4 bytes; out of range or too few bytes left returns 0 and leaves position
     * unchanged.
     */
    fun readInt(size: Int = 4): UInt {
        var out = 0u
        //check bounds as well;
        if (size in 1 until 5 && position in 0..bytes.size - size) {
            for (i in 0 until size) {
                // Little endian: byte i is shifted left by i*8 bits, so bytes [0x34, 0x12] give
                // 0x1234.
                out = out or ((bytes[position + i].toUInt() and 0xFFu) shl (i * 8))
            }
        } else return 0u

        position += size
        return out
    }

    /**
     * Size must be 1 to 8 bytes; out of range or too few bytes left returns 0 and leaves position
     * unchanged.
     */
    fun readLong(size: Int): ULong {
        var out: ULong = 0u
        //check bounds as well;
        if (size in 1 until 9 && position in 0..bytes.size - size) {
            for (i in 0 until size) {
                out = out or ((bytes[position + i].toULong() and 0xFFuL) shl (i * 8))

            }
        } else return 0u

        position += size
        return out
    }

    /**
     * At the end of the array this returns 0 and does not advance, so a 0 here does not prove a
     * zero byte was read.
     */
    fun readByte(): Byte {
        var out: Byte = 0
        if (position in 0..bytes.size - 1) {
            out = bytes[position].toByte()
            position += 1
        }

        return out
    }

    /**
     * Reads two bytes little endian; with fewer than 2 bytes left it returns 0 without advancing.
     */
    fun readShort(): UShort {
        var out = 0u
        if (position in 0..bytes.size - 2) {
            for (i in 0 until 2) {
                out = out or ((bytes[position + i].toUInt() and 0xFFu) shl (i * 8))
            }
        } else return 0u

        position += 2
        return out.toUShort()
    }
}
