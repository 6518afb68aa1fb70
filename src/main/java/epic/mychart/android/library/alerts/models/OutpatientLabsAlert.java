package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.alerts.FormattedAlertDate;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPOutpatientLabsAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.utilities.TextUtil;

/**
 * The data model for Outpatient Labs Alerts.
 */
public class OutpatientLabsAlert extends AbstractAlert implements IWPOutpatientLabsAlert
{
    private String labHistoryId;
    private FormattedAlertDate testResultsDate;
    private String testResultsId;

    /**
     * Instantiates a new OutpatientLabsAlert.
     *
     * @param context The context that owns the specified model data.
     * @param dummyAlert Dummy alert to copy alert data from.
     */
    public OutpatientLabsAlert(Context context, DummyAlert dummyAlert)
    {
        super(dummyAlert);

        // The NAME value is stored as the lab name that getLabName returns.
        this.testResultsId = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NAME);
        // The date is built for display; when it is null, getDisplayString uses the shorter text.
        this.testResultsDate = FormattedAlertDate.createForDisplay(context, dummyAlert, true);
        String key = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);

        if (!TextUtil.isEmpty(key))
        {
            // The key holds '^'-separated parts and only the first part is kept as the lab id. For
            // "123^4" the id is "123". A key with no '^' is used whole.
            String[] splitKey = key.split("\\^");

            // split never returns an empty array for a non-empty key, so this check always passes
            // here.
            if (splitKey.length > 0)
            {
                this.labHistoryId = splitKey[0];
            }
        }
    }

    /**
     * Gets the intent to start if the user taps on this alert.
     *
     * @return The intent to start if the user taps on this alert.
     */
    @Override
    public Intent getIntent(Context context)
    {
        Intent returnValue = null;

        // Only a single result links straight to its detail screen; several results go to the
        // results list instead.
        if (getCount() == 1)
        {
            returnValue =  TestResultDetailActivity.createIntent(context, this.getPatientIndex(), this.getLabId());
        }

        //If there is no intent from the alert, try to return the component's test results springboard intent as a fallback
        if (returnValue == null)
        {
            // Fallback when the detail intent is missing: open the test results component, but
            // only if it is registered and grants access to outpatient results.
            ITestResultsComponentAPI testResultsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);

            if(testResultsComponentAPI != null)
            {
                PatientContext patientContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(),
                        getPatient());

                if (patientContext != null && testResultsComponentAPI.hasAccessForOutpatientTestResults(patientContext) == ComponentAccessResult.ACCESS_ALLOWED)
                {
                    returnValue = ComponentActivity.createIntent(context, testResultsComponentAPI.getTestResultsFragment(patientContext, BaseFeatureType.TEST_RESULTS_LIST.getName(context)));
                }
            }

            // With no screen to open, the user sees a dialog and null is returned, so callers must
            // allow for a null intent.
            if (returnValue == null)
            {
                DialogUtil.showMessageDialog(context, context.getString(R.string.wp_messagebody_unavailable_alert_title), context.getString(R.string.wp_deeplink_notsupported));
            }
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
        return BaseFeatureType.TEST_RESULTS_LIST.getBitmap();
    }

    /**
     * Gets the icon resource id.
     *
     * @return The icon resource id.
     */
    @Override
    public int getIconResId()
    {
        return R.drawable.branding_springboard_testresults;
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
        int alertCount = getCount();

        // A blank name or a missing date drops both from the text, so only the count is shown.
        if (StringUtils.isNullOrWhiteSpace(getLabName()) || getLabDate() == null)
        {
            boolean isProxyResult = getPatient().isProxySubject();
            int stringResId = isProxyResult ? R.plurals.wp_alert_labs_pt_2010 : R.plurals.wp_alert_labs_2010;

            return isProxyResult ? context.getResources().getQuantityString(stringResId, alertCount, getPatient().getNickname(), alertCount) :
                    context.getResources().getQuantityString(stringResId, alertCount, alertCount);
        }
        else
        {
            boolean isProxyResult = getPatient().isProxySubject();
            int stringResId = isProxyResult ? R.plurals.wp_alert_labs_pt : R.plurals.wp_alert_labs;

            // Argument order is nickname, name, date, count for proxies, and name, date, count
            // otherwise.
            return isProxyResult ? context.getResources().getQuantityString(stringResId, alertCount, getPatient().getNickname(),
                    getLabName(), getLabDate(), alertCount) : context.getResources().getQuantityString(stringResId, alertCount,
                    getLabName(), getLabDate(), alertCount);
        }
    }

    /**
     * Gets the outpatient lab's date.
     *
     * @return The outpatient lab's date.
     */
    @Override
    public IWPFormattedDate getLabDate()
    {
        return testResultsDate;
    }

    /**
     * Gets the unique identifier for this outpatient lab.
     *
     * @return The unique identifier for this outpatient lab.
     */
    @Override
    public String getLabId()
    {
        return labHistoryId;
    }

    /**
     * Gets the name of the outpatient lab.
     *
     * @return The name of the outpatient lab.
     */
    @Override
    public String getLabName()
    {
        return testResultsId;
    }
}
