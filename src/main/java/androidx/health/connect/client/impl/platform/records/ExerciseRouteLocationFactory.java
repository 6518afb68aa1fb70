/*
 * Creates a Builder for one platform exercise route point from a time, latitude and longitude.
 */
package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExerciseRoute;

import java.time.Instant;

/**
 * Factory for creating ExerciseRoute.Location.Builder.
 */
public final class ExerciseRouteLocationFactory {

    /**
     * Coordinates are forwarded unchecked; optional fields go on the returned builder before
     * build().
     */
    public static ExerciseRoute.Location.Builder createExerciseRouteLocationBuilder(Instant time, double latitude, double longitude) {
        return new ExerciseRoute.Location.Builder(time, latitude, longitude);
    }
}
