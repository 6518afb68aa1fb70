/*
 * Tests send video link requests through the web service classes to an HTTP server in the same
 * process on the loopback address. They check both sides: what the server received and what the
 * complete or error listener got. The server answers one fixed path with a fixed JSON body and the
 * status held in replyStatus, so each test sets the status before running a service. runToEnd and
 * loaded poll Robolectric's main looper until a result arrives, for at most 10 seconds.
 */
package com.brivitra.patientengagement.core.webservice

import androidx.lifecycle.LiveData
import com.brivitra.patientengagement.core.model.VideoResponse
import com.brivitra.patientengagement.core.model.VideoResponseViewModel
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The video web service the core library generates, sent by WebServiceTask to a local server that
 * stands in for the organization's Interconnect server.
 */
@RunWith(RobolectricTestRunner::class)
class WebServiceTaskTest {
    private lateinit var server: HttpServer
    /**
     * Status sent with every reply. The JSON body goes out with it even for error statuses.
     */
    private var replyStatus = 200
    /**
     * This field and the two below are filled by the handler, on the server thread, with what the
     * last request carried. rawQuery keeps the query percent-encoded.
     */
    private var requestBody = ""
    private var requestContentType: String? = null
    private var requestQuery: String? = null

    @Before
    fun setUp() {
        // A failure builds a report that would otherwise be sent to the report service.
        WebServiceFailedException.isUnitTesting = true
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Only requests whose path starts with this one get the video reply; other paths get the
        // server's default not-found answer. The generated-API tests therefore pass only when the
        // service builds this path from the base URL set below.
        server.createContext("/Interconnect_2020/-1/GetVideoLink") { exchange ->
            requestBody = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            requestContentType = exchange.requestHeaders.getFirst("Content-type")
            requestQuery = exchange.requestURI.rawQuery
            val reply = """{"Name":"intro","URL":"https://videos.test/intro.mp4","DisplayName":"Welcome"}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(replyStatus, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        // Base URL for the generated API. The hand-built service in
        // getParametersReachTheServerAsGiven sets its full URL itself instead.
        UrlProvider.getInstance().setUrl(UrlType.Interconnect, "http://127.0.0.1:${server.address.port}/Interconnect")
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    /** Runs the service and waits, bounded, for its complete or error listener. */
    private fun runToEnd(service: IWebService<VideoResponse>): Pair<VideoResponse?, WebServiceFailedException?> {
        var result: VideoResponse? = null
        var error: WebServiceFailedException? = null
        var done = false
        // Both listeners set the same done flag, so the loop below ends on success or failure
        // alike.
        service.setCompleteListener { result = it; done = true }
            .setErrorListener { error = it; done = true }
            .run()
        val deadline = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < deadline) {
            // Robolectric's main looper runs only when idled, so each pass delivers what was
            // posted there and then sleeps 10 ms to give the server thread time.
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertTrue("the web service did not finish", done)
        return Pair(result, error)
    }

    @Test
    fun sendsJsonRequestAndParsesJsonReply() {
        // The call's second and third arguments end up as the Platform and Name fields of the JSON
        // body checked below.
        val (result, error) = runToEnd(GeneratedVideoWebServiceAPI.getApi().getVideoLink(null, "Android", "intro"))

        assertNull(error)
        assertEquals("application/json", requestContentType)
        val body = org.json.JSONObject(requestBody)
        assertEquals("Android", body.getString("Platform"))
        assertEquals("intro", body.getString("Name"))
        // The reply's Name, URL and DisplayName fields map to videoName, videoURL and displayName.
        assertEquals("intro", result!!.videoName)
        assertEquals("https://videos.test/intro.mp4", result.videoURL)
        assertEquals("Welcome", result.displayName)
    }

    @Test
    fun getParametersReachTheServerAsGiven() {
        // Built by hand with the GET request processor, so the parameter travels in the query
        // string instead of a JSON body.
        val service = WebService<VideoResponse>(false)
            .setUrl("http://127.0.0.1:${server.address.port}/Interconnect_2020/-1/GetVideoLink")
            .setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get))
            .setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, VideoResponse::class.java))
            .addParameter("Name", "Knee & hip=1")

        assertNull(runToEnd(service).second)
        // The value holds & and =, so it must be percent-encoded. Sent raw, Name=Knee & hip=1
        // would split at the & and Name would read only its first part. Parsing the raw query
        // under a dummy host decodes it back for the comparison.
        assertEquals("Knee & hip=1", android.net.Uri.parse("http://x/?" + requestQuery).getQueryParameter("Name"))
    }

    /** The screen's video model asks again for a video link whose first request failed. */
    @Test
    fun aVideoLinkIsAskedForAgainAfterAFailedRequest() {
        // A proxy organization that reports every feature as available and answers null to
        // everything else.
        val organization = java.lang.reflect.Proxy.newProxyInstance(IPEOrganization::class.java.classLoader,
            arrayOf(IPEOrganization::class.java)) { _, method, _ -> if (method.name == "isFeatureAvailable") true else null } as IPEOrganization
        // A user context with that organization and no user.
        val user = object : UserContext() {
            override fun getOrganization() = organization
            override fun getUser(): IPEUser? = null
        }
        val model = VideoResponseViewModel()
        replyStatus = 500
        // With status 500, the model's live data gets null as its first value.
        assertNull(loaded(model.loadVideoLink(user, "intro")))

        replyStatus = 200
        // The second call must send a new request for the status change to show; a kept failed
        // result would give null again.
        assertEquals("https://videos.test/intro.mp4", loaded(model.loadVideoLink(user, "intro"))?.videoURL)
    }

    /** Waits, bounded, for the live data's first value. */
    private fun <T> loaded(data: LiveData<T>): T? {
        var value: T? = null
        var done = false
        // Records the first value even when it is null, which is why a done flag, not a null
        // check, ends the wait.
        data.observeForever { value = it; done = true }
        val deadline = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertTrue("the video link did not load", done)
        return value
    }

    @Test
    fun serverErrorReachesErrorListener() {
        replyStatus = 500

        val (result, error) = runToEnd(GeneratedVideoWebServiceAPI.getApi().getVideoLink(null, "Android", "intro"))

        assertNull(result)
        // A 500 reply maps to WebServerError, and the failure keeps the connection, whose status
        // code is read back here.
        assertEquals(WebServiceExceptionType.WebServerError, error!!.type)
        assertEquals(500, error.connection.responseCode)
    }

    @Test
    fun unauthorizedStatusIsReportedAsSuch() {
        replyStatus = 401

        val (_, error) = runToEnd(GeneratedVideoWebServiceAPI.getApi().getVideoLink(null, "Android", "intro"))

        // A 401 reply maps to its own type rather than to the general server error.
        assertEquals(WebServiceExceptionType.WebClientUnauthorizedError, error!!.type)
    }
}
