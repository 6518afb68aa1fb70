package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.ViewPagerFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Object for a single Explore More item
 */
public class ExploreMoreItem implements FeedActionButtonsControl.ActionSource, ViewPagerFeedCell.PageItem {

    /**
     * Display text for the body of the Explore More item
     */
    @SerializedName("BodyDisplayText")
    private String _bodyDisplayText;


    /**
     * Display text for the title of the Explore More item
     */
    @SerializedName("TitleDisplayText")
    private String _titleDisplayText;

    /**
     * Icon key for the Explore More item
     */
    @SerializedName("IconKey")
    private String _iconKey;

    /**
     * Uri of the primary action item, is a btn action if the uri type is REDIRECT
     */
    @SerializedName("PrimaryUri")
    protected String _primaryUri;

    /**
     * Primary Action display text.
     */
    @SerializedName("PrimaryUriDisplayText")
    protected String _primaryUriDisplayText;

    /**
     * Uri of the secondary action item, is a btn action if the uri type is REDIRECT.
     */
    @SerializedName("SecondaryUri")
    protected String _secondaryUri;

    /**
     * Secondary action display text
     */
    @SerializedName("SecondaryUriDisplayText")
    protected String _secondaryUriDisplayText;

    /**
     * Encrypted CCT ID of the item.
     */
    @Nullable
    @SerializedName(value = "EncryptedCctId")
    private String _encryptedCctId;

    /**
     * Encrypted LPP ID of the item.
     */
    @Nullable
    @SerializedName(value = "EncryptedLppId")
    private String _encryptedLppId;

    /**
     * Optional dictionary to include extra audit info.
     */
    @Nullable
    @SerializedName(value="ActionAuditExtras")
    private Map<String, String> _actionAuditExtras;

    public String getBodyDisplayText() { return _bodyDisplayText; }

    public String getTitleDisplayText() { return _titleDisplayText; }

    public String getIconKey2() { return  _iconKey; }

    @Override
    public Action getPrimaryAction() {
        // The action type is always REDIRECT here, whatever the URI holds; a null URI or text is
        // passed through unchanged.
        return new Action(_primaryUri, _primaryUriDisplayText, Action.ActionUriType.REDIRECT);
    }

    @Override
    public Action getSecondaryAction() {
        // Built the same way as the primary action, with a fresh Action on every call.
        return new Action(_secondaryUri, _secondaryUriDisplayText, Action.ActionUriType.REDIRECT);
    }

    @Override
    public Action getTertiaryAction() {
        //Explore more cells do not have tertiray actions.
        return null;
    }

    public String getEncryptedCctId() { return _encryptedCctId; }
}
