/*
 * Declares a final class whose only static method does nothing.
 */
package androidx.health.connect.client.impl.platform.records;

public final class ReservedRecord78 {
  public static void noOp() {}
}
