package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.CervicalMucusRecord;
import android.health.connect.datatypes.Metadata;

import java.time.Instant;

/**
 * Holds one static factory; the class has no state and no constructor logic, so callers never need
 * an instance.
 */
public final class CervicalMucusRecordFactory {
    /**
     * Creates a {@link CervicalMucusRecord.Builder} instance.
     */
    public static CervicalMucusRecord.Builder createCervicalMucusRecordBuilder(
            Metadata metadata,
            Instant time,
            int appearance,
            int sensation) {
        // The platform builder takes sensation before appearance; swapping them would still compile
        // since both are ints.
        return new CervicalMucusRecord.Builder(metadata, time, sensation, appearance);
    }
}
