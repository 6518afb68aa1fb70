/*
 * Holds a landmark's name and type for a maneuver, plus a distance and position that are set after
 * construction, and passes them through an Android Parcel. The constructor that takes a Parcel and
 * writeToParcel must use the same field order.
 */
package com.dorvofen.mapping.model

import android.os.Parcel
import android.os.Parcelable

data class LandmarkManeuverOptions(
    val name: String,
    val type: TYPE
) : Parcelable {

    enum class TYPE {
        LANDMARK,
        ASSOCIATED_LANDMARK
    }

    enum class POSITION {
        BEFORE,
        AFTER,
        AT
    }

    var distance: Double = 0.0
    lateinit var position: POSITION

    /**
     * Reads fields in the order writeToParcel writes them. A null name comes back as an empty
     * string, and each enum is looked up by its stored ordinal.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        TYPE.values()[parcel.readInt()]
    ) {
        distance = parcel.readDouble()
        position = POSITION.values()[parcel.readInt()]
    }

    /**
     * Because position is lateinit, it must be assigned before this runs. Otherwise reading it
     * throws UninitializedPropertyAccessException.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // Enums are stored as ordinals, so reordering the constants changes how parcels written
        // earlier decode.
        parcel.writeInt(type.ordinal)
        parcel.writeDouble(distance)
        parcel.writeInt(position.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LandmarkManeuverOptions> {
        override fun createFromParcel(parcel: Parcel): LandmarkManeuverOptions {
            return LandmarkManeuverOptions(parcel)
        }

        override fun newArray(size: Int): Array<LandmarkManeuverOptions?> {
            return arrayOfNulls(size)
        }
    }
}
