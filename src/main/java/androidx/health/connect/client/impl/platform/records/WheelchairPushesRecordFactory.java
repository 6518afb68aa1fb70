/*
 * Wraps the platform wheelchair pushes record builder constructor, which takes metadata, a start
 * and an end instant, and a long count.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.WheelchairPushesRecord;

import java.time.Instant;

/** Factory class for {@link WheelchairPushesRecord} builders. */
public final class WheelchairPushesRecordFactory {
  /**
   * Has the same shape as the steps factory: an interval plus a long count, passed to the
   * constructor unchanged.
   */
  public static WheelchairPushesRecord.Builder createWheelchairPushesRecordBuilder(
      Metadata metadata, Instant startTime, Instant endTime, long count) {
    return new WheelchairPushesRecord.Builder(metadata, startTime, endTime, count);
  }
}
