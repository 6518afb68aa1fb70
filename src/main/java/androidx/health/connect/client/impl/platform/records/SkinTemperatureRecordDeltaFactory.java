/*
 * Creates one skin temperature delta entry pairing a temperature change with an instant; the
 * temperature delta comes first, matching the order the platform constructor takes its arguments.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.SkinTemperatureRecord;
import android.health.connect.datatypes.units.TemperatureDelta;

import java.time.Instant;

public final class SkinTemperatureRecordDeltaFactory {
    public static SkinTemperatureRecord.Delta createSkinTemperatureRecordDelta(final TemperatureDelta temperatureDelta, final Instant instant) {
        return new SkinTemperatureRecord.Delta(temperatureDelta, instant);
    }
}
