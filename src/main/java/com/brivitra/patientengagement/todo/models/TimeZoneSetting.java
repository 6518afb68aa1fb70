/*
 * Holds the server and notification time zone titles from the web service, plus an alert flag and
 * the list of available titles. Time zones are stored as title strings and turned into a new
 * TimeZoneInfo on each read. The device time zone stands in whenever a title is null or
 * whitespace.
 */
package com.brivitra.patientengagement.todo.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the timezone settings for the web service
 */

public class TimeZoneSetting {
    @SerializedName("ServerTimeZoneTitle") private String _serverTimeZoneTitle;
    @SerializedName("NotificationTimeZoneTitle") private String _notificationTimeZoneTitle;
    @SerializedName("AlertWhenTimeZoneDiffers") private boolean _alertWhenTimeZoneDiffers = false;
    @SerializedName("AvailableTimeZones") private List<String> _availableTimeZoneTitles = new ArrayList<>();
    public TimeZoneSetting(TimeZoneInfo notificationTimeZoneTitle, TimeZoneInfo serverTimeZoneTitle) {
        // Keeps only the titles: the other state of the passed objects is dropped, and the alert
        // flag stays false.
        _notificationTimeZoneTitle = notificationTimeZoneTitle.getTitle();
        _serverTimeZoneTitle = serverTimeZoneTitle.getTitle();
    }

    public TimeZoneSetting(String notificationTimeZoneTitle, String serverTimeZoneTitle, boolean alertWhenTimeZoneDiffers) {
        this._notificationTimeZoneTitle = notificationTimeZoneTitle;
        this._serverTimeZoneTitle = serverTimeZoneTitle;
        this._alertWhenTimeZoneDiffers = alertWhenTimeZoneDiffers;
    }

    public TimeZoneSetting() {
        // Both titles start as the device time zone.
        _notificationTimeZoneTitle = ToDoUtils.getDeviceTimeZone().getTitle();
        _serverTimeZoneTitle = ToDoUtils.getDeviceTimeZone().getTitle();

    }

    public void setNotificationTimeZone(TimeZoneInfo notificationTimeZone) {
        this._notificationTimeZoneTitle = notificationTimeZone.getTitle();
    }

    public void setAlertWhenTimeZoneDiffers(boolean alertWhenTimeZoneDiffers) {
        this._alertWhenTimeZoneDiffers = alertWhenTimeZoneDiffers;
    }

    /**
     * Returns the field itself, so a caller's changes to it alter this setting.
     */
    public List getAvailableTimeZoneTitles() {
        return _availableTimeZoneTitles;
    }

    public void setNotificationTimeZone(String timeZone) {
        _notificationTimeZoneTitle = timeZone;
    }

    public TimeZoneInfo getNotificationTimeZone(){
        if (StringUtils.isNullOrWhiteSpace(_notificationTimeZoneTitle)) return ToDoUtils.getDeviceTimeZone();
        // Each call builds a new TimeZoneInfo whose reference date is the current time.
        return new TimeZoneInfo(_notificationTimeZoneTitle);
    }

    public String getNotificationTimeZoneTitle(){
        // Unlike getNotificationTimeZone, this stores the device fallback, so later reads keep
        // that title even if the device zone changes.
        if (StringUtils.isNullOrWhiteSpace(_notificationTimeZoneTitle)) _notificationTimeZoneTitle = ToDoUtils.getDeviceTimeZone().getTitle();
        return _notificationTimeZoneTitle;
    }

    public TimeZoneInfo getServerTimeZone(){
        // The fallback is returned but not stored, so the title stays blank.
        if(StringUtils.isNullOrWhiteSpace(_serverTimeZoneTitle)) return ToDoUtils.getDeviceTimeZone();
        return new TimeZoneInfo(_serverTimeZoneTitle);
    }

    public boolean isAlertWhenTimeZoneDiffers(){
        return _alertWhenTimeZoneDiffers;
    }
}
