/*
 * Holds one video link's name, URL, display name, description and collapsed flag, with Gson
 * filling the fields from the JSON keys in the SerializedName annotations. getWebService builds
 * the request that fetches such a response through the generated video API. Instances can pass
 * through a Parcel, with the writer and the private reading constructor using the same field
 * order.
 */
package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.GeneratedVideoWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.annotations.SerializedName;

public class VideoResponse implements Parcelable {

    @SerializedName("Name")
    private String _videoName;
    @SerializedName("URL")
    private String _videoURL;
    @SerializedName("DisplayName")
    private String _displayName;
    @SerializedName("Description")
    private String _description;
    @SerializedName("Collapsed")
    private boolean _isCollapsed;

    /**
     * Only CREATOR calls this. The strings are read in the same order writeToParcel writes them.
     */
    private VideoResponse(Parcel src) {
        _videoName = src.readString();
        _videoURL = src.readString();
        _displayName = src.readString();
        _description = src.readString();
        // readBooleanArray fills a caller-supplied array whose length must equal the written
        // length, which is one here.
        boolean[] res = new boolean[1];
        src.readBooleanArray(res);
        _isCollapsed = res[0];
    }

    public static WebService<VideoResponse> getWebService(UserContext context, String videoLinkId) {
        // Passes "Android" as a fixed platform value. The raw cast types the result as
        // WebService<VideoResponse> with no compile-time check of what the generated API returns.
        return (WebService) GeneratedVideoWebServiceAPI.getApi().getVideoLink(context, "Android", videoLinkId);
    }

    public String getDescription() {
        return _description;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getVideoName() {
        return _videoName;
    }

    public String getVideoURL() {
        return _videoURL;
    }

    public boolean isVideoCollapsed() {
        return _isCollapsed;
    }

    public static final Parcelable.Creator<VideoResponse> CREATOR = new Parcelable.Creator<VideoResponse>() {
        @Override
        public VideoResponse createFromParcel(Parcel in) {
            return new VideoResponse(in);
        }

        @Override
        public VideoResponse[] newArray(int size) {
            return new VideoResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_videoName);
        dest.writeString(_videoURL);
        dest.writeString(_displayName);
        dest.writeString(_description);
        // Written as a one-element array so that the reader's single-slot readBooleanArray call
        // matches it.
        dest.writeBooleanArray(new boolean[]{_isCollapsed});
    }
}
