/*
 * Base row for COVID history entries: it inflates one status-row layout into itself and holds the
 * icon, primary text, subtext and external-data icon. Subclasses fill these views through
 * bindStatus from their own setters, after the constructor has inflated them. setOrg separately
 * marks rows whose data came from an outside organization. Tapping that icon opens a data-source
 * dialog listing that one organization.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CovidStatusRowView extends LinearLayout {

    private ImageView statusIcon;
    private MyChartTextView primaryText;
    private MyChartTextView subtext;

    private ImageView externalDataIcon;

    /**
     * initViews runs inside this constructor, so every view field is set before any subclass code
     * runs, and an overriding getLayoutId executes before the subclass's own fields are
     * initialised.
     */
    public CovidStatusRowView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * An override can inflate a different layout, but it has to contain all four view ids looked
     * up in initViews; otherwise those lookups return null and bindStatus or setOrg fails on them.
     */
    @LayoutRes
    public int getLayoutId() {
        return R.layout.covid_status_hx_status_row;
    }

    private void initViews(Context context) {
        // With this view as root and attach on, inflate adds the layout's children to this
        // LinearLayout and returns this view, so row is the row itself.
        View row = inflate(context, getLayoutId(), this);

        statusIcon = row.findViewById(R.id.wp_covid_status_hx_status_icon);
        primaryText = row.findViewById(R.id.wp_covid_status_hx_status_primary_text);
        subtext = row.findViewById(R.id.wp_covid_status_hx_status_subtext);
        externalDataIcon = row.findViewById(R.id.wp_external_data_icon);
    }

    /**
     * Each call overwrites both texts, and the subtext and icon visibility are worked out again
     * every time. A null tint leaves the previous text color and icon color filter in place.
     */
    public void bindStatus(@Nullable String primaryTextString,
                           @Nullable String subtextString,
                           @Nullable @DrawableRes Integer icon,
                           @Nullable @ColorInt Integer tintColor) {
        primaryText.setText(primaryTextString);
        subtext.setText(subtextString);
        // A null or whitespace-only subtext hides the row's subtext; any other subtext shows it.
        if (StringUtils.isNullOrWhiteSpace(subtextString)) {
            subtext.setVisibility(GONE);
        } else {
            subtext.setVisibility(VISIBLE);
        }

        // A missing icon leaves the image INVISIBLE rather than GONE so the text keeps its
        // alignment; as with subtext, a present icon makes it visible again.
        if (icon != null) {
            statusIcon.setImageResource(icon);
            statusIcon.setVisibility(VISIBLE);
        } else {
            statusIcon.setVisibility(INVISIBLE);
        }

        if (tintColor != null) {
            primaryText.setTextColor(tintColor);
            statusIcon.setColorFilter(tintColor);
        }
    }

    private void onExternalOrgClicked(PEOrganizationInfo org, View v) {
        showOrganizationDialog(getContext(), org);
    }

    /**
     * A null or non-external organization hides the icon and stops there.
     */
    public void setOrg(PEOrganizationInfo org) {
        if (org == null || !org.isExternal()) {
            externalDataIcon.setVisibility(View.GONE);
            return;
        }

        // The organization logo is loaded only when ImageLoader allows it for the current context;
        // otherwise the icon keeps the drawable it already has but still becomes visible and
        // clickable.
        if (ImageLoader.shouldUseOrgLogoCE(ContextProvider.get().getContext())) {
            ImageLoader.displayOrganizationLogo(getContext(), org, externalDataIcon);
        }

        // The content description is the formatted outside-organization label with the
        // organization's name, which accessibility services read for the icon.
        externalDataIcon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label, org.getOrganizationName()));
        externalDataIcon.setVisibility(View.VISIBLE);
        externalDataIcon.setOnClickListener(view -> onExternalOrgClicked(org, view));
    }

    /**
     * Wraps the single organization in a list for the data-source fragment, titled with the
     * information-from string. The dialog is shown only when the context is a FragmentActivity,
     * whose support fragment manager hosts it under the h2g_pop_up tag; for any other context
     * nothing appears.
     */
    public void showOrganizationDialog(Context context, PEOrganizationInfo info) {
        List<PEOrganizationInfo> list = new ArrayList<>();
        list.add(info);

        DialogFragment dialogFragment = H2GDataSourceFragment.newInstance(list,
                getResources().getString(R.string.wp_infection_control_information_from),
                true,
                false);
        FragmentManager fragmentManager = null;
        if (context instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        if (null != fragmentManager) {
            dialogFragment.show(fragmentManager, "h2g_pop_up");
        }
    }
}
