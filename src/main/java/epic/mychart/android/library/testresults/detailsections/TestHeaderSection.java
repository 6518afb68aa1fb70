/*
 * Builds the top-of-page view for a test result by passing the detail, a component host, an
 * activity, a header name and a patient context to a TestResultDetailItemTestHeader. The section
 * is always visible and never draws a section header of its own, so whenever it is added it
 * appears whatever the detail contains.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemTestHeader;

public class TestHeaderSection extends DetailSection<TestResultDetail> {

    /**
     * These four fields are stored as given by the constructor and read only in createContent,
     * which passes them to bind; none of them is null-checked here.
     */
    private PatientContext patientContext;
    private IComponentHost componentHost;
    private FragmentActivity activity;
    private String headerName;

    /**
     * Constructor for our test header section.
     *
     * @param detail The detail to represent.
     * @param listener The listener for this section.
     */
    public TestHeaderSection(TestResultDetail detail, TestResultSectionListener listener, IComponentHost componentHost, FragmentActivity activity, String headerName, PatientContext patientContext) {
        super(detail, listener);
        this.componentHost = componentHost;
        this.activity = activity;
        this.headerName = headerName;
        this.patientContext = patientContext;
    }

    @Override
    public View createContent(Context context) {
        TestResultDetailItemTestHeader testHeader = new TestResultDetailItemTestHeader(context, getListener());
        // bind receives everything in one call, so all fields must already be set by the time the
        // view is created; the listener comes from the base class.
        testHeader.bind(detail, componentHost, activity, headerName, patientContext);
        return testHeader;
    }

    @Override
    public boolean showsHeader() {
        //We don't really want a header for this section
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public boolean isVisible() {
        // Returns true unconditionally, unlike the other sections, which inspect their detail.
        return true;
    }
}
