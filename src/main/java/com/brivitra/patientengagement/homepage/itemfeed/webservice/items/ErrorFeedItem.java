/*
 * Feed card shown when loading fails. The ErrorType chosen at construction decides, in
 * setErrorAction, whether the card's primary action reloads the feed or switches patient. The
 * display text can be given at construction or set later, and the card never shows the side bar.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class ErrorFeedItem extends FeedItem {

    public enum ErrorType {
        @SerializedName("0") feedFailure, //Cell shows a retry button
        @SerializedName("1") featureFailure //Cell shows a patient switch button
    }

    private ErrorType _errorType;

    /**
     * Leaves the error type null, so a later setErrorAction sets no action.
     */
    public ErrorFeedItem() {
        super();
    }

    public ErrorFeedItem(ErrorType errorCellType) {
        _errorType = errorCellType;
    }

    public ErrorFeedItem(ErrorType errorCellType, String displayText) {
        _errorType = errorCellType;
        _displayText = displayText;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_error;
    }

    public ErrorType getErrorType() {
        return _errorType;
    }

    /**
     * Call this after the type is known. It replaces the inherited primary action with a RELOAD
     * action on "reload" or a PATIENT_SWITCH action on "patientSwitch", each with an empty icon
     * key, and changes nothing when the type is null.
     */
    public void setErrorAction(String buttonLabel) {
        if (_errorType == ErrorType.feedFailure) {
            _primaryAction = new Action("reload", buttonLabel,
                    Action.ActionUriType.RELOAD, "");
        }
        else if (_errorType == ErrorType.featureFailure) {
            _primaryAction = new Action("patientSwitch", buttonLabel,
                    Action.ActionUriType.PATIENT_SWITCH, "");
        }
    }

    public void setDisplayText(String feedFailureDisplayText) {
        this._displayText = feedFailureDisplayText;
    }
}
