/*
 * Wraps the platform weight record builder constructor, which takes metadata, one instant and a
 * mass.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.WeightRecord;
import android.health.connect.datatypes.units.Mass;

import java.time.Instant;

/** Factory class for {@link WeightRecord} builders. */
public final class WeightRecordFactory {
  /**
   * Each call creates a new builder, and build() must be called on it to get the record.
   */
  public static WeightRecord.Builder createWeightRecordBuilder(
      Metadata metadata, Instant time, Mass mass) {
    return new WeightRecord.Builder(metadata, time, mass);
  }
}
