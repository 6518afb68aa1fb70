/*
 * Immutable model of one encounter problem. Gson fills it from the JSON keys named on its fields,
 * and it can be written to and read from a Parcel in a fixed order: id, name, then three flags as
 * bytes. It also acts as an inline education source of type DIAGNOSES keyed by the problem id, and
 * reports an education source when either the provider or the problem's own flag says so.
 */
package com.brivitra.patientengagement.problemlist.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.google.gson.annotations.SerializedName;

/**
 * A class which represents an encounter specific problem from the problems which can be viewed from
 * an encounter, it may be a principal problem and its details view may want to redirect to patient
 * education.
 */
public class EncounterSpecificProblem implements Parcelable, IInlineEducationSource {

    /**
     * Also returned as the inline education context id.
     */
    @SerializedName("ID")
    private final String _problemId;

    @SerializedName("Name")
    private final String _name;

    @SerializedName("IsPrincipal")
    private final boolean _principal;

    @SerializedName("IsResolved")
    private final boolean _resolved;

    /**
     * True if there is information from an external educational resource associated with this diagnosis.
     */
    @SerializedName("HasEducationSource")
    private final boolean _hasEducationSource;

    public EncounterSpecificProblem(@NonNull String problemId, @NonNull String name, boolean isPrincipal,
                                    boolean isResolved, boolean hasEducationSource){
        this._problemId = problemId;
        this._name = name;
        this._principal = isPrincipal;
        this._resolved = isResolved;
        this._hasEducationSource = hasEducationSource;
    }

    public String getName(){
        return _name;
    }

    public boolean isPrincipal(){
        return _principal;
    }

    //** ----------------------------------------------------------------------------------
    // region *** Parcelable ***
    //** ----------------------------------------------------------------------------------

    private EncounterSpecificProblem(Parcel in) {
        // Fields are read in the same order that writeToParcel writes them, so changing one order
        // without the other would mix the values up.
        _problemId = in.readString();
        _name = in.readString();
        // Any non-zero byte reads as true, matching the 1 or 0 written by writeToParcel.
        _principal = in.readByte() != 0;
        _resolved = in.readByte() != 0;
        _hasEducationSource = in.readByte() != 0;
    }

    public static final Creator<EncounterSpecificProblem> CREATOR = new Creator<EncounterSpecificProblem>() {
        @Override
        @Nullable
        public EncounterSpecificProblem createFromParcel(Parcel in) {
            // Delegates to the private Parcel constructor.
            return new EncounterSpecificProblem(in);
        }

        @Override
        @NonNull
        public EncounterSpecificProblem[] newArray(int size) {
            return new EncounterSpecificProblem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(_problemId);
        dest.writeString(_name);
        // Each boolean is stored as a single byte: 1 for true and 0 for false.
        dest.writeByte((byte) (_principal ? 1 : 0));
        dest.writeByte((byte) (_resolved ? 1 : 0));
        dest.writeByte((byte) (_hasEducationSource ? 1 : 0));
    }

    //** ----------------------------------------------------------------------------------
    // region *** IInlineEducationSource ***
    //** ----------------------------------------------------------------------------------

    @Override
    public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
        // Every problem reports the same type, so education lookups always treat problems as
        // diagnoses.
        return InlineEducationContextProvider.InlineEducationType.DIAGNOSES;
    }

    @Override
    public String getInlineEducationContextID() {
        // The problem id is what identifies this problem for education lookups.
        return _problemId;
    }

    @Override
    public String getInlineEducationSearchTerm() {
        // No search term is provided for diagnoses.
        return "";
    }
    
    @Override
    public boolean hasEducationSource() {
        InlineEducationContextProvider provider = InlineEducationContextProvider.getInlineEducationContextProviderInstance();
        // True if the provider has context available for diagnoses in general, or if this
        // problem's own flag is set. For example, a provider answer of false with the flag true
        // still gives true.
        return provider.isContextAvailable(getInlineEducationContext()) || _hasEducationSource;
    }

    // endregion
}
