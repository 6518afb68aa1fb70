/*
 * Gson target for the personalized notification groups reply, exposing the group list and packing
 * the three time-zone fields into one TimeZoneSetting.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetPersonalizedGroupsServiceResponse {
    @SerializedName("PersonalizedGroups")
    private List<NotificationGroup> groupList = new ArrayList<>();

    @SerializedName("NotificationTimeZoneTitle")
    String _notificationTimeZone = "";

    @SerializedName("ServerTimeZoneTitle")
    String _serverTimeZoneTitle = "";

    @SerializedName("AlertWhenTimeZoneDiffers")
    boolean _alertWhenTimeZoneDiffers = false;

    public List<NotificationGroup> getGroups() {
        return groupList;
    }
    /**
     * Builds a new TimeZoneSetting on every call from the current field values; fields missing
     * from the reply arrive as empty titles and false.
     */
    public TimeZoneSetting getTimeZoneSetting() {
        return new TimeZoneSetting(_notificationTimeZone, _serverTimeZoneTitle, _alertWhenTimeZoneDiffers);
    }
}
