package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.BloodGlucoseRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.BloodGlucose;

import java.time.Instant;

/**
 * Holds one static factory with no state; every call returns a fresh builder.
 */
public final class BloodGlucoseRecordFactory {
    /**
     * Creates a {@link BloodGlucoseRecord.Builder} instance.
     */
    public static BloodGlucoseRecord.Builder createBloodGlucoseRecordBuilder(
            Metadata metadata,
            Instant time,
            int specimenSource,
            BloodGlucose level,
            int mealType,
            int relationToMeal) {
        // Three int arguments sit side by side here, so a reordered call compiles silently; keep
        // specimen source, relation to meal and meal type in the builder's order.
        return new BloodGlucoseRecord.Builder(metadata, time, specimenSource, level, relationToMeal, mealType);
    }
}
