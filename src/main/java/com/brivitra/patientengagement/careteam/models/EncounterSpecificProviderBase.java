/*
 * Carries a provider's encounter data: roles, admitting and attending flags, membership time
 * frame, start time, last time in the room and a color. It turns this data into display text and a
 * color for the care-team screens. getRoleDisplayName joins role labels. getMemberStatusText and
 * getLastInRoomText build localized sentences that include the patient's nickname when a proxy is
 * viewing. getBackgroundColor picks a color from membership and presence. In the parcel, a null
 * enum is written as -1 and a null date as Long.MIN_VALUE.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

/**
 * Object representing the encounter-specific information on a provider.
 */
public class EncounterSpecificProviderBase extends BaseParcelableProvider {
    public static final Creator<EncounterSpecificProviderBase> CREATOR = new Parcelable.Creator<EncounterSpecificProviderBase>() {
        @Override
        public EncounterSpecificProviderBase createFromParcel(Parcel in) {
            return new EncounterSpecificProviderBase(in);
        }

        @Override
        public EncounterSpecificProviderBase[] newArray(int size) {
            return new EncounterSpecificProviderBase[size];
        }
    };

    @SerializedName("BackgroundColor")
    @Nullable
    private final String _backgroundColor;

    @SerializedName("Roles")
    @Nullable
    private final String[] _roles;

    @SerializedName("IsAdmitting")
    private final boolean _isAdmitting;

    @SerializedName("IsAttending")
    private final boolean _isAttending;

    @SerializedName("TimeFrame")
    @Nullable
    private CareTeamMembershipStatus _timeFrame;

    @SerializedName("StartInstant")
    @Nullable
    private final Date _startInstant;

    @SerializedName("LastInRoom")
    @Nullable
    private final Date _lastInRoom;

    public EncounterSpecificProviderBase(Parcel in) {
        super(in);
        _backgroundColor = in.readString();
        _roles = in.createStringArray();
        _isAdmitting = in.readByte() != 0;
        _isAttending = in.readByte() != 0;
        int timeFrameValue = in.readInt();
        // Values other than -1 are enum ordinals, so reordering the CareTeamMembershipStatus
        // constants changes what a stored number decodes to.
        _timeFrame = timeFrameValue == -1 ? null : CareTeamMembershipStatus.values()[timeFrameValue];
        long startInstantLong = in.readLong();
        _startInstant = startInstantLong == Long.MIN_VALUE ? null : new Date(startInstantLong);
        long lastInRoomLong = in.readLong();
        _lastInRoom = lastInRoomLong == Long.MIN_VALUE ? null : new Date(lastInRoomLong);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_backgroundColor);
        dest.writeStringArray(_roles);
        dest.writeByte((byte) (_isAdmitting ? 1 : 0));
        dest.writeByte((byte) (_isAttending ? 1 : 0));
        // Writes the same sentinels the Parcel constructor checks for: -1 for a missing time frame
        // and Long.MIN_VALUE for a missing date.
        dest.writeInt(_timeFrame == null ? -1 : _timeFrame.ordinal());
        dest.writeLong(_startInstant == null ? Long.MIN_VALUE : _startInstant.getTime());
        dest.writeLong(_lastInRoom == null ? Long.MIN_VALUE : _lastInRoom.getTime());
    }

    public enum CareTeamMembershipStatus {
        @SerializedName("0") Past,
        @SerializedName("1") Current,
        @SerializedName("2") Future
    }

    /**
     * Shallow copy: the roles array and the Date objects are shared with the source.
     */
    public EncounterSpecificProviderBase(EncounterSpecificProviderBase copy) {
        super(copy);
        _backgroundColor = copy._backgroundColor;
        _roles = copy._roles;
        _isAdmitting = copy._isAdmitting;
        _isAttending = copy._isAttending;
        _timeFrame = copy._timeFrame;
        _startInstant = copy._startInstant;
        _lastInRoom = copy._lastInRoom;
    }

    /**
     * Starts with the attending label if set, then appends the roles joined by the organization's
     * separator, or ", " when it has none. For an attending provider with roles Nurse and
     * Resident, this gives the attending label followed by ", Nurse, Resident". The admitting
     * label is used only when nothing else was produced.
     */
    public String getRoleDisplayName(Context context) {
        String displayRole = "";
        if (_isAttending) {
            displayRole = context.getResources().getString(R.string.wp_care_team_roles_attending);
        }
        if (_roles != null && _roles.length > 0) {
            String separator = null;
            // The organization's custom separator is used only when a session context and its
            // organization exist; a blank result falls back below.
            if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
                separator = ContextProvider.get().getContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.LIST_SEPARATOR_PRIMARY);
            }
            if (StringUtils.isNullOrWhiteSpace(separator)) {
                separator = ", ";
            }
            if (!StringUtils.isNullOrWhiteSpace(displayRole)) {
                displayRole += separator;

            }
            displayRole += TextUtils.join(separator, _roles);
        }
        if (StringUtils.isNullOrWhiteSpace(displayRole) && _isAdmitting) {
            displayRole = context.getResources().getString(R.string.wp_care_team_roles_admitting);
        }
        return displayRole;
    }

    /**
     * patientContext is dereferenced, so it must be non-null. The nickname is added only when a
     * proxy views a patient whose nickname is not blank. A non-current member gets the past
     * wording. A current member gets null without a start instant, "today" wording if the start
     * was today, and "since <date>" otherwise.
     */
    public String getMemberStatusText(Context context, PatientContext patientContext) {
        String nicknameString = null;
        boolean appendNickname = false;
        if (patientContext.isPatientProxy() && patientContext.getPatient() != null) {
            nicknameString = patientContext.getPatient().getNickname();
            appendNickname = !StringUtils.isNullOrWhiteSpace(nicknameString);
        }
        // A Future time frame is also not current, so it gets the past wording too.
        if (!isCurrent()) {
            String statusString;
            if (appendNickname) {
                statusString = context.getResources().getString(R.string.wp_care_team_bio_member_past_proxy, nicknameString);
            } else {
                statusString = context.getResources().getString(R.string.wp_care_team_bio_member_past);
            }
            return statusString;
        }
        if (_startInstant == null) {
            return null;
        }

        String statusString;
        if (DateUtils.isToday(_startInstant.getTime())) {
            if (appendNickname) {
                statusString = context.getResources().getString(R.string.wp_care_team_bio_member_today_proxy, nicknameString);
            } else {
                statusString = context.getResources().getString(R.string.wp_care_team_bio_member_today);
            }
        } else {
            String dateString = formatDateString(_startInstant);
            if (appendNickname) {
                statusString = context.getResources().getString(R.string.wp_care_team_bio_member_since_proxy, dateString, nicknameString);
            } else {
                statusString = context.getResources().getString(R.string.wp_care_team_bio_member_since, dateString);
            }
        }
        return statusString;
    }

    /**
     * Dates in the current year omit the year; others include it.
     */
    private String formatDateString(Date date) {
        String dateString;
        if (isSameYear(date)) {
            dateString = DateUtil.getDateString(date, DateUtil.DateFormatStyle.LONG_MONTH_DATE);
        } else {
            dateString = DateUtil.getDateString(date, DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
        }
        return dateString;
    }

    /**
     * Compares calendar years in the device's default time zone and locale calendar.
     */
    private boolean isSameYear(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar toCompare = Calendar.getInstance();
        toCompare.setTime(date);
        return toCompare.get(Calendar.YEAR) == now.get(Calendar.YEAR);
    }
    /**
     * Returns null when the provider was never in the room. Otherwise it adds the time to a today
     * or yesterday message, or the formatted date and time for older visits, each with a proxy
     * variant that names the nickname.
     */
    public String getLastInRoomText(Context context, PatientContext patientContext) {
        if (_lastInRoom == null) {
            return null;
        }

        boolean appendNickname = false;
        String nicknameString = null;
        if(patientContext.isPatientProxy() && patientContext.getPatient() != null) {
            nicknameString = patientContext.getPatient().getNickname();
            appendNickname =  !StringUtils.isNullOrWhiteSpace(nicknameString);
        }

        String lastInRoomText;
        String timeString = DateUtil.getDateString(_lastInRoom, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
        if (DateUtils.isToday(_lastInRoom.getTime())) {
            if (appendNickname) {
                lastInRoomText = context.getString(R.string.wp_care_team_bio_last_in_room_today_proxy,nicknameString,timeString);
            }
            else {
                lastInRoomText = context.getString(R.string.wp_care_team_bio_last_in_room_today, timeString);
            }
        } else if (DateUtil.isDateYesterday(_lastInRoom)) {
            if (appendNickname) {
                lastInRoomText = context.getString(R.string.wp_care_team_bio_last_in_room_yesterday_proxy, nicknameString,timeString);
            }
            else {
                lastInRoomText = context.getString(R.string.wp_care_team_bio_last_in_room_yesterday, timeString);
            }
        } else {
            String dateString = formatDateString(_lastInRoom);
            if (appendNickname) {
                lastInRoomText = context.getString(R.string.wp_care_team_bio_last_in_room_date_proxy, nicknameString,dateString, timeString);
            }
            else {
                lastInRoomText = context.getString(R.string.wp_care_team_bio_last_in_room_date, dateString, timeString);
            }
        }
        return lastInRoomText;
    }

    /**
     * A provider who is neither current nor ever in the room gets the subtle text color. Otherwise
     * the server color is used; it is given as hex without '#', so "1A2B3C" becomes #1A2B3C.
     * Color.parseColor throws IllegalArgumentException on a malformed value, and black is used
     * when no color is set.
     */
    public int getBackgroundColor(Context context) {
        if (!isCurrent() && getLastInRoom() == null) {
            return context.getResources().getColor(R.color.wp_SlightlySubtleTextColor);
        }
        if (!StringUtils.isNullOrWhiteSpace(_backgroundColor)) {
            return Color.parseColor("#" + _backgroundColor);
        }
        return context.getResources().getColor(R.color.wp_Black);
    }

    public Date getLastInRoom() {
        return _lastInRoom;
    }

    public Date getStartInstant() {
        return _startInstant;
    }

    /**
     * A null time frame counts as current, so providers with no membership status are treated as
     * current everywhere isCurrent is used.
     */
    public boolean isCurrent() {
        return _timeFrame == null || _timeFrame == CareTeamMembershipStatus.Current;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }
}
