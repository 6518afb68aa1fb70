/*
 * Returns a new platform lean body mass record builder seeded with metadata, one instant and a
 * mass, forwarding all three arguments in the order the constructor takes them.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.LeanBodyMassRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Mass;

import java.time.Instant;

public final class LeanBodyMassRecordFactory {
    public static LeanBodyMassRecord.Builder createLeanBodyMassRecordBuilder(final Metadata metadata, final Instant instant, final Mass mass) {
        return new LeanBodyMassRecord.Builder(metadata, instant, mass);
    }
}
