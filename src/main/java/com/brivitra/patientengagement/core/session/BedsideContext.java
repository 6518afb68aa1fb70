/*
 * Identifies one encounter within an organization, user and patient, using the four identifiers
 * kept by EncounterContext. Equality compares those identifiers, and parcelling is handed entirely
 * to the superclass, so the Parcel constructor and CREATOR must read exactly what
 * EncounterContext.writeToParcel writes.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

public class BedsideContext extends EncounterContext {
    public BedsideContext() { }

    public BedsideContext(String orgId, String pseudoId, String pid, String nowId) {
        super(orgId, pseudoId, pid, nowId);
    }

    @Override
    public boolean equals(Object that) {
        if(that == null) {
            return false;
        }

        // Requires the exact runtime class, so an EncounterContext or any subclass holding
        // identical identifiers is never equal to a BedsideContext.
        if(that.getClass().equals(BedsideContext.class)) {
            BedsideContext thatBC = (BedsideContext)that;
            // All four identifiers must match; two contexts differing only in encounter identifier
            // are unequal.
            if(StringUtils.isEqual(thatBC._userIdentifier, this._userIdentifier) &&
                    StringUtils.isEqual(thatBC._orgIdentifier, this._orgIdentifier) &&
                    StringUtils.isEqual(thatBC._patientIdentifier, this._patientIdentifier) &&
                    StringUtils.isEqual(thatBC._encounterIdentifier, this._encounterIdentifier)) {
                return true;
            }
        }

        return false;
    }

    public BedsideContext(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<BedsideContext> CREATOR = new Parcelable.Creator<BedsideContext>() {
        @Override
        public BedsideContext createFromParcel(Parcel source) {
            return new BedsideContext(source);
        }

        @Override
        public BedsideContext[] newArray(int size) {
            return new BedsideContext[size];
        }
    };
}
