package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Op codes sent to a generic health sensor, each kept as the single raw byte written to the
 * device.
 */
public enum GenericHealthSensorOpCode {
     START_SENDING_LIVE_OBSERVATIONS((byte) 0x01),
     STOP_SENDING_LIVE_OBSERVATIONS((byte) 0x02)
     ;

     /**
      * Built once from values() so getEntries hands out the same list on every call.
      */
     private static final EnumEntries<GenericHealthSensorOpCode> ENTRIES = EnumEntriesKt.enumEntries(values());

     final private byte value;

     GenericHealthSensorOpCode(byte value) {
          this.value = value;
     }

     @NotNull
     public static EnumEntries<GenericHealthSensorOpCode> getEntries() {
          return ENTRIES;
     }

     /**
      * Gets the raw byte value of the op code
      * @return The value, as a byte
      */
     public final byte getRawValue() {
          return value;
     }

     /**
      * Gets the hexadecimal string representation of the value of this op code
      * @return The hexadecimal string representation of the value of this op code
      */
     @NotNull
     public final String getHexString() {
          return HexFormatter.toHexString(value);
     }
}
