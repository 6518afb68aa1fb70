/*
 * Gives a new platform SleepSessionRecord builder from metadata and a start and end instant. Any
 * other fields are set on it before build.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.SleepSessionRecord;

import java.time.Instant;

public final class SleepSessionRecordFactory {
    public static SleepSessionRecord.Builder createSleepSessionRecordBuilder(Metadata metadata, Instant startTime, Instant endTime) {
        return new SleepSessionRecord.Builder(metadata, startTime, endTime);
    }
}
