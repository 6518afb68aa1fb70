/*
 * Describes one feature that can be launched from an encounter, filled by Gson from JSON and
 * copied through Android parcels. Display name, icons and badge count fall back on the activity's
 * defaults or on the encounter's alerts when the JSON leaves them out. isValidForLaunch checks
 * custom features for a usable launch URI. The parcel writer and the private constructor must keep
 * the same field order.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

public class Feature implements Parcelable, ICacheableImageDataSource, IImageDataSource {
    public enum FeatureType {
        /**
         * Gson maps the JSON values "2" and "3" to these constants; an unmatched value leaves the
         * type null.
         */
        @SerializedName("2")
        EPIC_RELEASED,
        @SerializedName("3")
        CUSTOM
    }

    @SerializedName("Name")
    private String _name;

    @SerializedName("Type")
    private FeatureType _type;

    @SerializedName("Activity")
    private MyChartNowFeatureType _activity;

    @SerializedName("ImageURL")
    private String _imageURL;

    @SerializedName("LaunchURI")
    private String _launchUri;

    /**
     * Null means no explicit count was given, so getBadgeCount falls back to counting alerts; the
     * Integer type keeps that case apart from 0.
     */
    @Nullable
    @SerializedName("BadgeCount")
    private Integer _badgeCount;

    /**
     * Transient, so Gson skips it and writeToParcel does not copy it; when it is set, both icon
     * getters return it instead of loading a resource.
     */
    private transient BitmapDrawable cachedDrawable;

    public Feature() {
    }

    public MyChartNowFeatureType getActivity() {
        return _activity;
    }

    /**
     * Uses the JSON name unless it is null or blank and a context is present; in that case it asks
     * the activity for its default name. With no context, a blank name is returned as is.
     */
    public String getDisplayName(Context context, PatientContext patientContext) {
        if (context != null && StringUtils.isNullOrWhiteSpace(_name)) {
            return _activity.getDefaultName(context, patientContext);
        }
        return _name;
    }

    public int getIconResId() {
        if (_activity != null) {
            return _activity.getIcon();
        } else {
            return R.drawable.wp_now_icon_missing;
        }
    }

    public Drawable getIconDrawable(Context context) {
        if (cachedDrawable != null) {
            return cachedDrawable;
        } else if (context != null) {
            return ResourcesCompat.getDrawable(context.getResources(), getIconResId(), null);
        } else {
            return null;
        }
    }

    private int getClassicIconResId() {
        if (_activity != null) {
            return _activity.getClassicIcon();
        } else {
            return R.drawable.wp_now_icon_missing;
        }
    }

    public Drawable getClassicIconDrawable(Context context) {
        if (cachedDrawable != null) {
            return cachedDrawable;
        } else if (context != null) {
            return ResourcesCompat.getDrawable(context.getResources(), getClassicIconResId(), null);
        } else {
            return null;
        }
    }

    /**
     * An explicit count always wins. Otherwise it counts the encounter's alerts whose types match
     * the activity's encounter-specific alert types, and it returns 0 when the activity, the
     * context or the encounter is missing.
     */
    public int getBadgeCount(EncounterContext encounterContext) {
        if (_badgeCount != null) {
            return _badgeCount;
        } else if (_activity != null && encounterContext != null && encounterContext.getEncounter() != null) {
            return IPEAlert.PEAlertType.getEncounterBadgeCountForAlertTypes(encounterContext.getEncounter().getAlerts(encounterContext.getPatient()), _activity.getEncounterSpecificAlertTypes());
        } else {
            return 0;
        }
    }

    public void setBadgeCount(int count) {
        _badgeCount = count;
    }

    public boolean hasBadgeCount() {
        return _badgeCount != null;
    }

    public String getLaunchUri() {
        return _launchUri;
    }

    /**
     * Only a feature that is both CUSTOM in type and Custom in activity needs a launch URI with a
     * webid or androidid query parameter; every other combination, including a null type, counts
     * as launchable.
     */
    public boolean isValidForLaunch() {
        if (_type == FeatureType.CUSTOM && _activity == MyChartNowFeatureType.Custom) {
            return hasWebOrAndroidId();
        } else {
            return true;
        }
    }

    private boolean hasWebOrAndroidId() {
        if (!StringUtils.isNullOrWhiteSpace(_launchUri)) {
            Uri uri = Uri.parse(_launchUri);
            // For example, a launch URI whose query has webid=abc passes, while one with only a
            // blank androidid and no webid fails.
            return !StringUtils.isNullOrWhiteSpace(uri.getQueryParameter("webid")) || !StringUtils.isNullOrWhiteSpace(uri.getQueryParameter("androidid"));
        }

        return false;
    }

    @Override
    public String getImageURL() {
        return _imageURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        // Enums are written as ordinals, with -1 for null, so the constructor's values() lookup
        // depends on the constants keeping their declaration order.
        dest.writeInt(_type == null ? -1 : _type.ordinal());
        dest.writeInt(_activity != null ? _activity.ordinal() : -1);
        dest.writeString(_imageURL);
        dest.writeString(_launchUri);
        // Written as a Serializable so that a null count survives the round trip and stays
        // distinct from 0.
        dest.writeSerializable(_badgeCount);
    }

    @SuppressWarnings("unused")
    private Feature(Parcel in) {
        _name = in.readString();
        int typeOrdinal = in.readInt();
        _type = (typeOrdinal == -1 ? null : FeatureType.values()[typeOrdinal]);
        int activityOrdinal = in.readInt();
        _activity = (activityOrdinal == -1 ? null : MyChartNowFeatureType.values()[activityOrdinal]);
        _imageURL = in.readString();
        _launchUri = in.readString();
        _badgeCount = (Integer) in.readSerializable();
    }

    public static final Creator<Feature> CREATOR = new Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel in) {
            return new Feature(in);
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };
}
