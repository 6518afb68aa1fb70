package com.brivitra.patientengagement.onboarding.service;

import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public abstract class SessionTimeouts {
    private static final long TIMEOUT;

    static {
        Duration.Companion companion = Duration.Companion;
        // Fixed two-hour duration stored as the packed kotlin Duration long, so callers must treat
        // it as a Duration.
        TIMEOUT = DurationKt.toDuration(2, DurationUnit.HOURS);
    }

    public static final long getTimeout() {
        return TIMEOUT;
    }
}
