/*
 * Returns a value unchanged when non-null, otherwise a default that must itself be non-null.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import java.util.Objects;

public final class ObjectUtils {

    public static Object firstNonNullOrDefault(Object o, Object defaultObj) {
        return o != null ? o : Objects.requireNonNull(defaultObj, "defaultObj");
    }
}
