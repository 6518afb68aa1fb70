/*
 * Holds three millisecond timestamps set by callers through plain setters and derives two
 * durations from them, both measured from the start time.
 */
package com.brivitra.patientengagement.core.utilities;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class PerformanceLog {
    public static final int $stable = 8;
    private long startTimeMillis;
    private long continueTimeMillis;
    private long endTimeMillis;

    public final long getStartTimeMillis() {
        return this.startTimeMillis;
    }

    public final void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public final long getContinueTimeMillis() {
        return this.continueTimeMillis;
    }

    public final void setContinueTimeMillis(long continueTimeMillis) {
        this.continueTimeMillis = continueTimeMillis;
    }

    public final long getEndTimeMillis() {
        return this.endTimeMillis;
    }

    public final void setEndTimeMillis(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
    }

    /**
     * Subtracts start from end, e.g. start 1000 and end 1450 give 450; since unset fields stay 0,
     * a missing end time gives -1000 here.
     */
    public final long getFullTimeMillis() {
        return this.endTimeMillis - this.startTimeMillis;
    }

    /**
     * Same rule for the intermediate mark: start 1000 and continue 1200 give 200.
     */
    public final long getMidTimeMillis() {
        return this.continueTimeMillis - this.startTimeMillis;
    }
}
