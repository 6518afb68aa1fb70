package edu.alrizo.alrizo.portal

import android.Manifest
import android.location.Location
import android.location.LocationManager
import edu.alrizo.alrizo.AppRun
import edu.alrizo.alrizo.HostWebView
import edu.alrizo.alrizo.PortalRun
import edu.alrizo.alrizo.StandIn
import epic.mychart.android.library.utilities.LocationUtil as ArrivalSettings
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.location.UserLocationManager
import epic.mychart.android.library.utilities.AppPreferences
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity
import epic.mychart.android.library.location.services.AppointmentArrivalService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Arrival by location: the home's appointments start the portal's arrival monitoring (GEOLOCATION_SIGNIN),
 * which loads the upcoming appointments and takes the device's location (the fused location client's stand-in over
 * Robolectric's location shadow); at the appointment's department it raises the arrival prompt, whose Yes posts the
 * check-in; away from it the appointment goes to the arrival service's geofence and nothing is posted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebView::class], qualifiers = "h1200dp")
class PortalArrivalLocationTest {

    /** The shipped data, its first appointment in 20 minutes at a department with its place (100 m around it). */
    private fun data() = JSONObject(StandIn.shippedData.readText()).apply {
        getJSONObject("portal").getJSONArray("patients").getJSONObject(0).getJSONArray("appointments").getJSONObject(0)
            .put("DateTime", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(Date(System.currentTimeMillis() + 20 * 60_000)))
            .put("PrimaryDepartment", JSONObject("""{"ID": "10501", "Name": "Family Medicine", "Latitude": 44.0225, "Longitude": -92.4668, "Radius": 100}"""))
    }.let { StandIn.data(it.toString()) }

    /** Signs in on a device with arrival set up (location on and allowed, the user's opt-in) that is at the place given. */
    private fun signInAt(latitude: Double, longitude: Double) = AppRun.signIn("jordan.avery@example.org", "Harbor-Light-42", data()) {
        val application = RuntimeEnvironment.getApplication()
        // A fresh process: the library's preferences, location manager and location callback of an earlier test's Application go.
        ReflectionHelpers.setStaticField(AppPreferences::class.java, "initialized", false)
        AppPreferences.init(application)
        ReflectionHelpers.setStaticField(UserLocationManager::class.java, "instance", null)
        ReflectionHelpers.setStaticField(AppointmentLocationManager::class.java, "locationCallback", null)
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        ArrivalSettings.setLocationAllowed(true)
        ArrivalSettings.enableBackgroundLocation()
        val locations = shadowOf(application.getSystemService(LocationManager::class.java))
        locations.setLocationEnabled(true)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 10f
            time = System.currentTimeMillis()
        })
    }

    /** The arrival opt-ins stay with this test's Application. */
    @After
    fun forgetPreferences() = ReflectionHelpers.setStaticField(AppPreferences::class.java, "initialized", false)

    @Test
    fun arrivingAtTheAppointmentsPlaceChecksItIn() {
        signInAt(44.0226, -92.4667)
        val intent = AppRun.started(AppointmentArrivalCheckInActivity::class.java)
        val checkIn = Robolectric.buildActivity(AppointmentArrivalCheckInActivity::class.java, intent).setup().get()
        AppRun.idle(2000)
        AppRun.click(checkIn, checkIn.getString(epic.mychart.android.library.R.string.wp_appointment_arrival_alert_yes))
        val appointment = AppRun.await("the check-in was not posted") {
            PortalRun.patient().getJSONArray("appointments").getJSONObject(0).takeIf { it.has("ArrivalStatus") }
        }
        assertEquals(1, appointment.getInt("ArrivalStatus"))
    }

    @Test
    fun awayFromThePlaceTheAppointmentIsLeftToItsGeofence() {
        signInAt(44.0600, -92.5200)
        val service = AppRun.await("the arrival service was not started") {
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
                .firstOrNull { it.component?.className == AppointmentArrivalService::class.java.name }
        }
        assertEquals(true, service.hasExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT"))
        assertFalse(PortalRun.patient().getJSONArray("appointments").getJSONObject(0).has("ArrivalStatus"))
    }
}
