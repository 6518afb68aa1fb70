/*
 * Returns a respiratory rate record builder for one instant, forwarding metadata, the instant and
 * the rate as a primitive double to the platform constructor.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.RespiratoryRateRecord;

import java.time.Instant;

public final class RespiratoryRateRecordFactory {
    public static RespiratoryRateRecord.Builder createRespiratoryRateRecordBuilder(final Metadata metadata, final Instant instant, final double rate) {
        return new RespiratoryRateRecord.Builder(metadata, instant, rate);
    }
}
