/*
 * Creates a sleep session stage spanning the given start and end instants with an int stage type,
 * all forwarded unchanged to the platform constructor.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.SleepSessionRecord;

import java.time.Instant;

public final class SleepSessionRecordStageFactory {
    public static SleepSessionRecord.Stage createSleepSessionRecordStage(final Instant startTime, final Instant endTime, final int stageType) {
        return new SleepSessionRecord.Stage(startTime, endTime, stageType);
    }
}
