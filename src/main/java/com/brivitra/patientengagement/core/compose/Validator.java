/*
 * Pairs each text field validation mode with its validator object, and None carries no validator,
 * so callers of getValidator must handle a null result.
 */
package com.brivitra.patientengagement.core.compose;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum Validator {
    None(null),
    /**
     * One PasscodeValidator instance is created when the enum loads and is shared by every use of
     * Passcode.
     */
    Passcode(new PasscodeValidator());

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @Nullable
    private final ITextFieldValidator validator;

    @Nullable
    public final ITextFieldValidator getValidator() {
        return this.validator;
    }

    @NotNull
    public static EnumEntries<Validator> getEntries() {
        return $ENTRIES;
    }

    private Validator(ITextFieldValidator validator) {
        this.validator = validator;
    }
}
