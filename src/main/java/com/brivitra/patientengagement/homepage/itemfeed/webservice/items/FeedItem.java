/*
 * Holds one home-feed entry that Gson fills from the web service JSON, with each field read from
 * the key in its SerializedName annotation. FeedItemAdapter decides which subclass gets built.
 * Views read the item through getters: the layout id picks the view holder, the three optional
 * actions feed the action buttons control, and icon keys become image sources only when a Context
 * is passed in. The hidden flag is the one value changed after parsing, and it also decides
 * whether the side bar shows.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.homepage.HomeImageUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Because of this class-level adapter, a request for plain FeedItem goes through FeedItemAdapter,
 * which may return a subclass instance instead.
 */
@JsonAdapter(FeedItemAdapter.class)
public class FeedItem extends AbstractFeedItem implements FeedActionButtonsControl.ActionSource {
    @SerializedName("Identifier")
    private String _identifier;
    @SerializedName("IconKey")
    protected String _iconKey;
    @SerializedName("SubiconKey")
    private String _subiconKey;
    @SerializedName("DisplayText")
    protected String _displayText;
    @SerializedName("Priority")
    private double _priority;
    @SerializedName("TopicId")
    private int _topicId;
    @SerializedName("CareEverywhereInformation")
    private CareEverywhereInformation _careEverywhereInformation;
    /**
     * Read through GsonUtil.ListToMapAdapter rather than Gson's default map handling, so the
     * accepted JSON shape is whatever that adapter reads.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("ActionAuditExtras")
    private Map<String, String> _actionAuditExtras;
    @SerializedName("ActionAuditId")
    private String _actionAuditId;
    @SerializedName("PrimaryAction")
    protected Action _primaryAction;
    @SerializedName("SecondaryAction")
    protected Action _secondaryAction;
    @SerializedName("TertiaryAction")
    protected Action _tertiaryAction;
    /**
     * Gson builds the item through its no-argument constructor, so this initializer runs and a
     * response without ShouldShowWatermark leaves the watermark on.
     */
    @SerializedName("ShouldShowWatermark")
    private boolean _shouldShowWatermark = true;
    /**
     * Changed through setHidden; shouldShowSideBar returns its negation, so hiding an item also
     * hides its side bar unless a subclass overrides that method.
     */
    private boolean _isHidden;

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_base;
    }

    public Map<String, String> getActionAuditExtras() {
        return _actionAuditExtras;
    }

    public String getActionAuditId() {
        return _actionAuditId;
    }

    public CareEverywhereInformation getCareEverywhereInformation() {
        return _careEverywhereInformation;
    }

    public String getDisplayText() {
        return _displayText;
    }

    @Nullable
    @Override
    public Action getPrimaryAction() {
        return _primaryAction;
    }

    @Nullable
    @Override
    public Action getSecondaryAction() {
        return _secondaryAction;
    }

    @Nullable
    @Override
    public Action getTertiaryAction() {
        return _tertiaryAction;
    }

    public String getIdentifier() {
        return _identifier;
    }

    /**
     * The key is resolved on every call and nothing is cached, so a Context must be supplied each
     * time.
     */
    public IImageDataSource getIcon(Context context) {
        return HomeImageUtils.getMenuImage(context, _iconKey);
    }

    public IImageDataSource getSubicon(Context context) {
        return HomeImageUtils.getMenuImage(context, _subiconKey);
    }

    public int getTopicId() {
        return _topicId;
    }
    /**
     * Spacer and person items override this to return false whatever the hidden flag holds.
     */
    public boolean shouldShowSideBar() { return !_isHidden; }
    public boolean isHidden() {
        return _isHidden;
    }
    public void setHidden(boolean isHidden) { _isHidden = isHidden; }
    public boolean shouldShowWatermark() { return _shouldShowWatermark; }
}
