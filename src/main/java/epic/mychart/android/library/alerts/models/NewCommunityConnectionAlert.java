/*
 * Provides a pinned, non-dismissable onboarding alert that opens the manage-accounts web screen.
 * The alert is worded with the server's brand name. It holds no fields of its own, and it always
 * reports the first patient of the current or default user as its subject.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewCommunityConnectionAlert;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.TextUtil;

/**
 * Implementation of IWPNewCommunityConnectionAlert
 */
public class NewCommunityConnectionAlert extends AbstractAlert implements IWPNewCommunityConnectionAlert {

    public NewCommunityConnectionAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
        // Assigned after the superclass constructor, so it overrides any patient index that
        // constructor stored; getPatient ignores it and always returns patient 0.
        patientIndex = -1;
    }

    @Override
    public WpPatient getPatient() {
        return ProxyUser.getCurrentUserOrDefault().getPatientAt(0);
    }

    @Override
    public Intent getIntent(Context context) {
        return WebCommunityManageMyAccountsActivity.createToastIntent(context, true);
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.wp_colored_external_data_icon;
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
       return false;
    }

    @Override
    public String getDisplayString(Context context) {
        // Falls back to the app_name string when the server's brand name is null or empty;
        // getMyChartBrandName is called twice, once to test it and once to use it.
        String brandName = (!TextUtil.isEmpty(WebServer.getCurrent().getMyChartBrandName())) ?
                WebServer.getCurrent().getMyChartBrandName() : context.getString(R.string.app_name);
        return context.getString(R.string.wp_alert_happy_together_onboarding, brandName);
    }
}
