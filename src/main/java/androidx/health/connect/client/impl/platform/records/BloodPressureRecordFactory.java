/*
 * Wraps the platform blood pressure builder constructor in a static method and reorders two int
 * arguments: bodyPosition is this method's third parameter but the builder's last.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.BloodPressureRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Pressure;

import java.time.Instant;

public final class BloodPressureRecordFactory {
    /**
     * Creates a {@link BloodPressureRecord.Builder} instance.
     */
    public static BloodPressureRecord.Builder createBloodPressureRecordBuilder(
            Metadata metadata,
            Instant time,
            int bodyPosition,
            Pressure systolic,
            Pressure diastolic,
            int measurementLocation) {
        // Both ints are positional here, so swapping bodyPosition and measurementLocation would
        // still compile.
        return new BloodPressureRecord.Builder(metadata, time, measurementLocation, systolic, diastolic, bodyPosition);
    }
}
