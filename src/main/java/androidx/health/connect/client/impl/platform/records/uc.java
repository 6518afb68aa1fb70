/*
 * Declares a final class with an empty body and no behaviour.
 */
package androidx.health.connect.client.impl.platform.records;

public final class uc {}
