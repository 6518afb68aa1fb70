/*
 * Creates a Builder for a platform bone mass record measured at one instant.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.BoneMassRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Mass;

import java.time.Instant;

/**
 * Factory for creating BoneMassRecord Builder.
 */
public final class BoneMassRecordFactory {

    /**
     * Metadata, time and mass go to the constructor unchanged; callers finish with build().
     */
    public static BoneMassRecord.Builder createBoneMassRecordBuilder(Metadata metadata, Instant time, Mass mass) {
        return new BoneMassRecord.Builder(metadata, time, mass);
    }
}
