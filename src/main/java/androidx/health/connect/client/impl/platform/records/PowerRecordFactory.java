/*
 * Returns a platform power record builder holding metadata, a start and end instant and a raw list
 * of samples, each forwarded unchanged to the builder constructor.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.PowerRecord;

import java.time.Instant;
import java.util.List;

public final class PowerRecordFactory {
    public static PowerRecord.Builder createPowerRecordBuilder(final Metadata metadata, final Instant startTime, final Instant endTime, final List samples) {
        return new PowerRecord.Builder(metadata, startTime, endTime, samples);
    }
}
