package androidx.health.connect.client.impl.platform.records;

import android.health.connect.datatypes.ExerciseRoute;

import java.util.List;

/**
 * Factory for creating ExerciseRoute.
 */
public final class qo {

    /**
     * The raw List parameter means element types are not checked at compile time. An empty list is
     * passed on as is.
     */
    public static ExerciseRoute a(List locations) {
        return new ExerciseRoute(locations);
    }
}
