/*
 * Returns a new platform OvulationTestRecord builder for a single instant, and the int result is
 * forwarded as it is, with no mapping here.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.OvulationTestRecord;

import java.time.Instant;

public final class OvulationTestRecordFactory {
    public static OvulationTestRecord.Builder createOvulationTestRecordBuilder(Metadata metadata, Instant time, int result) {
        return new OvulationTestRecord.Builder(metadata, time, result);
    }
}
