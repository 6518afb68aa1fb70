/*
 * Holds the views of one health summary row and binds them in separate steps the adapter calls in
 * turn: title and subtitle, icon, external-organization label, and inline education. Views are
 * looked up once in the constructor and then only updated by the bind methods. Tapping the
 * external label or icon opens a dialog listing the organizations, which requires the given
 * context to be a FragmentActivity.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.List;

public class HealthSummaryViewHolder extends RecyclerView.ViewHolder {
    private View healthSummaryCell;
    private MyChartTextView titleView;
    private MyChartTextView subtitleView;
    private ImageView iconView;
    private View titleContainer;
    private ImageView externalDataIcon;
    private MyChartTextView externalDataText;
    public InlineEducationView inlineEducationView;

    /**
     * findViewById returns null for any id missing from the inflated layout, so subclasses with
     * other layouts may leave some of these fields null; setIcon is the bind that checks for that.
     */
    public HealthSummaryViewHolder(View healthSummaryViewHolder) {
        super(healthSummaryViewHolder);
        healthSummaryCell = healthSummaryViewHolder.findViewById(R.id.wp_health_summary_cell);
        titleContainer = healthSummaryViewHolder.findViewById(R.id.wp_title_container);
        titleView = healthSummaryViewHolder.findViewById(R.id.wp_title_view);
        subtitleView = healthSummaryViewHolder.findViewById(R.id.wp_subtitle_view);
        iconView = healthSummaryViewHolder.findViewById(R.id.wp_health_summary_icon);
        externalDataIcon = healthSummaryViewHolder.findViewById(R.id.wp_external_data_icon);
        externalDataText = healthSummaryViewHolder.findViewById(R.id.wp_external_data_text);
        inlineEducationView = healthSummaryViewHolder.findViewById(R.id.wp_inline_ed);
    }

    /**
     * Bind the title and subtitle labels in the cell.
     * @param title
     * @param subtitle
     * @param altText Content description for the whole cell.
     */
    public void bindTitleAndSubtitle(String title, String subtitle, String altText) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        // An empty subtitle is collapsed with GONE so it takes no space under the title.
        if (!TextUtil.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        // The alt text goes on the whole cell, not on either label.
        healthSummaryCell.setContentDescription(altText);
    }

    /**
     * Bind the cell's icon image.
     * @param imageRes
     * @param context
     */
    public void setIcon(@DrawableRes int imageRes, Context context) {
        // When provider photos are unavailable the icon view keeps whatever image and visibility
        // it already had.
        if (!ProxyUser.isFeatureAvailable(EpicServicesAvailable2016.PROVIDER_PHOTOS)) {
            // Do not bind the icon if the server does not support it.
            return;
        }
        // There should always be a reference to the iconView, but if we know we are not going to
        // put anything into it, then just make it GONE
        if (iconView != null) {
            // A resource id of 0 means no icon, so the view is hidden instead of showing a stale
            // image.
            if (imageRes != 0) {
                iconView.setImageResource(imageRes);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When multipole is true the organization name is shown as a label with an icon, and title is
     * passed on to the organization dialog; when false both are hidden.
     */
    public void bindExternalData(String organizationName, boolean multipole, final List<OrganizationInfo> organizations, String title, final Context context) {
        if (multipole) {
            externalDataText.setText(organizationName);
            externalDataText.setVisibility(View.VISIBLE);

            // Defaults to an empty organization unless there is exactly one; with zero or two
            // organizations the logo is loaded for the empty object and the icon gets the generic
            // outside-organization description.
            OrganizationInfo organizationInfo = new OrganizationInfo();
            if (organizations != null && organizations.size() == 1) {
                organizationInfo = organizations.get(0);
            }
            if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2024.SHOULD_USE_ORG_LOGO_CE)) {
                CommunityUtil.loadOrganizationLogo(context, organizationInfo, externalDataIcon);
            } else {
                externalDataIcon.setImageResource(R.drawable.wp_external_data);
            }
            externalDataIcon.setVisibility(View.VISIBLE);
            if (!StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationName())) {
                externalDataIcon.setContentDescription(context.getString(R.string.wp_community_outside_organization_name_label, organizationInfo.getOrganizationName()));
            } else {
                externalDataIcon.setContentDescription(context.getString(R.string.wp_community_outside_organization_label));
            }
            // Icon and label open the same dialog with the full organization list, not just the
            // one chosen above.
            InstrumentationCallbacks.setOnClickListenerCalled(externalDataIcon, view -> showOrganizationPopup(organizations, title, context, view));
            InstrumentationCallbacks.setOnClickListenerCalled(externalDataText, view -> showOrganizationPopupFromText(organizations, title, context, view));
        } else {
            // Reset accessibility for icon view. Content description can already be set.
            externalDataIcon.setContentDescription("");
            // Both views are hidden together so no stale label or icon remains from an earlier
            // bind.
            externalDataText.setVisibility(View.GONE);
            externalDataIcon.setVisibility(View.GONE);
        }
    }

    public void bindInlineEducation(IInlineEducationSource inlineEducation, PatientContext context, IComponentHost componentHost, FragmentActivity activity) {
        // Without an education source this returns early and leaves the education view's
        // visibility unchanged.
        if (!inlineEducation.hasEducationSource()) {
            return;
        }
        // The view's own setter reports whether it could show the source, and that result decides
        // visibility and click handling.
        if (inlineEducationView.setInlineEducationSource(inlineEducation, componentHost, context, null, activity)) {
            View.OnClickListener clickListener = this::onInlineEducationClick;
            // With TalkBack on the education view itself is the click target; otherwise taps on
            // the title container trigger it.
            if (AccessibilityUtil.isTalkBackEnabled(activity)) {
                InstrumentationCallbacks.setOnClickListenerCalled(inlineEducationView, clickListener);
            } else {
                InstrumentationCallbacks.setOnClickListenerCalled(titleContainer, clickListener);
            }
            inlineEducationView.setVisibility(View.VISIBLE);
        } else {
            inlineEducationView.setVisibility(View.GONE);
        }
    }

    private void onInlineEducationClick(View view) {
        inlineEducationView.onInlineEducationViewClick();
    }

    /**
     * Casts the context to FragmentActivity, so any other context throws ClassCastException, then
     * shows the organization dialog under a fixed tag.
     */
    private static void showOrganizationPopup(List<OrganizationInfo> organizations, String title, Context context, View widget) {
        FragmentActivity activity = (FragmentActivity) context;
        DialogFragment dialog = CommunityDataSourceFragment.newInstance(organizations, title, true);
        String DIALOG_TAG = "OrganizationInfoPopup";
        dialog.show(activity.getSupportFragmentManager(), DIALOG_TAG);
    }

    /**
     * Behaves exactly like showOrganizationPopup, with the same dialog and tag.
     */
    private static void showOrganizationPopupFromText(List<OrganizationInfo> organizations, String title, Context context, View widget) {
        FragmentActivity activity = (FragmentActivity) context;
        DialogFragment dialog = CommunityDataSourceFragment.newInstance(organizations, title, true);
        String DIALOG_TAG = "OrganizationInfoPopup";
        dialog.show(activity.getSupportFragmentManager(), DIALOG_TAG);
    }
}
