/*
 * Declares an empty final class with no fields or methods.
 */
package androidx.health.connect.client.impl.platform.records;

public final class RecipientsResponse {}
