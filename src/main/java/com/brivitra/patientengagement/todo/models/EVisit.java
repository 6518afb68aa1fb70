/*
 * Holds an eVisit's reason for visit and five response flags, filled by Gson or through setters
 * and sent between components as a Parcelable. getEVisitStatus turns the flags plus a
 * caller-supplied submitted flag into one display status by fixed precedence; all six EVisitStatus
 * values are reachable. The Parcel constructor reads the two strings and then a five-element
 * boolean array, matching writeToParcel.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class EVisit implements Parcelable {
    /**
     * Use to check the current status of the eVisit.
     */
    @Keep
    public enum EVisitStatus {NOT_YET_SUBMITTED, SUBMITTED, UNDER_REVIEW, NEW_MESSAGE, READ_MESSAGE, DELETED_RESPONSE}

    @SerializedName("ReasonForVisitId")
    private String _reasonForVisitId;

    @SerializedName("ReasonForVisit")
    private String _reasonForVisit;

    @SerializedName("HasUnreadResponse")
    private boolean _hasUnreadResponse;

    @SerializedName("HasResponsibleProvider")
    private boolean _hasResponsibleProvider;

    @SerializedName("HasAnyResponse")
    private boolean _hasAnyResponse;

    @SerializedName("HasDeletedResponse")
    private boolean _hasDeletedResponse;

    @SerializedName("IsProviderInitiated")
    private boolean _isProviderInitiated;

    /**
     * Gson and callers start from this constructor, with both strings null and all flags false.
     */
    public EVisit() {
    }

    /**
     * The array must be sized 5 to match the length writeToParcel sends, and the strings are read
     * before the flags, as they were written.
     */
    public EVisit(Parcel in) {
        boolean[] booleans = new boolean[5];
        this._reasonForVisitId = in.readString();
        this._reasonForVisit = in.readString();
        in.readBooleanArray(booleans);
        this._hasUnreadResponse = booleans[0];
        this._hasResponsibleProvider = booleans[1];
        this._hasAnyResponse = booleans[2];
        this._hasDeletedResponse = booleans[3];
        this._isProviderInitiated = booleans[4];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_reasonForVisitId);
        dest.writeString(_reasonForVisit);
        boolean[] booleans = new boolean[]{
                _hasUnreadResponse,
                _hasResponsibleProvider,
                _hasAnyResponse,
                _hasDeletedResponse,
                _isProviderInitiated
        };
        dest.writeBooleanArray(booleans);
    }

    public static final Parcelable.Creator<EVisit> CREATOR = new Parcelable.Creator<EVisit>() {
        public EVisit createFromParcel(Parcel in) {
            return new EVisit(in);
        }

        public EVisit[] newArray(int size) {
            return new EVisit[size];
        }
    };

    /**
     * The first true check wins: unread response, any response, deleted response, responsible
     * provider, then the caller's submitted flag. For example, a read response alongside a deleted
     * one reports READ_MESSAGE, and an assigned provider outranks isEVisitSubmitted.
     */
    public EVisitStatus getEVisitStatus(boolean isEVisitSubmitted) {
        if (_hasUnreadResponse) {
            return EVisitStatus.NEW_MESSAGE;
        } else if (_hasAnyResponse) {
            return EVisitStatus.READ_MESSAGE;
        } else if (_hasDeletedResponse) {
            return EVisitStatus.DELETED_RESPONSE;
        } else if (_hasResponsibleProvider) {
            return EVisitStatus.UNDER_REVIEW;
        } else if (isEVisitSubmitted) {
            return EVisitStatus.SUBMITTED;
        }

        return EVisitStatus.NOT_YET_SUBMITTED;
    }

    public String getReasonForVisit() {
        return _reasonForVisit;
    }

    public String getReasonForVisitId() {
        return _reasonForVisitId;
    }

    /**
     * These getters box the primitive fields, so they never return null.
     */
    public Boolean hasAnyResponse() {
        return _hasAnyResponse;
    }

    public Boolean hasDeletedResponse() {
        return _hasDeletedResponse;
    }

    public Boolean hasResponsibleProvider() {
        return _hasResponsibleProvider;
    }

    public Boolean hasUnreadResponse() {
        return _hasUnreadResponse;
    }

    public Boolean isProviderInitiated() {
        return _isProviderInitiated;
    }

    /**
     * These setters unbox their Boolean argument, so passing null throws NullPointerException.
     */
    public void setHasAnyResponse(Boolean hasAnyResponse) {
        this._hasAnyResponse = hasAnyResponse;
    }

    public void setHasDeletedResponse(Boolean hasDeletedResponse) {
        this._hasDeletedResponse = hasDeletedResponse;
    }

    public void setHasResponsibleProvider(Boolean hasResponsibleProvider) {
        this._hasResponsibleProvider = hasResponsibleProvider;
    }

    public void setHasUnreadResponse(Boolean hasUnreadResponse) {
        this._hasUnreadResponse = hasUnreadResponse;
    }

    public void setIsProviderInitiated(Boolean isProviderInitiated) {
        this._isProviderInitiated = isProviderInitiated;
    }

    public void setReasonForVisit(String reasonForVisit) {
        this._reasonForVisit = reasonForVisit;
    }

    public void setReasonForVisitId(String reasonForVisitId) {
        this._reasonForVisitId = reasonForVisitId;
    }
}
