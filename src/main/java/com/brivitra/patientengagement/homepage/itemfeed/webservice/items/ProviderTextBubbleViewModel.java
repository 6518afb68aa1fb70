/*
 * A holder for what a provider message bubble shows: preview text, sender name and image source,
 * tab color, sent date, and two sender fields. Every value comes in through the single constructor
 * and the class offers only getters, so nothing here changes a value after construction. Only the
 * patient context is marked nullable; the other references are stored as passed.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.session.PatientContext;

public class ProviderTextBubbleViewModel {

    private String _messagePreview;
    private boolean _hasNoPreview;
    private String _personName;
    private IProviderImageDataSource _personImage;
    private @Nullable
    PatientContext _patientContext;
    /**
     * A plain int; whether it is a color resource id or a packed color is up to the code that
     * draws the bubble.
     */
    private int _tabColor;
    private String _dateSentDisplayText;
    private boolean _isSenderMyChartUser;
    private String _senderWprId;

    /**
     * The argument order differs from the field order: the nullable patient context comes last,
     * after the sender id, so positional callers must follow this list.
     */
    public ProviderTextBubbleViewModel(String messagePreview, boolean hasNoPreview, String personName, IProviderImageDataSource personImage, int tabColor, String dateSentDisplayText, boolean isSenderMyChartUser, String senderWprId, @Nullable PatientContext patientContext) {
        _messagePreview = messagePreview;
        _hasNoPreview = hasNoPreview;
        _personName = personName;
        _personImage = personImage;
        _patientContext = patientContext;
        _tabColor = tabColor;
        _dateSentDisplayText = dateSentDisplayText;
        _isSenderMyChartUser = isSenderMyChartUser;
        _senderWprId = senderWprId;
    }

    public String getMessagePreview() {
        return _messagePreview;
    }

    public boolean hasNoPreview() {
        return _hasNoPreview;
    }

    public String getPersonName() {
        return _personName;
    }

    public IProviderImageDataSource getPersonImage() {return _personImage; }

    public @Nullable
    PatientContext getPatientContext() {
        return _patientContext; }

    public int getTabColor() {return _tabColor; }

    public String getDateSentDisplayText()  {return _dateSentDisplayText; }

    public boolean isSenderMyChartUser() { return _isSenderMyChartUser; }

    public String getSenderWprId() { return _senderWprId; }
}
