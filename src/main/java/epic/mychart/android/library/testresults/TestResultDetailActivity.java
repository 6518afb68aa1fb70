package epic.mychart.android.library.testresults;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.testresults.detailsections.DetailSection;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.AsyncCallback;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the detail of one test result: the header, status, warnings, components, narrative,
 * impression, comments, addenda, transcriptions, scans and the message action. Each block is a
 * {@link DetailSection}; TestResultFormatter picks the visible ones, in order, for a scrolling list.
 * The detail is fetched from the server once and retained across configuration changes.
 */
public class TestResultDetailActivity extends TitledMyChartActivity implements TestResultSectionListener, IComponentHost {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DETAIL_KEY = "testResultDetailKey";
    public static final String EXTRA_IS_DXR = "isDxr";
    public static final String EXTRA_PATIENT_INDEX = "patientIndex";
    public static final String EXTRA_FROM_ORGANIZATION = "fromOrganization";
    public static final String EXTRA_TEST_RESULT_NAME = "testResultName";
    public static final String EXTRA_ACTIVITY_TITLE = "activityTitle";
    public static final String EXTRA_PATIENT_CONTEXT = "patientContext";
    public static final String EXTRA_ENCOUNTER_CONTEXT = "encounterContext";
    public static final String EXTRA_BEDSIDE_CONTEXT = "bedsideContext";
    public static final String EXTRA_IS_ORDER_ID = "isOrderId";
    public static final String EXTRA_RESULTS_LINK = "resultsLink";

    private static final String STATE_DETAIL = "testResultDetail";

    private String resultId;
    private String detailKey;
    private boolean isDxr;
    private boolean isOrderId;
    private int patientIndex;
    private String testResultName;
    private OrganizationInfo fromOrganization;
    private PatientContext patientContext;

    private TestResultDetail detail;
    private boolean loading;
    private boolean contentShown;
    private boolean failed;

    private ScrollView scrollView;
    private LinearLayout sectionContainer;
    private ProgressBar progressBar;
    private final List<DetailSection> sections = new ArrayList<>();

    //region Intents

    /**
     * Intent for the detail of a result, as opened from another component (the homepage, the
     * reference component API).
     * @param context The context the intent is created from.
     * @param patientIndex The index of the patient the result belongs to.
     * @param id The result's id.
     * @param detailKey The detail key the server gave for the result, may be null.
     * @param isDxr Whether the result comes from a Dxr-linked organization.
     * @return The intent, or null when the patient may not see result details.
     */
    public static Intent createIntent(Context context, int patientIndex, String id, String detailKey, boolean isDxr) {
        if (!canAccessDetails(patientIndex)) {
            return null;
        }
        Intent intent = baseIntent(context, patientIndex, id);
        intent.putExtra(EXTRA_DETAIL_KEY, detailKey);
        intent.putExtra(EXTRA_IS_DXR, isDxr);
        return intent;
    }

    /**
     * Intent for the detail of a lab reported by an inpatient (bedside) alert.
     * @param context The context the intent is created from.
     * @param patientIndex The index of the patient the lab belongs to.
     * @param labId The lab's id.
     * @param bedsideContext The bedside context of the encounter, may be null.
     * @return The intent, or null when the patient may not see result details.
     */
    public static Intent createIntent(Context context, int patientIndex, String labId, BedsideContext bedsideContext) {
        if (!canAccessDetails(patientIndex)) {
            return null;
        }
        Intent intent = baseIntent(context, patientIndex, labId);
        if (bedsideContext != null) {
            intent.putExtra(EXTRA_BEDSIDE_CONTEXT, bedsideContext);
            intent.putExtra(EXTRA_PATIENT_CONTEXT, bedsideContext);
        }
        return intent;
    }

    /**
     * Intent for the detail of a lab reported by an outpatient alert.
     * @param context The context the intent is created from.
     * @param patientIndex The index of the patient the lab belongs to.
     * @param labId The lab's id.
     * @return The intent, or null when the patient may not see result details.
     */
    public static Intent createIntent(Context context, int patientIndex, String labId) {
        if (!canAccessDetails(patientIndex)) {
            return null;
        }
        return baseIntent(context, patientIndex, labId);
    }

    /**
     * Intent for the detail of a result known by its order id (the public API).
     * @param context The context the intent is created from.
     * @param patientIndex The index of the patient the order belongs to.
     * @param orderId The encrypted order id.
     * @return The intent, or null when the patient may not see result details.
     */
    public static Intent makeIntent(Context context, int patientIndex, String orderId) {
        if (!canAccessDetails(patientIndex)) {
            return null;
        }
        Intent intent = baseIntent(context, patientIndex, orderId);
        intent.putExtra(EXTRA_IS_ORDER_ID, true);
        return intent;
    }

    private static boolean canAccessDetails(int patientIndex) {
        return AppConfig.hasSecurityPoint("LABDETAILS", patientIndex);
    }

    private static Intent baseIntent(Context context, int patientIndex, String id) {
        Intent intent = new Intent(context, TestResultDetailActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_PATIENT_INDEX, patientIndex);
        return intent;
    }

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        readExtras(getIntent());
        super.onCreate(savedInstanceState);
    }

    private void readExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        resultId = intent.getStringExtra(EXTRA_ID);
        detailKey = intent.getStringExtra(EXTRA_DETAIL_KEY);
        isDxr = intent.getBooleanExtra(EXTRA_IS_DXR, false);
        isOrderId = intent.getBooleanExtra(EXTRA_IS_ORDER_ID, false);
        patientIndex = intent.getIntExtra(EXTRA_PATIENT_INDEX, AppConfig.getPatientIndex());
        testResultName = intent.getStringExtra(EXTRA_TEST_RESULT_NAME);
        fromOrganization = intent.getParcelableExtra(EXTRA_FROM_ORGANIZATION);
        patientContext = intent.getParcelableExtra(EXTRA_PATIENT_CONTEXT);
        if (patientContext == null) {
            patientContext = intent.getParcelableExtra(EXTRA_ENCOUNTER_CONTEXT);
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_fragment_container;
    }

    @Override
    public void onAfterCreate() {
        String title = getIntent() != null ? getIntent().getStringExtra(EXTRA_ACTIVITY_TITLE) : null;
        if (title == null || title.length() == 0) {
            title = testResultName;
        }
        if (title != null && title.length() > 0) {
            setTitle(title);
        }

        ViewGroup root = (ViewGroup) findViewById(R.id.fragment_container_view);

        progressBar = new ProgressBar(this);
        root.addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        scrollView = new ScrollView(this);
        sectionContainer = new LinearLayout(this);
        sectionContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(sectionContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.setVisibility(View.GONE);
        root.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize() {
        if (detail == null) {
            fetchDetail();
        }
    }

    @Override
    public boolean isContentAvailable() {
        return detail != null;
    }

    @Override
    public boolean isContentLoaded() {
        return contentShown;
    }

    @Override
    public void onContentReady() {
        showDetail();
    }

    @Override
    public void onContentUnavailable() {
        // A failed fetch already showed its error; a fetch still running shows the content when
        // it completes. Otherwise (for example after a failure and a later resume) try again.
        if (!loading && !failed) {
            fetchDetail();
        }
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
        if (detail != null) {
            savedInstanceState.putParcelable(STATE_DETAIL, detail);
        }
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
        if (savedInstanceState != null && detail == null) {
            detail = savedInstanceState.getParcelable(STATE_DETAIL);
        }
    }

    @Override
    public Object getRetainedState() {
        return detail;
    }

    @Override
    public boolean handleRetainedObject(Object state) {
        if (state instanceof TestResultDetail) {
            detail = (TestResultDetail) state;
            return true;
        }
        return false;
    }

    //endregion

    //region Loading

    private void fetchDetail() {
        if (loading || resultId == null) {
            if (resultId == null) {
                finish();
            }
            return;
        }
        loading = true;
        failed = false;
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        CustomAsyncTask<String> task = new CustomAsyncTask<>(this, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String response) {
                loading = false;
                TestResultDetail result = StringUtils.isNullOrWhiteSpace(response) ? null
                        : XmlUtils.parseElement(response, "TestResultDetail", TestResultDetail.class);
                if (result == null) {
                    failed = true;
                    progressBar.setVisibility(View.GONE);
                    handleError(new ServiceResponse(), true);
                    return;
                }
                // The list screen passes the organization it knows, which the detail response
                // does not always carry.
                if (result.getOrganization() == null && fromOrganization != null) {
                    result.setOrganization(fromOrganization);
                }
                detail = result;
                contentShown = false;
                showDetail();
            }

            @Override
            public void onFailure(ServiceResponse error) {
                loading = false;
                failed = true;
                progressBar.setVisibility(View.GONE);
                handleError(error, true);
            }
        });
        task.setShowProgress(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

        try {
            task.sendRequest("TestResults/Details", buildDetailRequest(), patientIndex);
        } catch (IOException e) {
            loading = false;
            failed = true;
            progressBar.setVisibility(View.GONE);
            ServiceResponse error = new ServiceResponse();
            error.setException(e);
            handleError(error, true);
        }
    }

    private String buildDetailRequest() throws IOException {
        XmlWriter xmlBuilder = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlBuilder.startDocumentUtf8();
        xmlBuilder.startTag("GetTestResultDetailRequest");
        xmlBuilder.writeElement(isOrderId ? "OrderID" : "ID", resultId);
        if (detailKey != null) {
            xmlBuilder.writeElement("DetailKey", detailKey);
        }
        xmlBuilder.writeElement("IsDxr", Boolean.toString(isDxr));
        if (fromOrganization != null) {
            xmlBuilder.startTag("Organization");
            xmlBuilder.writeElement("OrganizationID", fromOrganization.getOrganizationID());
            xmlBuilder.writeElement("IsExternal", String.valueOf(fromOrganization.isExternal()));
            xmlBuilder.endTag("Organization");
        }
        xmlBuilder.endTag("GetTestResultDetailRequest");
        xmlBuilder.endDocument();
        return xmlBuilder.toString();
    }

    //endregion

    //region Display

    private void showDetail() {
        if (detail == null || contentShown) {
            return;
        }
        if ((testResultName == null || testResultName.length() == 0) && detail.getName() != null) {
            testResultName = detail.getName();
            setTitle(testResultName);
        }

        sections.clear();
        sectionContainer.removeAllViews();
        // The formatter returns the visible sections in display order.
        String resultsLink = getIntent() != null ? getIntent().getStringExtra(EXTRA_RESULTS_LINK) : null;
        for (DetailSection section : TestResultFormatter.buildDetailSections(detail, this, this, this, resultsLink, patientContext)) {
            sections.add(section);
            sectionContainer.addView(section.buildSectionView(this),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        progressBar.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        contentShown = true;
    }

    //endregion

    //region TestResultSectionListener

    @Override
    public void onSectionHeaderTapped(View headerView) {
        // Scrolls the tapped section's block to the top of the list.
        for (DetailSection section : sections) {
            View sectionView = section.getView();
            if (sectionView != null && headerView != null && section.getHeader() == headerView) {
                scrollView.smoothScrollTo(0, sectionView.getTop());
                return;
            }
        }
    }

    @Override
    public void onDismissRequested() {
        finish();
    }

    @Override
    public void onLinkTapped(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showMessageDialog(url);
        }
    }

    @Override
    public void onRefreshRequested() {
        detail = null;
        contentShown = false;
        fetchDetail();
    }

    @Override
    public void onScanSelected(TestScan scan) {
        if (scan == null || scan.getData() == null) {
            return;
        }
        byte[] data = scan.getData();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return;
        }
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(bitmap);
        new AlertDialog.Builder(this)
                .setTitle(scan.getFileName())
                .setView(imageView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    //endregion

    //region IComponentHost

    @Override
    public void setAllowPopUpInterruptions(boolean allow) {
        // Not used
    }

    @Override
    public void closeComponentFragment(int resultCode) {
        // Not used
    }

    @Override
    public void launchComponentFragment(@NonNull Fragment fragment, NavigationType navigationType) {
        // Components opened from the detail (education, for example) drill down in their own
        // activity.
        if (navigationType == NavigationType.DRILLDOWN) {
            startActivity(ComponentActivity.createIntent(this, fragment));
        }
    }

    @Override
    public void launchComponentFragment(@NonNull Fragment fragment, NavigationType navigationType, @Nullable Pair<View, String>[] animationSharedElements) {
        launchComponentFragment(fragment, navigationType);
    }

    @Override
    public boolean handleWebServiceTaskFailed(@Nullable WebServiceFailedException error) {
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(@Nullable WebServiceFailedException error) {
        return false;
    }

    @Override
    public void setComponentTitle(String title) {
        if (title != null) {
            setTitle(title);
        }
    }

    //endregion
}
