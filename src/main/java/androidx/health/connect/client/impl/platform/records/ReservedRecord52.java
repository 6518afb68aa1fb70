/*
 * Declares an empty interface, and its annotation limits use to its own library.
 */
package androidx.health.connect.client.impl.platform.records;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface ReservedRecord52 {}
