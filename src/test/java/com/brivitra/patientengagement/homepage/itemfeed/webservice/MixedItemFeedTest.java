/*
 * Tests check three things: how home page item feed replies from a loopback server become typed
 * feed items, which URL path a service call without a patient takes, and how two feed cells bind
 * parsed items into their views. The server answers every path with the same mixed feed reply and
 * records the last raw path it saw, and the web services' base URL points at it. The last two
 * tests parse items with plain Gson and inflate their cells without any server.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AnnouncementFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.PregnancyHubProgressFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore.ExploreMoreGroupFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MessageFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PregnancyHubProgressFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.TestResultFeedItem;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MixedItemFeedTest {

    /**
     * One subject whose four items cover each way the reply can name a type. They are a type name
     * followed by a namespace after a colon, a bare type name, an unknown type with a DefaultType
     * fallback, and no __type at all.
     */
    private static final String REPLY = "{\"Subjects\":[{\"AccountID\":\"WPR1\",\"FeedItems\":["
            + "{\"__type\":\"MessageFeedItem:#Epic.MyChart\",\"Identifier\":\"m1\",\"DisplayText\":\"New message\"},"
            + "{\"__type\":\"AnnouncementFeedItem\",\"Identifier\":\"a1\"},"
            + "{\"__type\":\"NoSuchFeedItem\",\"DefaultType\":\"TestResultFeedItem\",\"Identifier\":\"r1\"},"
            + "{\"Identifier\":\"plain\",\"DisplayText\":\"Plain\"}]}]}";

    private HttpServer server;
    /**
     * Set on the server thread and read on the test thread, hence the atomic reference.
     */
    private final AtomicReference<String> requestedPath = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The raw path is the path alone, still encoded, with no query string.
            requestedPath.set(exchange.getRequestURI().getRawPath());
            byte[] body = REPLY.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The headers go out with the exact body length before the body is written. Closing
            // the stream through try-with-resources ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        UrlProvider.getInstance().setUrl(UrlType.Interconnect, "http://127.0.0.1:" + server.getAddress().getPort() + "/Interconnect");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void mixedFeedReplyBecomesFeedItemsOfTheirKinds() throws Exception {
        GetItemFeedRequest request = new GetItemFeedRequest(RuntimeEnvironment.getApplication(), false, false,
                "", "site", null, false, true, "MyChart", IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.UNKNOWN);
        AtomicReference<GetMixedItemFeedResponse> reply = new AtomicReference<>();
        // The cast picks the generic listener type for the method reference, so the parsed reply
        // is stored as the typed response.
        ItemFeedWebServices.getInstance().createItemFeedService(null, request)
                .setCompleteListener((OnWebServiceCompleteListener<GetMixedItemFeedResponse>) reply::set)
                .setErrorListener(e -> fail("web service error: " + e))
                .run();

        long deadline = System.currentTimeMillis() + 10_000;
        // Robolectric's main looper runs only when idled, so each pass delivers posted results and
        // then sleeps 20 ms, for at most 10 seconds.
        while (reply.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertNotNull(reply.get());
        Subject subject = (Subject) reply.get().getSubjects().get(0);
        assertEquals("WPR1", subject.getAccountId());
        List<FeedItem> items = subject.getFeedItems();
        // Items keep the reply's order, one per entry.
        assertEquals(4, items.size());
        // The suffix after the colon does not stop the type name from being matched.
        assertTrue(items.get(0) instanceof MessageFeedItem);
        assertEquals("New message", items.get(0).getDisplayText());
        assertTrue(items.get(1) instanceof AnnouncementFeedItem);
        // An unknown __type falls back to the class named by DefaultType.
        assertTrue(items.get(2) instanceof TestResultFeedItem);
        // With no __type, the item is the plain base class and not any subclass.
        assertEquals(FeedItem.class, items.get(3).getClass());
    }

    @Test
    public void anOfferAnswerForAPatientWithoutAnIndexGoesToThePatientlessPath() throws Exception {
        // The first argument is null, and the assertion below shows that the request then goes to
        // a path with -1 in the patient's place.
        ItemFeedWebServices.getInstance().createPatientService(null, "fastpass/RespondToOffer?offerId=42")
                .setCompleteListener(reply -> { })
                .setErrorListener(e -> { })
                .run();

        long deadline = System.currentTimeMillis() + 10_000;
        // The listeners do nothing, so the wait is on the recorded path rather than on a reply.
        while (requestedPath.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The raw path carries no query, so offerId=42 is left out of the comparison.
        assertEquals("/Interconnect_2019/homepage/-1/fastpass/RespondToOffer", requestedPath.get());
    }

    @Test
    public void aPregnancyCardPastWeekFortyTwoStillShows() {
        // Parsed with plain Gson, with no server. The item gives week 43 with its own icon key.
        PregnancyHubProgressFeedItem item = new Gson().fromJson("{\"Identifier\":\"p1\",\"DisplayText\":\"Week 43\","
                + "\"GestationAgeDisplayText\":\"43 weeks, 2 days\",\"DueDateFormattedDisplayText\":\"Due May 3\","
                + "\"SizeComparisonDisplayText\":\"Ready any day\",\"SizeComparisonIconKey\":\"pregnancyhub_progresssizew43\"}",
                PregnancyHubProgressFeedItem.class);
        // The item names its layout, and that layout's root view is the cell class itself, hence
        // the cast.
        PregnancyHubProgressFeedCell cell = (PregnancyHubProgressFeedCell) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(item.getViewHolderLayoutId(), null, false);

        cell.bind(item);

        TextView gestationAge = cell.findViewById(com.brivitra.patientengagement.homepage.R.id.wp_pregnancy_hub_progress_gestation_age);
        // Binding past week 42 still fills the gestation age text from the item.
        assertEquals("43 weeks, 2 days", gestationAge.getText().toString());
    }

    @Test
    public void anExploreMoreGroupOfTwoPagesShowsItsPageBulletsWithoutAPerson() {
        // Two explore-more items make two pages. The header has only text and an icon key.
        ExploreMoreGroupItem item = new Gson().fromJson("{\"Identifier\":\"e1\",\"HeaderDisplayText\":\"Explore more\","
                + "\"HeaderIconKey\":\"menu_healthsummary\",\"ExploreMoreItems\":[{\"TitleDisplayText\":\"Flu shots\"},"
                + "{\"TitleDisplayText\":\"Better sleep\"}]}", ExploreMoreGroupItem.class);
        ExploreMoreGroupFeedCell cell = (ExploreMoreGroupFeedCell) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(item.getViewHolderLayoutId(), null, false);

        cell.bind(item);

        LinearLayout bullets = cell.findViewById(com.brivitra.patientengagement.homepage.R.id.wp_pager_page_indicator);
        // One bullet per page.
        assertEquals(2, bullets.getChildCount());
        // The first page is current, so its bullet is at full alpha and the other is at half. A
        // delta of 0 makes the float comparisons exact.
        assertEquals(1.0f, bullets.getChildAt(0).getAlpha(), 0f);
        assertEquals(0.5f, bullets.getChildAt(1).getAlpha(), 0f);
    }
}
