package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.models.HappeningSoonDetails;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Model class representing an inpatient schedule.
 */
public class InpatientSchedule {
    //List of all InpatientEvents
    @SerializedName(value = "Events")
    @Nullable
    private ArrayList<InpatientEvent> _events;

    /**
     * Transforms a flat list of inpatient events into one separated into sections, to be used
     * for display in the events screen
     */
    public ArrayList<HappeningSoonDetails> getEventSections(Context context) {
        // A missing context or event list gives an empty section list rather than null.
        if (context == null || _events == null){
            return new ArrayList<>();
        }

        ArrayList<HappeningSoonDetails> sections = new ArrayList<>();
        ArrayList<InpatientEvent> yesterdayEvents = new ArrayList<>();
        ArrayList<InpatientEvent> earlierTodayEvents = new ArrayList<>();
        ArrayList<InpatientEvent> laterTodayEvents = new ArrayList<>();
        ArrayList<InpatientEvent> tomorrowEvents = new ArrayList<>();
        // "now" is taken once, so every event is compared against the same instant.
        Date now = new Date();
        for (InpatientEvent ev : _events) {
            Date evStartDate = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(ev.getStartISOTime());
            //Try to get the start date using the non-ISO date as a fallback
            if (evStartDate == null) {
                evStartDate = ev.getStart();
            }
            // Events with no usable start time are left out of every section.
            if (evStartDate == null) {
                //continue if there is no timestamp for the event
                continue;
            }
            Date evEndDate = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(ev.getEndISOTime());
            if (evEndDate == null) {
                evEndDate = ev.getEnd();
            }
            // Treating the end as the start puts a past event with no end time in "Earlier today"
            // once its start has passed.
            if (evEndDate == null) {
                //If there is no end time, treat it as though it is over.
                evEndDate = evStartDate;
            }

            // Events outside yesterday, today and tomorrow are dropped. The checks are exclusive,
            // so each event goes into at most one section.
            if (DateUtil.isDateYesterday(evStartDate)) {
                yesterdayEvents.add(ev);
                continue;
            }
            if (DateUtil.isDateToday(evStartDate)) {
                //If the event has ended, "Earlier today" section, otherwise "Later today"
                if (evEndDate.before(now)) {
                    earlierTodayEvents.add(ev);
                } else {
                    laterTodayEvents.add(ev);
                }
                continue;
            }
            if (DateUtil.isDateTomorrow(evStartDate)) {
                tomorrowEvents.add(ev);
                continue;
            }
        }

        // Sections are added in chronological order and empty sections are omitted. The boolean
        // marks the yesterday and earlier-today sections as past and the later sections as not.
        if (yesterdayEvents.size() > 0) {
            sortEventsByTime(yesterdayEvents);
            String yesterdaySectionName = context.getString(R.string.wp_happening_soon_section_name_yesterday);
            sections.add(new HappeningSoonDetails(yesterdayEvents, yesterdaySectionName, true));
        }

        if (earlierTodayEvents.size() > 0) {
            sortEventsByTime(earlierTodayEvents);
            String earlierTodaySectionName = context.getString(R.string.wp_happening_soon_section_name_earlier_today);
            sections.add(new HappeningSoonDetails(earlierTodayEvents, earlierTodaySectionName, true));
        }

        if (laterTodayEvents.size() > 0) {
            sortEventsByTime(laterTodayEvents);
            String laterTodaySectionName = context.getString(R.string.wp_happening_soon_section_name_later_today);
            sections.add(new HappeningSoonDetails(laterTodayEvents, laterTodaySectionName, false));
        }

        if (tomorrowEvents.size() > 0) {
            sortEventsByTime(tomorrowEvents);
            String tomorrowSectionName = context.getString(R.string.wp_happening_soon_section_name_tomorrow);
            sections.add(new HappeningSoonDetails(tomorrowEvents, tomorrowSectionName, false));
        }

        return sections;
    }

    /**
     * Helper function for sorting a list of InpatientEvents by displayed time in ascending order
     * @param events The list to be sorted
     */
    private void sortEventsByTime(ArrayList<InpatientEvent> events) {
        Collections.sort(events, new Comparator<InpatientEvent>() {
            public int compareByStartTime(InpatientEvent o1, InpatientEvent o2) {
                Date o1DateTime = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(o1.getStartISOTime());
                Date o2DateTime = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(o2.getStartISOTime());
                // If both ISO time fields are valid, then just compare
                // the two ISO date objects. Otherwise, use the non-ISO
                // date time for any event without a valid ISO one
                if (o1DateTime != null && o2DateTime != null) {
                    return o1DateTime.compareTo(o2DateTime);
                } else {
                    Date o1Start = o1DateTime != null ? o1DateTime : o1.getStart();
                    Date o2Start = o2DateTime != null ? o2DateTime : o2.getStart();
                    return o1Start.compareTo(o2Start);
                }
            }

            @Override
            public int compare(InpatientEvent o1, InpatientEvent o2) {
                return compareByStartTime(o1, o2);
            }

            // Returning false only affects comparator equality, not the sort result.
            @Override
            public boolean equals(Object o) {
                return false;
            }
        });
    }

}
