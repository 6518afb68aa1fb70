/*
 * A test result feed entry with result details, the provider's name and photo, and a comment
 * preview. It also acts as the provider's photo source through IProviderImageDataSource. Unlike
 * the message item, it URL-decodes the provider id before handing it out, while the blob check
 * reads the raw field. The organization again comes from the base item's Care Everywhere data.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TestResultFeedItem extends FeedItem implements IProviderImageDataSource {
    @SerializedName("ResultDetailsDisplayText")
    private String _resultDetailsDisplayText;
    @SerializedName("ProviderDisplayText")
    private String _providerDisplayText;
    @SerializedName("ProviderPhotoUrl")
    private String _providerPhotoUrl;
    @SerializedName("ProviderSerId")
    private String _providerSerId;
    @SerializedName("CommentPreviewDisplayText")
    private String _commentPreviewDisplayText;
    @SerializedName("ProviderPhotoBlobKey")
    private String _providerPhotoBlobKey;

    public String getResultDetailsDisplayText() {
        return _resultDetailsDisplayText;
    }

    public String getProviderDisplayText() {
        return _providerDisplayText;
    }

    private String getProviderPhotoUrl() {
        return _providerPhotoUrl;
    }

    /**
     * Decodes percent escapes and plus signs, so "a%2Bb+c" becomes "a+b c".
     */
    private String getProviderSerId() {
        try {
            return URLDecoder.decode(_providerSerId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getCommentPreviewDisplayText() {
        return _commentPreviewDisplayText;
    }

    /**
     * Checks the raw, undecoded id and needs both it and the blob key to be non-blank.
     */
    private boolean isBlobPhoto() {
        return !StringUtils.isNullOrWhiteSpace(_providerPhotoBlobKey) && !StringUtils.isNullOrWhiteSpace(_providerSerId);
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_test_result;
    }

    /**
     * A comment counts only when the preview has non-whitespace text; null, empty and all-space
     * previews give false.
     */
    public boolean hasComment() {
        return !StringUtils.isNullOrWhiteSpace(getCommentPreviewDisplayText());
    }

    @NonNull
    @Override
    public String getImageURL() {
        return getProviderPhotoUrl();
    }

    @NonNull
    @Override
    public String getProviderID() {
        return getProviderSerId();
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return true;
    }

    @Override
    public boolean hasImageOnBlob() {
        return isBlobPhoto();
    }

    @Nullable
    @Override
    public IOrganizationInfo getOrganization() {
        return getCareEverywhereInformation();
    }
}
