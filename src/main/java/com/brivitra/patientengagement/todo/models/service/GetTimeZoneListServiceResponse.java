/*
 * Gson target for the time-zone list reply; the zones arrive as plain names and are wrapped into
 * TimeZoneInfo objects when asked for.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetTimeZoneListServiceResponse {
    @SerializedName("TimeZones")
    private ArrayList<String> _timeZones = new ArrayList<String>();

    /**
     * Builds a new list on every call, with one TimeZoneInfo per name in reply order; when the key
     * is absent the result is empty.
     */
    public ArrayList<TimeZoneInfo> getTimeZoneInfos() {
        ArrayList<TimeZoneInfo> timeZones = new ArrayList<TimeZoneInfo>();
        for(String serverName : _timeZones) {
            timeZones.add(new TimeZoneInfo(serverName));
        }
        return timeZones;
    }
}
