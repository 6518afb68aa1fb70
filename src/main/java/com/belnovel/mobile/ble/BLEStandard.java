/*
 * Decodes the byte payloads of standard Bluetooth Low Energy health characteristics (weight, pulse
 * oximetry, temperature, glucose, blood pressure, heart rate) into BigDecimal, Float and Date
 * fields, and builds a few outgoing payloads such as the current time and glucose record-access
 * commands. Util holds the little-endian integer and SFLOAT/FLOAT decoders, which the measurement
 * parsers call with an Android format constant and a byte offset. DateTime converts the 7-byte
 * date-time field in both directions. Each measurement constructor reads a flags byte at index 0
 * and then moves an offset forward through the optional fields in the order the flags enable them,
 * so every offset step must match the field order. Several measurements turn themselves into
 * Weight or Biometrics records through toRecord, and glucose measurements are paired with their
 * context records by sequence number.
 */
package com.belnovel.mobile.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Biometrics;
import com.belnovel.mobile.record.Unit;
import com.belnovel.mobile.record.Weight;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * A namespace of nested static types; the public constructor makes an instance that carries no
 * state of its own.
 */
public class BLEStandard {

    public BLEStandard() {
    }

    /**
     * Decoders shared by every parser below. All multi-byte values are read least significant byte
     * first, so byte 0x34 followed by 0x12 is 0x1234.
     */
    public static class Util {

        /**
         * Dispatches on the Android format constant. Integer formats go through getIntValue, and
         * SFLOAT/FLOAT go through getBigDecimalValue. A null array raises a NullPointerException,
         * which is caught here, logged, and turned into a null result.
         */
        public static BigDecimal readBigDecimalFromCharacteristic(byte[] arr, int format, int offset) {
            try {
                if (format == BluetoothGattCharacteristic.FORMAT_UINT8 || format == BluetoothGattCharacteristic.FORMAT_UINT16 || format == BluetoothGattCharacteristic.FORMAT_UINT32 || format == BluetoothGattCharacteristic.FORMAT_SINT8 || format == BluetoothGattCharacteristic.FORMAT_SINT16 || format == BluetoothGattCharacteristic.FORMAT_SINT32) {
                    // getIntValue returns null when the bytes run past the end of the array.
                    // Unboxing that null into the BigDecimal(int) constructor throws the
                    // NullPointerException caught below, so a short integer field yields null
                    // rather than zero.
                    Integer value = Util.getIntValue(format, offset, arr);
                    // stripTrailingZeros keeps the numeric value but can change the
                    // representation, for example 1200 becomes 1.2E+3 with scale -2, and zero
                    // becomes plain 0.
                    return new BigDecimal(value).stripTrailingZeros();
                } else if (format == BluetoothGattCharacteristic.FORMAT_SFLOAT || format == BluetoothGattCharacteristic.FORMAT_FLOAT) {
                    // Unlike the integer path, this path does not check the length. A float field
                    // running past the end throws ArrayIndexOutOfBoundsException, which is not
                    // caught here.
                    return Util.getBigDecimalValue(format, offset, arr);
                }
            } catch (NullPointerException e) {
                BelnovelLog.e(e);
                return null;
            }
            // Reached only for format constants that are neither integer nor float, which decode
            // to zero.
            return new BigDecimal("0").stripTrailingZeros();
        }

        /**
         * Reads in the byte order the device sent, with no swap.
         */
        public static BigDecimal readBigDecimalFromCharacteristic(BluetoothGattCharacteristic characteristic, int format, int offset) {
            return Util.readBigDecimalFromCharacteristic(characteristic, format, offset, false);
        }

        /**
         * Pulls the characteristic's current value bytes and decodes them. Any swap is applied to
         * that array itself.
         */
        public static BigDecimal readBigDecimalFromCharacteristic(BluetoothGattCharacteristic characteristic, int format, int offset, boolean swapBytes) {
            return Util.readBigDecimalFromCharacteristic(characteristic.getValue(), format, offset, swapBytes);
        }

        /**
         * The swap reverses the field's bytes inside the caller's array, which effectively reads a
         * big-endian field. For UINT16 bytes 0x01 0x02 the plain read gives 513 (0x0201), and the
         * swapped read gives 258 (0x0102). The array stays changed afterwards, so decoding the
         * same array twice with swapping undoes the first swap.
         */
        public static BigDecimal readBigDecimalFromCharacteristic(byte[] arr, int format, int offset, boolean swapBytes) {
            try {
                if (swapBytes) {
                    // One-byte formats have no case here, so UINT8 and SINT8 are read unchanged
                    // even when swapBytes is true.
                    switch (format) {
                        case BluetoothGattCharacteristic.FORMAT_SFLOAT:
                        case BluetoothGattCharacteristic.FORMAT_UINT16:
                        case BluetoothGattCharacteristic.FORMAT_SINT16:
                            byte temp1 = arr[offset];
                            arr[offset] = arr[offset + 1];
                            arr[offset + 1] = temp1;
                            break;
                        case BluetoothGattCharacteristic.FORMAT_UINT32:
                        case BluetoothGattCharacteristic.FORMAT_SINT32:
                        case BluetoothGattCharacteristic.FORMAT_FLOAT:
                            byte temp2a = arr[offset];
                            arr[offset] = arr[offset + 3];
                            arr[offset + 3] = temp2a;
                            byte temp2b = arr[offset + 1];
                            arr[offset + 1] = arr[offset + 2];
                            arr[offset + 2] = temp2b;
                    }
                    return Util.readBigDecimalFromCharacteristic(arr, format, offset);

                }
                // The unswapped path. Both branches decode the same way, and swapping only changes
                // the array contents beforehand.
                return Util.readBigDecimalFromCharacteristic(arr, format, offset);
            } catch (NullPointerException e) {
                BelnovelLog.e(e);
                return null;
            }
        }

        /*package*/
        final static byte[] SFLOAT_INFINITY = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x07FE).array();
        /*package*/
        final static byte[] SFLOAT_NAN = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x07FF).array();
        /*package*/
        final static byte[] SFLOAT_NRES = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x0800).array();
        /*package*/
        final static byte[] SFLOAT_FUTURE_USE = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x0801).array();
        /*package*/
        final static byte[] SFLOAT_NEGATIVE_INFINITY = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x0802).array();

        /**
         * Decodes a 16-bit SFLOAT. The reserved codes held in the SFLOAT constants above are
         * stored little-endian, so they compare against b1 then b2. Otherwise the 12-bit signed
         * mantissa is b1 plus the low nibble of b2, the 4-bit signed exponent is b2's high nibble,
         * and the value is mantissa × 10^exponent. For example, b1 0x72 and b2 0xF0 give mantissa
         * 114 and exponent -1, so the result is 11.4.
         */
        public static float bytesToFloat(byte b1, byte b2) {
            if (Arrays.equals(SFLOAT_INFINITY, new byte[]{b1, b2})) {
                return Float.POSITIVE_INFINITY;
            }
            if (Arrays.equals(SFLOAT_NEGATIVE_INFINITY, new byte[]{b1, b2})) {
                return Float.NEGATIVE_INFINITY;
            }
            if (Arrays.equals(SFLOAT_NAN, new byte[]{b1, b2}) ||
                    Arrays.equals(SFLOAT_NRES, new byte[]{b1, b2}) ||
                    Arrays.equals(SFLOAT_FUTURE_USE, new byte[]{b1, b2})) {
                return Float.NaN;
            }
            // Bit 11 is the sign bit of the 12-bit mantissa, so 0xFFF becomes -1 and 0x7FF stays
            // 2047.
            final int mantissa = unsignedToSigned(
                    unsignedByteToInt(b1) + ((unsignedByteToInt(b2) & 0x0F) << 8), 12
            );
            // A high nibble of 0xF is exponent -1, and 0x8 is -8.
            final int exponent = unsignedToSigned(unsignedByteToInt(b2) >> 4, 4);
            // Math.pow works in double, and the cast to float can round values that BigDecimal
            // would keep exact.
            return (float) (mantissa * Math.pow(10.0, exponent));
        }

        /**
         * The same SFLOAT decoding with an exact result. movePointRight with a negative exponent
         * moves the point left, so 114 with exponent -1 gives 11.4, and 114 with exponent 2 gives
         * 11400. Positive and negative infinity clamp to ±Float.MAX_VALUE, and NaN, NRes and the
         * reserved code become zero, which a caller cannot tell apart from a real zero.
         */
        public static BigDecimal bytesToBigDecimal(byte b1, byte b2) {
            if (Arrays.equals(SFLOAT_INFINITY, new byte[]{b1, b2})) {
                // Locale.ROOT makes %f write '.' as the decimal point. A comma written under some
                // locales would make the BigDecimal constructor throw NumberFormatException.
                return new BigDecimal(String.format(Locale.ROOT,"%f", Float.MAX_VALUE));
            }
            if (Arrays.equals(SFLOAT_NEGATIVE_INFINITY, new byte[]{b1, b2})) {
                return new BigDecimal(String.format(Locale.ROOT,"%f", Float.MAX_VALUE)).negate();
            }
            if (Arrays.equals(SFLOAT_NAN, new byte[]{b1, b2}) ||
                    Arrays.equals(SFLOAT_NRES, new byte[]{b1, b2}) ||
                    Arrays.equals(SFLOAT_FUTURE_USE, new byte[]{b1, b2})) {
                return BigDecimal.ZERO;
            }
            final int mantissa = unsignedToSigned(
                    unsignedByteToInt(b1) + ((unsignedByteToInt(b2) & 0x0F) << 8), 12
            );
            final int exponent = unsignedToSigned(unsignedByteToInt(b2) >> 4, 4);
            return (new BigDecimal(mantissa)).movePointRight(exponent);
        }

        /**
         * Only SFLOAT and FLOAT reach this method from readBigDecimalFromCharacteristic. It
         * indexes the array directly, so there is no length check here.
         */
        private static BigDecimal getBigDecimalValue(int format, int offset, byte[] b) {
            switch (format) {
                case BluetoothGattCharacteristic.FORMAT_SFLOAT:
                    return bytesToBigDecimal(b[offset], b[offset + 1]);

                case BluetoothGattCharacteristic.FORMAT_FLOAT:
                    return bytesToBigDecimal(b[offset], b[offset + 1], b[offset + 2], b[offset + 3]);

                default:
                    return null;
            }
        }

        /**
         * Returns a little-endian integer of the width given by the format. It returns null when
         * offset plus width exceeds the array; for example, UINT16 at offset 1 of a 2-byte array
         * gives 1 + 2 > 2, so the result is null. An unknown format also returns null.
         */
        private static Integer getIntValue(int formatType, int offset, byte[] mValue) {
            if (offset + getTypeLen(formatType) > mValue.length) return null;
            int value;
            switch (formatType) {
                case BluetoothGattCharacteristic.FORMAT_UINT8:
                    value = unsignedByteToInt(mValue[offset]);
                    break;
                case BluetoothGattCharacteristic.FORMAT_UINT16:
                    value = unsignedBytesToInt(mValue[offset], mValue[offset + 1]);
                    break;
                case BluetoothGattCharacteristic.FORMAT_UINT32:
                    value = unsignedBytesToInt(mValue[offset], mValue[offset + 1],
                            mValue[offset + 2], mValue[offset + 3]);
                    break;
                case BluetoothGattCharacteristic.FORMAT_SINT8:
                    // The signed formats first assemble the unsigned bits and then reinterpret the
                    // top bit; SINT8 0xFF becomes -1.
                    value = unsignedToSigned(unsignedByteToInt(mValue[offset]), 8);
                    break;
                case BluetoothGattCharacteristic.FORMAT_SINT16:
                    value = unsignedToSigned(unsignedBytesToInt(mValue[offset],
                            mValue[offset + 1]), 16);
                    break;
                case BluetoothGattCharacteristic.FORMAT_SINT32:
                    value = unsignedToSigned(unsignedBytesToInt(mValue[offset],
                            mValue[offset + 1],
                            mValue[offset + 2], mValue[offset + 3]), 32);
                    break;
                default:
                    return null;
            }
            return value;
        }

        /**
         * Android's format constants carry the byte width in their low nibble: FORMAT_UINT16 is
         * 0x12 and gives 2, FORMAT_FLOAT is 0x34 and gives 4.
         */
        private static int getTypeLen(int formatType) {
            return formatType & 0xF;
        }

        /**
         * b0 is the low byte, so 0x34 and 0x12 give 4660.
         */
        private static int unsignedBytesToInt(byte b0, byte b1) {
            return (unsignedByteToInt(b0) + (unsignedByteToInt(b1) << 8));
        }

        /**
         * Shifting b3 by 24 can set bit 31, so the int may come out negative before any signed
         * conversion.
         */
        private static int unsignedBytesToInt(byte b0, byte b1, byte b2, byte b3) {
            return (unsignedByteToInt(b0) + (unsignedByteToInt(b1) << 8)
                    + (unsignedByteToInt(b2) << 16) + (unsignedByteToInt(b3) << 24));
        }

        /**
         * Masking undoes Java's sign extension of bytes, so (byte) -1 becomes 255.
         */
        private static int unsignedByteToInt(byte b) {
            return b & 0xFF;
        }

        /**
         * Reads the low size bits as two's complement. Subtraction binds tighter than the shift,
         * so 1 << size - 1 is the sign bit. For size 12 and 0xFFF, the sign bit 2048 is set, and
         * the result is -(2048 - 2047) = -1.
         */
        private static int unsignedToSigned(int unsigned, int size) {
            if ((unsigned & (1 << size - 1)) != 0) {
                unsigned = -1 * ((1 << size - 1) - (unsigned & ((1 << size - 1) - 1)));
            }
            return unsigned;
        }

        /**
         * Reserved 32-bit FLOAT codes laid out little-endian, so they line up with the b1, b2, b3,
         * exponent argument order used by the comparisons below, with the exponent byte last.
         */
        private final static byte[] FLOAT_INFINITY = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0x007FFFFE).array();
        private final static byte[] FLOAT_NAN = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0x007FFFFF).array();
        private final static byte[] FLOAT_NRES = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0x00800000).array();
        private final static byte[] FLOAT_FUTURE_USE = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0x00800001).array();
        private final static byte[] FLOAT_NEGATIVE_INFINITY = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0x00800002).array();


        /**
         * Decodes a 32-bit FLOAT from a 24-bit signed mantissa in b1 to b3 and a signed exponent
         * byte, which Java's signed byte already represents correctly. Bytes 0x6E 0x01 0x00 0xFF
         * give mantissa 366 and exponent -1, so the result is 36.6.
         */
        public static float bytesToFloat(@NonNull byte b1, @NonNull byte b2, @NonNull byte b3, @NonNull byte exponent) {
            if (Arrays.equals(FLOAT_INFINITY, new byte[]{b1, b2, b3, exponent})) {
                return Float.POSITIVE_INFINITY;
            }
            if (Arrays.equals(FLOAT_NEGATIVE_INFINITY, new byte[]{b1, b2, b3, exponent})) {
                return Float.NEGATIVE_INFINITY;
            }
            if (Arrays.equals(FLOAT_NAN, new byte[]{b1, b2, b3, exponent}) ||
                    Arrays.equals(FLOAT_NRES, new byte[]{b1, b2, b3, exponent}) ||
                    Arrays.equals(FLOAT_FUTURE_USE, new byte[]{b1, b2, b3, exponent})) {
                return Float.NaN;
            }
            // Bit 23 is the mantissa's sign bit, so 0xFFFFFF becomes -1.
            final double mantissa = unsignedToSigned(
                    unsignedByteToInt(b1) + (unsignedByteToInt(b2) << 8) + (unsignedByteToInt(b3) << 16), 24);
            return (float) (mantissa * Math.pow(10, exponent));
        }

        /**
         * The exact FLOAT decoder reached through readBigDecimalFromCharacteristic with
         * FORMAT_FLOAT. The special codes map the same way as in the SFLOAT version: infinities
         * become ±Float.MAX_VALUE and the NaN-like codes become zero. For example, 366 moved by
         * exponent -1 gives 36.6.
         */
        public static BigDecimal bytesToBigDecimal(@NonNull byte b1, @NonNull byte b2, @NonNull byte b3, @NonNull byte exponent) {
            if (Arrays.equals(FLOAT_INFINITY, new byte[]{b1, b2, b3, exponent})) {
                return new BigDecimal(String.format(Locale.ROOT,"%f", Float.MAX_VALUE));
            }
            if (Arrays.equals(FLOAT_NEGATIVE_INFINITY, new byte[]{b1, b2, b3, exponent})) {
                return new BigDecimal(String.format(Locale.ROOT,"%f", Float.MAX_VALUE)).negate();
            }
            if (Arrays.equals(FLOAT_NAN, new byte[]{b1, b2, b3, exponent}) ||
                    Arrays.equals(FLOAT_NRES, new byte[]{b1, b2, b3, exponent}) ||
                    Arrays.equals(FLOAT_FUTURE_USE, new byte[]{b1, b2, b3, exponent})) {
                return BigDecimal.ZERO;
            }
            final int mantissa = unsignedToSigned(
                    unsignedByteToInt(b1) + (unsignedByteToInt(b2) << 8) + (unsignedByteToInt(b3) << 16), 24);
            return new BigDecimal(mantissa).movePointRight(exponent);
        }
    }

    /**
     * Pairs the weight service's 16-bit identifier string with the parser for its measurement
     * characteristic.
     */
    public static final class WeightService {

        /*package*/ static String UUID = "181D";

        /**
         * Parses a weight payload in this order: a flags byte, a UINT16 raw weight, an optional
         * 7-byte date-time, an optional one-byte user id, and an optional UINT16 pair holding BMI
         * and then height.
         */
        public static final class Measurement implements com.belnovel.mobile.ble.BLEStandard.Measurement {
            /*package*/ static String UUID = "2A9D";

            /*package*/ Unit.Weight unit;
            /**
             * The three has-flags come from flag bits 1, 2 and 3, and they decide which optional
             * fields the constructor reads and how far the offset moves.
             */
            boolean hasDate;
            boolean hasUserId;
            boolean hasHeight;

            /**
             * The raw count as sent. getScaledWeight applies a resolution that depends on unit, so
             * read the weight through that method.
             */
            BigDecimal unscaledWeight;
            /**
             * Null when the date flag is clear or when all seven date bytes are zero.
             */
            private final Date date;

            // flag: user ID

            BigDecimal userId;

            // flag: height

            BigDecimal bmi;
            /**
             * Raw height, null unless the height flag is set. bmi is set under the same flag.
             */
            BigDecimal height;
            /**
             * Holds the same array the caller passed in, not a copy.
             */
            private final byte[] bytes;

            /**
             * The fields must be read in this order because each optional field starts where the
             * previous one ended. A payload too short for a flagged field throws from the array
             * access or the decoders, and the constructor does not catch that.
             */
            public Measurement(@NonNull byte[] data) {
                this.bytes = data;

                // An empty array throws ArrayIndexOutOfBoundsException here.
                byte flags = data[0];

                // flags
                if ((flags & 0x01) == 0)
                    unit = Unit.Weight.Kilograms;
                else
                    unit = Unit.Weight.Pounds;

                this.hasDate = (flags & 0x02) > 0;
                this.hasUserId = (flags & 0x04) > 0;
                this.hasHeight = (flags & 0x08) > 0;

                // Fields start after the single flags byte.
                int offset = 1;

                // weight
                unscaledWeight = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                offset += 2;

                if (hasDate) {
                    date = DateTime.parseOrNull(offset, data);
                    // The offset moves past the date bytes even when they were all zero and parsed
                    // to null, because the bytes are still present in the payload.
                    offset += DateTime.BYTE_SIZE;
                } else {
                    date = null;
                }

                if (hasUserId) {
                    // The user id is one unsigned byte.
                    userId = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT8, offset);
                    offset++;
                }

                // BMI comes first, then height. The offset is not moved after height because no
                // field follows it.
                if (hasHeight) {
                    bmi = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                    offset += 2;


                    height = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                }
            }

            @NonNull
            @Override
            public byte[] getData() {
                return bytes;
            }

            /***
             * Gets the reported BMI for this measurement, after having been scaled.
             * @return Scaled BMI value
             */
            public BigDecimal getScaledBMI() {
                // BMI is sent in tenths, so a raw value of 245 gives 24.5. The bmi field is null
                // unless the height flag was set, so this method needs that flag.
                return bmi.movePointLeft(1);
            }

            /***
             * Gets the reported height for this measurement, after having been scaled.
             * @return Height value
             */
            @Nullable
            public BigDecimal getScaledHeight() {
                // Height is sent in thousandths, so a raw value of 1750 gives 1.750. It returns
                // null when the flag was clear.
                if (height == null) return null;
                return height.movePointLeft(3);
            }


            /***
             * Gets the reported weight for this measurement, after having been scaled.
             * @return Weight value
             */
            @NonNull
            public BigDecimal getScaledWeight() {
                // Kilogram counts have a 0.005 resolution: raw 14000 × 5 = 70000, moved three
                // places gives 70.000, which stripTrailingZeros renders as 7E+1. Pound counts have
                // a 0.01 resolution: raw 15432 gives 154.32.
                if (unit == Unit.Weight.Kilograms) {
                    return unscaledWeight.multiply(new BigDecimal("5")).movePointLeft(3).stripTrailingZeros();
                }
                return unscaledWeight.movePointLeft(2).stripTrailingZeros();
            }

            @Nullable
            @Override
            public Date getTimestamp() {
                return date;
            }

            @Override
            public boolean hasTimestamp() {
                // Reports the flag, not whether the date parsed, so this can be true while
                // getTimestamp returns null.
                return hasDate;
            }

            /**
             * Copies the scaled values into a new Weight record tied to the peripheral, passing
             * the unit along with the weight.
             */
            public Weight toRecord(BluetoothPeripheral peripheral) {
                Weight weight = new Weight(peripheral);

                weight.setWeightWithUnit(this.getScaledWeight(), unit);

                // A flagged but all-zero date falls back to the current time. When the flag is
                // clear, no timestamp is set here.
                if (this.hasTimestamp()) {
                    if (this.getTimestamp() != null) {
                        weight.setTimestamp(this.getTimestamp());
                    } else {
                        weight.setTimestamp(new Date());
                    }
                }

                // BMI and height are copied together because the same flag provides both. The
                // height check makes the requireNonNull below always pass.
                if (hasHeight && height != null) {
                    BigDecimal scaledHeight = this.getScaledHeight();
                    Objects.requireNonNull(scaledHeight);
                    // Moving the point two places turns the scaled height 1.750 into 175.0 for the
                    // record.
                    weight.setHeight(scaledHeight.movePointRight(2));
                    weight.setBmi(this.getScaledBMI());
                }

                return weight;
            }
        }

    }

    /**
     * Groups the pulse oximeter service identifier with the parser for its measurement
     * characteristic.
     */
    public static final class PulseOximeter {

        /*package*/ static final UUID uuid = CompatBluetoothUuid.getUUIDfrom16BitCode("1822");


        /**
         * Parses a pulse oximetry measurement whose two readings are SFLOATs at fixed positions.
         */
        public static class Measurement implements com.belnovel.mobile.ble.BLEStandard.Measurement {

            /*package*/ static final UUID UUID = CompatBluetoothUuid.getUUIDfrom16BitCode("2A5E");

            /**
             * Both values come straight from Util.bytesToBigDecimal, so a NaN or reserved code
             * arrives as zero, and an infinity arrives as ±Float.MAX_VALUE.
             */
            final BigDecimal measurement;
            final BigDecimal pulse;

            private final boolean hasTimestamp;
            @Nullable
            private final Date timestamp;
            private final byte[] bytes;

            /**
             * Needs at least 5 bytes, and 12 when the timestamp flag is set. Shorter arrays throw
             * from the indexing, and the constructor does not catch that.
             */
            public Measurement(byte[] data) {
                this.bytes = data;

                // Byte 0 holds the flags and bytes 1-2 are the SpO2 SFLOAT. Bytes 3-4 are the
                // pulse SFLOAT, and a flagged timestamp starts at byte
                // 5.
                byte flags = data[0];

                // Flag bit 0 marks the timestamp.
                hasTimestamp = (flags & 0x01) != 0;

                measurement = BLEStandard.Util.bytesToBigDecimal(data[1], data[2]);
                pulse = BLEStandard.Util.bytesToBigDecimal(data[3], data[4]);

                // hasTimestamp() reads the field set just above, so that assignment has to stay
                // before this check.
                if (hasTimestamp()) {
                    timestamp = DateTime.parseOrNull(5, data);
                } else {
                    timestamp = null;
                }


            }

            @NonNull
            @Override
            public byte[] getData() {
                return bytes;
            }

            @Nullable
            @Override
            public Date getTimestamp() {
                return timestamp;
            }

            @Override
            public boolean hasTimestamp() {
                return hasTimestamp;
            }


            /**
             * Maps SpO2 and pulse into a Biometrics record, with the pulse stored as resting heart
             * rate. The timestamp follows the same fallback rule as the other toRecord methods.
             */
            public Biometrics toRecord(BluetoothPeripheral peripheral) {
                Biometrics biometrics = new Biometrics(peripheral);

                biometrics.setSpo2(this.measurement);
                biometrics.setRestingHeartrate(this.pulse);

                if (hasTimestamp()) {
                    if (getTimestamp() != null) {
                        // Overwrite timestamp
                        biometrics.setTimestamp(getTimestamp());
                    } else {
                        // No timestamp sent, use the current time
                        biometrics.setTimestamp(new Date());
                    }
                }

                return biometrics;
            }
        }
    }

    /**
     * Converts the 7-byte date-time field: a little-endian UINT16 year, then month (1 to 12), day,
     * hour, minute and second, one byte each.
     */
    public static final class DateTime {

        /*package*/ static final int BYTE_SIZE = 7;
        /*package*/ static final String UUID = "2A08";

        /***
         * Parses a DateTime from location into byte array.
         * <p>
         * When a time value is not available byte 0 and byte 1 will have a 0x00 in them
         * When you try to parse a 0 time value, an IllegalArgumentException is thrown
         * It is recommended that you do a null check in conjunction with this method, as in:
         * <code>
         * mDate = null;
         * try { mDate = DateTime.parse(0, characteristic.getValue());}
         * catch (IllegalArgumentException){
         * // Do nothing
         * }
         * </code>
         *
         * @param location Start location of time value
         * @param value    Byte array holding value
         * @return Date with parsed time value
         * @throws IllegalArgumentException The time is presented as 0's
         */
        @NonNull
        public static Date parse(int location, byte[] value) throws IllegalArgumentException {

            // Scans all seven bytes. The array needs location + 7 bytes, and a shorter one throws
            // ArrayIndexOutOfBoundsException, which parseOrNull does not catch.
            boolean hasValue = false;
            for (int i = 0; i < BYTE_SIZE; i++) {
                if (value[location + i] != 0) {
                    hasValue = true;
                    break;
                }
            }

            if (!hasValue) {
                throw new IllegalArgumentException("Must use a non 0 date");
            }

            // Calendar.getInstance uses the default time zone, so the bytes are read as local
            // time.
            Calendar calendar = Calendar.getInstance(Locale.getDefault());

            int year = value[location] & 0xff;

            // The year is the low byte plus 256 × the high byte, so bytes 0x10 and 0x02 give 16 +
            // 512 = 528.
            year += (value[location + 1] & 0xff) * 256;

            // The month byte has 1 subtracted because Calendar months start at 0. A month byte of
            // 0 is clamped to 0 instead of -1. A day byte of 0 is passed as is, and the lenient
            // default Calendar rolls it back to the last day of the previous month.
            calendar.set(year, Math.max((value[location + 2] & 0xff) - 1, 0), (value[location + 3] & 0xff), (value[location + 4] & 0xff), (value[location + 5] & 0xff), (value[location + 6] & 0xff));
            // getInstance starts from the current instant, so without this line the current
            // milliseconds would leak into the parsed time.
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        }

        public static Date parse(int location, BluetoothGattCharacteristic characteristic) {
            // Decodes from the characteristic's current value bytes.
            return parse(location, characteristic.getValue());
        }


        /**
         * The inverse of parse. A null date encodes the current time, and so does an omitted one.
         */
        public static byte[] get(Date date) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            if (date != null) {
                calendar.setTime(date);
            }


            byte[] bytes = new byte[BYTE_SIZE];

            bytes[0] = (byte) (calendar.get(Calendar.YEAR) & 0xff);
            // Year bits 8 to 15 go into the second byte, so 528 is written as 0x10, 0x02.
            bytes[1] = (byte) ((calendar.get(Calendar.YEAR) & 0xff00) >> 8);
            // Calendar months start at 0, so 1 is added to write January as 1.
            bytes[2] = (byte) (calendar.get(Calendar.MONTH) + 1);
            bytes[3] = (byte) (calendar.get(Calendar.DAY_OF_MONTH));
            bytes[4] = (byte) (calendar.get(Calendar.HOUR_OF_DAY));
            bytes[5] = (byte) (calendar.get(Calendar.MINUTE));
            bytes[6] = (byte) (calendar.get(Calendar.SECOND));

            return bytes;
        }

        /***
         * More forgivable version of {@link DateTime#parse(int, byte[])} that returns null on an invalid time
         * @param location Start location of time value
         * @param value    Byte array holding value
         * @return Returns parsed date or null if time data is 0'ed
         */
        @Nullable
        public static Date parseOrNull(int location, byte[] value) {
            // Only the all-zero case becomes null here. An array that is too short still throws
            // ArrayIndexOutOfBoundsException.
            try {
                return parse(location, value);
            } catch (IllegalArgumentException e) {
                BelnovelLog.w(e.getMessage());
                return null;
            }
        }

    }

    /**
     * Builds the payload for the current time characteristic from the local clock.
     */
    public static class CurrentTimeService {

        /*package*/ static final String UUID = "1805";

        /**
         * Gets an array of bytes that represent the current time, in the format of the BLE Current Time characteristic.
         *
         * @return A byte array of size 10 representing the Current Time Service Time Characteristic
         */
        public static byte[] getCurrentTime() {
            // The first seven bytes reuse the DateTime encoding of now.
            byte[] rawTime = BLEStandard.DateTime.get(new Date());
            // copyOf pads the copy with zeros up to 10 bytes, leaving room for bytes 7 to 9.
            byte[] exact = Arrays.copyOf(rawTime, 10);

            Calendar now = Calendar.getInstance();

            // Calendar numbers Sunday 1 through Saturday 7, so subtracting 1 and mapping 0 to 7
            // gives Monday 1 through Sunday 7; for example, Saturday 7 becomes 6 and Sunday 1
            // becomes 7.
            int day = now.get(Calendar.DAY_OF_WEEK) - 1; // We need 1 - 7 not 0 - 6
            if (day == 0) day = 7;
            exact[7] = (byte) (day);
            // Milliseconds are scaled to 1/256ths of a second, so 500 ms gives 128, and 999 ms
            // gives 255, which still fits in one unsigned byte.
            exact[8] = (byte) (now.get(Calendar.MILLISECOND) * 256 / 1000);
            exact[9] = 1;
            return exact;
        }

        public static class CurrentTime {
            /*package*/ static final String UUID = "2A2B";
        }
    }

    /**
     * Groups the thermometer service identifier, the type codes and the measurement parser. The
     * private constructor prevents instances.
     */
    public static final class HealthThermometer {

        /*package*/ static final String UUID = "1809";

        private HealthThermometer() {

        }

        /**
         * Named integer codes 1 to 9.
         */
        public interface HealthThermometerTypes {
            int TYPE_ARMPIT = 1;
            int TYPE_BODY = 2;
            int TYPE_EAR = 3;
            int TYPE_FINGER = 4;
            int TYPE_GASTRO_INTESTINAL_TRACT = 5;
            int TYPE_MOUTH = 6;
            int TYPE_RECTUM = 7;
            int TYPE_TOE = 8;
            int TYPE_TYMPANUM = 9;
        }

        /**
         * Parses a temperature measurement laid out as a flags byte, a FLOAT temperature, an
         * optional 7-byte time and an optional one-byte thermometer type.
         */
        public static final class Measurement implements com.belnovel.mobile.ble.BLEStandard.Measurement {

            /*package*/ static final String UUID = "2A1C";

            /**
             * Flag bit 0 decides the unit, and toRecord passes this unit along with the value.
             */
            final Unit.Temperature temperatureUnit;
            final BigDecimal temperature;
            /*package*/ int thermometerType;
            private final byte[] bytes;
            /**
             * Flag bit 1 sets this. getTimestamp can still be null when the date bytes are all
             * zero.
             */
            private final boolean supportsTimestamp;
            private final Date calendar;

            /**
             * Parses strictly in field order. Truncated input throws from the indexing or the
             * FLOAT decoder, and the constructor does not catch that.
             */
            public Measurement(@NonNull byte[] data) {
                this.bytes = data;

                int index = 0;

                final byte flags = data[index];

                // flags
                this.temperatureUnit = ((flags & 0x01) == 0) ? Unit.Temperature.Celsius : Unit.Temperature.Fahrenheit;

                this.supportsTimestamp = (flags & 0x02) != 0;
                final boolean supportsThermometerType = (flags & 0x04) != 0;

                index++;

                // temperature
                BigDecimal temperatureValue = Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_FLOAT, index);
                // Round it to 1 decimal place
                this.temperature = temperatureValue.setScale(1, RoundingMode.HALF_UP);
                // The temperature took four bytes. The rounding above is half-up, so 36.65 becomes
                // 36.7, and a NaN code decodes to 0.0, which isValid rejects.
                index += 4;

                // set timestamp?
                if (this.hasTimestamp()) {
                    // Load the timestamp
                    this.calendar = DateTime.parseOrNull(index, data);
                    // Skips the date bytes even when they parsed to null, so the type byte is
                    // still found at the right index.
                    index += DateTime.BYTE_SIZE;
                } else {
                    this.calendar = null;
                }

                // set thermometer type?
                if (supportsThermometerType) {
                    // The byte is signed, so raw values above 127 become negative. When the flag
                    // is clear, the field stays 0.
                    this.thermometerType = data[index];
                }
            }

            @NonNull
            @Override
            public byte[] getData() {
                return bytes;
            }

            @Nullable
            @Override
            public Date getTimestamp() {
                return calendar;
            }

            @Override
            public boolean hasTimestamp() {
                return supportsTimestamp;
            }

            @Override
            public boolean isValid() {
                // BigDecimal.compareTo ignores scale, so 0.0 counts as zero.
                return temperature.compareTo(BigDecimal.ZERO) != 0;
            }

            /**
             * Builds a Biometrics record with the rounded temperature and its unit, using the same
             * timestamp fallback as the other record builders.
             */
            public Biometrics toRecord(BluetoothPeripheral peripheral) {
                Biometrics record = new Biometrics(peripheral);
                record.setTemperatureWithUnit(this.temperature, this.temperatureUnit);


                if (this.hasTimestamp()) {
                    if (this.getTimestamp() != null) {
                        // Overwrite timestamp
                        record.setTimestamp(this.getTimestamp());
                    } else {
                        // No timestamp sent, use the current time
                        record.setTimestamp(new Date());
                    }
                }
                // Only positive type codes are stored, so an unflagged type (0) and negative byte
                // values are left out of the extras.
                if (thermometerType > 0) {
                    record.getExtras().put("Thermometer Type", thermometerType);
                }

                return record;
            }
        }
    }

    /**
     * Holds only identifier strings for the battery service and its level characteristic; no
     * parsing happens here.
     */
    public static class BatteryService {

        /*package*/ static final String UUID = "180F";

        public static class Level {

            /*package*/ static final String UUID = "2A19";
        }
    }

    /**
     * Holds identifier strings for the device information service and its characteristics.
     */
    public static class DeviceInformationService {

        /*package*/ static final String UUID = "180A";

        public static class Characteristics {


            /*package*/ static final String MANUFACTURER_NAME = "2A29";
            /*package*/ static final String MODEL_NUMBER = "2A24";
            /*package*/ static final String SERIAL_NUMBER = "2A25";
            /*package*/ static final String HARDWARE_REVISION = "2A27";
            /*package*/ static final String FIRMWARE_REVISION = "2A26";
            /*package*/ static final String SYSTEM_ID = "2A23";
            /*package*/ static final String SOFTWARE_REVISION = "2A28";
            /*package*/ static final String IEEE_REGULATORY_CERTIFICATION_DATA_LIST = "2A2A";
            /*package*/ static final String PNP_ID = "2A50";
        }
    }

    /**
     * Groups the glucose parsers: the measurement and its context records, the enums their bytes
     * decode to, the reading that pairs the two, and the builders for record-access commands.
     */
    public static class Glucose {

        /*package*/ static final String UUID = "1808";

        /**
         * Parses a glucose measurement laid out as flags, a UINT16 sequence number at byte 1, a
         * 7-byte base time at byte 3, an optional SINT16 offset in minutes at byte 10, an optional
         * SFLOAT concentration plus a type/location byte, and an optional UINT16 status word.
         */
        public static class Measurement implements BLEStandard.Measurement {

            /*package*/ static final String UUID = "2A18";

            /**
             * The base time with the minute offset already applied. It is null when the time bytes
             * were all zero or parsing failed before this field.
             */
            Date date;
            /**
             * Null when flag bit 1 is clear or parsing stopped first. It holds NaN or an infinity
             * when the SFLOAT carried one of those codes.
             */
            @Nullable
            Float glucose;
            /**
             * Null unless flag bit 3 is set.
             */
            EnumSet<StatusAnnunciation> statusAnnunciation;

            /*package*/ GlucoseSampleType glucoseSampleType;
            /*package*/ GlucoseSampleLocation glucoseSampleLocation;
            /*package*/ int sequenceNumber;
            /*package*/ Unit.Glucose unit;
            /*package*/ boolean skipContext;

            /**
             * Holds the caller's array as passed in, not a copy.
             */
            private final byte[] rawData;

            /**
             * The whole parse sits in one try block. A short array or a null decoder result is
             * logged and leaves every later field at its default (null, 0 or false), so a
             * truncated payload also leaves skipContext false.
             */
            public Measurement(@NonNull byte[] data) {
                rawData = data;

                byte flags;
                try {
                    flags = data[0];

                    // A payload shorter than 3 bytes makes the decoder return null, and intValue()
                    // on that null throws the NullPointerException caught below.
                    sequenceNumber = Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, 1).intValue();

                    // set date time
                    this.date = DateTime.parseOrNull(3, data);

                    // Optional fields start at byte 10, right after the 7-byte base time.
                    int nextIndex = 3 + DateTime.BYTE_SIZE;

                    // set time offset
                    if ((flags & 0x01) != 0) {
                        // The fixed index 10 equals nextIndex at this point, because the offset is
                        // the first optional field.
                        final int value = Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SINT16, 10).intValue();
                        // Minutes become milliseconds, so -60 gives -3,600,000.
                        long offset = new BigDecimal(value).multiply(new BigDecimal(60 * 1000)).longValue();

                        // add the offset
                        Date date = this.date;
                        // This adjusts the parsed Date in place. If the base time was all zeros,
                        // date is null and no offset is applied.
                        if (date != null) {
                            // Shifts the Date object that parseOrNull returned, which only this
                            // measurement holds.
                            date.setTime(date.getTime() + offset);
                        }
                        this.date = date;

                        nextIndex += 2;
                    }

                    // set glucose?
                    if ((flags & 0x02) != 0) {
                        // Flag bit 2 picks the unit: clear gives KGL, set gives MOLL.
                        if ((flags & 0x04) == 0) unit = Unit.Glucose.KGL;
                        else unit = Unit.Glucose.MOLL;

                        // The float decoder turns the special SFLOAT codes into NaN or an
                        // infinity, and GlucoseReading.isValid rejects the NaN.
                        glucose = Util.bytesToFloat(data[nextIndex], data[nextIndex + 1]);

                        nextIndex += 2;

                        // glucose sample
                        byte glucoseSample = data[nextIndex];
                        // The sample byte packs the type in its low nibble and the location in its
                        // high nibble. The high nibble is masked before the shift, so only four
                        // bits remain.
                        glucoseSampleType = GlucoseSampleType.getByValue(glucoseSample & 0x0F);
                        // A sample byte of 0x21 gives type 1, CapillaryWholeBlood, and location 2,
                        // AlternateSiteTest.
                        glucoseSampleLocation = GlucoseSampleLocation.getByValue((glucoseSample & 0xF0) >> 4);
                        nextIndex++;
                    }

                    // set status
                    if ((flags & 0x08) != 0) {
                        // getIntValue returns an Integer, and unboxing it into an int throws
                        // NullPointerException when the two bytes are missing; the catch below
                        // handles that.
                        final int value = Util.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, nextIndex, data);
                        statusAnnunciation = StatusAnnunciation.getStatusAnnunciation(value);
                    }

                    // A set bit 4 means a context record is expected, and GlucoseReading.isValid
                    // then requires a matching one.
                    skipContext = (flags & 0x10) == 0;
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    BelnovelLog.e(e);
                }
            }

            public static Measurement parse(BluetoothGattCharacteristic characteristic) {
                // Parses the characteristic's current value bytes.
                return new Measurement(characteristic.getValue());
            }

            /**
             * Reads only the sequence number at byte 1. It returns -1 when the array is null or
             * shorter than 3 bytes, because either case ends in a caught exception.
             */
            public static int parseSequenceNumber(byte[] value) {
                try {
                    return Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_UINT16, 1).intValue();
                } catch (Exception e) {
                    BelnovelLog.e(e);
                }
                return -1;
            }

            @NonNull
            @Override
            public byte[] getData() {
                return rawData;
            }

            @Nullable
            @Override
            public Date getTimestamp() {
                return date;
            }

            @Override
            public boolean hasTimestamp() {
                // Unlike the other measurements, this is derived from the parse result, so it is
                // false whenever the base time was all zeros.
                return date != null;
            }

            @Override
            public boolean isValid() {
                // Uses the interface default, which returns true; GlucoseReading.isValid does the
                // real checks.
                return com.belnovel.mobile.ble.BLEStandard.Measurement.super.isValid();
            }
        }

        /**
         * Sample types as carried in the low nibble of the sample byte.
         */
        public enum GlucoseSampleType {
            RESERVED(0x00),
            CapillaryWholeBlood(0x01),
            CapillaryPlasma(0x02),
            VenousWholeBlood(0x03),
            VenousPlasma(0x04),
            ArterialWholeBlood(0x05),
            ArterialPlasma(0x06),
            UndeterminedWholeBlood(0x07),
            UndeterminedPlasma(0x08),
            InterstitialFluid(0x09),
            ControlSolution(0x0A);

            private final int value;

            GlucoseSampleType(int value) {
                this.value = value;
            }

            @Nullable
            public static GlucoseSampleType getByValue(int value) {
                // 0 and anything above 10 map to RESERVED. Only negative values reach the final
                // null, and the masked nibble passed by the constructor is never negative.
                if (value == 0 || value > 10) return RESERVED;
                for (GlucoseSampleType v : values()) {
                    if (v.value == value) {
                        return v;
                    }
                }
                return null;
            }

            public int getValue() {
                return value;
            }
        }

        /**
         * Sample locations as carried in the high nibble of the sample byte.
         */
        public enum GlucoseSampleLocation {
            Reserved(0x00),
            Finger(0x01),
            AlternateSiteTest(0x02),
            Earlobe(0x03),
            ControlSolution(0x04),
            NotAvailable(0x0F);

            private final int value;

            GlucoseSampleLocation(int value) {
                this.value = value;
            }

            public static GlucoseSampleLocation getByValue(int value) {
                // && binds tighter than ||, so this means 0, or 5 through 14. 15 matches
                // NotAvailable in the loop. Values above 15 or below 0 return null, which the
                // constructor's 0 to 15 nibble never produces.
                if (value == 0 || value > 4 && value < 15) {
                    return Reserved;
                }
                for (GlucoseSampleLocation v : values()) {
                    if (v.value == value) {
                        return v;
                    }
                }
                return null;
            }

            public int getValue() {
                return value;
            }
        }

        /**
         * Bit masks for the glucose status word; each constant has a single bit set.
         */
        public enum StatusAnnunciation {
            LOW_BATTERY(0x01),
            SENSOR_MALFUNCTION(0x02),
            SAMPLE_SIZE_INSUFFICIENT(0x04),
            STRIP_INSERTION_ERROR(0x08),
            STRIP_TYPE_INCORRECT(0x10),
            SENSOR_RESULT_TOO_HIGH(0x20),
            SENSOR_RESULT_TOO_LOW(0x40),
            SENSOR_TEMPERATURE_TOO_HIGH(0x80),
            SENSOR_TEMPERATURE_TOO_LOW(0x100),
            SENSOR_READ_INTERRUPTED(0x200),
            GENERAL_DEVICE_FAULT(0x400),
            TIME_FAULT(0x800),
            RESERVED(0x8000);

            private final int bitValue;

            StatusAnnunciation(int bitValue) {
                this.bitValue = bitValue;
            }

            /**
             * Collects every constant whose bit is set in value, so 0x0005 gives LOW_BATTERY and
             * SAMPLE_SIZE_INSUFFICIENT, and 0 gives an empty set.
             */
            public static EnumSet<StatusAnnunciation> getStatusAnnunciation(long value) {
                EnumSet<StatusAnnunciation> æ = EnumSet.noneOf(StatusAnnunciation.class);
                Arrays.stream(StatusAnnunciation.values()).forEach(s -> {
                    long sVal = s.bitValue;
                    if ((value & sVal) == sVal) {
                        æ.add(s);
                    }
                });
                return æ;
            }

            public int getBitValue() {
                return this.bitValue;
            }

            /**
             * ORs the bits of the given set back into one word, so LOW_BATTERY and TIME_FAULT give
             * 0x801, and an empty set gives 0. It does not depend on the constant it is called on.
             */
            public long getStatusAnnunciationValue(Set<StatusAnnunciation> _enum) {
                long rtn = 0;
                for (StatusAnnunciation x : _enum) {
                    rtn = rtn | x.bitValue;
                }
                return rtn;
            }

        }

        /**
         * Meal categories, each paired with a readable label.
         */
        public enum MealRelationship {
            NONE("None"),
            BEFORE("Before Meal"),
            AFTER("After Meal"),
            FASTING("Fasting"),
            RANDOM("Random");

            final String value;

            MealRelationship(String value) {
                this.value = value;
            }
        }


        /**
         * A mutable holder filled in place by the static parse methods. sequenceNumber stays -1
         * until a parse reads it, so an unparsed context never matches a measurement.
         */
        public static final class MeasurementContext {

            /*package*/ static final String UUID = "2A34";

            int sequenceNumber = -1;
            @Nullable
            MealRelationship mealRelationship = null;
            @Nullable
            BigDecimal exerciseDuration = null;
            @Nullable
            InsulinType insulinType = null;
            public MeasurementContext() {

            }

            /**
             * Parses the characteristic's current value bytes into the given context.
             */
            public static void parse(BluetoothGattCharacteristic characteristic, MeasurementContext context) {
                parse(characteristic.getValue(), context);
            }

            /**
             * Walks the context payload: flags, a UINT16 sequence number at byte 1, an extra byte
             * when bit 7 is set, then optional fields. Bit 0 skips three bytes, bit 1 reads the
             * meal byte, bit 2 skips one byte, bit 3 reads a UINT16 duration and skips one more
             * byte, and bit 4 reads the insulin byte. A truncated payload is logged and leaves the
             * fields not yet reached unchanged.
             */
            public static void parse(byte[] value, MeasurementContext context) {
                try {
                    byte flags = value[0];
                    int index;

                    context.sequenceNumber = Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_UINT16, 1).intValue();


                    // flags is a signed byte; promoting it to int keeps bit 7, so the 0x80 test
                    // still works.
                    if ((flags & 0x80) != 0) {
                        index = 4;
                    } else {
                        index = 3;
                    }

                    if ((flags & 0x01) != 0) {
                        index += 3;
                    }
                    if ((flags & 0x02) != 0) {
                        byte maybeMealRelationship = value[index];

                        // Meal relation 1:Pre-prandial, 2:Post-prandial, 3:Fasting , 4:Casual(snacks/drinks/etc)  ,5:Unknown
                        switch (maybeMealRelationship) {
                            case 0x01:
                                context.mealRelationship = MealRelationship.BEFORE;
                                break;
                            case 0x02:
                                context.mealRelationship = MealRelationship.AFTER;
                                break;
                            case 0x03:
                                context.mealRelationship = MealRelationship.FASTING;
                                break;
                            case 0x04:
                            case 0x05:
                                context.mealRelationship = MealRelationship.RANDOM;
                                break;
                            default:
                                context.mealRelationship = MealRelationship.NONE;
                                break;
                        }
                        index++;
                    }

                    if ((flags & 0x04) != 0) {
                        index++;
                    }
                    if ((flags & 0x08) != 0) {
                        // The duration comes back as a BigDecimal, or as null when the two bytes
                        // are missing. The three-byte step passes the duration and the byte after
                        // it.
                        context.exerciseDuration = Util.readBigDecimalFromCharacteristic(value, BluetoothGattCharacteristic.FORMAT_UINT16, index);
                        index += 3;
                    }
                    if ((flags & 0x10) != 0) {
                        // The byte is signed, and any value outside 0 to 5 makes getByValue return
                        // null.
                        context.insulinType = InsulinType.getByValue(value[index]);
                    }
                } catch (IndexOutOfBoundsException | NullPointerException e) {
                    BelnovelLog.e(e);
                }
            }
        }

        public enum InsulinType {
            RESERVED(0),
            RAPID_ACTING_INSULIN(0x01),
            SHORT_ACTING_INSULIN(0x02),
            INTERMEDIATE_ACTING_INSULIN(0x03),
            LONG_ACTING_INSULIN(0x04),
            PRE_MIXED_INSULIN(0x05);

            private final int value;

            InsulinType(int value) {
                this.value = value;
            }

            /**
             * Linear lookup by code; it returns null for any code with no constant.
             */
            public static InsulinType getByValue(int value) {
                for (InsulinType v : values()) {
                    if (value == v.value) {
                        return v;
                    }
                }
                return null;
            }

            public int getValue() {
                return value;
            }
        }


        /**
         * Pairs a glucose measurement with its optional context and keeps the sequence number used
         * for sorting and matching.
         */
        public static class GlucoseReading implements Comparable<GlucoseReading> {
            @NonNull
            Measurement measurement;
            final int sequenceNumber;
            @Nullable
            MeasurementContext context;

            public GlucoseReading(@NonNull Measurement measurement, @Nullable MeasurementContext context) {
                this.measurement = measurement;
                // The sequence number is copied once at construction.
                this.sequenceNumber = measurement.sequenceNumber;
                this.context = context;

            }

            @Override
            public int compareTo(GlucoseReading o) {
                // Orders by ascending sequence number. Subtraction cannot overflow because the
                // values are UINT16 numbers, 0 or -1.
                return sequenceNumber - o.sequenceNumber;
            }

            /***
             * Checks to ensure that this glucose reading is valid.
             * <p>
             * If this is not valid, it should be ignored.
             *
             * @return True if Glucose Reading is valid
             */
            public boolean isValid() {
                // The Float unboxes for the zero test, so -0.0 also counts as zero. An infinity
                // passes this check.
                if (measurement.glucose == null || measurement.glucose.isNaN() || measurement.glucose == 0f)
                    return false;

                //If we don't care, or the numbers match, all is well
                if (!measurement.skipContext) {
                    // The measurement said a context record follows, so a missing context makes
                    // the reading invalid.
                    if (context == null) {
                        return false;
                    } else {
                        // A measurement numbered 42 paired with context 41 is rejected.
                        return measurement.sequenceNumber == context.sequenceNumber;
                    }
                } else {
                    return true;
                }
            }
        }

        /***
         * Sorts glucose readings by descending sequence number.
         */
        public static class GlucoseReadingComparator implements Comparator<GlucoseReading> {
            @Override
            public int compare(GlucoseReading s1, GlucoseReading s2) {
                // Swapping the arguments reverses the natural order: for sequence numbers 5 and 9
                // it returns 9 - 5 = 4, so 9 sorts first.
                return s2.compareTo(s1);
            }
        }

        /**
         * Builds command byte arrays made of an op code, an operator and, for filtered requests, a
         * filter-type operand followed by little-endian UINT16 sequence numbers.
         */
        public static class RecordAccessControlPoint {

            /*package*/ static final String UUID = "2A52";

            /**
             * Operator byte values for the second position of a command.
             */
            public static final class Operator {
                static final byte NULL = 0x00;
                static final byte ALL_RECORDS = 0x01;
                static final byte LESS_THAN_OR_EQUAL_TO = 0x02;
                static final byte GREATER_THAN_OR_EQUAL_TO = 0x03;
                static final byte INCLUSIVE_RANGE = 0x04;
                static final byte FIRST_RECORD = 0x05;
                static final byte LAST_RECORD = 0x06;
            }

            /**
             * Operand byte values. The filter commands below use FILTER_PARAMETERS_1 to mark a
             * sequence-number filter.
             */
            public static final class Operand {

                static final byte NA = 0x00;
                static final byte FILTER_PARAMETERS_1 = 0x01;
                static final byte FILTER_PARAMETERS_2 = 0x02;
                static final byte NOT_INCLUDED = 0x03;
                static final byte FILTER_PARAMETERS_3 = 0x04;
                static final byte NUMBER_OF_RECORDS = 0x05;
                static final byte REQUEST_OP_CODE = 0x06;
            }

            /*
            Length of the OP Code section
            [0] Op Code
            [1] Operator
            [2] Operand Type (Seq. #)
            [3]
            [4]
             */

            public static final class OpCode {

                static final byte REPORT_STORED_RECORDS = 0x01;
                static final byte DELETE_STORED_RECORDS = 0x02;
                static final byte ABORT_OPERATION = 0x03;
                static final byte REPORT_NUMBER_OF_STORED_RECORDS = 0x04;
                static final byte NUMBER_OF_STORED_RECORDS_RESPONSE = 0x05;
                static final byte RESPONSE_CODE = 0x06;
            }

            /**
             * A two-byte command with no operand: report the last stored record.
             */
            public static byte[] getLatestRecordCommand() {
                return new byte[]{
                        // OpCode (Report Stored Records)
                        OpCode.REPORT_STORED_RECORDS,
                        // Operator (Last Record)
                        Operator.LAST_RECORD
                };
            }

            /**
             * A two-byte command asking for the count of all stored records.
             */
            public static byte[] getNumberOfStoredRecords() {
                return new byte[]{
                        // OpCode (Report Number of Stored Records)
                        OpCode.REPORT_NUMBER_OF_STORED_RECORDS,
                        // Operator (All Records)
                        Operator.ALL_RECORDS
                };
            }


            /**
             * value is split low byte first: 300 becomes 0x2C then 0x01. Bits above 15 are dropped
             * by the byte casts.
             */
            public static byte[] getRecordsLessThanOrEqualCommand(int value) {
                return new byte[]{
                        // OpCode (Report stored records)
                        OpCode.REPORT_STORED_RECORDS,
                        // Operator (Less than or equal to)
                        Operator.LESS_THAN_OR_EQUAL_TO,
                        // Operand (Filter Type)
                        Operand.FILTER_PARAMETERS_1,
                        // Sequence number
                        (byte) (value & 0xFF),
                        (byte) (value >> 8)
                };
            }

            /**
             * Uses the same layout as the less-than-or-equal command, but with the
             * greater-than-or-equal operator.
             */
            public static byte[] getRecordsGreaterThanOrEqualCommand(int value) {
                return new byte[]{
                        // OpCode (Report stored records)
                        OpCode.REPORT_STORED_RECORDS,
                        // Operator (Greater than or equal to)
                        Operator.GREATER_THAN_OR_EQUAL_TO,
                        // Operand (Filter Type)
                        Operand.FILTER_PARAMETERS_1,
                        // Sequence number
                        (byte) (value & 0xFF),
                        (byte) (value >> 8)
                };
            }

            /**
             * Start comes before finish, each low byte first, so 1 to 10 gives 0x01 0x00 0x0A 0x00
             * after the three header bytes.
             */
            public static byte[] getRecordsInRangeCommand(int start, int finish) {
                return new byte[]{
                        // OpCode (Report stored records)
                        OpCode.REPORT_STORED_RECORDS,
                        // Operator (In Range)
                        Operator.INCLUSIVE_RANGE,
                        // Operand (Filter Type)
                        Operand.FILTER_PARAMETERS_1,
                        // Start value
                        (byte) (start & 0xFF),
                        (byte) (start >> 8),
                        // Finish value
                        (byte) (finish & 0xFF),
                        (byte) (finish >> 8)
                };
            }


        }
    }

    /**
     * Groups the blood pressure service identifier with the parser for its measurement
     * characteristic.
     */
    public static class BloodPressureService {
        /*package*/ static final String UUID = "1810";

        /**
         * Parses a blood pressure measurement laid out as flags, three SFLOATs at bytes 1, 3 and
         * 5, an optional time at byte 7, an optional SFLOAT pulse, an optional user id byte and an
         * optional status byte.
         */
        public static class Measurement implements com.belnovel.mobile.ble.BLEStandard.Measurement {

            /*package*/ static final String UUID = "2A35";
            /**
             * Filled only when the status flag is set, in the order movement, cuff fit, pulse
             * regularity, pulse range and position. The range entry is absent when both range bits
             * are set.
             */
            final List<Status> status = new ArrayList<>();
            @VisibleForTesting
            boolean hasTimestamp;
            BigDecimal systolic;
            BigDecimal diastolic;
            BigDecimal meanArterialPressure;
            BigDecimal pulseRate;
            private final byte[] bytes;
            private final Date timestamp;

            public Measurement(byte[] data) {
                this.bytes = data;

                byte flags = data[0];

                // measurement
                if ((flags & 0x01) == 0) {
                    // With flag bit 0 clear, the values are kept in the units the device sent.
                    this.systolic = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SFLOAT, 1);
                    this.diastolic = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SFLOAT, 3);
                    this.meanArterialPressure = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SFLOAT, 5);
                } else {
                    // With flag bit 0 set, each value is multiplied by this factor, so 16.0 kPa
                    // becomes 120.0098720. The product's scale is the sum of both scales and is
                    // not stripped.
                    BigDecimal conversionFactor = new BigDecimal("7.500617"); // Kilopascal -> mmHg
                    this.systolic = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SFLOAT, 1).multiply(conversionFactor);
                    this.diastolic = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SFLOAT, 3).multiply(conversionFactor);
                    this.meanArterialPressure = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SFLOAT, 5).multiply(conversionFactor);
                }

                // Byte 7 is the first byte after the flags and the three 2-byte values.
                int nextIndex = 7;

                // timestamp
                if ((flags & 0x02) != 0) {
                    hasTimestamp = true;
                    timestamp = DateTime.parseOrNull(7, data);
                    // 14 is 7 plus the 7-byte date-time.
                    nextIndex = 14;
                } else {
                    this.timestamp = null;
                }

                // pulse rate
                if ((flags & 0x04) != 0) {
                    // The pulse sits at byte 7 or byte 14, depending on whether a time came first.
                    this.pulseRate = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_SFLOAT, nextIndex);
                    nextIndex += 2;
                }

                // user id
                if ((flags & 0x08) != 0) {
                    // The user id byte is skipped only so that the status byte is found at the
                    // right index.
                    nextIndex++;
                }

                // measurement status
                if ((flags & 0x10) != 0) {
                    // The status byte's bits 0, 1, 2 and 5 each select one of a pair of statuses,
                    // and bits 3 and 4 together hold the pulse range.
                    byte value = data[nextIndex];

                    status.add((value & 0x01) == 0 ? Status.NO_MOVEMENT : Status.MOVEMENT);
                    status.add((value & 0x02) == 0 ? Status.CUFF_FIT : Status.CUFF_LOOSE);
                    status.add((value & 0x04) == 0 ? Status.PULSE_REGULAR : Status.PULSE_IRREGULAR);

                    // pulse rate range is held in bits 3 and 4
                    int pulseRange = (value & 0x18) >> 3;

                    // For a status byte of 0x0A, bit 1 gives CUFF_LOOSE and the range is (0x08 >>
                    // 3) = 1, giving PULSE_TOO_HIGH. A range of 3 adds nothing.
                    switch (pulseRange) {
                        case 0x00:
                            status.add(Status.PULSE_IN_RANGE);
                            break;
                        case 0x01:
                            status.add(Status.PULSE_TOO_HIGH);
                            break;
                        case 0x02:
                            status.add(Status.PULSE_TOO_LOW);
                            break;
                        default:
                            break;
                    }

                    // position
                    status.add((value & 0x20) == 0 ? Status.PROPER_POSITION : Status.IMPROPER_POSITION);
                }
            }

            /**
             * Creates an empty measurement: no bytes, null readings and no timestamp, so isValid
             * returns false.
             */
            public Measurement() {
                this.bytes = new byte[0];
                this.timestamp = null;
            }

            @NonNull
            @Override
            public byte[] getData() {
                return bytes;
            }

            @Nullable
            @Override
            public Date getTimestamp() {
                return timestamp;
            }

            @Override
            public boolean hasTimestamp() {
                return hasTimestamp;
            }

            @Override
            public boolean isValid() {
                // Requires both readings, with systolic strictly between 0 and 300 and diastolic
                // strictly between 0 and 250. For example, 120 over 80 passes and a systolic of
                // 300 fails.
                if (!com.belnovel.mobile.ble.BLEStandard.Measurement.super.isValid()) return false;
                if (systolic == null || diastolic == null) return false;
                if (systolic.compareTo(new BigDecimal("300")) >= 0) return false;
                if (systolic.compareTo(BigDecimal.ZERO) <= 0) return false;
                if (diastolic.compareTo(BigDecimal.ZERO) <= 0) return false;
                if (diastolic.compareTo(new BigDecimal("250")) >= 0) return false;
                return true;
            }

            /**
             * Copies all four readings into a Biometrics record. pulseRate is null when its flag
             * was clear and is passed on as null.
             */
            public Biometrics toRecord(BluetoothPeripheral peripheral) {
                Biometrics biometrics = new Biometrics(peripheral);

                biometrics.setDiastolic(this.diastolic);
                biometrics.setSystolic(this.systolic);
                biometrics.setMeanArterialPressure(this.meanArterialPressure);
                biometrics.setRestingHeartrate(this.pulseRate);

                if (this.hasTimestamp()) {
                    if (this.getTimestamp() != null) {
                        // Overwrite timestamp
                        biometrics.setTimestamp(this.getTimestamp());
                    } else {
                        // No timestamp sent, use the current time
                        biometrics.setTimestamp(new Date());
                    }
                }

                return biometrics;
            }

            /**
             * The possible readings of the status byte; each bit pair contributes one value.
             */
            public enum Status {
                NO_MOVEMENT,
                MOVEMENT,
                CUFF_FIT,
                CUFF_LOOSE,
                PULSE_REGULAR,
                PULSE_IRREGULAR,
                PULSE_IN_RANGE,
                PULSE_TOO_HIGH,
                PULSE_TOO_LOW,
                PROPER_POSITION,
                IMPROPER_POSITION
            }
        }
    }

    /**
     * Groups the heart rate service identifier with the parser for its measurement characteristic.
     */
    public static class HeartRateService {
        /*package*/ static final String UUID = "180D";

        /**
         * Reads only the rate: flag bit 0 picks a UINT8 or UINT16 value starting at byte 1. Other
         * fields in the payload are ignored.
         */
        public static class Measurement implements com.belnovel.mobile.ble.BLEStandard.Measurement {

            /*package*/ static final String UUID = "2A37";
            private final byte[] data;
            @NonNull
            final BigDecimal value;

            public Measurement(@NonNull byte[] data) {
                this.data = data;

                BigDecimal value = null;

                // An empty array throws here and is logged. A rate running past the end makes the
                // decoder return null. Both cases leave value null.
                try {
                    if ((data[0] & 0x01) == 0) {
                        // uint8
                        value = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                    } else {
                        // uint16
                        value = BLEStandard.Util.readBigDecimalFromCharacteristic(data, BluetoothGattCharacteristic.FORMAT_UINT16, 1);
                    }
                } catch (Exception e) {
                    BelnovelLog.e(e);
                }

                // Null becomes zero, so the field is never null and isValid rejects the reading.
                this.value = value == null ? BigDecimal.ZERO : value;
            }


            @NonNull
            @Override
            public byte[] getData() {
                return data;
            }

            @Nullable
            @Override
            public Date getTimestamp() {
                return null;
            }

            @Override
            public boolean hasTimestamp() {
                return false;
            }

            @Override
            public boolean isValid() {
                // equals also compares scale. The integer decoder returns zero with scale 0, so a
                // reported rate of 0 counts as invalid.
                return !value.equals(BigDecimal.ZERO);
            }
        }

    }

    /**
     * Identifier strings for descriptors shared across characteristics.
     */
    public static class Descriptors {
        public static class ClientCharacteristicConfiguration {
            public static final String UUID = "2902";
        }
    }

    /**
     * The common view of a parsed measurement: the raw bytes it came from, an optional timestamp,
     * and a validity check.
     */
    public interface Measurement {

        @NonNull
        byte[] getData();

        @Nullable
        Date getTimestamp();

        /**
         * Several implementations return true when the payload carried a time field, even if
         * getTimestamp is null because the bytes were zero.
         */
        boolean hasTimestamp();

        /**
         * Defaults to accepting the measurement. The temperature, blood pressure and heart rate
         * measurements override it with their own checks.
         */
        default boolean isValid() {
            return true;
        }
    }
}
