/*
 * Robolectric tests of SessionImpl against a local HttpServer. The server records the path, token
 * header and body of the upload it receives and answers with a chosen status. One test checks that
 * a 201 reply posts to the user's records path with the session token and reports the record to
 * the listener. The other checks that a 401 reply ends the session and leaves the queue empty.
 * Each test calls session once, which starts the server, and the After hook stops it.
 */
package com.belnovel.mobile

import android.os.Looper
import com.belnovel.mobile.record.Biometrics
import com.belnovel.mobile.record.Record
import com.belnovel.mobile.storage.StorageManager
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionImplTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick a free port, which is read back through server.address when the
     * base URL is built.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Released by the first request the handler sees. Tests wait on it before reading path, token
     * or body.
     */
    private val received = CountDownLatch(1)
    private var path = ""
    private var token: String? = null
    private var body = ""

    /** Plain preferences in place of the encrypted ones (Robolectric has no AndroidKeyStore). */
    private val storage = object : StorageManager {
        override fun getSharedPreferences(name: String) = context.getSharedPreferences(name, 0)
        override fun openFileInput(uri: URI) = File(uri).inputStream()
        override fun openFileOutput(uri: URI) = File(uri).outputStream()
    }

    private fun session(status: Int): SessionImpl {
        server.createContext("/") { exchange ->
            path = exchange.requestURI.path
            token = exchange.requestHeaders.getFirst("X-Belnovel-Mobile-Token")
            body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // Length -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
            received.countDown()
        }
        server.start()
        // The base URL ends in "/v1/", which is why the expected upload path starts with "/v1/".
        val component = AppComponent(context, storage, "http://127.0.0.1:${server.address.port}/v1/")
        return SessionImpl(component).apply { startSessionWithUser(User("org-1", "user-1", "token-1")) }
    }

    /**
     * First waits up to five seconds for the server to see a request. Then it polls for another
     * five seconds, idling the main looper so posted callbacks run, until the queue is empty and
     * done returns true. It does not fail on timeout and leaves that to the test's assertions.
     */
    private fun awaitQueueEmpty(session: Session, done: () -> Boolean = { true }) {
        assertTrue(received.await(5, TimeUnit.SECONDS))
        val end = System.currentTimeMillis() + 5000
        while ((session.queuedRecords.isNotEmpty() || !done()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun submittedRecordIsUploadedToTheUsersAccount() {
        val session = session(201)
        val submitted = mutableListOf<Record>()
        val listener = object : SessionListener {
            override fun didSubmitRecord(record: Record) { submitted.add(record) }
            override fun didFailToSubmitRecord(record: Record, error: Error) {}
        }
        session.setSessionListener(listener)
        val record = Biometrics(null).apply { systolic = BigDecimal(120); diastolic = BigDecimal(80) }

        session.submitRecords(listOf(record))
        // Waiting for the listener as well as the empty queue makes sure didSubmitRecord has run
        // before submitted is checked.
        awaitQueueEmpty(session) { submitted.isNotEmpty() }

        assertEquals("/v1/organizations/org-1/users/user-1/records", path)
        assertEquals("token-1", token)
        assertTrue(body, body.contains("\"systolic\":120"))
        assertEquals(listOf<Record>(record), submitted)
    }

    @Test
    fun unauthorisedUploadEndsTheSession() {
        val session = session(401)

        session.submitRecord(Biometrics(null).apply { spo2 = BigDecimal(97) })
        assertTrue(received.await(5, TimeUnit.SECONDS))
        val end = System.currentTimeMillis() + 5000
        // Polls for up to five seconds for the session to drop its user after the 401 reply. If it
        // does not, assertNull below reports the timeout.
        while (session.user != null && System.currentTimeMillis() < end) Thread.sleep(20)

        assertNull(session.user)
        assertTrue(session.queuedRecords.isEmpty())
    }
}
