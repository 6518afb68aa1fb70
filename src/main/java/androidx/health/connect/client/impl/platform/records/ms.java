/*
 * Declares a public final class with no fields, methods or declared constructors.
 */
package androidx.health.connect.client.impl.platform.records;

public final class ms {
}
