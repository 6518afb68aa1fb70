/*
 * Copies an array into an unmodifiable list and rejects null elements by throwing
 * NullPointerException.
 */
package com.brivitra.patientengagement.core.mychartweb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class NonNullListBuilder {
    public static <T> List<T> copyOfNonNull(Object[] arrayOfNonNull) {
        List<T> dest = new ArrayList<>(arrayOfNonNull.length);
        // The first null element throws before any list is returned, so a partly filled list never
        // escapes.
        for (Object element : arrayOfNonNull) {
            //noinspection DataFlowIssue
            dest.add(Objects.<T>requireNonNull((T) element));
        }
        return Collections.unmodifiableList(dest);
    }
}
