package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A set of questionnaire IDs sharing one series answer ID; the questionnaire used for a task
 * occurrence is picked from the set.
 */
public class QuestionnaireSeries implements Parcelable {
    @SerializedName("SeriesAnswerID")
    private String _seriesAnswerID;

    @SerializedName("QuestionnaireIDs")
    private List<String> _questionnaireIDs;

    @SerializedName("PersistentQuestionnaireType")
    private Category _persistentQuestionnaireType;

    /**
     * Type of questionnaire
     */
    public enum QuestionnaireType {
        /**
         * These numbers are matched against Category.getValue(), so they must equal the server's
         * category values.
         */
        GENERAL(1),
        SYMPTOM_CHECK_IN(2),
        INVALID(-1);

        private final int _value;

        QuestionnaireType(final int t) {
            _value = t;
        }

        /**
         * Get the questionnaire type as a `QuestionnaireType` from a `Category`
         *
         * @param category The category to map to a `QuestionnaireType`
         * @return The `QuestionnaireType`. `INVALID` if no such mapping can be made
         */
        public static QuestionnaireType fromCategory(final Category category) {
            // A null category, or any value not listed, including -1, maps to INVALID.
            if (category == null) {
                return QuestionnaireType.INVALID;
            }
            final int value = category.getValue();
            for (final QuestionnaireType questionnaireType : QuestionnaireType.values()) {
                if (questionnaireType._value == value) {
                    return questionnaireType;
                }
            }
            return QuestionnaireType.INVALID;
        }

        /**
         * Get the `QuestionnaireType`'s value
         *
         * @return The value of the `QuestionnaireType`
         */
        public int getValue() {
            return _value;
        }
    }

    /**
     * Leaves every field null; generateQuestionnaireId then returns an empty string.
     */
    public QuestionnaireSeries() {
    }

    /**
     * Get the type of questionnaire
     *
     * @return The type of questionnaire.
     */
    public QuestionnaireType getQuestionnaireType() {
        // Returns INVALID if no type was deserialized or parcelled.
        return QuestionnaireType.fromCategory(_persistentQuestionnaireType);
    }

    public QuestionnaireSeries(Parcel source) {
        _seriesAnswerID = source.readString();
        // The list must exist before readStringList, which fills it in place. After unparcelling
        // it is never null, even if the list written was null.
        _questionnaireIDs = new ArrayList<String>();
        source.readStringList(_questionnaireIDs);
        _persistentQuestionnaireType = source.readParcelable(Category.class.getClassLoader());
    }

    /**
     * Returns a questionnaire ID paired with this series's series answer ID.
     *
     * The questionnaire ID picked is the same for a given task ID and task occurrence ID.
     *
     * @param taskId           The ID of the task to generate a questionnaire ID for
     * @param taskOccurrenceId The occurrence ID of the task to generate a questionnaire ID for
     * @return A questionnaire ID from the series joined to the series answer ID with "_", or an empty
     * string if the series has no series answer ID or no questionnaire IDs.
     */
    public String generateQuestionnaireId(String taskId, String taskOccurrenceId) {
        String result = "";
        if ((_seriesAnswerID != null) && (_questionnaireIDs != null) && (_questionnaireIDs.size() > 0)) {
            // Concatenating the strings means different pairs can give the same seed, for example
            // "ab"+"c" and "a"+"bc". A null task ID becomes the text "null".
            String seed = taskId + taskOccurrenceId + _seriesAnswerID;
            // Random seeded the same way always gives the same sequence, so the same inputs always
            // pick the same questionnaire, across app runs too. Example: with three IDs,
            // nextInt(3) returns a fixed index from 0 to 2 for a given seed.
            Random rand = new Random(seed.hashCode());

            int seriesNumber = rand.nextInt(_questionnaireIDs.size());
            result = _questionnaireIDs.get(seriesNumber) + "_" + _seriesAnswerID;
        }
        return result;
    }

    public static final Creator<QuestionnaireSeries> CREATOR = new Creator<QuestionnaireSeries>() {
        public QuestionnaireSeries createFromParcel(Parcel source) {
            return new QuestionnaireSeries(source);
        }

        public QuestionnaireSeries[] newArray(int size) {
            return new QuestionnaireSeries[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (answer ID, list, category) must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_seriesAnswerID);
        parcel.writeStringList(_questionnaireIDs);
        parcel.writeParcelable(_persistentQuestionnaireType, i);
    }

    public String getSeriesAnswerID() {
        // Returns an empty string instead of null.
        return _seriesAnswerID != null ? _seriesAnswerID : "";
    }

}
