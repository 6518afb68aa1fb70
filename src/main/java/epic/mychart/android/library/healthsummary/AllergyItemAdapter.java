/*
 * Supplies the name, reaction summary, icon, organization heading, tags and inline education for
 * each allergy row in a health-summary list. Each overridden base-class hook casts the untyped
 * item to Allergy and hands it to a typed helper. getDescription reuses the name, type label,
 * reactions and organization helpers to build one multi-line string. Text lookups go through the
 * inherited context.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.List;

public class AllergyItemAdapter extends HealthSummaryAdapter {
    public AllergyItemAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public String getPrimaryText(Object item) {
        return getComment((Allergy) item);
    }

    @Override
    public String getSecondaryText(Object item) {
        return getReactionsText((Allergy) item);
    }

    @Override
    public int getIconRes(Object item) {
        return getIconResource((Allergy) item);
    }

    @Override
    public String getDetailText(Object item) {
        return getDescription((Allergy) item);
    }

    @Override
    public String getHeading(Object item) {
        return getOrganizationLabel((Allergy) item);
    }

    @Override
    public List getTags(Object item) {
        return getOrganizations((Allergy) item);
    }

    @Override
    public boolean isHighlighted(Object item) {
        // Returns the allergy's external flag, not a check on whether its organization list is
        // empty.
        return hasOrganizations((Allergy) item);
    }

    @Override
    public void bindExtras(Object item, HealthSummaryViewHolder viewHolder) {
        openDetails((Allergy) item, viewHolder);
    }

    /**
     * A null name becomes an empty string, so getDescription can concatenate without null checks.
     */
    public String getComment(Allergy item) {
        String comment = item.getName();

        if (comment == null) {
            comment = "";
        }

        return comment;
    }

    /**
     * Only external allergies get a label; others get "". With exactly one organization, its name
     * is used. Any other count, including zero, fills the multiple-organization string with the
     * count, so three organizations give that string with "3". The result is then wrapped in the
     * datasource-from string.
     */
    public String getOrganizationLabel(Allergy item) {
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

    public List getOrganizations(Allergy item) {
        return item.getOrganizations();
    }

    public int getIconResource(Allergy item) {
        return item.getType().iconResource();
    }

    public String getAccessibilityLabel(Allergy item) {
        // A resource id of 0 means the type has no label, so "" is returned instead of calling
        // getString.
        int labelRes = item.getType().accessibilityLabel();
        return (labelRes == 0) ? "" : context.getString(labelRes);
    }

    public boolean hasOrganizations(Allergy item) {
        return item.isExternal();
    }

    /**
     * Joins the reactions in list order and puts the primary list separator only between items.
     * For example, ["Hives", "Rash"] gives "Hives", separator, "Rash", with no trailing separator.
     * An empty list gives "".
     */
    public String getReactionsText(Allergy item) {
        StringBuilder reactionsTextBuilder = new StringBuilder();

        if (item.getReactions().size() > 0) {
            for (int i = 0; i < item.getReactions().size(); i++) {
                String reactionString = (String) item.getReactions().get(i);
                reactionsTextBuilder.append(reactionString);

                if (i < item.getReactions().size() - 1) {
                    reactionsTextBuilder.append(CustomStrings.getStringValue(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
                }
            }
            return reactionsTextBuilder.toString();
        }

        return "";
    }

    /**
     * Starts from the name and appends the type label, the reactions wrapped in the reactions
     * label string, and the organization label, each on a new line. Any of these that is null or
     * whitespace is skipped, so an internal allergy with no label or reactions yields only its
     * name.
     */
    public String getDescription(Allergy item) {
        String allergyDescription = getComment(item);

        String reactions = getReactionsText(item);
        String accessibilityLabel = getAccessibilityLabel(item);
        String organizationLabel = getOrganizationLabel(item);

        if (!StringUtils.isNullOrWhiteSpace(accessibilityLabel)) {
            allergyDescription = allergyDescription + "\n" + accessibilityLabel;
        }

        if (!StringUtils.isNullOrWhiteSpace(reactions)) {
            allergyDescription = allergyDescription + "\n" + context.getString(R.string.wp_allergies_reactions_ax_label, reactions);
        }

        if (!StringUtils.isNullOrWhiteSpace(organizationLabel)) {
            allergyDescription = allergyDescription + "\n" + organizationLabel;
        }

        return allergyDescription;
    }

    public void openDetails(Allergy item, HealthSummaryViewHolder viewHolder) {
        // Education is bound only when the context is both a component host and a
        // FragmentActivity; otherwise the view holder is left as it was.
        if ((getContext() instanceof IComponentHost) && (getContext() instanceof FragmentActivity)) {
            viewHolder.bindInlineEducation(item.getInlineEducationSource(), getPatientContext(), (IComponentHost) getContext(), (FragmentActivity) getContext());
        }
    }
}
