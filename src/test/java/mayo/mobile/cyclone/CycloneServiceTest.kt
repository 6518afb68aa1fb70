/*
 * Declares a greeting service with Cyclone's annotations, has Cyclone.Builder create it against a
 * loopback HttpsServer, and checks the code and parsed body that execute() returns. One PKCS12 key
 * store gives the server its key and the client its trust, installed as HttpsURLConnection's
 * default socket factory in startServer and restored in stopServer. GreetingRequest becomes the
 * JSON body, and Greeting parses the reply with a JsonReader. Since the handler's status depends
 * on the headers, path and query it receives, each status check also tests how the request was
 * built.
 */
package mayo.mobile.cyclone

import android.util.JsonReader
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import mayo.mobile.cyclone.converter.json.JsonRequest
import mayo.mobile.cyclone.converter.json.JsonResponse
import mayo.mobile.cyclone.converter.json.SafeJsonParsing
import mayo.mobile.cyclone.enums.AuthenticationType
import mayo.mobile.cyclone.http.annotation.AUTHORIZATION
import mayo.mobile.cyclone.http.annotation.AuthorizationCredentials
import mayo.mobile.cyclone.http.annotation.Body
import mayo.mobile.cyclone.http.annotation.Headers
import mayo.mobile.cyclone.http.annotation.POST
import mayo.mobile.cyclone.http.annotation.Path
import mayo.mobile.cyclone.http.annotation.Query
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/**
 * A service made by Cyclone against a local HTTPS server (the app's calls go over HTTPS) whose
 * certificate, for 127.0.0.1, is trusted for the test.
 */
class CycloneServiceTest {

    class GreetingRequest(private val name: String) : JsonRequest() {
        override fun toJSONObject(): JSONObject = JSONObject().put("name", name)
    }

    class Greeting : JsonResponse<Greeting>() {
        var message = ""

        /**
         * Returns a new Greeting rather than filling this one. Keys other than message are
         * skipped, and message stays empty when the reply lacks it.
         */
        override fun parse(jsonReader: JsonReader): Greeting = Greeting().also {
            jsonReader.beginObject()
            while (jsonReader.hasNext()) {
                // skipValue is needed for any other key, since JsonReader throws if nextName is
                // called while a value is still unread.
                if (jsonReader.nextName() == "message") it.message = SafeJsonParsing.getString(jsonReader)
                else jsonReader.skipValue()
            }
            jsonReader.endObject()
        }

        override fun toJSONObject(): JSONObject = JSONObject().put("message", message)
    }

    interface GreetingService {
        /**
         * The handler answers normally only if these arrive as expected. For id 7 the path must be
         * /api/greetings/7, so the base URL's /api comes before the template. Token t0k3n must
         * arrive as Authorization: Bearer t0k3n, along with DeviceOS: Android and a JSON content
         * type.
         */
        @POST(uriTemplate = "/greetings/{id}")
        @Headers(values = ["DeviceOS: Android"])
        @AUTHORIZATION(AuthenticationType.OAUTH)
        fun greet(
            @AuthorizationCredentials token: String?,
            @Path("id") id: String,
            @Query("lang") lang: String,
            @Body request: GreetingRequest
        ): Call<Greeting>
    }

    private lateinit var server: HttpsServer
    private lateinit var defaultSocketFactory: SSLSocketFactory
    private lateinit var service: GreetingService

    @Before
    fun startServer() {
        // A relative resource name is resolved against this class's package, and the same password
        // opens both the store and its key.
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            CycloneServiceTest::class.java.getResourceAsStream("localhost.p12").use { load(it, "changeit".toCharArray()) }
        }
        val ssl = SSLContext.getInstance("TLS").apply {
            // The one store serves as both key and trust material, so the client trusts the
            // server's own certificate. A null SecureRandom takes the default.
            init(
                KeyManagerFactory.getInstance("PKIX").apply { init(keyStore, "changeit".toCharArray()) }.keyManagers,
                TrustManagerFactory.getInstance("PKIX").apply { init(keyStore) }.trustManagers,
                null
            )
        }
        // The default factory is JVM-wide, so it is saved here and put back in stopServer.
        // Otherwise later tests in the same JVM would keep this store's trust.
        defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)

        // Answers from what it is sent: the name in the JSON body, the language in the query.
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/api/greetings/") { exchange ->
            val name = JSONObject(exchange.requestBody.readBytes().decodeToString()).getString("name")
            // Everything after the first lang= is the language; for example, a query of lang=en
            // gives en.
            val lang = exchange.requestURI.query.substringAfter("lang=")
            val authorized = exchange.requestHeaders.getFirst("Authorization") == "Bearer t0k3n" &&
                exchange.requestHeaders.getFirst("DeviceOS") == "Android" &&
                exchange.requestHeaders.getFirst("Content-Type") == "application/json" &&
                exchange.requestURI.path == "/api/greetings/7"
            // Authorization is checked first, so a bad request gets 401 whatever its language.
            // Otherwise lang new gives 201, en gives 200, and any other, such as xx, gives 404
            // with No greeting in xx.
            val (code, message) = when {
                !authorized -> 401 to "Not authorized"
                lang == "new" -> 201 to "Welcome, $name"
                lang != "en" -> 404 to "No greeting in $lang"
                else -> 200 to "Hello, $name"
            }
            val reply = JSONObject().put("message", message).toString().toByteArray()
            exchange.sendResponseHeaders(code, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        service = Cyclone.Builder().build()
            .create(GreetingService::class, "https://127.0.0.1:${server.address.port}/api")
    }

    @After
    fun stopServer() {
        server.stop(0)
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory)
    }

    @Test
    fun sendsTheRequestAndParsesTheJsonReply() {
        val response = service.greet("t0k3n", "7", "en", GreetingRequest("Ann Lee")).execute()

        assertEquals(200, response.code)
        assertEquals("Hello, Ann Lee", response.body?.message)
    }

    @Test
    fun aCreatedStatusReachesTheCallerWithItsBody() {
        val response = service.greet("t0k3n", "7", "new", GreetingRequest("Ann Lee")).execute()

        assertEquals(201, response.code)
        assertEquals("Welcome, Ann Lee", response.body?.message)
    }

    @Test
    fun aFailingStatusReachesTheCallerWithItsErrorBody() {
        val response = service.greet("t0k3n", "7", "xx", GreetingRequest("Ann Lee")).execute()

        assertEquals(404, response.code)
        assertEquals("No greeting in xx", response.body?.message)
    }

    @Test
    fun aServiceMadeAgainWithAnotherBaseUrlCallsThatUrl() {
        val cyclone = Cyclone.Builder().build()
        // This Call for /old is built but never executed, so no request goes there. The test
        // checks that a second service made by the same Cyclone uses its own base URL.
        cyclone.create<GreetingService>(GreetingService::class, "https://127.0.0.1:${server.address.port}/old")
            .greet("t0k3n", "7", "en", GreetingRequest("Ann Lee"))
        val response = cyclone.create<GreetingService>(GreetingService::class, "https://127.0.0.1:${server.address.port}/api")
            .greet("t0k3n", "7", "en", GreetingRequest("Ann Lee")).execute()

        assertEquals(200, response.code)
        assertEquals("Hello, Ann Lee", response.body?.message)
    }

    @Test
    fun aPlainHttpBaseUrlSendsTheRequest() {
        // This server uses plain HTTP, so the TLS setup plays no part, and its handler ignores the
        // request and always answers 200.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/api/greetings/") { exchange ->
            val reply = JSONObject().put("message", "Hello over http").toString().toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        http.start()
        try {
            val response = Cyclone.Builder().build()
                .create<GreetingService>(GreetingService::class, "http://127.0.0.1:${http.address.port}/api")
                .greet("t0k3n", "7", "en", GreetingRequest("Ann Lee")).execute()

            assertEquals(200, response.code)
            assertEquals("Hello over http", response.body?.message)
        } finally {
            http.stop(0)
        }
    }
}
