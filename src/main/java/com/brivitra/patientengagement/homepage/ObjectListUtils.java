/*
 * Builds a raw List from two objects by passing a two-element array to
 * NonNullListBuilder.copyOfNonNull.
 */
package com.brivitra.patientengagement.homepage;

import com.brivitra.patientengagement.core.mychartweb.NonNullListBuilder;

import java.util.List;

public final class ObjectListUtils {

    public static List toList(Object o1, Object o2) {
        return NonNullListBuilder.copyOfNonNull(new Object[]{o1, o2});
    }
}
