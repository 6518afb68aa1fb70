/*
 * Tests turn inpatient schedule replies, built as JSON around the current time, into day groups
 * and then into timeline adapter rows. Each reply is parsed with the app's Gson setup, and
 * getEventSections groups and sorts its events. scheduleOf wraps the groups in a component whose
 * callbacks run at once, so the adapter can be built without a server. Times are offsets from now
 * or from the start of today, so the groups come out the same on any day.
 */
package com.brivitra.patientengagement.happeningsoon.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;


import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientScheduleResponse;
import com.brivitra.patientengagement.happeningsoon.interfaces.HappeningSoonComponent;
import com.brivitra.patientengagement.happeningsoon.interfaces.HappeningSoonEvent;
import com.brivitra.patientengagement.happeningsoon.models.HappeningSoonDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TimelineAdapterTest {

    /**
     * Milliseconds in a minute; hours are written as 60 * MINUTE.
     */
    private static final long MINUTE = 60_000L;

    /**
     * Builds one event's JSON with its start and end in the server's ISO format. The id and name
     * go in unescaped, so they must hold no quotes or backslashes. Type and Precision are the same
     * for every event.
     */
    private static String event(String id, String name, Date start, Date end) {
        return "{\"EventId\":\"" + id + "\",\"DisplayName\":\"" + name + "\",\"Type\":\"3\",\"Precision\":\"1\","
                + "\"StartISOTime\":\"" + DateUtil.getServerDateFormatFromDateTimeWithTimeZone(start) + "\","
                + "\"EndISOTime\":\"" + DateUtil.getServerDateFormatFromDateTimeWithTimeZone(end) + "\"}";
    }

    // The groups as the inpatient schedule holds them once its reply has loaded.
    private static HappeningSoonComponent scheduleOf(ArrayList<HappeningSoonDetails> groups) {
        return new HappeningSoonComponent() {
            public void attachTo(HappeningSoonEvent host, IComponentHost parent) { }
            public ArrayList getEvents() { return groups; }
            public Boolean isVisibleFor(HappeningSoonEvent host) { return true; }
            // Runs onSuccess at once on the calling thread, so the adapter sees the loaded groups
            // without waiting.
            public void runWithCallbacks(Runnable onSuccess, Runnable onFailure, Context runner) { onSuccess.run(); }
            public int describeContents() { return 0; }
            public void writeToParcel(Parcel dest, int flags) { }
        };
    }

    @Test
    public void scheduleReplyBecomesRowsGroupedFromYesterdayToTomorrow() {
        Context context = RuntimeEnvironment.getApplication();
        Date today = DateUtil.getBeginningOfDay(new Date());
        Date now = new Date();
        // Listed out of order: the sections sort them, and the one two days ahead is dropped.
        String reply = "{\"Schedule\":{\"Events\":["
                + event("4", "Walk", new Date(today.getTime() + 36 * 60 * MINUTE), new Date(today.getTime() + 37 * 60 * MINUTE)) + ","
                + event("1", "Vitals", new Date(today.getTime() - 12 * 60 * MINUTE), new Date(today.getTime() - 11 * 60 * MINUTE)) + ","
                + event("3", "Dressing", new Date(now.getTime() + MINUTE), new Date(now.getTime() + 2 * MINUTE)) + ","
                + event("2", "Breakfast", new Date(today.getTime()), new Date(today.getTime() + MINUTE)) + ","
                + event("5", "Discharge", new Date(today.getTime() + 60 * 60 * MINUTE), new Date(today.getTime() + 61 * 60 * MINUTE))
                + "]}}";

        GetInpatientScheduleResponse response = GsonUtil.getGson().fromJson(reply, GetInpatientScheduleResponse.class);
        ArrayList<HappeningSoonDetails> groups = response.getSchedule().getEventSections(context);

        // Discharge is dropped, and the four remaining events make four groups. Yesterday comes
        // first, and the group holding the upcoming Dressing comes third.
        assertEquals(4, groups.size());
        assertEquals("Yesterday", groups.get(0).getTitle());
        assertTrue(groups.get(0).getEligible());
        assertEquals("Later today", groups.get(2).getTitle());
        assertEquals(false, groups.get(2).getEligible());

        TimelineAdapter adapter = new TimelineAdapter(scheduleOf(groups), null, context, null);
        // Here there is one adapter row per group, four in all.
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void replyWithoutEventsHasNoRows() {
        Context context = RuntimeEnvironment.getApplication();
        // A Schedule with no Events key gives groups that the adapter counts as zero rows.
        GetInpatientScheduleResponse response = GsonUtil.getGson().fromJson("{\"Schedule\":{}}", GetInpatientScheduleResponse.class);

        ArrayList<HappeningSoonDetails> groups = response.getSchedule().getEventSections(context);

        assertEquals(0, new TimelineAdapter(scheduleOf(groups), null, context, null).getItemCount());
    }

    @Test
    public void eventsWithAndWithoutAnIsoTimeSortByTheirStarts() {
        Context context = RuntimeEnvironment.getApplication();
        // Start of tomorrow, so both events fall within one day.
        Date tomorrow = new Date(DateUtil.getBeginningOfDay(new Date()).getTime() + 24 * 60 * MINUTE);
        // The second event has only its plain start (StartInstant), as the schedule's reply may give it.
        String reply = "{\"Schedule\":{\"Events\":["
                + event("1", "Walk", new Date(tomorrow.getTime() + 10 * 60 * MINUTE), new Date(tomorrow.getTime() + 11 * 60 * MINUTE)) + ","
                + "{\"EventId\":\"2\",\"DisplayName\":\"Vitals\",\"Type\":\"3\",\"Precision\":\"1\",\"StartInstant\":\""
                + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(tomorrow.getTime() + 8 * 60 * MINUTE)) + "\"}"
                + "]}}";

        GetInpatientScheduleResponse response = GsonUtil.getGson().fromJson(reply, GetInpatientScheduleResponse.class);
        ArrayList<HappeningSoonDetails> groups = response.getSchedule().getEventSections(context);

        // Both events are tomorrow, so they share one group, sorted by start.
        assertEquals(1, groups.size());
        // Vitals at 08:00 comes before Walk at 10:00 although it is listed second, so a start
        // given only as StartInstant sorts together with the ISO starts. getLocation gives back
        // each event's display name here.
        assertEquals("Vitals", groups.get(0).getEvents().get(0).getLocation(context));
        assertEquals("Walk", groups.get(0).getEvents().get(1).getLocation(context));
    }
}
