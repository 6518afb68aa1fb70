/*
 * Declares a final class whose one static method, a, has an empty body.
 */
package androidx.health.connect.client.impl.platform.records;

public final class zp {
    public static void a() {}
}
