package com.brivitra.patientengagement.authentication

import android.os.Looper
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.brivitra.patientengagement.authentication.fragments.TwoFactorVerifyInformationFragment
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.UrlProvider
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.net.InetSocketAddress

/** The two-factor info service's reply becomes the account settings' two-factor information. */
@RunWith(RobolectricTestRunner::class)
class TwoFactorAccountSettingsTest {
    private lateinit var server: HttpServer
    private val paths = mutableListOf<String>()
    private var status = 200

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            synchronized(paths) { paths.add(exchange.requestURI.path) }
            val body = REPLY.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        UrlProvider.getInstance().setUrl(UrlType.Interconnect, "http://127.0.0.1:${server.address.port}/Interconnect")
    }

    @After
    fun tearDown() {
        server.stop(0)
        ContextProvider.get().clearContext()
    }

    @Test
    fun infoReplyGivesAccountSettingsAndOptOutScreen() {
        val userContext = userContext()
        var info: IAuthenticationComponentAPI.ITwoFactorInformation? = null
        AuthenticationComponentAPI().loadTwoFactorInformation(userContext, OnWebServiceCompleteListener { info = it }, { })
        waitFor { info != null }

        assertTrue(paths.single().endsWith("_2019/TwoFactorAuthentication/GetInfo"))
        val loaded = info!!
        assertTrue(loaded.isTwoFactorRequired)
        val smsEmail = loaded.smsEmailAccountSettingsInfo!!
        assertTrue(smsEmail.ShowOption)
        assertTrue(smsEmail.UserEnabled)
        assertFalse(smsEmail.AllowToggle)
        assertFalse(loaded.totpAccountSettingsInfo!!.UserEnabled)

        // The user has the code by text or email turned on, so toggling it opts out.
        val fragment = AuthenticationComponentAPI().getFragmentForTwoFactorOptIn(userContext, loaded)
        assertTrue(fragment is TwoFactorVerifyInformationFragment)
        assertEquals(TwoFactorWorkflow.OPT_OUT, fragment!!.requireArguments().getSerializable("twoFactorWorkflow"))
    }

    @Test
    fun failedInfoReplyReachesErrorListener() {
        status = 500
        var failed = false
        AuthenticationComponentAPI().loadTwoFactorInformation(userContext(), OnWebServiceCompleteListener { }, { failed = true })
        waitFor { failed }
        assertTrue(failed)
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun userContext(): UserContext {
        val user = stub(IPEUser::class.java, "getIdentifier" to "U1", "getToken" to "token")
        val organization = stub(IPEOrganization::class.java, "getIdentifier" to "O1")
        ContextProvider.get().updateOrganization(organization)
        ContextProvider.get().updateUser(organization, listOf(user))
        val context = ContextProvider.get().getContext(organization, user)
        assertNotNull(context)
        return context!!
    }

    private fun <T> stub(type: Class<T>, vararg answers: Pair<String, Any?>): T {
        val map = answers.toMap()
        return type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            when {
                method.name == "hashCode" -> System.identityHashCode(proxy)
                method.name == "equals" -> proxy === args?.get(0)
                method.name == "toString" -> type.simpleName
                map.containsKey(method.name) -> map[method.name]
                method.returnType == Boolean::class.javaPrimitiveType -> false
                method.returnType == Int::class.javaPrimitiveType -> 0
                else -> null
            }
        })
    }

    companion object {
        private const val REPLY = """{"IsTwoFactorRequired":true,
            "SmsEmailAccountSettingsInfo":{"ShowOption":true,"UserEnabled":true,"AllowToggle":false},
            "TotpAccountSettingsInfo":{"ShowOption":true,"UserEnabled":false,"AllowToggle":true}}"""
    }
}
