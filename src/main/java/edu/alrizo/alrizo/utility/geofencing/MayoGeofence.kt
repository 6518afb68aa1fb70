/*
 * Maps a coordinate onto one of a fixed set of fenced locations and reports whether that location
 * differs from the one the caller expects. resolveUserLocation walks the static locations list,
 * and within each FencedLocation walks its Geofence polygons. It hands every path to
 * isInsideFence, which passes the point-in-polygon test to PolyUtil. The first polygon containing
 * the point decides the GeofenceResult; if none does, a fixed not-found result is returned. The
 * object keeps no mutable state, so its methods can be called in any order.
 */
package edu.alrizo.alrizo.utility.geofencing

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil

/**
 * As a Kotlin object this has a single instance, so the locations list below is built once and
 * shared by every call.
 */
object MayoGeofence {

    /**
     * Order matters here: resolveUserLocation stops at the first polygon that contains the point,
     * so where two fences overlap, the location listed earlier wins. Each path is written without
     * repeating its first point at the end; PolyUtil always treats the polygon as closed, joining
     * the last point back to the first. The locationID strings are what get compared against the
     * caller's appointment campus ID.
     */
    val locations = listOf(
        FencedLocation(
            locationID = "59454",
            locationName = "Down Town Mayo",
            fences = listOf(
                Geofence(
                    listOf(
                        LatLng(44.025353513965534, -92.46818346316675),
                        LatLng(44.02536347952627, -92.46450806540902),
                        LatLng(44.02254060587473, -92.46452484250521),
                        LatLng(44.02261902084649, -92.46522109214919),
                        LatLng(44.02162374620148, -92.46526303489884),
                        LatLng(44.02161771418301, -92.46593411889302),
                        LatLng(44.0204378206549, -92.46589096211501),
                        LatLng(44.020458536058946, -92.46818597799816),
                        LatLng(44.019326083354194, -92.46819558057507),
                        LatLng(44.019360609670954, -92.46978000576635),
                        LatLng(44.021618587133595, -92.46984722380478),
                        LatLng(44.02163930212507, -92.46816677284433),
                        LatLng(44.02254108889628, -92.46821164439838),
                        LatLng(44.022556518386175, -92.47102259939807),
                        LatLng(44.02351313891806, -92.47103332823396),
                        LatLng(44.02351459382183, -92.46822471330212)
                    )
                )
            )
        ),
        FencedLocation(
            locationID = "59453",
            locationName = "Saint Mary's Campus",
            fences = listOf(
                Geofence(
                    listOf(
                        LatLng(44.021623653679825, -92.48398694321222),
                        LatLng(44.02163136854468, -92.47892293291575),
                        LatLng(44.01915484536886, -92.4788263733974),
                        LatLng(44.019201136470386, -92.48007091830077),
                        LatLng(44.01800527142167, -92.48007091830077),
                        LatLng(44.01802070209205, -92.48405131622444)
                    )
                )
            )
        ),
        FencedLocation(
            locationID = "81336",
            locationName = "Scottsdale, Arizona",
            fences = listOf(
                Geofence(
                    listOf(
                        LatLng(33.58625850240549, -111.7947593007477),
                        LatLng(33.58668751088937, -111.7941906724856),
                        LatLng(33.58665622909284, -111.79247942328163),
                        LatLng(33.58613337452922, -111.79187324409654),
                        LatLng(33.58498040198707, -111.79257598279784),
                        LatLng(33.58442625466336, -111.79345574727888),
                        LatLng(33.584596074382695, -111.7946305547261)
                    )
                )
            )
        ),
        FencedLocation(
            locationID = "68988",
            locationName = "Phoenix, Arizona",
            fences = listOf(
                Geofence(
                    listOf(
                        LatLng(33.661006903538386, -111.95726561244098),
                        LatLng(33.660576085348744, -111.95572102013719),
                        LatLng(33.66170441412884, -111.95509661048247),
                        LatLng(33.6610342570014, -111.9526893469452),
                        LatLng(33.65973495790412, -111.95339591576501),
                        LatLng(33.65932464884971, -111.9524264376169),
                        LatLng(33.65832622197744, -111.95291939260747),
                        LatLng(33.657437201998384, -111.95368347284285),
                        LatLng(33.657963776479605, -111.95532665614473),
                        LatLng(33.65678068904115, -111.9560743045471),
                        LatLng(33.657396170085306, -111.95816936325701),
                        LatLng(33.659297294843185, -111.95815293142398)
                    )
                )
            )
        )
    )

    /**
     * Checks if a LatLng coordinate is within a fenced path.
     *
     * @param lat The user's latitude coordinate
     * @param lng The user's longitude coordinate
     * @param path The polygon path to compare against
     * @return true if the coordinate lies inside the path
     */
    fun isInsideFence(lat: Double, lng: Double, path: List<LatLng>): Boolean {
        // The final true tells PolyUtil to treat each edge as a geodesic (great-circle) segment
        // rather than a straight line on the Mercator projection.
        return PolyUtil.containsLocation(
            lat, lng, path, true
        )
    }

    /**
     * Resolves the user's current location onto the Mayo Clinic campus
     * fenced locations
     *
     * @param appointmentCampusID The ID of the campus the appointment is at
     * @param location - User's location
     * @return GeofenceResult with the resolved campus info
     */
    fun resolveUserLocation(appointmentCampusID: String, location: LatLng): GeofenceResult {
        // forEach is inline, so the return inside these lambdas is a non-local return. It exits
        // resolveUserLocation at the first match rather than just moving on to the next element. A
        // location whose fences list is empty can never match.
        locations.forEach { mayoLocation ->
            mayoLocation.fences.forEach { geofence ->
                if (isInsideFence(
                        location.latitude,
                        location.longitude, geofence.path
                    )
                ) {
                    // onWrongCampus uses plain string inequality. For example, with
                    // appointmentCampusID "59453" and a point inside the first listed polygon, the
                    // result is (true, true, "59454"). The same point with appointmentCampusID
                    // "59454" gives (true, false, "59454").
                    return GeofenceResult(
                        true,
                        appointmentCampusID != mayoLocation.locationID,
                        mayoLocation.locationID
                    )
                }
            }
        }
        // Reached only when no polygon contains the point. onWrongCampus is false here and
        // onCampusID is the literal "NA", so the ID carries meaning only when onCampus is true.
        return GeofenceResult(false, false, "NA")
    }

}
