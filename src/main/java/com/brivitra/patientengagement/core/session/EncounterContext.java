package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Objects;

/**
 * An encounter and patient and organization and user context
 */

public class EncounterContext extends PatientContext implements Parcelable {

    /**
     * Identifier only; the encounter object is looked up through ContextProvider on each call.
     */
    String _encounterIdentifier;

    public EncounterContext() {

    }

    public EncounterContext(String orgIdentifier, String userIdentifier, String patientIdentifier, String encounterIdentifier) {
        super(orgIdentifier, userIdentifier, patientIdentifier);
        _encounterIdentifier = encounterIdentifier;
    }

    /**
     * Get the associated encounter
     * @return The IPEEncounter associated with this context, null if no current encounter context
     */
    @Nullable
    public IPEEncounter getEncounter() {
        return ContextProvider.get().getEncounter(_orgIdentifier, _userIdentifier, _patientIdentifier, _encounterIdentifier);
    }

    /**
     * Test to see if the encounter represented in this context is the same as the one in the supplied context
     * @param encounterContext An EncounterContext to test
     * @return true if all four identifiers match
     */
    public boolean isSameEncounter(@Nullable EncounterContext encounterContext) {
        if (encounterContext == null)
            return false;

        return isSamePatient(encounterContext) &&
                StringUtils.isEqual(encounterContext._encounterIdentifier, _encounterIdentifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_userIdentifier, _orgIdentifier, _patientIdentifier, _encounterIdentifier);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;
        if (other.getClass().equals(EncounterContext.class))
            return isSameEncounter((EncounterContext) other);
        return false;
    }

    //Parcelable boilerplate

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this._encounterIdentifier);
    }

    public EncounterContext(Parcel in) {
        super(in);
        this._encounterIdentifier = in.readString();
    }

    public static final Parcelable.Creator<EncounterContext> CREATOR = new Parcelable.Creator<EncounterContext>() {
        @Override
        public EncounterContext createFromParcel(Parcel source) {
            return new EncounterContext(source);
        }

        @Override
        public EncounterContext[] newArray(int size) {
            return new EncounterContext[size];
        }
    };
}
