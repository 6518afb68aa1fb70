/*
 * Models an alert asking the user to update notification preferences. It holds the email and phone
 * values from the alert info and two cause flags parsed from a caret-separated list. isSuppressed
 * combines those flags with whether preferences are editable. getIntent chooses between a
 * personal-information deep link and the notification preferences screen, based on server
 * features. The text is one fixed string whatever the cause.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.accountsettings.NotificationPreferencesActivity;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPUpdateNotificationPreferencesAlert;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.prelogin.WebServer;

import java.util.Arrays;
import java.util.List;

public class UpdateNotificationPreferencesAlert extends AbstractAlert implements IWPUpdateNotificationPreferencesAlert {
    private String email;
    private String phoneNumber;
    /**
     * Both flags stay false when the causes value is null or blank, because parsing returns early.
     */
    private boolean hasCommPrefsCause;
    private boolean hasContactInfoCause;

    @Override
    public Intent getIntent(Context context) {
        // route to the personal information deep link when available
        if (WebServer.currentServer.isFeatureAvailable(SupportedFeature.MO_PERSONAL_INFORMATION)) {
            // The URL is built from a custom scheme, the personal-information feature identifier
            // and no extra argument, then turned into an intent with the context.
            return DeepLinkManager.createIntentForUrl (
                    DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.PERSONAL_INFORMATION, null), context);
        } else {
            // Passes this alert, the source of getEmail and getPhoneNumber, to the preferences
            // screen's intent.
            return NotificationPreferencesActivity.createIntentFromContact(context, this);
        }
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_accountsettings;
    }

    @Override
    public boolean isPinned() {
        return true;
    }

    @Override
    public boolean isDismissable() {
        return false;
    }

    @Override
    public boolean isSuppressed() {
        // if notification preferences can't be edited, don't show
        if (!AccountSettingsManager.isNotificationPreferencesEditable()) {
            return true;
        }

        // The order decides the result: not editable hides the alert; then a contact-info cause
        // shows it even if commPrefs is also present; commPrefs alone hides it; no causes shows
        // it. Example: causes "commPrefs^contactInfo" return false, so the alert is shown.
        if (hasContactInfoCause){
            return false;
        }

        if (hasCommPrefsCause){
            return true;
        }

        return false;
    }

    @Override
    public String getDisplayString(Context context) {
        // display one message regardless of cause
        return context.getString(R.string.wp_alert_update_notification_preferences);
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public UpdateNotificationPreferencesAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
        email = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.EMAIL);
        phoneNumber = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.PHONE);
        // The causes are parsed once here; isSuppressed only reads the resulting flags.
        parseNotificationPreferences(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NotificationPreferencesCauses));
    }

    private void parseNotificationPreferences(String notificationPreferences) {
        if (StringUtils.isNullOrWhiteSpace(notificationPreferences)) {
            return;
        }

        // causes are separated by a literal caret
        String[] stringList = notificationPreferences.split("\\^");
        // Matching is exact and case-sensitive on whole tokens, so "ContactInfo" or "contactInfo "
        // with a trailing space sets no flag; a duplicate token has no extra effect.
        List<String> causes = Arrays.asList(stringList);
        hasContactInfoCause = causes.contains("contactInfo");
        hasCommPrefsCause = causes.contains("commPrefs");
    }
}
