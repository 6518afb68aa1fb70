/*
 * Returns a planned exercise block builder whose repetition count is the given int, passed through
 * to the platform constructor as is.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.PlannedExerciseBlock;

public final class PlannedExerciseBlockFactory {
    public static PlannedExerciseBlock.Builder createPlannedExerciseBlockBuilder(final int repetitions) {
        return new PlannedExerciseBlock.Builder(repetitions);
    }
}
