/*
 * Passes metadata, a time and an int protection-used value straight to the platform sexual
 * activity builder, then returns that builder.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.SexualActivityRecord;

import java.time.Instant;

public final class SexualActivityRecordFactory {
    /**
     * Creates a {@link SexualActivityRecord.Builder} instance.
     */
    public static SexualActivityRecord.Builder createSexualActivityRecordBuilder(
            Metadata metadata,
            Instant time,
            int protectionUsed) {
        return new SexualActivityRecord.Builder(metadata, time, protectionUsed);
    }
}
