/*
 * Models a push message whose text and display window arrive either as a string map (newInstance)
 * or as a JSON object (getObject). It turns the start and end hour strings into Dates using
 * DateTime.pushNotificationTimeFormatter, keeping only the hour. getStartTime places that hour on
 * today, getEndTime also moves it to tomorrow when it falls before the start hour, and
 * getScheduledRunTime pushes a past start to the next day. computeExpirationDate and isExpired
 * build on the end hour and the creation time stamp. Only the strings travel through a Parcel.
 */
package edu.alrizo.alrizo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.library.utility.SafeJsonParsing;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class PushNotification extends JsonObject<PushNotification> implements Parcelable {

    /**
     * newInstance falls back to these when start or end is missing. getDefaultStartTime also
     * covers a failed parse in both getStartTime and getEndTime.
     */
    public static final String defaultStartHour = "T00:00";
    public static final String defaultEndHour = "T24:00";

    public String title;
    public String body;
    public String startHour;
    public String endHour;
    public String category;
    public String pocId;
    public String expirationDate;
    public String url;
    public String pageTitle;
    /**
     * Starts as UNDEFINED, the same value newInstance uses when no action key is given.
     */
    public String action = "UNDEFINED";

    /**
     * updateTimeStamp writes the creation moment with standardToMinuteFormatter, and
     * getTimeStampAsDate reads it back with the same formatter, so the two must stay paired.
     */
    public String timeStamp;

    /**
     * startTime and endTime are caches overwritten by the instance getters and the hour setters;
     * none of the three Dates is parcelled.
     */
    public Date startTime;
    public Date endTime;
    public Date expiration;

    public PushNotification() {

        super();
    }

    /**
     * Recomputes from the current clock on every call, so the result depends on when it runs, and
     * stores it in endTime.
     */
    public Date getEndTime() {
        endTime = getEndTime(this.endHour, this.startHour);
        return endTime;
    }

    /*
     * Today's start time, moved to the next day
     * when its hour has already passed.
     */
    public Date getScheduledRunTime() {

        Date futureTime = getStartTime();

        Date scheduledRun = getScheduledRunTime(futureTime);

        return scheduledRun;
    }

    public Date getStartTime() {

        startTime = getStartTime(this.startHour);

        return startTime;
    }

    public static Date getDefaultEndTime() {

        return DateTime.convertStringToDate(defaultEndHour, DateTime.pushNotificationTimeFormatter);
    }

    public static Date getDefaultStartTime() {

        return DateTime.convertStringToDate(defaultStartHour, DateTime.pushNotificationTimeFormatter);
    }

    /**
     * Only the hour of the parsed string survives, placed on today's date with minutes and seconds
     * forced to zero. If the string parses to 09:30, the result is today at 09:00:00. A parse that
     * throws falls back to the default start hour.
     */
    public static Date getStartTime(String startTime) {

        Date startTimeAsDate = null;
        try {
            startTimeAsDate = DateTime.convertStringToDate(startTime, DateTime.pushNotificationTimeFormatter);
        } catch (Exception e) {
            startTimeAsDate = getDefaultStartTime();
        }

        Calendar mNow = Calendar.getInstance();
        Calendar mDateToRun = Calendar.getInstance();

        //Set start time
        mDateToRun.setTime(startTimeAsDate);

        mNow.set(Calendar.HOUR_OF_DAY, mDateToRun.get(Calendar.HOUR_OF_DAY));
        mNow.set(Calendar.MINUTE, 0);
        mNow.set(Calendar.SECOND, 0);

        return mNow.getTime();
    }

    /**
     * Builds today's date at the end hour, or tomorrow's when the end hour is below the start
     * hour, so a window from 22:00 to 06:00 ends at 06:00:00 tomorrow. Equal hours stay on the
     * same day. If the end string fails to parse, the default start time supplies the hour.
     */
    public static Date getEndTime(String sEndTime, String sStartTime) {

        Date endTimeAsDate = null;
        try {
            endTimeAsDate = DateTime.convertStringToDate(sEndTime, DateTime.pushNotificationTimeFormatter);
        } catch (Exception e) {
            endTimeAsDate = getDefaultStartTime();
        }

        Calendar mNow = Calendar.getInstance();
        Calendar tEndTime = Calendar.getInstance();
        Calendar tStartTime = Calendar.getInstance();

        try {

            tStartTime.setTime(getStartTime(sStartTime));
            tEndTime.setTime(endTimeAsDate);

            // Only hours are compared, so an end of 22:45 against a start of 22:10 counts as the
            // same hour and stays today.
            if (tEndTime.get(Calendar.HOUR_OF_DAY) < tStartTime.get(Calendar.HOUR_OF_DAY)) {
                mNow.add(Calendar.DAY_OF_MONTH, 1);
            }

            //Set end time to corresponding hour (of next day if necessary)
            mNow.set(Calendar.HOUR_OF_DAY, tEndTime.get(Calendar.HOUR_OF_DAY));
            mNow.set(Calendar.MINUTE, 0);
            mNow.set(Calendar.SECOND, 0);

        } catch (Exception e) {

            // After a failure, mNow is returned as it stands: the current moment, possibly with
            // the day already advanced.
            e.printStackTrace();
        }

        return mNow.getTime();
    }

    /**
     * Moves the given time forward one day when the current hour is later than its hour; the same
     * hour counts as not yet past. At 14:20, a 09:00 time moves to tomorrow, while a 14:00 time
     * stays today even though its minute has passed.
     */
    public static Date getScheduledRunTime(Date time) {
        Calendar mDateToRun = Calendar.getInstance();

        try {

            //Set run date / time
            mDateToRun.setTime(time);

            //Determined future / today / past
            Calendar currentTime = Calendar.getInstance();

            if (currentTime.get(Calendar.HOUR_OF_DAY) > mDateToRun.get(Calendar.HOUR_OF_DAY)) {

                //If time to run is in the past add one day
                mDateToRun.add(Calendar.DAY_OF_MONTH, 1);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return mDateToRun.getTime();
    }

    /*
     * Parcelable interface
     */
    public PushNotification(Parcel in) {
        title = in.readString();
        body = in.readString();
        startHour = in.readString();
        endHour = in.readString();
        category = in.readString();
        pocId = in.readString();
        expirationDate = in.readString();
        timeStamp = in.readString();
        url = in.readString();
        pageTitle = in.readString();
        action = in.readString();
    }

    public static final Creator<PushNotification> CREATOR = new Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel in) {
            return new PushNotification(in);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };

    /**
     * Map keys differ from field names: id fills pocId and content-cat fills category. Missing
     * text keys become empty strings, missing hours take the defaults, and a missing action
     * becomes UNDEFINED. Start is set before end so that the endTime cached by setEndHour is
     * computed against the new start hour.
     */
    public static PushNotification newInstance(Map<String, String> data) {

        PushNotification pushNotification = new PushNotification();

        pushNotification.setTitle(data.containsKey("title") ? data.get("title") : "");
        pushNotification.setBody(data.containsKey("body") ? data.get("body") : "");
        pushNotification.setStartHour(data.containsKey("start") ? data.get("start") : defaultStartHour);
        pushNotification.setEndHour(data.containsKey("end") ? data.get("end") : defaultEndHour);
        pushNotification.setCategory(data.containsKey("content-cat") ? data.get("content-cat") : "");
        pushNotification.setPocId(data.containsKey("id") ? data.get("id") : "");
        pushNotification.setExpirationDate(data.containsKey("expirationDate") ? data.get("expirationDate") : "");
        pushNotification.setUrl(data.containsKey("url") ? data.get("url") : "");
        pushNotification.setPageTitle(data.containsKey("pageTitle") ? data.get("pageTitle") : "");
        pushNotification.setAction(data.containsKey("action") ? data.get("action") : "UNDEFINED");

        //Always update the time stamp when creating a new notification
        pushNotification.updateTimeStamp();

        return pushNotification;
    }

    /**
     * Records the current moment with standardToMinuteFormatter; isExpired later reads it back as
     * the creation day.
     */
    public final void updateTimeStamp() {

        Calendar mCal = Calendar.getInstance();
        String timeStamp = DateTime.convertDateToString(mCal.getTime(), DateTime.standardToMinuteFormatter);
        this.setTimeStamp(timeStamp);
    }

    /*
     * The notification expires at the end hour of the following day.
     */
    @NonNull
    public Date computeExpirationDate() {

        Date defaultDate = null;
        defaultDate = getEndTime();
        int currentHour = DateTime.getHourOfDay(defaultDate);

        Calendar expirationCal = Calendar.getInstance();
        expirationCal.set(Calendar.HOUR_OF_DAY, currentHour);
        expirationCal.set(Calendar.MINUTE, 0);
        expirationCal.set(Calendar.SECOND, 0);

        expirationCal.add(Calendar.DAY_OF_MONTH, 1);
        defaultDate = expirationCal.getTime();

        return defaultDate;
    }

    /**
     * Returns the stored expirationDate string as received; it does not format
     * computeExpirationDate.
     */
    public String computeExpirationDateAsString() {
        return this.getExpirationDate();
    }

    /**
     * True once the current moment is strictly after the end hour of the day following the time
     * stamp; without a readable time stamp, computeExpirationDate is used.
     */
    public boolean isExpired() {

        Calendar now = Calendar.getInstance();
        Calendar expiration = Calendar.getInstance();
        expiration.setTime(computeExpirationDate());

        Date created = null;
        try {
            created = getTimeStampAsDate();
        } catch (Exception e) {
            created = null;
        }
        if (created != null) {
            // Anchor the expiration to the day the notification was created.
            Calendar createdCal = Calendar.getInstance();
            createdCal.setTime(created);
            // Keeps the time of day from computeExpirationDate but replaces its date with the
            // creation date, then adds one day. A notification created on the 3rd with end hour 18
            // expires after 18:00:00 on the 4th.
            expiration.set(createdCal.get(Calendar.YEAR), createdCal.get(Calendar.MONTH),
                    createdCal.get(Calendar.DAY_OF_MONTH));
            expiration.add(Calendar.DAY_OF_MONTH, 1);
        }

        return now.compareTo(expiration) > 0;

    }

    public String getAction() {
        return action;
    }

    public String getBody() {
        return body;
    }

    public String getCategory() {
        return category;
    }

    public String getEndHour() {
        return endHour;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPocId() {
        return pocId;
    }

    public String getScheduledRunTimeAsString() {

        // Uses the same formatter as the time stamp, so the run time and creation time strings
        // share one layout.
        return DateTime.convertDateToString(getScheduledRunTime(), DateTime.standardToMinuteFormatter);
    }

    public String getStartHour() {
        return startHour;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
    public Date getTimeStampAsDate() {
        return DateTime.convertStringToDate(timeStamp, DateTime.standardToMinuteFormatter);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The content and redirect checks are independent; a notification with both a non-empty id and
     * a non-empty url satisfies both.
     */
    public boolean isContentNotification() {
        return this.getPocId() != null && !this.getPocId().isEmpty();
    }

    public boolean isRedirectNotification() {
        return this.getUrl() != null && !this.getUrl().isEmpty();
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * endTime is cached against whatever startHour holds at this moment. When end is set before
     * start, the cache reflects the earlier start value, while getEndTime recomputes it correctly
     * on the next call.
     */
    public void setEndHour(String endHour) {
        this.endHour = endHour;

        endTime = getEndTime();
        this.computeExpirationDateAsString();
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setPocId(String pocId) {
        this.pocId = pocId;
    }

    /**
     * Refreshes the startTime cache from the new value through getStartTime.
     */
    public void setStartHour(String startHour) {
        this.startHour = startHour;
        startTime = getStartTime();
    }

    public final void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Shows the cached Dates as last stored, which may be null or older than what the getters
     * would now return.
     */
    @Override
    @NonNull
    public String toString() {
        return "PushNotification{" +
                "title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", startHour='" + startHour + '\'' +
                ", endHour='" + endHour + '\'' +
                ", category='" + category + '\'' +
                ", pocId='" + pocId + '\'' +
                ", expirationDate='" + expirationDate + '\'' +
                ", url='" + url + '\'' +
                ", pageTitle='" + pageTitle + '\'' +
                ", action='" + action + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", expiration=" + expiration +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor's order; the Date caches are not written, and the getters
     * rebuild them from startHour and endHour.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(startHour);
        dest.writeString(endHour);
        dest.writeString(category);
        dest.writeString(pocId);
        dest.writeString(expirationDate);
        dest.writeString(timeStamp);
        dest.writeString(url);
        dest.writeString(pageTitle);
        dest.writeString(action);
    }

    /**
     * JSON keys match newInstance's map keys. start and end pass through their setters, so their
     * order in the JSON decides which start hour the cached endTime used. Unlike newInstance, no
     * time stamp is set, and absent keys keep the constructor values: null strings and action
     * UNDEFINED.
     */
    @Override
    public PushNotification getObject(JsonReader reader) throws Exception {
        PushNotification notification = new PushNotification();

        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();

            while (reader.hasNext()) {
                String field = reader.peek() != JsonToken.NULL ? reader.nextName() : "";
                switch (field) {
                    case "action":
                        notification.setAction(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "expirationDate":
                        notification.setExpirationDate(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "content-cat":
                        notification.setCategory(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "id":
                        notification.setPocId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "end":
                        notification.setEndHour(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "url":
                        notification.setUrl(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "body":
                        notification.setBody(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "start":
                        notification.setStartHour(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "title":
                        notification.setTitle(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "pageTitle":
                        notification.setPageTitle(SafeJsonParsing.safeFieldString(reader));
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return notification;
    }
}
