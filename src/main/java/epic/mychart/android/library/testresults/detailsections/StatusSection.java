/*
 * Shows the detail's status string through a dedicated status view with no header or title, and
 * only when that status has non-whitespace text. It is built without a listener, so the section
 * offers no interaction of its own.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.views.TestResultDetailItemStatus;

public class StatusSection extends DetailSection<TestResultDetail>{

    /**
     * Constructor for a Test Result Detail status section.
     *
     * @param detail The detail to represent.
     */
    public StatusSection(TestResultDetail detail) {
        super(detail);
    }

    @Override
    public View createContent(Context context) {
        TestResultDetailItemStatus statusItem = new TestResultDetailItemStatus(context);
        statusItem.setStatus(detail.getStatus());
        return statusItem;
    }

    @Override
    public boolean showsHeader() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        // Returns null to match showsHeader returning false, since the section has no title text.
        return null;
    }

    @Override
    public boolean isVisible() {
        return !(StringUtils.isNullOrWhiteSpace(detail.getStatus()));
    }
}
