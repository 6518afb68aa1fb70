/*
 * Declares a final class whose one static method, a, has an empty body.
 */
package androidx.health.connect.client.impl.platform.records;

public final class vp {
    public static void a() {}
}
