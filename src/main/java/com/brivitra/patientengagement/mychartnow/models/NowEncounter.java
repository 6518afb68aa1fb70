/*
 * Models the current encounter returned as JSON: its context ID, identifiers, department,
 * location, start and end times, reasons and launchable features. It serves as an IPEEncounter for
 * the session layer and can travel as a Parcelable. Display text and icons are handed to the
 * NowContextID and fall back to null, 0 or an empty string when it is missing. A nested Gson
 * adapter factory reads the Features array and drops entries with no recognised activity. The
 * parcel writer and the private constructor must keep the same field order.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NowEncounter implements IPEEncounter, Parcelable {
    @SerializedName("NowContextID")
    private NowContextID _nowContextID;

    @SerializedName("ContactSerialNumber")
    private String _contactSerialNumber;

    @SerializedName("DepartmentName")
    private String _departmentName;

    @SerializedName("LocationName")
    private String _locationName;

    @SerializedName("StartInstant")
    private Date _startInstant;

    @SerializedName("EndInstant")
    private Date _endInstant;

    @SerializedName("EncounterReasons")
    private ArrayList<EncounterReason> _encounterReasons;

    /**
     * The adapter factory replaces Gson's default list handling for this field only, so features
     * without an activity never reach getFeatures.
     */
    @SerializedName("Features")
    @JsonAdapter(FeatureAdapterFactory.class)
    private ArrayList<Feature> _features;

    @SerializedName("EncounterURI")
    private String _encounterUri;

    @SerializedName("UniqueContactIdentifier")
    private String _uniqueContactIdentifier;

    public NowEncounter() {
    }

    public CharSequence getWelcomeHeader(Context context, PatientContext patientContext) {
        return _nowContextID == null ? null : _nowContextID.getWelcomeHeader(context, patientContext, this);
    }

    public int getIconResId() {
        return _nowContextID == null ? 0 : _nowContextID.getIcon();
    }

    /**
     * Returns an empty string rather than null when the start time, the context ID or the Context
     * is missing, so the result is never null.
     */
    public CharSequence getStartDateText(Context context) {
        if (_startInstant == null) {
            return "";
        }
        return _nowContextID == null || context == null ? "" : _nowContextID.getStartDateString(context, _startInstant);
    }

    public CharSequence getEndDateText(Context context) {
        if (_endInstant == null) {
            return "";
        }
        return _nowContextID == null || context == null ? "" : _nowContextID.getEndDateString(context, _endInstant);
    }

    public CharSequence getShortDescription(Context context, PatientContext patientContext) {
        return _nowContextID == null ? "" : _nowContextID.getShortDescription(context, patientContext);
    }

    public CharSequence getWelcomeGreeting(Context context, PatientContext patientContext) {
        return _nowContextID == null ? null : _nowContextID.getWelcomeGreeting(context, patientContext, this);
    }

    public ArrayList<EncounterReason> getEncounterReasons() {
        return _encounterReasons;
    }

    public ArrayList<Feature> getFeatures() {
        return _features;
    }

    public String getLocationName() {
        return _locationName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public NowContextID getNowContextId() {
        return _nowContextID;
    }

    @Override
    public List getAlerts(IPEPatient patient) {
        ArrayList<IPEEncounterAlert> alerts = new ArrayList<>();

        for (IPEAlert alert : patient.getAlerts()) {
            if (alert instanceof IPEEncounterAlert) {
                alerts.add((IPEEncounterAlert) alert);
            }
        }

        return alerts;
    }

    @Override
    public String getIdentifier() {
        return _contactSerialNumber;
    }

    @Override
    public String getNowContext() {
        return NowContextID.getStringFromValue(_nowContextID);
    }

    @Override
    public String getUniversalIdentifier() {
        return _uniqueContactIdentifier;
    }

    @Override
    public String getWebServiceUrl(UrlType urlType) {
        return _encounterUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 stands for a null context ID and the constructor maps it back to null. Other values
        // are enum ordinals, so reordering the NowContextID constants would make parcels read back
        // as the wrong constant.
        dest.writeInt(_nowContextID == null ? -1 : _nowContextID.ordinal());
        dest.writeString(_contactSerialNumber);
        dest.writeString(_departmentName);
        dest.writeString(_locationName);
        // Long.MIN_VALUE marks a missing date, since a primitive long cannot hold null; the
        // constructor turns it back into null.
        dest.writeLong(_startInstant == null ? Long.MIN_VALUE : _startInstant.getTime());
        dest.writeLong(_endInstant == null ? Long.MIN_VALUE : _endInstant.getTime());
        // writeTypedList records a null list as -1 and createTypedArrayList restores it as null,
        // so null lists survive the trip; each element goes through its own writeToParcel.
        dest.writeTypedList(_encounterReasons);
        dest.writeTypedList(_features);
        dest.writeString(_encounterUri);
        dest.writeString(_uniqueContactIdentifier);
    }

    @SuppressWarnings("unused")
    private NowEncounter(Parcel in) {
        // Reads fields in exactly the order writeToParcel wrote them; any change to one side must
        // be made on the other as well.
        int nowContextIdOrdinal = in.readInt();
        _nowContextID = (nowContextIdOrdinal == -1 ? null : NowContextID.values()[nowContextIdOrdinal]);
        _contactSerialNumber = in.readString();
        _departmentName = in.readString();
        _locationName = in.readString();
        long startInstantTime = in.readLong();
        _startInstant = startInstantTime == Long.MIN_VALUE ? null : new Date(startInstantTime);
        long endInstantTime = in.readLong();
        _endInstant = endInstantTime == Long.MIN_VALUE ? null : new Date(endInstantTime);
        _encounterReasons = in.createTypedArrayList(EncounterReason.CREATOR);
        _features = in.createTypedArrayList(Feature.CREATOR);
        _encounterUri = in.readString();
        _uniqueContactIdentifier = in.readString();
    }

    public static final Creator<NowEncounter> CREATOR = new Creator<NowEncounter>() {
        @Override
        public NowEncounter createFromParcel(Parcel in) {
            return new NowEncounter(in);
        }

        @Override
        public NowEncounter[] newArray(int size) {
            return new NowEncounter[size];
        }
    };

    /**
     * Gson builds this from the JsonAdapter annotation on the Features field, and it handles
     * ArrayList<Feature> values only.
     */
    public class FeatureAdapterFactory implements TypeAdapterFactory {

        /**
         * Wraps Gson's own Feature adapter, so each element is still parsed normally while the
         * list wrapper handles nulls and filtering.
         */
        private TypeAdapter createFeatureAdapter(final TypeAdapter delegate) {
            return new TypeAdapter<ArrayList<Feature>>() {
                @Override
                public void write(JsonWriter out, ArrayList<Feature> value) throws IOException {
                    // A null list is written as JSON null instead of an empty array.
                    if (value == null) {
                        out.nullValue();
                        return;
                    }

                    out.beginArray();
                    for (Feature feature : value) {
                        delegate.write(out, feature);
                    }
                    out.endArray();
                }

                @Override
                public ArrayList<Feature> read(JsonReader in) throws IOException {
                    // JSON null yields a null list, not an empty one, so getFeatures can return
                    // null.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }

                    ArrayList<Feature> features = new ArrayList<>();
                    in.beginArray();

                    // Features without a known activity are skipped
                    while (in.hasNext()) {
                        Feature feature = (Feature) delegate.read(in);
                        // For example, an array of three features where one has an Activity value
                        // that Gson cannot map to MyChartNowFeatureType yields a list of two. Null
                        // elements are dropped as well.
                        if (feature != null && feature.getActivity() != null) {
                            features.add(feature);
                        }
                    }

                    in.endArray();
                    return features;
                }
            };
        }

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Type ft = type.getType();

            // Returning null tells Gson that this factory does not handle the type, so Gson moves
            // on to the next adapter.
            if (type.getRawType() != ArrayList.class) {
                return null;
            }

            if (ft instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) ft;
                Type[] actualTypeArguments = pt.getActualTypeArguments();
                // Only an ArrayList with exactly Feature as its type argument qualifies; a raw
                // ArrayList or any other element type is declined.
                if (actualTypeArguments[0] != TypeToken.get(Feature.class).getType()) {
                    return null;
                }
                TypeAdapter delegate = gson.getAdapter(Feature.class);
                return (TypeAdapter<T>) createFeatureAdapter(delegate);
            } else {
                return null;
            }
        }
    }
}
