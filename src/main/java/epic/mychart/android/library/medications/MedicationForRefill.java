/*
 * Wraps a Medication for the refill list, with its common name and refill text computed once at
 * construction, an editable refill note that starts empty, and a selection flag. It travels as a
 * Parcelable: the parcel holds the common name, refill text, medication and note in that order.
 * The selection flag is not written, so a copy read back from a parcel starts unselected.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class MedicationForRefill implements Parcelable {
    private Medication medication;
    private String commonName;
    private boolean selected;
    private String refillText;
    private String refillNote;

    public MedicationForRefill(Medication medication, Context context){
        this.medication = medication;
        setCommonName(MedicationTextUtil.getCommonName(medication, context));
        setRefillText(MedicationTextUtil.getRefillText(medication, context));
        setRefillNote("");
    }

    public String getCommonName() {
        return commonName;
    }

    public void setRefillNote(String refillNote) {
        this.refillNote = refillNote;
    }

    public void setRefillText(String refillText) {
        this.refillText = refillText;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public Pharmacy getPharmacy() {
        return medication.getPharmacy();
    }

    public String getDisplayName() {
        // Returns the medication ID, not a display name; getProductName gives the formatted name.
        return medication.getMedicationId();
     }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getProductName(Context context) {
        return MedicationTextUtil.getMedicationDisplayName(medication, context);
    }

    public MedicationForRefill(Parcel source){
        commonName = source.readString();
        refillText = source.readString();
        // Reads in the same order that writeToParcel writes; changing one order without the other
        // would misread every later field.
        medication = source.readParcelable(getClass().getClassLoader());
        refillNote = source.readString();
    }

    public String getRefillNote() {
        return refillNote;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRefillText() {
        return refillText;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commonName);
        dest.writeString(refillText);
        //Save the medication object
        dest.writeParcelable(medication, flags);
        dest.writeString(refillNote);
    }

    // This field is needed for Android to be able to create new objects, individually or as arrays.
    public static final Parcelable.Creator<MedicationForRefill> CREATOR = new Parcelable.Creator() {
        public MedicationForRefill createFromParcel(Parcel in) {
            return new MedicationForRefill(in);
        }

        public MedicationForRefill[] newArray(int size) {
            return new MedicationForRefill[size];
        }
    };
}
