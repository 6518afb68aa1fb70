/*
 * Returns a total calories burned record builder covering a start to end interval, forwarding
 * metadata, both instants and the energy amount unchanged to the platform constructor.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.TotalCaloriesBurnedRecord;
import android.health.connect.datatypes.units.Energy;

import java.time.Instant;

public final class TotalCaloriesBurnedRecordFactory {
    public static TotalCaloriesBurnedRecord.Builder createTotalCaloriesBurnedRecordBuilder(final Metadata metadata, final Instant startTime, final Instant endTime, final Energy energy) {
        return new TotalCaloriesBurnedRecord.Builder(metadata, startTime, endTime, energy);
    }
}
