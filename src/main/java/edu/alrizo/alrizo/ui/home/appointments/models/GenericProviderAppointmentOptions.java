/*
 * Names three appointment states, each carrying a fixed display label such as "In review" for
 * IN_REVIEW.
 */
package edu.alrizo.alrizo.ui.home.appointments.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum GenericProviderAppointmentOptions {
    STARTED("Started"),
    SUBMITTED("Submitted"),
    IN_REVIEW("In review");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    GenericProviderAppointmentOptions(String value) {
        this.value = value;
    }

    @NotNull
    public static EnumEntries<GenericProviderAppointmentOptions> getEntries() {
        return $ENTRIES;
    }

    /**
     * Returns the label passed to the constructor, not the constant name, so STARTED yields
     * "Started".
     */
    @NotNull
    public final String getValue() {return this.value;}
}
