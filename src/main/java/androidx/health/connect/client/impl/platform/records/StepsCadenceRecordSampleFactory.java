/*
 * Builds a single platform steps cadence sample from a rate and the instant it belongs to.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.StepsCadenceRecord;

import java.time.Instant;

/**
 * Factory for creating StepsCadenceRecord samples.
 */
public final class StepsCadenceRecordSampleFactory {

    /**
     * Argument order is rate first, then time, matching the nested constructor it calls.
     */
    public static StepsCadenceRecord.StepsCadenceRecordSample createStepsCadenceRecordSample(double rate, Instant time) {
        return new StepsCadenceRecord.StepsCadenceRecordSample(rate, time);
    }
}
