/*
 * Starts a JDK HttpServer on a free loopback port that answers every request with one fixed
 * status, content type and body, and points WebServer's branding URL and currentServer at it. The
 * tests then go through the library's own request code: HealthAdvisoryTasks for an XML reply and
 * for a 500, and CustomAsyncTask.libraryLogin for a JSON reply. The handler records the last
 * request's path and body for the assertions. Replies come back on callbacks, so each test waits
 * with waitFor, and the @After method stops the server and clears the static
 * WebServer.currentServer that startServer set.
 */
package epic.mychart.android.library.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.healthadvisories.HealthAdvisory;
import epic.mychart.android.library.healthadvisories.HealthAdvisoryTasks;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.prelogin.WebServer;

/** The portal's XML and JSON services called through CustomAsyncTask and ServiceRequest, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class CustomAsyncTaskServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * These are atomic references because the handler runs on the server's own thread while the
     * test thread reads them. Each request overwrites them, so they hold only the last one.
     */
    private final AtomicReference<String> requestPath = new AtomicReference<>();
    private final AtomicReference<String> requestBody = new AtomicReference<>();

    /** A local portal answering every call with the status and reply given; the branding URL points at it. */
    private void startServer(int status, String contentType, String reply) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below through getAddress; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A context matches every path that starts with /MyChart, so each service's own suffix,
        // such as /rest_2013/0/healthAdvisory, reaches this one handler.
        server.createContext("/MyChart", exchange -> {
            requestPath.set(exchange.getRequestURI().getPath());
            requestBody.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", contentType);
            // The exact length is sent before the body. In this API a length of 0 would instead
            // mean a chunked body, so an empty reply would go out chunked.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The URL carries the port the system chose, and currentServer is taken from
        // getBrandedServer only after the override is in place.
        WebServer.setBrandingUrlOverride("http://127.0.0.1:" + server.getAddress().getPort() + "/MyChart");
        WebServer.currentServer = WebServer.getBrandedServer(context);
    }

    @After
    public void stopServer() {
        // The server is null if a test stopped before startServer ran.
        if (server != null) {
            server.stop(0);
        }
        WebServer.currentServer = null;
    }

    /**
     * Polls for up to ten seconds. Each pass runs the tasks queued on Robolectric's main looper,
     * which do not run on their own, then sleeps 20 ms so the request thread can progress. On
     * timeout it returns quietly, and the assertions that follow fail.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Keeps whichever callback arrives, so a test can wait for either one.
     */
    private static class Advisories implements HealthAdvisoryTasks.HealthAdvisoriesListener {
        final AtomicReference<List<?>> advisories = new AtomicReference<>();
        final AtomicReference<ServiceResponse> error = new AtomicReference<>();

        @Override
        public void onSuccess(List list) {
            advisories.set(list);
        }

        @Override
        public void onError(ServiceResponse response) {
            error.set(response);
        }
    }

    @Test
    public void xmlServiceReplyIsParsedIntoItsObjects() throws Exception {
        // The second advisory has no PriorityKey, so the test also shows that an element without
        // it is still parsed.
        startServer(200, "text/xml", "<GetHealthAdvisoriesResponse><HealthAdvisories>"
                + "<HealthAdvisory><TopicId>7</TopicId><Name>Flu shot</Name><PriorityKey>2</PriorityKey></HealthAdvisory>"
                + "<HealthAdvisory><TopicId>9</TopicId><Name>Eye exam</Name></HealthAdvisory>"
                + "</HealthAdvisories></GetHealthAdvisoriesResponse>");
        Advisories listener = new Advisories();

        HealthAdvisoryTasks.getHealthAdvisories(listener);
        waitFor(() -> listener.advisories.get() != null || listener.error.get() != null);

        assertNull(listener.error.get());
        assertTrue(requestPath.get(), requestPath.get().endsWith("/rest_2013/0/healthAdvisory"));
        List<?> advisories = listener.advisories.get();
        assertEquals(2, advisories.size());
        assertEquals("7", ((HealthAdvisory) advisories.get(0)).getTopicId());
        assertEquals("Eye exam", ((HealthAdvisory) advisories.get(1)).getName());
    }

    @Test
    public void serverErrorReachesTheCallbackAsAFailure() throws Exception {
        startServer(500, "text/plain", "down");
        Advisories listener = new Advisories();

        HealthAdvisoryTasks.getHealthAdvisories(listener);
        waitFor(() -> listener.advisories.get() != null || listener.error.get() != null);

        assertNull(listener.advisories.get());
        assertNotNull(listener.error.get());
        assertFalse(listener.error.get().isSuccessful());
    }

    @Test
    public void jsonLoginReplyIsParsedIntoTheLoginResult() throws Exception {
        // What the library's start (MyChartManager.init) sets up for a login: its application context and
        // its own application API (other tests of the run may have registered theirs already).
        MyChartManager.application = RuntimeEnvironment.getApplication();
        MyChartManager.applicationContext = context;
        if (ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class) == null) {
            ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Application, new MyChartRefComponentAPI());
        }
        // The test expects this reply to become LoginResult.Success. The handler sends it whatever
        // the request holds.
        startServer(200, "application/json", "{\"Status\":\"1\",\"AuthUsername\":\"jdoe\",\"AccountID\":\"ACC-42\"}");
        AtomicReference<Object> outcome = new AtomicReference<>();
        // One reference takes either outcome, so a failed login shows up as the ServiceResponse in
        // the assertEquals failure rather than as a timeout.
        CustomAsyncTask<Object> task = new CustomAsyncTask<>(new AsyncCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                outcome.set(result);
            }

            @Override
            public void onFailure(ServiceResponse error) {
                outcome.set(error);
            }
        });

        task.libraryLogin("jdoe", "s3cret", false, "MyChart", "client-1");
        waitFor(() -> outcome.get() != null);

        assertEquals(AuthenticationService.LoginResult.Success, outcome.get());
        assertTrue(requestPath.get(), requestPath.get().endsWith("/authenticate"));
        // Checks only that the user name went out in a JSON body; the password is not asserted.
        assertTrue(requestBody.get(), requestBody.get().contains("\"Username\":\"jdoe\""));
    }
}
