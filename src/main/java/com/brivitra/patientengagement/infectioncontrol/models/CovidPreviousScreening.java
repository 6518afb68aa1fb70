package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A past questionnaire answer. Scored and non-scored statuses arrive as separate fields; only the
 * non-scored one has a fallback.
 */
public class CovidPreviousScreening implements Serializable {

    @SerializedName("AnswerID")
    private String _id;

    @SerializedName("AnswerDateISO")
    private String _answerDateIso;

    @SerializedName("ScreeningEpicHttp")
    private String _screeningEpichttp;

    @SerializedName("ScreeningStatus")
    private CovidQuestionnaireScreenStatus _status;

    @SerializedName("NonScoredScreeningStatus")
    private CovidQuestionnaireScreenStatusNoScore _nonScoredStatus;

    @SerializedName("ScreeningStatusDescription")
    private String _screeningStatusDescription;

    /**
     * Parsed on each call from the stored string; nothing is cached.
     */
    public Date getAnswerDate() {
        return DateUtil.getDateFromServerDateFormat(_answerDateIso);
    }

    /**
     * Gets the non-scored status. If the status is not provided (i.e., Null), this will be interpreted as Error.
     * @return A the {@link CovidQuestionnaireScreenStatusNoScore} the user received.
     */
    public CovidQuestionnaireScreenStatusNoScore getNonScoredStatus() {
        // A missing non-scored status is reported as ScreenedError. That is the constant with
        // value 0, so it also matches a server that sends 0.
        return _nonScoredStatus == null ? CovidQuestionnaireScreenStatusNoScore.ScreenedError : _nonScoredStatus;
    }

    /**
     * Gets the screening link.
     * @return The screening link.
     */
    public String getScreeningHttp() {
        return _screeningEpichttp;
    }

    /**
     * Gets the {@link CovidQuestionnaireScreenStatus} the user received.
     * @return A {@link CovidQuestionnaireScreenStatus} the user received.
     */
    public CovidQuestionnaireScreenStatus getStatus() {
        // Unlike getNonScoredStatus, this can return null when the field was absent in the JSON.
        return _status;
    }
}
