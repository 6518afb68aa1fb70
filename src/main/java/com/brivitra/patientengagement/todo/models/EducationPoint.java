package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a single education point, which is made up of the ID and the status, which currently is only generic/understand/questions
 */
public class EducationPoint implements Parcelable {
    public static final Parcelable.Creator<EducationPoint> CREATOR = new Parcelable.Creator<EducationPoint>() {
        public EducationPoint createFromParcel(Parcel in) {
            return new EducationPoint(in);
        }

        public EducationPoint[] newArray(int size) {
            return new EducationPoint[size];
        }
    };
    @SerializedName("EducationPointID")
    private String educationPointID;
    @SerializedName("EducationPointStatus")
    private Category educationPointStatus;

    public EducationPoint(Parcel in) {
        this.educationPointID = in.readString();
        // The status Category is read with its own class loader, so it must come after the ID
        // string to match the order in writeToParcel.
        this.educationPointStatus = in.readParcelable(Category.class.getClassLoader());
    }

    /**
     * Gets the education point ID
     *
     * @return the ID of the education point
     */
    public String getEducationPointID() {
        return this.educationPointID;
    }

    /**
     * Gets the education point status type
     *
     * @return the point type.
     */
    public EducationPointType getPointType() {
        // This throws if the status was never set. Any status value not in EducationPointType
        // falls back to GENERIC.
        return EducationPointType.fromCategoryValue(this.educationPointStatus.getValue());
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
     * Write values to parcel.
     *
     * @param parcel The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order has to match the Parcel constructor: the ID string first, then the
        // status Category.
        parcel.writeString(educationPointID);
        parcel.writeParcelable(educationPointStatus, flags);
    }

    public enum EducationPointType {
        /**
         * The values are 0, 2 and 4, not consecutive, so always map through fromCategoryValue
         * rather than ordinal().
         */
        GENERIC(0), UNDERSTAND(2), QUESTIONS(4);

        private final long _val;

        EducationPointType(long val) {
            this._val = val;
        }

        public long getLongValue() {
            return this._val;
        }

        /**
         * This is a linear search that falls back to GENERIC, so an unknown value such as 3 is
         * treated as generic and never fails.
         */
        public static EducationPointType fromCategoryValue(long educationPointCategoryValue) {
            EducationPointType matchingType = EducationPointType.GENERIC;
            for (EducationPointType educationPointType : EducationPointType.values()) {
                if (educationPointType.getLongValue() == educationPointCategoryValue) {
                    matchingType = educationPointType;
                    break;
                }
            }
            return matchingType;
        }
    }
}
