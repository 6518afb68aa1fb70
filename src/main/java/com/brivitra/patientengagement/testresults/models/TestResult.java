/*
 * Represents one test result entry in a list. Gson fills it from JSON, or it is built from
 * explicit values, and it is passed between Android components as a Parcelable. Through
 * getImageURL, getProviderID and hasImageOnBlob it also serves as a provider-image source. After
 * construction, only the read flag changes, through setRead. In the parcel, booleans are the
 * strings "TRUE"/"FALSE", the result type is written as a Serializable, and the date is its
 * millisecond value as decimal text, or an empty string for no date.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.AdjustedLocalDate;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TestResult implements Parcelable, IProviderImageDataSource {
    @SerializedName("ObjectID")
    private final String _objectId;
    @SerializedName("Name")
    private final String _name;
    @SerializedName("DAT")
    private final String _dat;
    @SerializedName("OrderedBy")
    private final String _orderedBy;
    @SerializedName("Status")
    private final String _status;
    @SerializedName("IsAbnormal")
    private final boolean _isAbnormal;
    @SerializedName("IsResultTimeNull")
    private final boolean _isResultTimeNull;
    @SerializedName("Read")
    private boolean _read;
    /**
     * This field is a boxed Boolean, unlike the other flags. It is unboxed in hasImageOnBlob and
     * writeToParcel, so it must be non-null when those are called.
     */
    @SerializedName("HasPreviewProviderPhotoOnBlob")
    private final Boolean _hasPreviewProviderPhotoOnBlob;
    @SerializedName("HideDetails")
    private final boolean _hideDetails;
    @SerializedName("ResultDate")
    private AdjustedLocalDate _resultDate;
    @SerializedName("PreviewBody")
    private final String _previewBody;
    @SerializedName("PreviewName")
    private final String _previewName;
    @SerializedName("PreviewProviderPhotoURL")
    private final String _previewProviderPhotoURL;
    @SerializedName("PreviewProviderID")
    private final String _previewProviderId;
    /**
     * Both constructors overwrite this UNKNOWN default.
     */
    @SerializedName("ResultType")
    private ResultType _resultType = ResultType.UNKNOWN;
    @SerializedName("Organization")
    private final OrganizationInfo _organization;

    /**
     * The boxed read, isAbnormal, isResultTimeNull and hideDetails arguments are unboxed into
     * primitive fields, so each of them must be non-null or construction throws
     * NullPointerException. The result date is always wrapped in an AdjustedLocalDate.
     */
    public TestResult(String objectId, String name, String dat, String orderedBy, String status,
                      Boolean read, Date resultDate, Boolean isAbnormal, ResultType resultType,
                      Boolean isResultTimeNull, String previewBody, String previewProviderPhotoURL,
                      Boolean hasPreviewProviderPhotoOnBlob, String previewName, String previewProviderId,
                      OrganizationInfo organization, Boolean hideDetails) {
        _objectId = objectId;
        _name = name;
        _dat = dat;
        _orderedBy = orderedBy;
        _status = status;
        _read = read;
        _resultDate = new AdjustedLocalDate(resultDate);
        _isAbnormal = isAbnormal;
        _resultType = resultType;
        _isResultTimeNull = isResultTimeNull;
        _previewBody = previewBody;
        _previewProviderPhotoURL = previewProviderPhotoURL;
        _hasPreviewProviderPhotoOnBlob = hasPreviewProviderPhotoOnBlob;
        _previewName = previewName;
        _previewProviderId = previewProviderId;
        _organization = organization;
        _hideDetails = hideDetails;
    }

    public boolean isHideDetails() {
        return _hideDetails;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; both methods must change
     * together.
     */
    private TestResult(Parcel in) {
        _objectId = in.readString();
        _name = in.readString();
        _dat = in.readString();
        _orderedBy = in.readString();
        _status = in.readString();
        _isAbnormal = "TRUE".equals(in.readString());
        // readSerializable returns the enum constant that writeSerializable stored.
        _resultType = (TestResult.ResultType)in.readSerializable();
        _isResultTimeNull = "TRUE".equals(in.readString());
        _read = "TRUE".equals(in.readString());
        // After unparceling, this flag is always non-null, because the string comparison yields a
        // primitive value that is then boxed.
        _hasPreviewProviderPhotoOnBlob = "TRUE".equals(in.readString());
        _hideDetails = "TRUE".equals(in.readString());
        // An empty or whitespace-only string means no date was written, and _resultDate stays
        // null. Otherwise the text is parsed as epoch milliseconds; for example, "86400000"
        // becomes new AdjustedLocalDate(86400000L). A non-numeric string would make Long.parseLong
        // throw.
        String longString = in.readString();
        if(!StringUtils.isNullOrWhiteSpace(longString)) {
            _resultDate = new AdjustedLocalDate(Long.parseLong(longString));
        }
        _previewBody = in.readString();
        _previewName = in.readString();
        _previewProviderPhotoURL = in.readString();
        _previewProviderId = in.readString();
        _organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    public void setRead(boolean read) {
        this._read = read;
    }

    public Boolean getAbnormal() {
        return _isAbnormal;
    }

    public String getName() {
        return _name;
    }

    public String getObjectId() {
        return _objectId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getOrderedBy() {
        return _orderedBy;
    }

    @Override
    public OrganizationInfo getOrganization() {
        return _organization;
    }

    public String getPreviewBody() {
        return _previewBody;
    }

    @Override
    public String getImageURL() {
        return _previewProviderPhotoURL;
    }

    @Override
    public String getProviderID() {
        return _previewProviderId;
    }

    public String getPreviewName() {
        return _previewName;
    }

    /**
     * Unboxes the Boolean field, so a null value throws NullPointerException.
     */
    @Override
    public boolean hasImageOnBlob() {
        return _hasPreviewProviderPhotoOnBlob;
    }

    /**
     * Returns the AdjustedLocalDate as a Date. It can be null for a result unparceled without a
     * date.
     */
    public Date getResultDate() {
        return _resultDate;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        // TestResults do not encrypt their Provider IDs
        return false;
    }

    public ResultType getResultType() {
        return _resultType;
    }

    public Boolean getRead() {
        return _read;
    }

    public static final Parcelable.Creator<TestResult> CREATOR = new Parcelable.Creator<TestResult>() {
        public TestResult createFromParcel(Parcel in) {
            return new TestResult(in);
        }

        public TestResult[] newArray(int size) {
            return new TestResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_objectId);
        out.writeString(_name);
        out.writeString(_dat);
        out.writeString(_orderedBy);
        out.writeString(_status);
        out.writeString(_isAbnormal ? "TRUE" : "FALSE");
        out.writeSerializable(_resultType);
        out.writeString(_isResultTimeNull ? "TRUE" : "FALSE");
        out.writeString(_read ? "TRUE" : "FALSE");
        out.writeString(_hasPreviewProviderPhotoOnBlob ? "TRUE" : "FALSE");
        out.writeString(_hideDetails ? "TRUE" : "FALSE");
        // A null date is written as an empty string, which the Parcel constructor reads back as
        // null. Otherwise the milliseconds are written as decimal text; for example, 86400000
        // becomes "86400000".
        out.writeString(_resultDate != null ? new StringBuilder().append(_resultDate.getTime()).toString() : "");
        out.writeString(_previewBody);
        out.writeString(_previewName);
        out.writeString(_previewProviderPhotoURL);
        out.writeString(_previewProviderId);
        out.writeParcelable(_organization, flags);
    }

    /**
     * Gson maps the serialized names "0" through "4" to these constants.
     */
    public enum ResultType {
        @SerializedName("0")UNKNOWN,
        @SerializedName("1")LAB,
        @SerializedName("2")IMAGING,
        @SerializedName("3")PROCEDURE,
        @SerializedName("4")OTHER;

        /**
         * Chooses the unread indicator style for the result type. LAB and UNKNOWN both reach the
         * default branch and get LAB_RESULT.
         */
        public UnreadIndicatorView.UnreadIndicatorStyle getUnreadIndicatorStyle() {
            switch (this) {
                case IMAGING:
                    return UnreadIndicatorView.UnreadIndicatorStyle.IMAGING_RESULT;
                case PROCEDURE:
                    return UnreadIndicatorView.UnreadIndicatorStyle.PROCEDURE_RESULT;
                case OTHER:
                    return UnreadIndicatorView.UnreadIndicatorStyle.OTHER_RESULT;
                default:
                    return UnreadIndicatorView.UnreadIndicatorStyle.LAB_RESULT;
            }
        }
    }
}
