/*
 * Lists the personal note categories, each paired with an integer code. Gson maps the code's
 * string form, such as "3", to the constant through SerializedName. fromValue maps the integer
 * back to the constant.
 */
package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

/**
 * The possible personal note types for personal notes.
 */
public enum PersonalNoteType {
    @SerializedName("1")
    Allergy(1),
    @SerializedName("2")
    Medication(2),
    @SerializedName("3")
    HealthIssue(3),
    @SerializedName("4")
    Immunization(4),
    @SerializedName("5")
    Reminder(5),
    @SerializedName("6")
    MedicalHistory(6),
    @SerializedName("7")
    SocialHistory(7),
    @SerializedName("8")
    SurgicalHistory(8),
    @SerializedName("9")
    FamilyHistory(9),
    @SerializedName("10")
    FamilyStatus(10),
    @SerializedName("11")
    PatientGoals(11);

    private int _value;
    PersonalNoteType(int type){
        _value = type;

    }


    /**
     * A linear search over all constants. An unknown code such as 12 returns null, so callers must
     * check for it.
     */
    public static PersonalNoteType fromValue(int value){
        for (PersonalNoteType type : values()){
            if (type.getValue() == value){
                return type;
            }
        }
        return null;
    }

    public int getValue() {
        return _value;
    }
}
