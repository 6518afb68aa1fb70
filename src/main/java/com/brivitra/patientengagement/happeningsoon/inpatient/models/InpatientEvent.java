/*
 * Represents one schedule entry that Gson deserializes and Android passes between components as a
 * Parcelable. It supplies the display pieces of a Happening Soon event: a type-based icon, or for
 * user events a circular photo with the person's initial; day, time and time-span text; a status
 * line naming who created or changed a user event; and a location line. Each time method first
 * parses the ISO string field and falls back to the stored Date when parsing yields null. The
 * parcel constructor must read fields in the same order that writeToParcel writes them.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.HappeningSoonEvent;
import com.brivitra.patientengagement.happeningsoon.models.TimePrecision;
import com.brivitra.patientengagement.happeningsoon.utilities.HappeningSoonTimeFormatter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class InpatientEvent implements HappeningSoonEvent, Parcelable {

    @SerializedName("EventId")
    private final String _ID;
    @SerializedName("DisplayName")
    private final String _displayName;
    @SerializedName("StartInstant")
    private final Date _start;
    //This field is nullable.
    @SerializedName("EndInstant")
    private Date _end;
    /**
     * Passed to every time formatter call; its string form is parceled and restored with valueOf.
     */
    @SerializedName("Precision")
    private final TimePrecision _precision;
    @SerializedName("Type")
    private final InpatientEventType _type;
    /**
     * The ISO strings go through DateUtil's time-zone-aware server-format parser and are preferred
     * over the Date fields when they parse.
     */
    @SerializedName("StartISOTime")
    private final String _startISOTime;
    @SerializedName("EndISOTime")
    private final String _endISOTime;
    /**
     * Compared with the current user's identifier in getStatusText; _creatingUserName is shown
     * only when someone else created the event.
     */
    @SerializedName("CreatingUser")
    private final String _creatingUser;
    @SerializedName("CreatingUserName")
    private final String _creatingUserName;
    /**
     * Chooses the "last modified" wording over "created" in the status text; parceled as the
     * string TRUE or FALSE.
     */
    @SerializedName("IsPtEditedEvent")
    private final boolean _isPtEditedEvent;

    /**
     * Sends a drawable to the callback based on _type. For USER_EVENT the callback can fire twice:
     * first right away with whatever getPhoto returns, then again from onImageLoaded if a later
     * load succeeds. The default branch sets resourceId to 0, which skips the callback.
     */
    @Override
    public void loadPersonImage(final Context context, final IPEPerson person, final DrawableCallback callback) {
        int resourceId;
        switch (_type) {
            case NURSING_TASK:
                resourceId = R.drawable.event_nursing;
                break;
            case APPOINTMENT:
                resourceId = R.drawable.event_schedule;
                break;
            // Uses the same schedule icon as APPOINTMENT.
            case HOV_APPOINTMENT:
                resourceId = R.drawable.event_schedule;
                break;
            case MEDICATION_ADMINISTRATION:
                resourceId = R.drawable.event_medication;
                break;
            case SURGERY:
                resourceId = R.drawable.event_surgery;
                break;
            case USER_EVENT:
                //This is a user event so we're going to try to use the person's photo
                char initial;
                String nickname = person.getNickname();
                if (nickname != null && !nickname.isEmpty()) {
                    // Both a null and an empty nickname fall back to the blank
                    // initial.
                    initial = nickname.charAt(0);
                } else {
                    //If IPEPerson gives us a null or empty nickname, then we'll use this blank initial
                    initial = ' ';
                }
                // Copied into a final local so the anonymous listener can capture it, as it does
                // the effectively final color.
                final char finalInitial = initial;
                int color = person.getColor(context);
                //Show the initial/photo right away while we try to get the user photo;
                //if load fails, the initial persists.
                //If load succeeds, on load callback below will handle it.
                Bitmap photo = person.getPhoto(context, new IImageLoaderListener() {
                    @Override
                    public void onImageLoadFailed(IImageDataSource source) {

                    }

                    @Override
                    public void onImageLoaded(final BitmapDrawable drawable, IImageDataSource source) {
                        // A late-arriving photo keeps the same initial and color as the first
                        // drawable.
                        callback.onImageLoaded(new CircularBitmapDrawable(context, drawable.getBitmap(), finalInitial, color, 2f));
                    }
                });
                callback.onImageLoaded(new CircularBitmapDrawable(context, photo, initial, color, 2f));
                // resourceId is never assigned on this path, so the method has to return before
                // the check below.
                return;
            default:
                //Fall through to blank
                resourceId = 0;
        }

        //If resourceId is valid, it will get loaded as the placeholder
        if (resourceId > 0)
            callback.onImageLoaded(ContextCompat.getDrawable(context, resourceId));
    }

    /**
     * Formats a span when the resolved end is strictly after the start, and a single start label
     * otherwise. For example, 9:00 to 10:00 gives a span, while a null end or an end equal to the
     * start gives only the 9:00 label.
     */
    @Override
    public String getSubtitle(Context context) {
        //Try to parse the precise time information from server format; if this fails the internal representation falls back on lower precisions
        Date start = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_startISOTime);
        if (start == null)
            start = _start;

        //Try to parse the precise time information from server format; if this fails the internal representation falls back on lower precisions
        Date end = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_endISOTime);
        if (end == null)
            end = _end;

        String subtitle;
        if (end != null && end.after(start)) {
            subtitle = HappeningSoonTimeFormatter.formatTimeSpan(start, end, _precision, context);
        } else {
            subtitle = HappeningSoonTimeFormatter.formatTimeLabel(start, _precision, context);
        }

        return subtitle;
    }

    /**
     * Returns a relative-day label for the start instant, not the event's name; the name is shown
     * through getLocation.
     */
    @Override
    public String getTitle(Context context) {
        Date creationDate = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_startISOTime);
        if (creationDate == null) {
            // DateUtil couldn't parse the date so use the old one by default
            creationDate = _start;
        }

        String relativeDay = HappeningSoonTimeFormatter.formatRelativeDay(creationDate, context);

        return relativeDay;
    }
    /**
     * Resolves the start the same way as getSubtitle but always gives a single label with no end
     * time.
     */
    @Override
    public String getTimeText(Context context) {
        //Try to parse the precise time information from server format; if this fails the internal representation falls back on lower precisions
        Date dateTimeWithTimeZone = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_startISOTime);
        if (dateTimeWithTimeZone == null)
            dateTimeWithTimeZone = _start;

        return HappeningSoonTimeFormatter.formatTimeLabel(dateTimeWithTimeZone, _precision, context);
    }

    /**
     * Only user events with a non-blank creating user get a status line. Every other path returns
     * null, including a missing application component, user context or current user, or another
     * creator with a blank name. When the current user is the creator, the message leaves out the
     * name; otherwise it inserts _creatingUserName.
     */
    @Override
    public String getStatusText(Context context) {
        if (_type == InpatientEventType.USER_EVENT && !StringUtils.isNullOrWhiteSpace(_creatingUser)) {
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

            if (applicationComponentAPI == null) {
                return null;
            }

            UserContext userContext = applicationComponentAPI.getCurrentUserContext();

            if (userContext == null) {
                return null;
            }

            IPEPerson user = userContext.getUser();
            if (user == null) {
                return null;
            }

            String userID = user.getIdentifier();

            if (StringUtils.isEqual(userID, _creatingUser)) {
                if (_isPtEditedEvent) {
                    return context.getString(R.string.wp_happening_soon_user_event_last_modified_by_current_user);
                }
                return context.getString(R.string.wp_happening_soon_user_event_created_by_current_user);
            } else if (!StringUtils.isNullOrWhiteSpace(_creatingUserName)) {
                if (_isPtEditedEvent) {
                    return context.getString(R.string.wp_happening_soon_user_event_last_modified_by_other_user, _creatingUserName);
                }
                return context.getString(R.string.wp_happening_soon_user_event_created_by_other_user, _creatingUserName);
            }

        }
        return null;
    }

    /**
     * Medication administration events show a fixed localized label; every other type shows
     * _displayName.
     */
    @Override
    public String getLocation(Context context) {
        if (_type == InpatientEventType.MEDICATION_ADMINISTRATION) {
            return context.getString(R.string.wp_happening_soon_medications);
        } else {
            return getDisplayName();
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later field.
     */
    private InpatientEvent(Parcel in) {
        _ID = in.readString();
        _displayName = in.readString();
        _start = new Date(in.readLong());
        _end = new Date(in.readLong());
        // 0 is what writeToParcel writes for a null end, so an end that really falls at the epoch
        // also comes back as null.
        if (_end.getTime() == 0)
            _end = null;
        // valueOf reverses the toString written by writeToParcel, so each enum's toString must
        // return its constant name.
        _precision = TimePrecision.valueOf(in.readString());
        _type = InpatientEventType.valueOf(in.readString());
        _startISOTime = in.readString();
        _endISOTime = in.readString();
        _creatingUser = in.readString();
        _creatingUserName = in.readString();
        // Any string other than exactly TRUE, including null, reads as false.
        _isPtEditedEvent = "TRUE".equals(in.readString());
    }

    public Date getEnd() {
        return _end;
    }

    public String getID() {
        return _ID;
    }

    public String getDisplayName() {
        return _displayName;
    }
    public String getEndISOTime(){ return _endISOTime; }

    @Override
    public int describeContents() {
        return 0;
    }

    public Date getStart() {
        return _start;
    }

    public String getStartISOTime() {
        return _startISOTime;
    }

    public InpatientEventType getType() {
        return _type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_ID);
        dest.writeString(_displayName);
        dest.writeLong(_start.getTime());
        // A null end is written as 0, which the constructor maps back to null.
        if (_end != null)
            dest.writeLong(_end.getTime());
        else
            dest.writeLong(0l);
        dest.writeString(_precision.toString());
        dest.writeString(_type.toString());
        dest.writeString(_startISOTime);
        dest.writeString(_endISOTime);
        dest.writeString(_creatingUser);
        dest.writeString(_creatingUserName);
        dest.writeString(_isPtEditedEvent ? "TRUE" : "FALSE");
    }

    /**
     * Android uses it to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<InpatientEvent> CREATOR = new Parcelable.Creator<InpatientEvent>() {
        @Override
        public InpatientEvent createFromParcel(Parcel in) {
            return new InpatientEvent(in);
        }

        @Override
        public InpatientEvent[] newArray(int size) {
            return new InpatientEvent[size];
        }
    };

}
