/*
 * Captures the device's default time zone and clock setting when constructed, for the feed request
 * to send as its client time zone.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.content.Context;
import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Contains information about the client's time zone
 */
class TimeZoneInfo {
    @SerializedName("OffsetFromUTC")
    private int _timeZoneOffsetFromUTC;
    @SerializedName("Use24HourFormat")
    private boolean _use24HourFormat;
    @SerializedName("TimeZoneIdentifier")
    private String _timeZoneIdentifier;
    @SerializedName("TimeZoneMarker")
    private String _timeZoneMarker;

    public TimeZoneInfo(Context context) {
        // A single instant is used for both the daylight check and the offset, so the two values
        // agree.
        Date testDate = new Date();
        long currentTimeInMillis = testDate.getTime();
        TimeZone currentTimeZone = TimeZone.getDefault();

        boolean currentTimeZoneIsDaylightTime = currentTimeZone.inDaylightTime(testDate);

        // getOffset includes daylight saving at this instant and returns milliseconds, which are
        // converted to whole seconds. For example, -18000000 ms gives -18000.
        _timeZoneOffsetFromUTC = (int)TimeUnit.MILLISECONDS.toSeconds(currentTimeZone.getOffset(currentTimeInMillis));
        // The short name follows the current daylight state, so the same zone can give different
        // markers at different times of the year.
        _timeZoneMarker = currentTimeZone.getDisplayName(currentTimeZoneIsDaylightTime, TimeZone.SHORT);
        _use24HourFormat = DateFormat.is24HourFormat(context);
        _timeZoneIdentifier = currentTimeZone.getID();
    }
}
