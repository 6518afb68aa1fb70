/*
 * Creates a Builder for a platform basal body temperature record from metadata, one instant, a
 * location code and a Temperature.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.BasalBodyTemperatureRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Temperature;

import java.time.Instant;

/**
 * Factory for creating BasalBodyTemperatureRecord Builder.
 */
public final class BasalBodyTemperatureRecordFactory {

    /**
     * The int measurementLocation is forwarded as given, with no range check here; the caller
     * finishes the returned builder.
     */
    public static BasalBodyTemperatureRecord.Builder createBasalBodyTemperatureRecordBuilder(Metadata metadata, Instant timeInstant, int measurementLocation,
            Temperature temperature) {
        return new BasalBodyTemperatureRecord.Builder(metadata, timeInstant, measurementLocation, temperature);
    }
}
