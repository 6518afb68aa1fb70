/*
 * Holds a care-team provider's bio content (an about-me statement, a role description and
 * question/answer pairs) taken from a listable provider, and turns it into ordered label/value
 * pairs for a bio screen. buildBioDisplayPairs reads these fields together with the patient
 * context, which chooses the role label. For parceling, the base class writes its own fields
 * first, then the three bio fields follow, and the Parcel constructor reads them back in that same
 * order.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EncounterSpecificProviderBioDetails extends EncounterSpecificProviderBase {
    @SerializedName("AboutMeStatement")
    @Nullable
    private final String _aboutMeStatement;
    @SerializedName("RoleDescription")
    @Nullable
    private final String _roleDescription;
    /**
     * Null when the source has no questions; single entries can still hold null or blank text,
     * which buildBioDisplayPairs filters out.
     */
    @SerializedName("AboutMeQuestions")
    @Nullable
    private final QuestionAnswerPair[] _aboutMeQuestions;

    /**
     * The base class takes its fields from the same listable provider before the three bio fields
     * are stored from its getters.
     */
    public EncounterSpecificProviderBioDetails(EncounterSpecificListableProvider2018 listableProvider) {
        super(listableProvider);

        _aboutMeStatement = listableProvider.getAboutMeStatement();
        _roleDescription = listableProvider.getRoleDescription();
        _aboutMeQuestions = listableProvider.getAboutMeQuestions();
    }

    /**
     * Copy all display elements in this EncounterSpecificProviderBioDetails object into a list. The order of the
     * elements in the list will have the order in which they will be displayed on the bio screen.
     * @return A list containing all display elements that should be displayed on the bio screen.
     */
    public ArrayList buildBioDisplayPairs(Context context, PatientContext patientContext) {
        // The list is raw, but each entry is a label/value Pair: the about-me entry first, then
        // the role entry, then the questions in array order.
        ArrayList displayPairs = new ArrayList<Pair<String, String>>();

        // Display about me statement at the top, if present
        if (!StringUtils.isNullOrWhiteSpace(_aboutMeStatement)) {
            displayPairs.add(new Pair<>(
                    context.getResources().getString(R.string.wp_care_team_bio_about_me_label),
                    _aboutMeStatement.trim()));
        }

        // Parse role description and display it, if present
        String formattedRoleDescription = _roleDescription != null ? Html.fromHtml(_roleDescription).toString() : null;
        if (!StringUtils.isNullOrWhiteSpace(formattedRoleDescription)) {
            String roleDescriptionLabel;
            // The nickname label is used only when viewing as a proxy, a patient is present and
            // its nickname is not blank; for example, a proxy viewing a patient nicknamed "Sam"
            // gets the proxy label formatted with "Sam", and anything else gets the generic label.
            if (patientContext.isPatientProxy() && patientContext.getPatient() != null && !StringUtils.isNullOrWhiteSpace(patientContext.getPatient().getNickname())) {
                roleDescriptionLabel = context.getResources().getString(R.string.wp_care_team_bio_role_description_label_proxy, patientContext.getPatient().getNickname());
            }
            else {
                roleDescriptionLabel = context.getResources().getString(R.string.wp_care_team_bio_role_description_label);
            }
            displayPairs.add(new Pair<>(roleDescriptionLabel, formattedRoleDescription));
        }

        // Skip questions or answers that are missing/null/empty.
        if (_aboutMeQuestions != null) {
            for (QuestionAnswerPair qaPair : _aboutMeQuestions) {
                // Both sides must be non-blank, so a question "Hobbies" with the answer "  " is
                // dropped instead of showing an empty row.
                if (!StringUtils.isNullOrWhiteSpace(qaPair._question) && !StringUtils.isNullOrWhiteSpace(qaPair._answer)) {
                    displayPairs.add(new Pair<>(qaPair._question.trim(), qaPair._answer.trim()));
                }
            }
        }

        return displayPairs;
    }

    /**
     * super(in) must run first because the base fields sit at the front of the parcel; the reads
     * then follow the write order in writeToParcel.
     */
    private EncounterSpecificProviderBioDetails(Parcel in) {
        super(in);
        _aboutMeStatement = in.readString();
        _roleDescription = in.readString();
        // A null array written by writeTypedArray comes back as null, so a missing question list
        // survives the round trip.
        _aboutMeQuestions = (QuestionAnswerPair[]) in.createTypedArray(QuestionAnswerPair.CREATOR);
    }

    public static final Creator<EncounterSpecificProviderBioDetails> CREATOR = new Creator<EncounterSpecificProviderBioDetails>() {
        @Override
        public EncounterSpecificProviderBioDetails createFromParcel(Parcel in) {
            return new EncounterSpecificProviderBioDetails(in);
        }

        @Override
        public EncounterSpecificProviderBioDetails[] newArray(int size) {
            return new EncounterSpecificProviderBioDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_aboutMeStatement);
        dest.writeString(_roleDescription);
        // Written last and read back with QuestionAnswerPair.CREATOR, so any change here must
        // match the Parcel constructor.
        dest.writeTypedArray(_aboutMeQuestions, flags);
    }

    /**
     * The fields are package-private so buildBioDisplayPairs can read them directly; either one
     * may be null.
     */
    public static class QuestionAnswerPair implements Parcelable {
        @SerializedName("Question")
        @Nullable
        final String _question;
        @SerializedName("Answer")
        @Nullable
        final String _answer;

        /**
         * Reads the question before the answer, the same order writeToParcel uses.
         */
        private QuestionAnswerPair(Parcel in) {
            _question = in.readString();
            _answer = in.readString();
        }

        static final Creator<QuestionAnswerPair> CREATOR = new Creator<QuestionAnswerPair>() {
            @Override
            public QuestionAnswerPair createFromParcel(Parcel in) {
                return new QuestionAnswerPair(in);
            }

            @Override
            public QuestionAnswerPair[] newArray(int size) {
                return new QuestionAnswerPair[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_question);
            dest.writeString(_answer);
        }
    }
}
