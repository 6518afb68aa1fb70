/*
 * Exposes the platform body fat record builder constructor as a static method that takes metadata,
 * one instant and a percentage.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.BodyFatRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Percentage;

import java.time.Instant;

/** Factory class for {@link BodyFatRecord} builders. */
public final class BodyFatRecordFactory {
  /**
   * The arguments go to the constructor unchanged, so any checking happens in the platform
   * builder.
   */
  public static BodyFatRecord.Builder createBodyFatRecordBuilder(
      Metadata metadata, Instant time, Percentage percentage) {
    return new BodyFatRecord.Builder(metadata, time, percentage);
  }
}
