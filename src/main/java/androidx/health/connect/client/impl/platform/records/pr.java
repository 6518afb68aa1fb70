/*
 * Holds one public static method, a, whose body is empty and does nothing.
 */
package androidx.health.connect.client.impl.platform.records;

public final class pr {

    public static void a() {
    }
}
