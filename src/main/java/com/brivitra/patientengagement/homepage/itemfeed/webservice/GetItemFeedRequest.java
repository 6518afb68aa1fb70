/*
 * Collects the client capabilities and settings that go with a feed fetch. The constructor fills
 * every field once, mixing caller values with fixed constants, and Gson writes them under the
 * annotated names. The factory sends an instance as the Request parameter of the mixed feed call,
 * so a field added here reaches the server only with a serialized name.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.content.Context;

import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.google.gson.annotations.SerializedName;

/**
 * The user-specified parameters for GetItemFeed
 */
public class GetItemFeedRequest {

    @SerializedName("PasscodeAvailable")
    private boolean _passcodeAvailable;
    @SerializedName("FingerprintAvailable")
    private boolean _fingerprintAvailable;
    @SerializedName("TouchIdAvailable")
    private boolean _touchIdAvailable;
    @SerializedName("FaceIdAvailable")
    private boolean _faceIdAvailable;
    @SerializedName("AvailableMyChartNowContexts")
    private String _availableMyChartNowContexts;
    @SerializedName("CareCompanionCompatible")
    private boolean _careCompanionCompatible;
    @SerializedName("ClientTimeZoneInfo")
    private TimeZoneInfo _timeZoneInfo;
    @SerializedName("SupportWebOnlyVideoVisit")
    private boolean _supportWebOnlyVideoVisit;
    @SerializedName("SupportMobileOnlyVideoVisit")
    private boolean _supportMobileOnlyVideoVisit;
    @SerializedName("WebSiteName")
    private String _websiteName;
    @SerializedName("CanArriveWithoutLocation")
    private boolean _canArriveWithoutLocation;
    @SerializedName("CurrentlyMonitoredAppointmentCsn")
    private String _currentlyMonitoredAppointmentCsn;
    @SerializedName("ShouldDisplayAppleWatchCard")
        private boolean _shouldDisplayAppleWatchCard;
    @SerializedName("ShortenHeaderStringsForMyChartNowContexts")
    private boolean _shortenHeaderStringsForMyChartNowContexts;



    @SerializedName("ShouldDisplayAppReviewCard")
    private boolean _shouldDisplayAppReviewCard;

    @SerializedName("ShouldReturnMessageFeedItem")
    private boolean _shouldReturnMessageFeedItem;

    @SerializedName("AppDisplayName")
    private String _appDisplayName;

    @SerializedName("SupportsEnhancedNotificationCard")
    private boolean _supportsEnhancedNotificationCard;

    @SerializedName("HealthConnectBackgroundAccessStatus")
    private int _healthConnectBackgroundAccessStatus;

    public GetItemFeedRequest(Context context, boolean isPasscodeEnabled, boolean isSessionTicketKey, String availableContextsDelimitedString, String websiteName, String currentlyMonitoredAppointmentCsn, boolean shouldDisplayAppReviewCard, boolean shouldReturnMessageFeedItem, String appDisplayName, IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus devicePermissionStatus) {
        _passcodeAvailable = isPasscodeEnabled;
        // The fingerprint flag is taken from the session-ticket-key argument, not from a separate
        // fingerprint check.
        _fingerprintAvailable = isSessionTicketKey;
        // These flags ignore the arguments. Touch, face, web-only video, watch card and shortened
        // headers are always false. Care companion, mobile-only video, arriving without location
        // and enhanced notification card are always true.
        _touchIdAvailable = false;
        _faceIdAvailable = false;
        // The delimited context string is sent as one value exactly as the caller built it;
        // nothing here splits or checks it.
        _availableMyChartNowContexts = availableContextsDelimitedString;
        _careCompanionCompatible = true;
        // Reads the time zone and clock format at construction time, so a request kept across a
        // zone or daylight change still carries the old values.
        _timeZoneInfo = new TimeZoneInfo(context);
        _supportWebOnlyVideoVisit = false;
        _supportMobileOnlyVideoVisit = true;
        _websiteName = websiteName;
        _canArriveWithoutLocation = true;
        _currentlyMonitoredAppointmentCsn = currentlyMonitoredAppointmentCsn;
        _shouldDisplayAppleWatchCard = false;
        _shortenHeaderStringsForMyChartNowContexts = false;
        _shouldDisplayAppReviewCard = shouldDisplayAppReviewCard;
        _shouldReturnMessageFeedItem = shouldReturnMessageFeedItem;
        _appDisplayName = appDisplayName;
        _supportsEnhancedNotificationCard = true;
        // The status enum is sent as its integer value; a null status argument throws a
        // NullPointerException here.
        _healthConnectBackgroundAccessStatus = devicePermissionStatus.getValue();
    }

}
