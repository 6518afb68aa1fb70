package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPNewMessagesAlert;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.messages.MessagesActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The data model for New Messages Alerts.
 */
public class NewMessagesAlert extends AbstractAlert implements IWPNewMessagesAlert
{
    private String messageSubject;
    private String providerName;
    private String messageId;

    /**
     * Instantiates a new NewMessagesAlert.
     *
     * @param dummyAlert Dummy alert to copy alert data from.
     */
    public NewMessagesAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);

        // Subject and provider name may be empty; getDisplayString then falls back to the shorter
        // plural strings.
        this.messageSubject = dummyAlert.getAlertInfo().getSubject();
        this.providerName = dummyAlert.getAlertInfo().getProviderName();
        // The KEY value is used as the message id for the single-message deep link.
        this.messageId = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
    }

    /**
     * Gets the intent to start if the user taps on this alert.
     *
     * @return The intent to start if the user taps on this alert.
     */
    @Override
    public Intent getIntent(Context context)
    {
        Intent returnValue;

        // One new message opens that message's details directly; any other count opens the message
        // list instead.
        if (getCount() == 1)
        {
            HashMap<String, String> deepLinkMap = new HashMap<>();
            deepLinkMap.put(MessagesActivity.MESSAGE_ID_EXTRA, getMessageId());
            // The deep link always marks the message as not encrypted.
            deepLinkMap.put(MessagesActivity.IS_ENCRYPTED_EXTRA, Boolean.toString(false));
            String deepLink = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.MESSAGE_DETAILS, deepLinkMap);
            returnValue = DeepLinkManager.createIntentForUrl(deepLink, context);
        }
        else
        {
            // The list link takes no parameters, so a null map is passed.
            String deepLink = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.MESSAGES, null);
            returnValue = DeepLinkManager.createIntentForUrl(deepLink, context);
        }

        return returnValue;
    }

    /**
     * Gets the bitmap to be displayed in the Alerts list.
     *
     * @return The bitmap to be displayed in the Alerts list.
     */
    @Override
    public Bitmap getBitmap()
    {
        return BaseFeatureType.MESSAGES_LIST.getBitmap();
    }

    /**
     * Gets the icon resource id.
     *
     * @return The icon resource id.
     */
    @Override
    public int getIconResId()
    {
        return R.drawable.branding_springboard_messages;
    }

    /**
     * Returns whether this alert should be pinned in the alerts list.
     *
     * @return Whether this alert should be pinned in the alerts list.
     */
    @Override
    public boolean isPinned()
    {
        return false;
    }

    /**
     * Returns whether this alert should display the 'Ignore' option in the alerts list.
     *
     * @return Whether this alert should display the 'Ignore' option in the alerts list.
     */
    @Override
    public boolean isDismissable()
    {
        return false;
    }

    /**
     * Returns whether this alert should be suppressed from the alerts list.
     *
     * @return Whether this alert should be suppressed from the alerts list.
     */
    @Override
    public boolean isSuppressed()
    {
        return false;
    }

    /**
     * Gets the string to display for this alert in the alerts list.
     *
     * @return The string to display for this alert in the alerts list.
     */
    @Override
    public String getDisplayString(Context context)
    {
        int messageCount = getCount();

        // If either subject or provider is missing, both are left out of the text rather than
        // showing a partial sentence.
        if (TextUtil.isEmpty(getMessageSubject()) || TextUtil.isEmpty(getProviderName()))
        {
            // For a proxy subject, the patient's nickname is prepended to the format arguments.
            boolean isProxyMessage = getPatient().isProxySubject();
            int stringResId = isProxyMessage ? R.plurals.wp_alerts_newmessage_pt_2010 : R.plurals.wp_alerts_newmessage_2010;

            return isProxyMessage ? context.getResources().getQuantityString(stringResId, messageCount, getPatient().getNickname(), messageCount) :
                    context.getResources().getQuantityString(stringResId, messageCount, messageCount);
        }
        else
        {
            boolean isProxyMessage = getPatient().isProxySubject();
            int stringResId = isProxyMessage ? R.plurals.wp_alerts_newmessage_pt : R.plurals.wp_alerts_newmessage;
            // Argument order is nickname, provider, subject, count for proxies, and provider,
            // subject, count otherwise; it must match the plural resources.
            return isProxyMessage ? context.getResources().getQuantityString(stringResId, messageCount, getPatient().getNickname(), getProviderName(), getMessageSubject(), messageCount) :
                    context.getResources().getQuantityString(stringResId, messageCount, getProviderName(), getMessageSubject(), messageCount);
        }
    }

    /**
     * Gets the unique identifier for this message.
     *
     * @return The unique identifier for this message.
     */
    @Override
    public String getMessageId()
    {
        return messageId;
    }

    /**
     * Gets the subject text for this message.
     *
     * @return The subject text for this message.
     */
    @Override
    public String getMessageSubject()
    {
        return messageSubject;
    }

    /**
     * Gets the name of the provider that sent this message.
     *
     * @return The name of the provider that sent this message.
     */
    @Override
    public String getProviderName()
    {
        return providerName;
    }
}
