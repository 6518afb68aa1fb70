/*
 * Returns a new platform MenstruationFlowRecord builder for a single instant, with the flow taken
 * as a raw int and passed on unchanged.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.MenstruationFlowRecord;
import android.health.connect.datatypes.Metadata;

import java.time.Instant;

public final class MenstruationFlowRecordFactory {
    public static MenstruationFlowRecord.Builder createMenstruationFlowRecordBuilder(Metadata metadata, Instant time, int flow) {
        return new MenstruationFlowRecord.Builder(metadata, time, flow);
    }
}
