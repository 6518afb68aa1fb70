/*
 * Gson target for the main to-do reply, carrying appointments, health advisories, tasks, a
 * notifications-on flag and time-zone settings. When the reply omits them, the lists stay empty,
 * the flag stays true and the setting is an empty TimeZoneSetting. The private no-argument
 * constructor leaves creation to Gson, which runs these field initializers.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetToDoServiceResponse {
    @SerializedName("Appointments")
    private List<Appointment> _appointments = new ArrayList<>();

    @SerializedName("HealthAdvisories")
    private List<HealthAdvisory> _healthAdvisories = new ArrayList<>();

    @SerializedName("Tasks")
    private List<Task> _tasks = new ArrayList<>();

    @SerializedName("IsNotifOn")
    private boolean _isNotifOn = true;

    @SerializedName("AdditionalTimeZoneSettings")
    private TimeZoneSetting _timeZoneSetting = new TimeZoneSetting();

    /**
     * Has no SerializedName, so Gson maps it by its field name. It starts empty, and getExtraItems
     * hands out this same list, so callers can add to it.
     */
    private List extraItems = new ArrayList<>();

    private GetToDoServiceResponse() {}

    public List<Appointment> getAppointments() {
        return _appointments;
    }

    public List<HealthAdvisory> getHealthAdvisories() {
        return _healthAdvisories;
    }

    public boolean isNotifOn() {
        return _isNotifOn;
    }

    public List<Task> getTasks() {
        return _tasks;
    }

    public List getExtraItems() { return extraItems; }

    /**
     * Falls back to a new empty setting when the reply held an explicit null; the fallback is not
     * stored, so each such call returns a fresh object.
     */
    public TimeZoneSetting getTimeZoneSetting() {
        if ((_timeZoneSetting) != null) {
            return _timeZoneSetting;
        } else {
            return new TimeZoneSetting();
        }
    }
    /**
     * Changes the stored setting in place, so later getTimeZoneSetting calls see the new
     * notification time zone.
     */
    public void setTimeZoneInfo(TimeZoneInfo timeZoneInfo) {
        _timeZoneSetting.setNotificationTimeZone(timeZoneInfo);
    }
}
