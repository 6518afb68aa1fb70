/*
 * Creates one speed record sample from a velocity and an instant, forwarding both to the platform
 * constructor in that order.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.SpeedRecord;
import android.health.connect.datatypes.units.Velocity;

import java.time.Instant;

public final class SpeedRecordSampleFactory {
    public static SpeedRecord.SpeedRecordSample createSpeedRecordSample(final Velocity velocity, final Instant instant) {
        return new SpeedRecord.SpeedRecordSample(velocity, instant);
    }
}
