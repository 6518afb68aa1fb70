/*
 * Declares a final class whose static method a takes nothing and does nothing.
 */
package androidx.health.connect.client.impl.platform.records;

public final class un {
    public static void a() {}
}
