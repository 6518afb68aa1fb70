/*
 * Final class with one static method a whose body is empty.
 */
package androidx.health.connect.client.impl.platform.records;

public final
class lm
{
    public static void a() {
    }
}
