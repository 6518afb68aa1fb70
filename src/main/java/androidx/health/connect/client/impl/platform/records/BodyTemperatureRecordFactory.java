/*
 * Creates a Builder for a platform body temperature record from metadata, a single instant, a
 * location code and a Temperature.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.BodyTemperatureRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Temperature;

import java.time.Instant;

/**
 * Factory for creating BodyTemperatureRecord Builder.
 */
public final class BodyTemperatureRecordFactory {

    /**
     * Arguments reach the constructor unchanged and unchecked; the caller must still build the
     * returned builder.
     */
    public static BodyTemperatureRecord.Builder createBodyTemperatureRecordBuilder(Metadata metadata, Instant timeInstant, int measurementLocation, Temperature temperature) {
        return new BodyTemperatureRecord.Builder(metadata, timeInstant, measurementLocation, temperature);
    }
}
