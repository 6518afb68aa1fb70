/*
 * Shows one row of the organization list for vaccine sync: the organization's name, with a warning
 * icon and message when it has unreconciled vaccinations or a check icon otherwise. The
 * constructor inflates the layout and finds the views, and bind fills them and can be called again
 * on the same row.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncOrganizationInfo;

public class VaccineSyncOrganizationRowView extends LinearLayout {

    public int getLayoutId() {
        return R.layout.vaccine_sync_enabled_organization_row;
    }

    //region views
    private ImageView icon;
    private MyChartTextView title;
    private MyChartTextView warningText;
    //endregion

    private void initViews(Context context) {
        // Inflates with this view as the root so the children attach directly to it.
        View view = View.inflate(context, getLayoutId(), this);

        icon = (ImageView) view.findViewById(R.id.covid_vaccine_sync_row_icon);
        title = (MyChartTextView) view.findViewById(R.id.covid_vaccine_sync_row_title);
        warningText = (MyChartTextView) view.findViewById(R.id.covid_vaccine_sync_row_warning);
    }

    /**
     * Returns with the row unchanged when there is no context; both branches set the icon, its
     * description and the warning text, so binding a reused row leaves nothing from its previous
     * data.
     */
    public void bind(QueryAndSyncOrganizationInfo queryAndSyncOrganizationInfo) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        title.setText(queryAndSyncOrganizationInfo.getOrganizationName());
        // A true flag shows the warning icon with its description and makes the
        // unreconciled-vaccines message visible.
        if(queryAndSyncOrganizationInfo.hasUnreconciledVaccinations()){
            icon.setImageResource(R.drawable.warning_banner_icon);
            icon.setContentDescription(context.getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
            warningText.setText(context.getString(R.string.wp_infection_control_update_sources_warning_unreconciled_vaccines));
            warningText.setVisibility(VISIBLE);
        }
        else{
            // The check mark carries no content description of its own, so a reused row's is cleared.
            icon.setImageResource(R.drawable.wp_icon_circle_check_outline);
            icon.setContentDescription(null);
            // The warning text is emptied as well as hidden.
            warningText.setText("");
            warningText.setVisibility(GONE);
        }
    }

    /**
     * initViews runs here, so the views exist before any call to bind.
     */
    public VaccineSyncOrganizationRowView(Context context) {
        super(context);

        initViews(context);
    }
}
