package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Medication, modelling the data of a medication list response from the web service.
 */
public class Medication implements Parcelable {
    /**
     * Parcel creator for this type, used to create from parcel.
     */
    public static final Parcelable.Creator<Medication> CREATOR = new Parcelable.Creator<Medication>() {
        public Medication createFromParcel(Parcel in) {
            return new Medication(in);
        }

        public Medication[] newArray(int size) {
            return new Medication[size];
        }
    };

    @SerializedName("ProductName")
    private String _productName;
    @SerializedName("CommonBrandName")
    private String _commonBrandName;
    @SerializedName("ShortName")
    private String _shortName;
    @SerializedName("MdlName")
    private String _mdlName;
    @SerializedName("DosageInfo")
    private String _dosageInfo;
    @SerializedName("Instructions")
    private String _instructions;
    @SerializedName("ID")
    private String _id;
    @SerializedName("Name")
    private String _name;
    @SerializedName("IsAnticoagOrder")
    private boolean _anticoagOrder;
    @SerializedName("PatientFriendlyName")
    private ArrayList<PatientFriendlyName> _patientFriendlyNames = new ArrayList<>();

    public Medication() {
    }

    /**
     * Create Medication object from a parcel.
     *
     * @param in The Parcel to create from.
     */
    public Medication(Parcel in) {
        this._productName = in.readString();
        this._commonBrandName = in.readString();
        this._shortName = in.readString();
        this._mdlName = in.readString();
        this._dosageInfo = in.readString();
        this._instructions = in.readString();
        this._id = in.readString();
        this._name = in.readString();
        // The single flag is wrapped in a one-element array to match the writeBooleanArray call in
        // writeToParcel.
        boolean[] boolBuffer = new boolean[1];
        in.readBooleanArray(boolBuffer);
        this._anticoagOrder = boolBuffer[0];
        in.readList(this._patientFriendlyNames, PatientFriendlyName.class.getClassLoader());
    }

    /**
     * Gets the ID of the medication
     *
     * @return the ID of the medication
     */
    public String getId() {
        return this._id;
    }

    /**
     * Gets the instructions for the medication
     *
     * @return the instructions for taking the medication
     */
    public String getInstructions() {
        return this._instructions;
    }

    /**
     * Gets the MDL Medication Name of the medication.
     *
     * @return the MDL Medication Name of the medication, which may be empty
     */
    public String getMdlName() {
        return this._mdlName;
    }

    /**
     * Gets the name of the medication
     *
     * @return the name of the medication
     */
    public String getName() {
        return this._name;
    }

    /**
     * Describe contents of parcel.
     *
     * @return 0 .
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the list of patient friendly names for the medication
     *
     * @return the list of patient friendly names
     */
    public ArrayList getPatientFriendlyNames() {
        return this._patientFriendlyNames;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param obj The reference object with which to compare.
     * @return true if the other medication has the same ID.
     */
    @Override
    public boolean equals(Object obj) {
        // Equality uses only the ID, so two medications with the same ID but different names are
        // equal. A null ID equals only another null ID.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Medication other = (Medication) obj;
        if (this._id == null) {
            if (other.getId() != null) {
                return false;
            }
        } else if (!this._id.equals(other.getId())) {
            return false;
        }
        return true;
    }

    /**
     * Gets the product name of the medication
     *
     * @return the product name
     */
    public String getProductName() {
        return this._productName;
    }

    /**
     * Gets the short name of the medication
     *
     * @return the short name
     */
    public String getShortName() {
        return this._shortName;
    }

    /**
     * Gets whether this medication is an anticoagulation order.
     *
     * @return true if this medication is an anticoagulation order
     */
    public boolean isAnticoagOrder() {
        return _anticoagOrder;
    }

    /**
     * Returns a hash code value for the object.
     *
     * @return Returns a hash code value for this object.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // This hashes only the ID, to stay consistent with equals. A null ID hashes to 31.
        result = prime * result + ((this._id == null) ? 0 : this._id.hashCode());
        return result;
    }

    /**
     * Gets a string representation of this object, which is the name of the medication.
     *
     * @return the name of the medication
     */
    @Override
    public String toString() {
        // This may return null when the name was never set.
        return this._name;
    }

    /**
     * Write values to parcel.
     *
     * @param parcel The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order must match the Parcel constructor field by field. The flag goes in a
        // one-element array, and the friendly names come last.
        parcel.writeString(this._productName);
        parcel.writeString(this._commonBrandName);
        parcel.writeString(this._shortName);
        parcel.writeString(this._mdlName);
        parcel.writeString(this._dosageInfo);
        parcel.writeString(this._instructions);
        parcel.writeString(this._id);
        parcel.writeString(this._name);
        // The boolean array length must stay 1 to match the reader's buffer.
        parcel.writeBooleanArray(new boolean[] { this._anticoagOrder });
        parcel.writeList(this._patientFriendlyNames);
    }
}
