package com.brivitra.patientengagement.authentication.login.utilities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentAPI
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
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

@RunWith(RobolectricTestRunner::class)
class LoginHelperTest {

    private lateinit var server: HttpServer
    private var requestPath: String? = null
    private var requestBody: String? = null

    /** Starts a local portal answering the login with [reply]. */
    private fun startServer(reply: String) {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/MyChart") { exchange ->
            requestPath = exchange.requestURI.path
            requestBody = exchange.requestBody.readBytes().decodeToString()
            val bytes = reply.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private val saved = HashMap<ComponentAPIKey, IComponentAPI>()

    @Suppress("UNCHECKED_CAST")
    private fun registry() = ComponentAPIProvider::class.java.getDeclaredField("componentAPIs")
        .apply { isAccessible = true }.get(ComponentAPIProvider.componentAPIProvider) as HashMap<ComponentAPIKey, IComponentAPI>

    @After
    fun stopServer() {
        if (::server.isInitialized) server.stop(0)
        for (key in listOf(ComponentAPIKey.Application, ComponentAPIKey.MyChartRef)) registry().remove(key)
        registry().putAll(saved)
    }

    @Before
    fun registerApis() {
        loggedIn = null
        // The app's Application registers the real components in the same process: the fakes stand in for them here.
        for (key in listOf(ComponentAPIKey.Application, ComponentAPIKey.MyChartRef)) registry().remove(key)?.let { saved[key] = it }
        run {
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Application, fake(IApplicationComponentAPI::class.java) { name, _ ->
                when (name) {
                    "getApplication" -> RuntimeEnvironment.getApplication()
                    "getApplicationId" -> "test-app"
                    "getDeviceUId" -> "device-1"
                    else -> NO_ANSWER
                }
            })
        }
        run {
            // The hosting application receives the response of an accepted login first.
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.MyChartRef, fake(IMyChartRefComponentAPI::class.java, IAuthenticationComponentHostingApplication::class.java) { name, args ->
                if (name == "onInitialLoginCompleted") loggedIn = args!![1] as AuthenticateResponse
                NO_ANSWER
            })
        }
    }

    private fun organization(path: String = "/MyChart"): OrganizationLogin {
        val url = "http://127.0.0.1:${server.address.port}$path"
        val entry = fake(IPEPhonebookEntry::class.java) { name, _ ->
            when (name) {
                "getUrl" -> url
                "getWebsiteName" -> "MyChart"
                "getOrgId" -> "ORG1"
                else -> NO_ANSWER
            }
        }
        return OrganizationLogin(entry, true)
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun usernamePasswordLoginIsSentAndItsReplyParsedIntoTheUser() {
        startServer("""{"Status":"1","AuthUsername":"jdoe","AccountID":"ACC-42"}""")

        LoginHelper.performUsernamePasswordLogin(organization(), "jdoe", "s3cret", false)
        waitFor { loggedIn != null }

        assertEquals("/MyChart/authenticate", requestPath)
        assertTrue(requestBody!!, requestBody!!.contains("\"Username\":\"jdoe\"") && requestBody!!.contains("s3cret"))
        assertEquals(LoginStatus.Success, loggedIn!!.loginStatus)
        assertEquals("jdoe", loggedIn!!.userData.username)
        assertEquals("ACC-42", loggedIn!!.userData.accountId)
    }

    @Test
    fun aPatientInTheEmergencyDepartmentIsReadAsInTheED() {
        startServer("""{"Status":"1","AuthUsername":"jdoe","PatientAccesses":[{"AccountID":"ACC-42","IsInED":true}]}""")

        LoginHelper.performUsernamePasswordLogin(organization(), "jdoe", "s3cret", false)
        waitFor { loggedIn != null }

        assertTrue(loggedIn!!.userData.patientData.single().isInED)
    }

    @Test
    fun loginRedirectedToTheHomeServerIsSentThereAndCompletes() {
        startServer("""{"Status":"1","AuthUsername":"jdoe","AccountID":"ACC-42"}""")
        val home = "http://127.0.0.1:${server.address.port}/MyChart/authenticate"
        server.createContext("/Portal") { exchange ->
            val bytes = """{"Status":"40","HomeURL":"$home"}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }

        LoginHelper.performUsernamePasswordLogin(organization("/Portal"), "jdoe", "s3cret", false)
        waitFor { loggedIn != null }

        assertEquals("/MyChart/authenticate", requestPath)
        assertEquals("ACC-42", loggedIn?.userData?.accountId)
    }

    @Test
    fun refusedLoginReachesTheCallerAsAppVersionTooLow() {
        startServer("""{"Status":"60"}""")
        val context = RuntimeEnvironment.getApplication()
        var result: LoginResultCode? = null
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (LoginHelper.getEventCode(intent) == LoginHelper.LoginEventCode.LOGIN_ERROR) {
                    result = LoginHelper.getResultCode(intent)
                }
            }
        }
        BroadcastManager.registerLocalReceiver(context, receiver, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT")

        LoginHelper.performUsernamePasswordLogin(organization(), "jdoe", "s3cret", false)
        waitFor { result != null }

        assertEquals(LoginResultCode.APP_VERSION_TOO_LOW, result)
        assertEquals(null, loggedIn)
    }

    @Test
    fun aConfigFileWithElementsThisVersionDoesNotKnowKeepsEveryFeatureAfterThem() {
        // A newer server's file: each level carries an element this parser does not know.
        startServer("""<LoginConfiguration><Version>2</Version>
            <InfoBanner><Color>red</Color><ShortText><String><Language>en-US</Language><Value>Closed Monday</Value></String></ShortText>
              <IsWarningBanner>true</IsWarningBanner></InfoBanner>
            <Features><Heading>More</Heading>
              <Feature><Name><Hint>h</Hint><String><Language>en-US</Language><Note>n</Note><Value>Pay a bill</Value></String>
                <String><Language>es</Language><Value>Pagar</Value></String></Name><Badge>1</Badge><Uri>https://clinic.example/bill</Uri></Feature>
              <Feature><Name><String><Language>en-US</Language><Value>Email us</Value></String></Name>
                <Uri>epichttp://nativeapp?appUri=mailto:help@clinic.example?subject=</Uri></Feature>
            </Features>
            <LoginMethods><Feature><Name><String><Language>en-US</Language><Value>Sign in with SSO</Value></String></Name></Feature></LoginMethods>
            </LoginConfiguration>""")
        var config: LoginConfigurationFile? = null
        URLConfigurationWebServiceAPI.loadConfigFile("http://127.0.0.1:${server.address.port}/MyChart/config.xml", object : URLConfigurationWebServiceAPI.ILoadingListener {
            override fun onSuccess(file: LoginConfigurationFile) { config = file }
            override fun onFailure() {}
        })
        waitFor { config != null }

        val file = config!!
        assertEquals("Closed Monday", file.infoBanner!!.shortText!!.getString("en-US"))
        assertTrue(file.infoBanner!!.isWarningBanner)
        val features = file.features!!.features.map { LoginFeature(it, "en-US") }
        assertEquals(listOf("Pay a bill", "Email us"), features.map { it.name })
        assertEquals("https://clinic.example/bill", features[0].uri)
        assertEquals(listOf("Sign in with SSO"), file.loginMethods!!.features.map { it.name!!.getString("en-US") })
        // The support mail link's empty subject is read as an empty value.
        assertEquals(mapOf("subject" to ""), features[1].nativeAppUriQueryParameters)
    }

    @Test
    fun samlLogoutCompletesWhenTheSignInsBaseDomainHadNoCookies() {
        val context = RuntimeEnvironment.getApplication()
        val org = fake(IPEOrganization::class.java) { name, _ -> if (name == "getIdentifier") "ORG1" else NO_ANSWER }
        SamlSessionManager.cacheSamlCookies(context, listOf(), "https://sso.example.org", "https://sso.example.org", org)
        var completed = false

        SamlSessionManager.logoutOfSaml(context, false) { completed = true }

        assertTrue(completed)
    }

    companion object {
        private val NO_ANSWER = Any()
        private var loggedIn: AuthenticateResponse? = null

        /** An implementation of the interfaces answering [answer]'s calls, and the type's zero value otherwise. */
        @Suppress("UNCHECKED_CAST")
        private fun <T> fake(type: Class<T>, vararg more: Class<*>, answer: (String, Array<out Any?>?) -> Any?): T =
            Proxy.newProxyInstance(type.classLoader, arrayOf(type, *more)) { proxy, method, args ->
                val value = answer(method.name, args)
                when {
                    value !== NO_ANSWER -> value
                    method.returnType == Boolean::class.javaPrimitiveType -> false
                    method.returnType == Int::class.javaPrimitiveType -> 0
                    method.returnType == Long::class.javaPrimitiveType -> 0L
                    method.isDefault -> java.lang.reflect.InvocationHandler.invokeDefault(proxy, method, *(args ?: emptyArray()))
                    else -> null
                }
            } as T
    }
}
