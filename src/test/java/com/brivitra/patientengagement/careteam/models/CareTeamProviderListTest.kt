/*
 * Tests run the outpatient provider model against an HTTP server in the same process on the
 * loopback address, then pass its result to the provider list adapter or use the list class
 * directly. setUp starts the server and points the web services' base URL at it. Each test builds
 * a registered patient context from interface proxies, and tearDown stops the server and clears
 * that context. The server records every request path and can be told to fail a number of upcoming
 * requests, which the retry test uses.
 */
package com.brivitra.patientengagement.careteam.models

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.brivitra.patientengagement.careteam.R
import com.brivitra.patientengagement.careteam.viewadapters.ProviderListAdapter
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.webservice.UrlProvider
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.net.InetSocketAddress

/** The outpatient care team reply from a local server becomes the rows of the provider list. */
@RunWith(RobolectricTestRunner::class)
class CareTeamProviderListTest {
    private lateinit var server: HttpServer
    /**
     * Request paths in arrival order. The handler adds to this list on the server's own thread, so
     * each add is synchronized on the list.
     */
    private val paths = mutableListOf<String>()
    /**
     * Number of upcoming requests to answer with status 500. Each failed request uses up one, and
     * at zero every request gets the JSON reply.
     */
    private var failures = 0

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which is read back from server.address when the
        // base URL is set.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            synchronized(paths) { paths.add(exchange.requestURI.path) }
            if (failures > 0) {
                failures--
                exchange.sendResponseHeaders(500, -1)
                exchange.close()
                return@createContext
            }
            val body = REPLY.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The model's request goes to this base URL, so the root context above catches it whatever
        // path is appended.
        UrlProvider.getInstance().setUrl(UrlType.Interconnect, "http://127.0.0.1:${server.address.port}/Interconnect")
    }

    @After
    fun tearDown() {
        server.stop(0)
        // patientContext() registers objects with the shared ContextProvider, and clearing it
        // keeps one test's context from reaching the next.
        ContextProvider.get().clearContext()
    }

    @Test
    fun providersReplyBecomesProviderRows() {
        val context = RuntimeEnvironment.getApplication()
        val patientContext = patientContext()
        // The third argument is the failure callback that the retry test passes as a lambda; here
        // it is null.
        val live = CareTeamProviderViewModel().getOutpatientProviders(context, patientContext, null)
        val deadline = System.currentTimeMillis() + 10_000
        // Robolectric's main looper runs only when idled, so each pass delivers anything posted
        // there and then sleeps 20 ms to give the server thread time. The loop gives up after 10
        // seconds.
        while (live.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // If no value came before the deadline, casting null to this non-null type throws here.
        val list = live.value as CareTeamProviderList
        // single() throws unless exactly one request reached the server, so this also checks that
        // the model made no extra call.
        assertTrue(paths.single().contains("_2016"))
        assertTrue(list.hasAnyProviders())

        val adapter = ProviderListAdapter(patientContext, null, GridLayoutManager(context, 2), context)
        adapter.setProviderModel(list)
        // REPLY lists two providers, giving one row each.
        assertEquals(2, adapter.itemCount)
        // Each position gets a new holder of its view type inside a throwaway RecyclerView,
        // because onCreateViewHolder needs a parent. Binding then fills in the name that is read
        // back.
        val names = (0 until adapter.itemCount).map { position ->
            val holder = adapter.onCreateViewHolder(RecyclerView(context).apply { layoutManager = GridLayoutManager(context, 2) }, adapter.getItemViewType(position))
            adapter.onBindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(R.id.wp_careteam_providerlist_item_name).text.toString()
        }
        // Rows keep the order of the reply.
        assertEquals(listOf("Ann Lee, MD", "Bo Kim, NP"), names)
    }

    @Test
    fun aFailedLoadIsFetchedAgainWhenTheListIsAskedForAgain() {
        // The first request is answered with 500 and the second with the normal reply. The second
        // call to the same model therefore succeeds only if it fetches again instead of keeping
        // the failed result.
        failures = 1
        val context = RuntimeEnvironment.getApplication()
        val patientContext = patientContext()
        val model = CareTeamProviderViewModel()
        var failed = false
        model.getOutpatientProviders(context, patientContext) { failed = true }
        // Waits for the failure callback, so the second call starts only after the first has
        // failed.
        await { failed }
        // The screen opened again asks once more: the list loads this time.
        val live = model.getOutpatientProviders(context, patientContext, null)
        await { live.value != null }
        assertTrue((live.value as CareTeamProviderList).hasAnyProviders())
    }

    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Checks once more after the loop, so a timeout fails the test instead of letting it go on
        // with unfinished state.
        assertTrue(done())
    }

    @Test
    fun hiddenProviderIsLeftOutUntilHiddenOnesAreShown() {
        val context = RuntimeEnvironment.getApplication()
        // The bare JSON array is parsed straight into providers, with no server or model in
        // between.
        val providers = com.google.gson.Gson().fromJson(REPLY_WITH_HIDDEN, Array<OutpatientProvider>::class.java)
        // Kotlin arrays are invariant, so the parsed array needs an explicit cast to the element
        // type the list takes.
        val list = CareTeamProviderList(context, providers as Array<ProviderListItem>)

        // The two entries differ only in the second one's ProviderCareTeamStatus field, and only
        // one entry is visible by default.
        assertEquals(1, list.visibleProviders.size)
        list.setShowOutpatientProviders(true)
        // Turning on outpatient providers raises the visible count from 1 to 2.
        assertEquals(2, list.visibleProviders.size)
    }

    private fun patientContext(): PatientContext {
        val patient = stub(IPEPatient::class.java, IPEPatientIndex::class.java, "getIdentifier" to "P1")
        val user = stub(IPEUser::class.java, "getIdentifier" to "U1", "getPatient" to patient, "getToken" to "token")
        val organization = stub(IPEOrganization::class.java, "getIdentifier" to "O1")
        ContextProvider.get().updateOrganization(organization)
        ContextProvider.get().updateUser(organization, listOf(user))
        ContextProvider.get().updatePatients(organization, user, listOf(patient))
        // The updates go organization, then user, then patient, each taking the objects registered
        // before it. The !! fails the test if no context comes back for the three.
        return ContextProvider.get().getContext(organization, user, patient)!!
    }

    private fun <T> stub(type: Class<T>, vararg answers: Pair<String, Any?>): T = stub(type, null, *answers)

    /**
     * Builds a dynamic proxy for the type and, when given, a second interface. Object methods
     * answer by identity, so a proxy equals only itself and can serve as a map key. Named methods
     * return their mapped value, null included, which is why containsKey is used. hasSecurityPoint
     * grants everything. Boolean and int returns default to false and 0, because a null answer for
     * a primitive return makes the proxy throw. Anything else gives null.
     */
    private fun <T> stub(type: Class<T>, also: Class<*>?, vararg answers: Pair<String, Any?>): T {
        val map = answers.toMap()
        return type.cast(Proxy.newProxyInstance(type.classLoader, listOfNotNull(type, also).toTypedArray()) { proxy, method, args ->
            when {
                method.name == "hashCode" -> System.identityHashCode(proxy)
                method.name == "equals" -> proxy === args?.get(0)
                method.name == "toString" -> type.simpleName
                map.containsKey(method.name) -> map[method.name]
                method.name == "hasSecurityPoint" -> true
                method.returnType == Boolean::class.javaPrimitiveType -> false
                method.returnType == Int::class.javaPrimitiveType -> 0
                else -> null
            }
        })
    }

    companion object {
        /**
         * The provider array sits under a Providers key, with two entries; only the first is
         * marked as viewable in detail.
         */
        private const val REPLY = """{"Providers": [
            {"Name": "Ann Lee, MD", "ObjectID": "1", "CanViewProviderDetails": true},
            {"Name": "Bo Kim, NP", "ObjectID": "2"}]}"""
        /**
         * A bare array, unlike REPLY, because the test parses it directly into providers.
         */
        private const val REPLY_WITH_HIDDEN = """[
            {"Name": "Ann Lee, MD", "ObjectID": "1", "CanHideProvider": true},
            {"Name": "Bo Kim, NP", "ObjectID": "2", "CanHideProvider": true, "ProviderCareTeamStatus": "1"}]"""
    }
}
