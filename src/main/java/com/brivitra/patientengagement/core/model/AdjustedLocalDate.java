package com.brivitra.patientengagement.core.model;

import androidx.annotation.Nullable;

import java.util.Date;

/**
 * A date whose time zone offset from the server has already been applied, so it reads as the
 * local date and time the server meant.
 */
public class AdjustedLocalDate extends Date {

    /**
     * @param date the date to copy; null gives the start of the epoch
     */
    public AdjustedLocalDate(@Nullable Date date) {
        super(date != null ? date.getTime() : 0);
    }

    public AdjustedLocalDate(long time) {
        super(time);
    }
}
