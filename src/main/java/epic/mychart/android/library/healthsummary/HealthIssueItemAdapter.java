/*
 * Supplies the name, noted-date label, organization heading, tags and inline education for each
 * health-issue row in a health-summary list. The overridden hooks cast the untyped item to
 * HealthIssue and delegate to typed helpers. getDescription combines the name, noted label and
 * organization label into one multi-line string.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.List;

public class HealthIssueItemAdapter extends HealthSummaryAdapter {
    public HealthIssueItemAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public String getPrimaryText(Object item) {
        return getComment((HealthIssue) item);
    }

    @Override
    public String getSecondaryText(Object item) {
        return getNotedLabel((HealthIssue) item);
    }

    @Override
    public String getDetailText(Object item) {
        return getDescription((HealthIssue) item);
    }

    @Override
    public String getHeading(Object item) {
        return getOrganizationLabel((HealthIssue) item);
    }

    @Override
    public List getTags(Object item) {
        return getOrganizations((HealthIssue) item);
    }

    @Override
    public boolean isHighlighted(Object item) {
        // Returns the issue's external flag, not a check on its organization list.
        return hasOrganizations((HealthIssue) item);
    }

    @Override
    public void bindExtras(Object item, HealthSummaryViewHolder viewHolder) {
        openDetails((HealthIssue) item, viewHolder);
    }

    /**
     * A null name becomes "", so the description can be built by plain concatenation.
     */
    public String getComment(HealthIssue item) {
        String comment = item.getName();

        if (comment == null) {
            comment = "";
        }

        return comment;
    }

    /**
     * Non-external issues get "". With exactly one organization, its name is used. Any other
     * count, including zero, fills the multiple-organization string with the count, e.g. "2" for
     * two. The result is wrapped in the datasource-from string.
     */
    public String getOrganizationLabel(HealthIssue item) {
        String orgLabel = "";

        if (item.isExternal()) {
            String orgName;
            if (item.getOrganizations().size() == 1) {
                OrganizationInfo organizationInfo = (OrganizationInfo) item.getOrganizations().get(0);
                orgName = organizationInfo.getOrganizationName();
            } else {
                orgName = String.format(context.getString(R.string.wp_community_datasource_multiple_organization), String.valueOf(item.getOrganizations().size()));
            }
            orgLabel = String.format(context.getString(R.string.wp_community_datasource_from), orgName);

        }

        return orgLabel;
    }

    public List getOrganizations(HealthIssue item) {
        return item.getOrganizations();
    }

    public boolean hasOrganizations(HealthIssue item) {
        return item.isExternal();
    }

    /**
     * Without a date the label is "". Otherwise the date is formatted with the default format and
     * inserted into the noted-label string.
     */
    public String getNotedLabel(HealthIssue item) {
        String notedLabel = "";

        if (item.getDate() != null) {
            String dateString = DateUtil.formatDateDefault(context, item.getDate());
            notedLabel = context.getResources().getString(R.string.wp_healthissues_notedlabel, dateString);
        }

        return notedLabel;
    }

    /**
     * The noted label and organization label are each appended on a new line only when non-blank,
     * so an undated internal issue yields only its name.
     */
    public String getDescription(HealthIssue item) {
        String description = getComment(item);

        String notedLabel = getNotedLabel(item);
        String organizationLabel = getOrganizationLabel(item);

        if (!StringUtils.isNullOrWhiteSpace(notedLabel)) {
            description = description + "\n" + notedLabel;
        }

        if (!StringUtils.isNullOrWhiteSpace(organizationLabel)) {
            description = description + "\n" + organizationLabel;
        }

        return description;
    }

    public void openDetails(HealthIssue item, HealthSummaryViewHolder viewHolder) {
        if ((getContext() instanceof IComponentHost) && (getContext() instanceof FragmentActivity)) {
            // chooseCode runs before the education source is read, and only when the context is
            // both a component host and a FragmentActivity.
            item.chooseCode();
            viewHolder.bindInlineEducation(item.getInlineEducationSource(), getPatientContext(), (IComponentHost) getContext(), (FragmentActivity) getContext());
        }

    }
}
