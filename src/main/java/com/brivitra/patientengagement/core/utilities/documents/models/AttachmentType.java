/*
 * Lists attachment kinds, each with a fixed integer code (UNKNOWN is -1, then 0 to 2). The
 * constants are also exposed as a Kotlin EnumEntries list, built once from values().
 */
package com.brivitra.patientengagement.core.utilities.documents.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AttachmentType {
    UNKNOWN(-1),
    IMAGE(0),
    VIDEO(1),
    PDF(2);

    private static final EnumEntries<AttachmentType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int value;
    public final int getValue() {
        return value;
    }

    AttachmentType(int value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<AttachmentType> getEntries() {
        return $ENTRIES;
    }
}
