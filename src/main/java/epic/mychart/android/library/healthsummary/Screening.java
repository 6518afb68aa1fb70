package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

/**
 * An item representing an Screening on the HealthSummary View.
 */
@SuppressWarnings("unused")
public class Screening extends HealthSummaryItem {
    @SerializedName("Instructions")
    private String _instructions;

    @SerializedName("DisplayName")
    private String _displayName;

    @SerializedName("TemplateID")
    private String _templateID;

    @SerializedName("Status")
    private ScreeningStatus _status;

    @SerializedName("Type")
    private ScreeningType _type;

    /**
     * Gets the displayed display name associated with this screening.
     * @return displayed display name associated with this screening.
     */
    public String getDisplayName() { return _displayName; }

    /**
     * Gets the displayed instruction string associated with this screening.
     * @return displayed instruction string associated with this screening.
     */
    public String getInstructions() { return _instructions; }

    /**
     * Gets the status associated with this screening
     * @return the status associated with this screening
     */
    public ScreeningStatus getStatus() {
        // A missing or unmapped status from JSON becomes Unknown, so callers never receive null.
        return _status != null ? _status : ScreeningStatus.Unknown;
    }

    /**
     * Gets the template ID associated with this screening record.
     * @return template ID associated with this screening record.
     */
    public String getTemplateId() {
        return _templateID;
    }

    /**
     * Gets the Type associated with this screening.
     * @return the type associated with this screening
     */
    public ScreeningType getType() {
        return _type != null ? _type : ScreeningType.Unknown;
    }

    /**
     * Whether or not the screening record requires action from the user
     * @return Whether or not the screening record requires action from the user
     */
    public boolean needsAction() {
        // Only NotStarted and DocumentationRequired count as needing action; FollowUpNeeded does
        // not.
        return getStatus() == ScreeningStatus.NotStarted || getStatus() == ScreeningStatus.DocumentationRequired;
    }

    /**
     * The various states of completion this record represents
     */
    public enum ScreeningStatus {
        @SerializedName("0")
        Unknown(0),
        @SerializedName("1")
        NotStarted(1),
        @SerializedName("2")
        DocumentationRequired(2),
        @SerializedName("3")
        DocumentationSubmitted(3),
        @SerializedName("4")
        FollowUpNeeded(4),
        @SerializedName("5")
        Completed(5);

        private final int _value;
        ScreeningStatus(int value) { this._value = value; }

        public int getValue() { return _value; }
        /**
         * Unmatched values map to Unknown rather than null, unlike PersonalNoteType.fromValue.
         */
        public static ScreeningStatus getEnum(int value) {
            for (ScreeningStatus status : ScreeningStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return ScreeningStatus.Unknown;
        }
    }

    /**
     * The various screening types this record can represent
     */
    public enum ScreeningType {
        /**
         * Each SerializedName number must equal the constructor value so that Gson and getEnum
         * agree.
         */
        @SerializedName("0")
        Unknown(0),
        @SerializedName("1")
        TB(1),
        @SerializedName("2")
        Immunizations(2);

        private final int _value;
        ScreeningType(int value) { this._value = value; }

        public int getValue() { return _value; }
        public static ScreeningType getEnum(int value) {
            for (ScreeningType type : ScreeningType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return ScreeningType.Unknown;
        }
    }
}
