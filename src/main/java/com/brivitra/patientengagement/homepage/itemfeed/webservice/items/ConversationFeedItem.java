/*
 * Data for a message-conversation card that also acts as an IProviderImageDataSource, so
 * image-loading code can get the sender's photo from this object. Gson fills the fields. The image
 * interface methods return the sender photo url, the sender id and the organization info inherited
 * from FeedItem. hasImageOnBlob decides whether the photo is looked up by blob.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class ConversationFeedItem extends FeedItem implements IProviderImageDataSource {

    /**
     * String fields start as empty strings and the tab color as -1. When Gson builds the item
     * through the no-argument constructor and a key is missing, the getters therefore return "" or
     * -1 rather than null or 0.
     */
    @SerializedName("HthId")
    private String _hthId = "";

    @SerializedName("IsSenderMyChartUser")
    private boolean _isSenderMyChartUser;

    @SerializedName("SubjectDisplayText")
    private String _subjectDisplayText = "";

    @SerializedName("SenderDisplayText")
    private String _senderDisplayText = "";

    @SerializedName("BodyPreviewDisplayText")
    private String _bodyPreviewDisplayText = "";

    @SerializedName("SenderSerId")
    private String _senderSerId = "";

    @SerializedName("SenderWprId")
    private String _senderWprId = "";

    @SerializedName("SenderPhotoUrl")
    private String _senderPhotoUrl = "";

    @SerializedName("DateSentDisplayText")
    private String _dateSentDisplayText = "";

    @SerializedName("HasNoPreview")
    private boolean _hasNoPreview;

    @SerializedName("TabColor")
    private int _tabColor = -1;


    @SerializedName("SenderPhotoBlobKey")
    private String _senderPhotoBlobKey = "";

    /**
     * These getters are private, so outside code reaches the photo url and sender id only through
     * getImageURL and getProviderID.
     */
    private String getSenderPhotoUrl() {
        return _senderPhotoUrl;
    }

    private String getSenderSerId() {
        return _senderSerId;
    }

    /**
     * True when the blob key is neither null nor whitespace-only.
     */
    private boolean isBlobPhoto(){ return !StringUtils.isNullOrWhiteSpace(_senderPhotoBlobKey); }

    public ConversationFeedItem() {
        super();
    }

    public String getBodyPreviewDisplayText() { return _bodyPreviewDisplayText; }

    public String getDateSentDisplayText() {
        return _dateSentDisplayText;
    }

    @NonNull
    @Override
    public String getImageURL() {
        return getSenderPhotoUrl();
    }

    public boolean getIsSenderMyChartUser() { return _isSenderMyChartUser; }

    @Nullable
    @Override
    public IOrganizationInfo getOrganization() {
        // Delegates to getCareEverywhereInformation inherited from FeedItem, and may return null
        // as the annotation states.
        return getCareEverywhereInformation();
    }

    @NonNull
    @Override
    public String getProviderID() {
        return getSenderSerId();
    }

    public String getSenderDisplayText() {
        return _senderDisplayText;
    }

    public String getSenderWprId() {
        return _senderWprId;
    }

    public String getSubjectDisplayText() {
        return _subjectDisplayText;
    }

    public int getTabColor() {
        return _tabColor;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_conversation;
    }

    /**
     * Needs both a non-blank blob key and a non-blank sender id, so a blob key with an empty
     * sender id returns false.
     */
    @Override
    public boolean hasImageOnBlob() { return isBlobPhoto() && !StringUtils.isNullOrWhiteSpace(_senderSerId);}

    public boolean hasNoPreview() {
        return _hasNoPreview;
    }

    /**
     * Returns true for every conversation item, whatever sender id was received.
     */
    @Override
    public boolean isProviderIdEncrypted() {
        return true;
    }

}
