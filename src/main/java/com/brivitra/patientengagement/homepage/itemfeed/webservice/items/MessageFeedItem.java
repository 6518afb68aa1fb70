/*
 * A message feed entry that adds a subject, a body preview and sender details. It also serves as
 * the sender's photo source through IProviderImageDataSource: the sender fields supply the image
 * URL, the provider id and the blob check. The organization comes from the base item's Care
 * Everywhere data. getPrimaryAction rewrites the server's action URI on each call and returns a
 * new Action, so the parsed _primaryAction is never changed.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageFeedItem extends FeedItem implements IProviderImageDataSource{
    @SerializedName("SubjectDisplayText")
    private String _subjectDisplayText;
    @SerializedName("BodyPreviewDisplayText")
    private String _bodyPreviewDisplayText;
    @SerializedName("SenderDisplayText")
    private String _senderDisplayText;
    @SerializedName("SenderPhotoUrl")
    private String _senderPhotoUrl;
    @SerializedName("SenderSerId")
    private String _senderSerId;
    @SerializedName("HasNoPreview")
    private boolean _hasNoPreview;
    @SerializedName("SenderPhotoBlobKey")
    private String _senderPhotoBlobKey;

    public String getSubjectDisplayText() {
        return _subjectDisplayText;
    }

    public String getBodyPreviewDisplayText() {
        return _bodyPreviewDisplayText;
    }

    public String getSenderDisplayText() {return _senderDisplayText; }

    private String getSenderPhotoUrl() {
        return _senderPhotoUrl;
    }

    private String getSenderSerId() {
        return _senderSerId;
    }

    /**
     * A blob photo needs both a blob key and a sender id; if either is blank, hasImageOnBlob
     * returns false.
     */
    private boolean isBlobPhoto() {
        return !StringUtils.isNullOrWhiteSpace(_senderPhotoBlobKey) && !StringUtils.isNullOrWhiteSpace(_senderSerId);
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_message;
    }

    public boolean hasNoPreview() {
        return _hasNoPreview;
    }

    @NonNull
    @Override
    public String getImageURL() {
        return getSenderPhotoUrl();
    }

    @NonNull
    @Override
    public String getProviderID() {
        return getSenderSerId();
    }

    /**
     * Always true, so consumers of the image source treat the sender id as encrypted.
     */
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
    public Action getPrimaryAction() {
        // Both recognized URI forms are rewritten to the page name held in
        // class_MessageDetailOverviewWith.
        String class_Review = "Messaging/Review";
        String class_MessageDetailFullViewWith = "messagedetail";
        String class_MessageDetailOverviewWith = "legacymessagedetail";
        String newPrimaryActionUri = "";
        if (_primaryAction != null) {
            String desiredClass = class_MessageDetailOverviewWith;
            String existingPath = _primaryAction.getUri();
            // A null URI skips the rewrite, so the new action gets the empty string set above.
            if (existingPath != null) {
                // Pattern.quote makes the slash literal, and CASE_INSENSITIVE lets a lowercase
                // "messaging/review" match as well.
                Pattern messageReviewClassNamePattern = Pattern.compile(Pattern.quote(class_Review), Pattern.CASE_INSENSITIVE);
                Matcher messageReviewClassNameMatcher = messageReviewClassNamePattern.matcher(existingPath);
                if (messageReviewClassNameMatcher.find()) {
                    existingPath = existingPath.replaceAll("(?i)" + Pattern.quote(class_Review), desiredClass);
                } else {
                    Pattern messageDetailClassNamePattern = Pattern.compile(Pattern.quote(class_MessageDetailFullViewWith), Pattern.CASE_INSENSITIVE);
                    Matcher messageDetailClassNameMatcher = messageDetailClassNamePattern.matcher(existingPath);
                    if (messageDetailClassNameMatcher.find()) {
                        // Only a full-view name not already preceded by "legacy" is replaced, so a
                        // path that already contains "legacymessagedetail" keeps that name.
                        existingPath = existingPath.replaceAll("(?i)(?<!legacy)" + Pattern.quote(class_MessageDetailFullViewWith), desiredClass);
                    } else {
                        // A URI that names neither page is blanked, so the returned action keeps
                        // its text, type and icon but has an empty URI.
                        existingPath = "";
                    }
                }
                newPrimaryActionUri = existingPath;
            }
        }
        // Without a primary action nothing is built and null is returned. Otherwise each call
        // creates a fresh Action, so callers cannot rely on getting the same instance twice.
        if (_primaryAction == null) {
            return null;
        }
        return new Action(newPrimaryActionUri, _primaryAction.getDisplayText(), _primaryAction.getType(), _primaryAction.getIconKey());
    }

    @Nullable
    @Override
    public IOrganizationInfo getOrganization() {
        // Returning the Care Everywhere data here only compiles because that type is an
        // IOrganizationInfo.
        return getCareEverywhereInformation();
    }
}
