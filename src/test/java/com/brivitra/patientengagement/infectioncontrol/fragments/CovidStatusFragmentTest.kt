/*
 * Tests load the COVID status screen in a Robolectric activity against a loopback server that
 * records every request path, with the patient context built from interface proxies. The reply
 * field picks what the server answers: the status JSON, or an empty string for status 500.
 * features is read by the organization stub at call time, so a test can change it before
 * showStatus to turn the PDF download on. showStatus adds the fragment and polls the main looper
 * until the first request is in and loading has ended, or until a failure has come back.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.core.compose.PreviewTheme
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.webservice.UrlProvider
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import com.brivitra.patientengagement.infectioncontrol.R
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusFormatter
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy
import java.net.InetSocketAddress

/** The COVID status screen loads the patient's status (tests, vaccines, screenings) from a local server. */
@RunWith(RobolectricTestRunner::class)
class CovidStatusFragmentTest {
    private lateinit var server: HttpServer
    /**
     * Request paths in arrival order. They are added on the server thread, so each add is
     * synchronized on the list.
     */
    private val paths = mutableListOf<String>()
    /**
     * An empty value means every later request is answered with 500. Tests may change it between
     * requests.
     */
    private var reply = STATUS
    /**
     * Features the organization stub reports as available, read each time isFeatureAvailable is
     * called.
     */
    private var features = setOf(SupportedFeature.COVID_TEST_RESULTS)

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            synchronized(paths) { paths.add(exchange.requestURI.path) }
            val body = reply.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            // An empty reply gets status 500 and a length of -1, meaning no body. Anything else
            // gets 200 with the exact length.
            exchange.sendResponseHeaders(if (reply.isEmpty()) 500 else 200, if (reply.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        UrlProvider.getInstance().setUrl(UrlType.Interconnect, "http://127.0.0.1:${server.address.port}/Interconnect")
    }

    @After
    fun tearDown() {
        server.stop(0)
        // patientContext() registers its objects with the shared ContextProvider, so clearing it
        // keeps them from reaching the next test.
        ContextProvider.get().clearContext()
    }

    @Test
    fun statusReplyIsParsedAndShownInItsCards() {
        val view = showStatus()

        // single() fails unless exactly one request was made, and that request must be the status
        // request.
        assertTrue(paths.single().endsWith("/InfectionControl/GetCovidStatus"))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.wp_covid_status_details_holder).visibility)
        assertEquals("Pat Doe", view.findViewById<TextView>(R.id.wp_covid_status_card_patient_name).text.toString())
        // The reply has a vaccine, a test result and a screening submission, so each of the three
        // cards shows.
        for (card in listOf(R.id.wp_covid_vaccinations_card, R.id.wp_covid_test_results_card, R.id.wp_covid_screenings_card)) {
            assertEquals(View.VISIBLE, view.findViewById<View>(card).visibility)
        }
        val vaccineRow = view.findViewById<View>(R.id.wp_covid_status_vaccinations_holder)
            .findViewById<TextView>(R.id.wp_covid_status_detail_row_primary_text)
        // The expected text comes from the same formatter, given a completed status and two doses,
        // so the test follows its wording instead of hard-coding it.
        val completed = CovidStatusFormatter.getVaccineStatusText(view.context, CovidVaccineStatus.Completed, 2, false)
        assertEquals(completed, vaccineRow.text.toString())
    }

    @Test
    fun failedReplyLeavesTheDetailsHidden() {
        reply = ""
        val view = showStatus()

        // Exactly one request: the failure is not retried while the test waits.
        assertEquals(1, paths.size)
        assertEquals(View.GONE, view.findViewById<View>(R.id.wp_covid_status_details_holder).visibility)
        val error = view.findViewById<TextView>(R.id.wp_covid_status_errortext)
        // The error text must both be shown and hold the general loading error string.
        assertTrue(error.isShown && error.text.toString() == view.context.getString(R.string.wp_infection_control_prelogin_covid_general_loading_error))
    }

    @Test
    fun aRecordDownloadThatFailsAfterTheScreenIsLeftDoesNotCrash() {
        // The replace depends on STATUS holding the exact text "ResourceLinks": []. It adds the
        // download flag and a vaccine organization info block.
        reply = STATUS.replace("\"ResourceLinks\": []", "\"ResourceLinks\": [], \"CanDownloadPDF\": true, \"VaccineStatusOrganizationInfo\": {\"OrganizationID\": \"O1\"}")
        // With both features on, the screen offers the share button.
        features = setOf(SupportedFeature.COVID_TEST_RESULTS, SupportedFeature.COVID_PDF)
        val view = showStatus()
        // The share button opens a dialog. The reply is then emptied, so the download started by
        // the positive button is answered with 500.
        view.findViewById<View>(R.id.wp_covid_status_share_button).performClick()
        reply = ""
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The user leaves the screen before the download's failure comes back.
        val activity = view.context as AppCompatActivity
        // commitNow removes the fragment at once, before the main looper has delivered anything
        // from the download.
        activity.supportFragmentManager.beginTransaction().remove(activity.supportFragmentManager.fragments.single()).commitNow()
        val deadline = System.currentTimeMillis() + 10_000
        // Waits, without idling the main looper, for the download request to reach the server. The
        // count of 2 is the status request plus the download.
        while (System.currentTimeMillis() < deadline && synchronized(paths) { paths.size } < 2) Thread.sleep(20)
        // The extra 200 ms lets the failed response arrive, and idling then delivers it after the
        // fragment is gone. The test passes if that does not throw.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()

        // The last request is the download, so the button did reach the server.
        assertTrue(paths.last().endsWith("/InfectionControl/GetCovidPDF"))
    }

    private fun showStatus(): View {
        // setup() takes the activity through create, start and resume, so the fragment can be
        // added and shown.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = CovidStatusFragment.newInstance(patientContext(), "COVID-19")
        // commitNow makes the fragment's view exist on return, so requireView works in the loop
        // below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val deadline = System.currentTimeMillis() + 10_000
        // Keeps waiting while no request has arrived, or while loading still shows and a success
        // reply is expected. With an empty reply, the wait ends once the request is in.
        while (System.currentTimeMillis() < deadline && (synchronized(paths) { paths.isEmpty() } ||
                    fragment.requireView().findViewById<View>(R.id.wp_covid_status_loadingview).visibility == View.VISIBLE && reply.isNotEmpty())) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // A last sleep and idle let the reply's posted view updates land before the view is
        // returned.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        return fragment.requireView()
    }

    private fun patientContext(): PatientContext {
        val patient = stub(IPEPatient::class.java, IPEPatientIndex::class.java, "getIdentifier" to "P1", "getNickname" to "Pat")
        val user = stub(IPEUser::class.java, "getIdentifier" to "U1", "getPatient" to patient, "getToken" to "token")
        // isFeatureAvailable gets a lambda, which the stub calls with the requested feature, so
        // the answer follows the features field.
        val organization = stub(IPEOrganization::class.java, "getIdentifier" to "O1", "getTheme" to PreviewTheme,
            "isFeatureAvailable" to { feature: Any? -> feature in features })
        ContextProvider.get().updateOrganization(organization)
        ContextProvider.get().updateUser(organization, listOf(user))
        ContextProvider.get().updatePatients(organization, user, listOf(patient))
        // The !! fails the test if no context comes back for the three registered objects.
        return ContextProvider.get().getContext(organization, user, patient)!!
    }

    /** An interface double answering the named methods; security points are granted, all else is empty. */
    private fun <T> stub(type: Class<T>, vararg answers: Pair<String, Any?>): T = stub(type, null, *answers)

    private fun <T> stub(type: Class<T>, also: Class<*>?, vararg answers: Pair<String, Any?>): T {
        val map = answers.toMap()
        return type.cast(Proxy.newProxyInstance(type.classLoader, listOfNotNull(type, also).toTypedArray()) { proxy, method, args ->
            val answer = map[method.name]
            when {
                method.name == "hashCode" -> System.identityHashCode(proxy)
                method.name == "equals" -> proxy === args?.get(0)
                method.name == "toString" -> type.simpleName
                // Checked before containsKey, so a function answer is called with the method's
                // first argument and its result is returned, not the function itself. For example,
                // isFeatureAvailable(COVID_PDF) returns true only after the download test adds
                // that feature.
                answer is Function1<*, *> -> (answer as (Any?) -> Any?)(args?.get(0))
                map.containsKey(method.name) -> answer
                method.name == "hasSecurityPoint" -> true
                // Boolean and int returns default to false and 0, because a null answer for a
                // primitive return makes the proxy throw.
                method.returnType == Boolean::class.javaPrimitiveType -> false
                method.returnType == Int::class.javaPrimitiveType -> 0
                else -> null
            }
        })
    }

    companion object {
        /**
         * One patient's status with a vaccine, a test result and a screening submission. The
         * download test edits the empty ResourceLinks entry, so that text must stay exactly as it
         * is.
         */
        private const val STATUS = """{
            "PatientDisplayName": "Pat Doe", "OrganizationInfo": {"OrganizationID": "O1", "OrganizationName": "Alri Clinic"},
            "VaccineStatus": "2", "VaccineDosesAdministered": 2, "VaccineDosesRequired": 2,
            "AdministeredVaccines": [{"Name": "COVID-19 vaccine", "AdministrationDate": "2021-03-01", "DoseNumber": 2}],
            "TestingStatus": "2", "TestResultHealthCardAvailable": true,
            "SupportingTestResults": [{"Id": "R1", "Name": "SARS-CoV-2 PCR", "ResultDate": "2021-02-01"}],
            "ScreeningStatus": "1", "ScreeningEpicHttp": "epichttp://questionnaire",
            "PreviousScreeningSubmissions": [{"AnswerID": "A1", "AnswerDateISO": "2021-02-02T08:00:00Z", "ScreeningStatus": "1"}], "ResourceLinks": []
        }"""
    }
}
