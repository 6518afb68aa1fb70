package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.SpeedRecord;
import android.health.connect.datatypes.units.Velocity;

import java.time.Instant;

public final class km {
    /**
     * The argument order is velocity then instant, value before time.
     */
    public static SpeedRecord.SpeedRecordSample a(final Velocity velocity, final Instant instant) {
        return new SpeedRecord.SpeedRecordSample(velocity, instant);
    }
}
