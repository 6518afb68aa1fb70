package edu.alrizo.alrizo

import android.content.Context
import android.content.pm.PackageManager
import com.alrizo.patient.R
import com.dorvofen.commons.core.Environment
import com.dorvofen.mapping.manager.Callback
import com.dorvofen.mapping.manager.DorvofenMapManager
import com.dorvofen.mapping.manager.internal.util.SchedulerProvider
import com.dorvofen.mapping.model.Building
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLngBounds
import edu.alrizo.alrizo.activity.map.MapsActivity
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.ui.account.AccountActivity
import edu.alrizo.alrizo.ui.search.SearchActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * From the start: the Search screen's find-all-locations opens the campus map; the wayfinding service's icons
 * list comes from the data (the directions overlay over the data's building, from an appointment's walking
 * directions: GeofenceTest); the maps SDK's failures: a wrong key, an unknown building, points with no route.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WayfindingTest {

    // The entrance (1) north to a corridor corner (2), east to the check-in desk (3); point 4 is joined to nothing.
    private val building = """{"id": 301, "name": "Gonda Building", "venueGuid": "gonda-301", "latitude": 44.0225,
        "longitude": -92.4655, "streetAddress": "200 First St SW", "floors": [{"id": 11, "name": "Subway level", "level": 0,
        "width": 300, "height": 200, "isDefault": true, "referencePoints": {"topLeft": {"latitude": 44.0235, "longitude": -92.4665},
        "topRight": {"latitude": 44.0235, "longitude": -92.4645}, "bottomLeft": {"latitude": 44.0215, "longitude": -92.4665},
        "bottomRight": {"latitude": 44.0215, "longitude": -92.4645}}}], "poiTypes": [{"id": 4, "description": "Desk"}],
        "points": [{"id": 1, "floorId": 11, "name": "Entrance", "location": {"latitude": 44.0220, "longitude": -92.4660}},
        {"id": 2, "floorId": 11, "location": {"latitude": 44.0230, "longitude": -92.4660}},
        {"id": 3, "floorId": 11, "name": "Check-in desk 14", "poiType": 4, "location": {"latitude": 44.0230, "longitude": -92.4650}},
        {"id": 4, "floorId": 11, "name": "Storage", "location": {"latitude": 44.0210, "longitude": -92.4650}}],
        "segments": [{"id": 1, "startPointId": 1, "endPointId": 2, "floorId": 11}, {"id": 2, "startPointId": 2, "endPointId": 3, "floorId": 11}]}"""

    /** The user, the Search item of the account menu, the maps SDK's application, bundle key and buildings, the wayfinding icons. */
    private fun data(buildings: String = building) = TestData.data(
        TestData.user("P1"), listOf(TestData.patient("P1", "Jordan", "Avery", 40)),
        """"graphql": {"navigationByChannel": {"navigations": {"topNavigation": [${TestData.item("Account", "account",
            TestData.item("Search", "search"))}]}}}""",
        """"maps": {"applications": [{"id": "4021", "accessKey": "campus-key-7"}], "bundleKey": "b7-secret", "buildings": [$buildings]}""",
        """"wayfinding": {"version": "3", "icons": [{"Id": 88, "Type": "Elevator"}, {"Id": 89, "Type": "Pharmacy"}]}"""
    )

    /** The maps SDK's manager as its host screen makes it, with the data's application key. */
    private fun maps(context: Context, accessKey: String = "campus-key-7") =
        DorvofenMapManager(context, context.filesDir.path, SchedulerProvider().provide(), "4021", accessKey, Environment.Prod)

    /** Loads the building; its result (the building, or the failure). */
    private fun load(maps: DorvofenMapManager, id: Long): Any {
        var result: Any? = null
        maps.loadBuilding(id, object : Callback<Building> {
            override fun onSuccess(value: Building) { result = value }
            override fun onFailure(t: Throwable) { result = t }
        })
        return AppRun.await("building $id did not load") { result }
    }

    @Test
    fun findAllLocationsOpensTheCampusMapAndTheIconsListIsTheDatas() {
        val main = AppRun.signIn(TestData.USER, TestData.PASSWORD, data())
        main.onOptionsItemSelected(main.toolbar.menu.findItem(R.id.patient_account))
        val account = ContentScreens.next(main, AccountActivity::class.java)
        ContentScreens.click(account, "Search")
        val search = ContentScreens.next(account, SearchActivity::class.java)
        // The person declines the voice search the screen asks the microphone for.
        val asked = shadowOf(search).lastRequestedPermission
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ContentScreens.click(search, "Find all locations")
        val map = ContentScreens.next(search, MapsActivity::class.java)
        ContentScreens.shows(map, "Maps")
        // The campuses the app knows, marked by name, with the camera on them (not on 0,0 at the world's zoom).
        var google: GoogleMap? = null
        Screens.views(map).filterIsInstance<MapView>().single().getMapAsync { google = it }
        val campuses = AppRun.await("the map was not handed over") { google }
        assertEquals(listOf("Down Town Mayo", "Saint Mary's Campus", "Scottsdale, Arizona", "Phoenix, Arizona"), campuses.markers.map { it.title })
        val bounds = LatLngBounds.builder().apply { campuses.markers.forEach { include(it.position) } }.build()
        assertTrue(bounds.contains(campuses.cameraPosition.target) && campuses.cameraPosition.zoom > 3)

        val icons = runBlocking { RepositoryProvider.wayfindingRepository.customIconsList(null) }
        assertEquals(listOf("Elevator", "Pharmacy"), (icons as ResponseData.Success).value.icons!!.map { it.Type })
    }

    @Test
    fun aWrongAccessKeyOrAnUnknownBuildingFailsTheLoadAndUnjoinedPointsHaveNoRoute() {
        // Buildings of their own: the SDK keeps a loaded building for the process.
        HostKeyStore.install()
        StandIn.start(data(building.replace("301", "302") + ", " + building.replace("301", "303")))
        val context = RuntimeEnvironment.getApplication()
        assertTrue(load(maps(context, "not-our-key"), 303) is Throwable)
        val maps = maps(context)
        assertTrue((load(maps, 999) as Throwable).message!!.contains("Load building failure"))
        load(maps, 302) as Building
        assertEquals(emptyList<Any>(), maps.findRoutes(1, 4, false).routes())
    }

    @Test
    fun aBuildingWhoseKeyWasRefusedLoadsOnceTheKeyIsRight() {
        HostKeyStore.install()
        StandIn.start(data(building.replace("301", "304")))
        val context = RuntimeEnvironment.getApplication()
        assertTrue(load(maps(context, "not-our-key"), 304) is Throwable)
        assertEquals("Gonda Building", (load(maps(context), 304) as Building).name)
    }
}
