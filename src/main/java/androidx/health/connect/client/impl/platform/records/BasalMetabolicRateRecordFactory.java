/*
 * Wraps the platform basal metabolic rate record builder constructor in one static call that takes
 * metadata, an instant and a power value.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.BasalMetabolicRateRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Power;

import java.time.Instant;

/** Factory class for {@link BasalMetabolicRateRecord} builders. */
public final class BasalMetabolicRateRecordFactory {
  /**
   * Each call returns a new builder, and build() must then be called on it to get the record.
   */
  public static BasalMetabolicRateRecord.Builder createBasalMetabolicRateRecordBuilder(
      Metadata metadata, Instant time, Power basalMetabolicRate) {
    return new BasalMetabolicRateRecord.Builder(metadata, time, basalMetabolicRate);
  }
}
