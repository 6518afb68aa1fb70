/*
 * Supplies the health summary list with three row kinds: immunizations, screenings, and a notice
 * row for every other item, null included. getItemViewType maps each item to 0, 1 or 2,
 * onCreateViewHolder builds the holder for that number, and onBindViewHolder fills it by checking
 * the item's runtime type. The text helpers formatDates, getDescription and buildSummary derive a
 * row's title, date line and spoken summary, and also back getPrimaryText, getSecondaryText and
 * getDetailText. Items and context are the inherited fields set through the constructor.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.List;

public class HealthSummaryAdapter2 extends HealthSummaryAdapter {

    public HealthSummaryAdapter2(Context context, List<HealthSummaryItem> items) {
        super(context, items);
    }

    @NonNull
    @Override
    public HealthSummaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewHolder
        HealthSummaryViewHolder holder;
        // These numbers must match getItemViewType: 0 is an immunization, 1 a screening, and any
        // other value gets the notice layout.
        switch (viewType) {
            case 0:
                // Immunization
                holder = super.onCreateViewHolder(parent, viewType);
                break;
            case 1:
                // Screening
                View screeningView = LayoutInflater.from(context).inflate(R.layout.wp_hsu_screening, parent, false);
                holder = new ScreeningViewHolder(screeningView);
                break;
            default:
                // "No immunizations" notice
                View notManuallyUpdatedView = LayoutInflater.from(context).inflate(R.layout.wp_hsu_no_immunizations_notice, parent, false);
                holder = new NoImmunizationsViewHolder(notManuallyUpdatedView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HealthSummaryViewHolder holder, int position) {
        // Binding checks the item's class rather than the view type, so notice items and nulls
        // bind nothing and their layout shows as inflated.
        HealthSummaryItem item = (HealthSummaryItem) items.get(position);
        if (item != null) {
            if (item instanceof Immunization) {
                // Immunizations
                Immunization immunization = (Immunization) item;

                String dates = formatDates(immunization);
                // The full summary becomes the cell's content description while the dates become
                // the visible subtitle; for a name "Flu" with dates A and B the title is "Flu",
                // the subtitle "A<sep>B" and the description "Flu\nA<sep>B" plus the heading line
                // if it is not blank.
                String subtitle = buildSummary(immunization);
                holder.bindTitleAndSubtitle(getDescription(immunization), dates, subtitle);

                // A resource id of 0 makes setIcon hide the icon.
                int iconRes = getIconRes(immunization);
                holder.setIcon(iconRes, getContext());

                // This flag alone decides whether the external-organization label and icon are
                // shown or hidden.
                boolean multipleSources = isHighlighted(immunization);
                List<OrganizationInfo> organizations = getTags(immunization);
                holder.bindExternalData(getHeading(immunization), multipleSources, organizations, getDescription(immunization), context);

                // Inline education is bound only when the context is both a component host and a
                // FragmentActivity; otherwise the education view is left unchanged.
                if (getContext() instanceof IComponentHost && getContext() instanceof FragmentActivity) {
                    holder.bindInlineEducation(immunization.getInlineEducationSource(), getPatientContext(), (IComponentHost)getContext(), (FragmentActivity) getContext());
                }
            } else if (item instanceof Screening) {
                // Screenings
                Screening screening = (Screening) item;
                ((ScreeningViewHolder)holder).bindScreening(screening, context);
            }
        }
    }

    @Override
    public String getDetailText(Object item) {
        return buildSummary((HealthSummaryItem)item);
    }

    @Override
    public String getPrimaryText(Object item) {
        return getDescription((HealthSummaryItem)item);
    }

    @Override
    public String getSecondaryText(Object item) {
        return formatDates((HealthSummaryItem)item);
    }

    /**
     * Joins description, dates and heading with newlines, skipping blank dates or heading but
     * always keeping the description first, so an empty description with dates "A" gives "\nA".
     */
    public String buildSummary(HealthSummaryItem item) {
        String description = getDescription(item);
        String dates = formatDates(item);
        String heading = getHeading(item);
        String summary = description;
        if (!StringUtils.isNullOrWhiteSpace(dates) ) {
            summary = summary + "\n" + dates ;
        }
        if (!StringUtils.isNullOrWhiteSpace(heading)) {
            summary = summary + "\n" + heading;
        }
        return summary;
    }

    /**
     * Converts the date array to a concatenated string.
     * @param item
     * @return
     */
    public String formatDates(HealthSummaryItem item) {
        // Non-immunizations, nulls and immunizations without dates all yield an empty string.
        if (item != null && item instanceof Immunization) {
            if (((Immunization) item).getDates().size() > 0) {
                // Join the formatted dates with the list separator
                StringBuilder dates = new StringBuilder();
                // The first date goes in without a separator and each later date is prefixed with
                // one, so three dates give "A<sep>B<sep>C".
                dates.append(DateUtil.formatDateDefault(context, ((Immunization) item).getDates().get(0)));
                for (int i = 1; i < ((Immunization) item).getDates().size(); i++) {
                    dates.append(CustomStrings.getStringValue(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
                    dates.append(DateUtil.formatDateDefault(context, ((Immunization) item).getDates().get(i)));
                }

                return dates.toString();
            }
        }
        return "";
    }

    /**
     * Returns the description of the item.
     * @param item
     * @return
     */
    public String getDescription(HealthSummaryItem item) {
        // Callers always get a non-null string, empty for a null name or any item that is not an
        // immunization.
        if (item != null && item instanceof Immunization) {
            if (((Immunization) item).getName() == null) {
                return "";
            } else {
                return ((Immunization) item).getName();
            }
        } else {
            return "";
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null items fall through to 2, the notice view type.
        HealthSummaryItem item = (HealthSummaryItem) items.get(position);
        if(item!= null) {
            if (item instanceof Immunization)
                return 0;
            if (item instanceof Screening)
                return 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including nulls, which render as notice rows.
        return items.size();
    }
}
