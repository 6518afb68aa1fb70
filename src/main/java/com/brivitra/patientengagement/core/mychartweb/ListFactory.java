package com.brivitra.patientengagement.core.mychartweb;

import java.util.List;

public final class ListFactory {
    /*
        Creates an unmodifiable list holding the single given element, which must not be null.
     */
    public static <T> List<T> singletonList(T obj) {
        // Throws NullPointerException when obj is null.
        return NonNullListBuilder.copyOfNonNull(new Object[]{obj});
    }
}
