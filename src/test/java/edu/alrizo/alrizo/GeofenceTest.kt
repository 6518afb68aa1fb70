package edu.alrizo.alrizo

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import edu.alrizo.alrizo.ui.patient.appointments.appointment.AppointmentActivity
import edu.alrizo.alrizo.ui.wayfinding.WayfindingActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The walking directions from the start: the shipped data's Gonda appointment carries its wayfinding (the
 * downtown campus, building 301, its check-in desk); its detail's map (the Google map stand-in) shows its place, and
 * the detail's walking directions open the wayfinding screen,
 * which places the device's last position (Robolectric's location shadow) in the app's campus fences, and on the
 * appointment's campus loads the building from the stand-in server and shows the route to the desk in the
 * directions overlay; on another campus it says it can't give directions.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h3000dp")
class GeofenceTest {

    /** Signs in on the shipped data (A-1001 with its wayfinding), the device at the place, and opens A-1001's detail. */
    private fun detail(latitude: Double, longitude: Double): Activity {
        val data = StandIn.data(JSONObject(StandIn.shippedData.readText()).apply {
            val list = getJSONArray("appointments")
            (0 until list.length()).map { list.getJSONObject(it) }.first { it.getString("Id") == "A-1001" }.getJSONObject("Location")
                .put("Wayfinding", JSONObject("""{"HasWayfinding": true, "CampusId": "59454", "BuildingId": "301", "FloorId": "11", "Poi": "3"}"""))
        }.toString())
        val main = AppRun.signIn(TestData.USER, TestData.PASSWORD, data)
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(application.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.appointments_screen
        AppRun.idle(3000)
        ContentScreens.click(main, "Jun 10, 2031")
        return ContentScreens.next(main, AppointmentActivity::class.java)
    }

    /** The wayfinding screen the detail's walking directions open. */
    private fun wayfinding(detail: Activity): Activity {
        AppRun.await("the detail has no walking directions") { detail.findViewById<android.view.View>(R.id.cell_patient_appointment_information_zone_wayfinding_action_button) }.performClick()
        return ContentScreens.next(detail, WayfindingActivity::class.java)
    }

    @Test
    fun walkingDirectionsOnTheAppointmentsCampusShowTheRouteToItsDesk() {
        val detail = detail(44.0221, -92.4660)
        // The detail's map is centred on the appointment's place, with its marker.
        var map: GoogleMap? = null
        detail.findViewById<MapView>(R.id.cell_patient_appointment_map_zone_map_map_view).getMapAsync { map = it }
        AppRun.await("the detail's map is not centred on the place") { map?.cameraPosition?.target?.takeIf { it == LatLng(44.0225, -92.4668) } }
        assertEquals(listOf(LatLng(44.0225, -92.4668)), map!!.markers.map { it.position })
        ContentScreens.shows(wayfinding(detail), "Turn right", "Check-in desk 14")
    }

    @Test
    fun onAnotherCampusTheScreenCantGiveDirections() {
        // Saint Mary's campus, not the appointment's downtown one.
        val screen = wayfinding(detail(44.0200, -92.4820))
        ContentScreens.shows(screen, screen.getString(R.string.wayfinding_error_unable_to_determine_walking_directions))
    }
}
