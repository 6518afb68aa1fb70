/*
 * Creates platform body water mass record builders from metadata, one instant and a mass through a
 * single static call.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.BodyWaterMassRecord;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.units.Mass;

import java.time.Instant;

/** Factory class for {@link BodyWaterMassRecord} builders. */
public final class BodyWaterMassRecordFactory {
  /**
   * Each call creates a new builder, so callers never share builder state.
   */
  public static BodyWaterMassRecord.Builder createBodyWaterMassRecordBuilder(
      Metadata metadata, Instant time, Mass mass) {
    return new BodyWaterMassRecord.Builder(metadata, time, mass);
  }
}
