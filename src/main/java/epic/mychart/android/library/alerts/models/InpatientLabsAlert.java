/*
 * Models an alert for new inpatient lab results tied to an encounter. The constructor reads the
 * lab name, display date, encounter CSN, encounter alert count and lab id from the alert info.
 * getIntent uses the CSN to build a bedside context and chooses between the single result detail
 * screen, a test results component fragment, or an error dialog with a null intent.
 * getDisplayString needs both the name and the date to produce any text. The alert is pinned, not
 * dismissable and never suppressed.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.alerts.FormattedAlertDate;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPInpatientLabsAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.utilities.TextUtil;

public class InpatientLabsAlert extends AbstractAlert implements IWPInpatientLabsAlert {
    private String labName;
    private FormattedAlertDate labDate;
    private final String encounterCsn;
    /**
     * Parsed from the alert info text with a default of 0.
     */
    private final int encounterAlertCount;
    /**
     * Stays null when the key is empty or splits into no pieces.
     */
    private String labId;

    public InpatientLabsAlert(Context context, DummyAlert alert) {
        super(alert);
        labName = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NAME);
        labDate = FormattedAlertDate.createForDisplay(context, alert, true);
        final String csnKey = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NOW_ENCOUNTER_CSN);
        encounterCsn = csnKey;
        encounterAlertCount = TextUtil.parseIntOrDefault(alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NUMBER_OF_ENCOUNTER_ALERTS), 0);

        String associatedLabId = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
        if (!TextUtil.isEmpty(associatedLabId)) {
            // The key may be in the format "labId^other text", but we only want the labId
            final String[] splitAssociatedLabId = associatedLabId.split("\\^");
            // Java's split drops trailing empty pieces, so a key made only of carets yields an
            // empty array and this check leaves labId null; for a key such as 12345^Ab the first
            // piece, 12345, is kept.
            if (splitAssociatedLabId.length > 0) {
                labId = splitAssociatedLabId[0];
            }
        }
    }

    @Override
    public Intent getIntent(Context context) {
        // Launch to Lab Details if there is only one lab result alert
        if (getCount() == 1) {
            // With exactly one alert the lab id identifies the result, so the detail screen opens
            // directly without any component access check.
            BedsideContext bedsideContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), getPatient(), encounterCsn);
            return TestResultDetailActivity.createIntent(context, getPatientIndex(), getLabId(), bedsideContext);
        }

        // Otherwise, the user may have access to the Test Results Component, so check if they have access there
        ITestResultsComponentAPI testResultsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);

        // Stays null unless one of the two access checks below allows access.
        Intent navigationIntent = null;

        if (testResultsComponentAPI != null) {
            // First check to see if the user has access for the BedsideContext and if so, navigate them to the Bedside Test Results Fragment
            BedsideContext bedsideContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), getPatient(), encounterCsn);
            PatientContext outpatientContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), getPatient());

            // Both contexts are built before either check from the current server, user and
            // patient, and the bedside one also carries the encounter CSN; inpatient access for
            // the encounter is tried before outpatient access for the patient.
            if (testResultsComponentAPI.hasAccessForInpatientTestResults(bedsideContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                // Delegate navigation to the Test Results Fragment when the user has allowed access
                navigationIntent = ComponentActivity.createIntent(context, testResultsComponentAPI.getTestResultsFragment(bedsideContext, BaseFeatureType.TEST_RESULTS_LIST.getName(context)));
            } else if (testResultsComponentAPI.hasAccessForOutpatientTestResults(outpatientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                // Otherwise, the patient may have access for results in an outpatient context
                navigationIntent = ComponentActivity.createIntent(context, testResultsComponentAPI.getTestResultsFragment(outpatientContext, BaseFeatureType.TEST_RESULTS_LIST.getName(context)));
            }
        }

        // If navigation is not supported for whatever reason, show an alert dialog
        if (navigationIntent == null) {
            // The dialog is shown as a side effect of getIntent and null is still returned, so
            // callers must handle a null intent, and each call that reaches this point shows the
            // dialog again.
            DialogUtil.showMessageDialog(context, context.getString(R.string.wp_messagebody_unavailable_alert_title), context.getString(R.string.wp_deeplink_notsupported));
        }

        return navigationIntent;
    }

    @Override
    public Bitmap getBitmap() {
        return (BaseFeatureType.TEST_RESULTS_LIST).getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_testresults;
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
        int plural = getCount();
        // Without a name or a date the empty string is returned before any resource lookup.
        if (TextUtil.isEmpty(getLabName()) || getLabDate() == null) {
            return "";
        }

        if (getPatient().isProxySubject()) {
            // The count sets the plural form and is the last format argument, after the nickname,
            // the lab name and the date object.
            return context.getResources().getQuantityString(R.plurals.wp_alert_inpatientlabs_pt, plural, getPatient().getNickname(), getLabName(), getLabDate(), plural);
        }

        return context.getResources().getQuantityString(R.plurals.wp_alert_inpatientlabs, plural, getLabName(), getLabDate(), plural);
    }

    /**
     * @return The alert count for this patient encounter
     */
    @Override
    public int getEncounterAlertCount() {
        return encounterAlertCount;
    }

    /**
     * @return The encounter CSN for this alert
     */
    @Override
    public String getEncounterCSN() {
        return encounterCsn;
    }

    @Override
    public IWPFormattedDate getLabDate() {
        return labDate;
    }

    @Override
    public String getLabId() {
        return labId;
    }

    @Override
    public String getLabName() {
        return labName;
    }
}
