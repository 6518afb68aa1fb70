/*
 * Wraps a list of route locations in a platform ExerciseRoute.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExerciseRoute;

import java.util.List;

/**
 * Factory for creating ExerciseRoute.
 */
public final class ExerciseRouteFactory {

    /**
     * The raw List is handed to the constructor as is.
     */
    public static ExerciseRoute createExerciseRoute(List locations) {
        return new ExerciseRoute(locations);
    }
}
