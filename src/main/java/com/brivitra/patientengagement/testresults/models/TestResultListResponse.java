/*
 * Holds one page of test results from the web service. Along with the results, it carries
 * per-organization loading trackers, a link to the next page and a visibility string, which Gson
 * fills from JSON. It is carried as a Parcelable. As an IH2GEnabledWebResponse, it also holds a
 * failed-organizations list and a refreshable-link flag, which callers set through the setters.
 * The parcel order is results, trackers, next link, then visibility.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.webservice.IH2GEnabledWebResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestResultListResponse implements Parcelable, IH2GEnabledWebResponse<PEOrganizationInfo> {
    @SerializedName("ResultVisibility")
    private final String _resultVisibility;
    @SerializedName("nextLabMap")
    private final IncrementalLoadingTracker[] _nextLabMap;
    @SerializedName("NextLabLink")
    private final String _nextLabLink;
    @SerializedName("TestList")
    private final TestResult[] _testResults;
    /**
     * These two fields have no JSON name and are not written to the parcel. After unparceling,
     * failedOrgs is null and the flag is false until a caller sets them again.
     */
    private List failedOrgs;
    private boolean refreshableOrganizationLink = false;

    public TestResultListResponse(TestResult[] testResults, IncrementalLoadingTracker[] nextLabMap,
                                  String nextLabLink, String resultVisibility) {
        _testResults = testResults;
        _nextLabMap = nextLabMap;
        _nextLabLink = nextLabLink;
        _resultVisibility = resultVisibility;
    }

    private TestResultListResponse(Parcel in) {
        // createTypedArray builds each element through that type's CREATOR, and reads arrays in
        // the order writeToParcel writes them.
        _testResults = in.createTypedArray(TestResult.CREATOR);
        _nextLabMap = in.createTypedArray(IncrementalLoadingTracker.CREATOR);
        _nextLabLink = in.readString();
        _resultVisibility = in.readString();
    }

    public String getNextLabLink() {
        return _nextLabLink;
    }

    public IncrementalLoadingTracker[] getNextLabMap() {
        return _nextLabMap;
    }

    public TestResult[] getTestResults() {
        return _testResults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public List getFailedOrgs() { return failedOrgs; }

    @Override
    public boolean hasRefreshableOrganizationLink() { return refreshableOrganizationLink; }

    @Override
    public void setFailedOrgs(List failedOrgs) { this.failedOrgs = failedOrgs; }

    @Override
    public void setHasRefreshableOrganizationLink(boolean refreshableOrganizationLink) {
        this.refreshableOrganizationLink = refreshableOrganizationLink;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null array is written with a length marker that createTypedArray reads back as null,
        // so a null array survives the round trip.
        out.writeTypedArray(_testResults, flags);
        out.writeTypedArray(_nextLabMap, flags);
        out.writeString(_nextLabLink);
        out.writeString(_resultVisibility);
    }

    public static final Parcelable.Creator<TestResultListResponse> CREATOR = new Parcelable.Creator<TestResultListResponse>() {
        public TestResultListResponse createFromParcel(Parcel in) {
            return new TestResultListResponse(in);
        }

        public TestResultListResponse[] newArray(int size) {
            return new TestResultListResponse[size];
        }
    };
}
