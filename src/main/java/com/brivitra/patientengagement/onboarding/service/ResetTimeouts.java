package com.brivitra.patientengagement.onboarding.service;

import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public abstract class ResetTimeouts {
    private static final long TIMEOUT;

    static {
        Duration.Companion companion = Duration.Companion;
        // Also two hours; kept separate from SessionTimeouts so either value can change alone.
        TIMEOUT = DurationKt.toDuration(2, DurationUnit.HOURS);
    }

    public static final long getTimeout() {
        return TIMEOUT;
    }
}
