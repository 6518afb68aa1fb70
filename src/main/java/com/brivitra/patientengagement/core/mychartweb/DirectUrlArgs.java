package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Arguments for a MyChart web view that opens a URL directly, without a login token request.
 */
public class DirectUrlArgs implements Parcelable {
    private final String _directUrl;
    private final List<String> _allowedHosts;
    @Nullable
    private final String _myChartHost;
    @Nullable
    private final UserContext _userContext;

    /**
     * @param directUrl the URL to open
     * @param allowedHosts the hosts the web view may navigate to
     * @param myChartHost the host of the MyChart site, if the URL belongs to one
     * @param userContext the user the page is shown for
     */
    public DirectUrlArgs(String directUrl, List<String> allowedHosts, @Nullable String myChartHost, @Nullable UserContext userContext) {
        _directUrl = directUrl;
        _allowedHosts = allowedHosts != null ? allowedHosts : new ArrayList<>();
        _myChartHost = myChartHost;
        _userContext = userContext;
    }

    public String getDirectUrl() {
        return _directUrl;
    }

    public List<String> getAllowedHosts() {
        return _allowedHosts;
    }

    @Nullable
    public String getMyChartHost() {
        return _myChartHost;
    }

    @Nullable
    public UserContext getUserContext() {
        return _userContext;
    }

    protected DirectUrlArgs(Parcel in) {
        _directUrl = in.readString();
        _allowedHosts = new ArrayList<>();
        in.readStringList(_allowedHosts);
        _myChartHost = in.readString();
        _userContext = in.readParcelable(UserContext.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_directUrl);
        dest.writeStringList(_allowedHosts);
        dest.writeString(_myChartHost);
        dest.writeParcelable(_userContext, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DirectUrlArgs> CREATOR = new Creator<DirectUrlArgs>() {
        @Override
        public DirectUrlArgs createFromParcel(Parcel in) {
            return new DirectUrlArgs(in);
        }

        @Override
        public DirectUrlArgs[] newArray(int size) {
            return new DirectUrlArgs[size];
        }
    };
}
