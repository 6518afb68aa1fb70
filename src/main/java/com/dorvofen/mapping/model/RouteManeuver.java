/*
 * Pairs a maneuver's RouteManeuverOptions with the Context it was built in and, when given, the
 * map. The map constructor takes the context from the map; the Context constructor leaves map
 * null, so readers must check it.
 */
package com.dorvofen.mapping.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvofen.mapping.DorvofenMap;

/**
* The route maneuver model object.
*/
@SuppressWarnings("unused")
public class RouteManeuver {

    @Nullable
    public final DorvofenMap map;

    @NonNull
    public final Context context;

    @NonNull
    public final RouteManeuverOptions options;

    public RouteManeuver(@NonNull Context context, @NonNull RouteManeuverOptions options) {
        this.map = null;
        this.context = context;
        this.options = options;
    }

    public RouteManeuver(@NonNull DorvofenMap map, @NonNull RouteManeuverOptions options) {
        this.map = map;
        this.context = map.getContext();
        this.options = options;
    }
}
