/*
 * Fills one test result row from a TestResult on every bind. Each styled view is set on both
 * branches, so a recycled holder carries nothing over from its previous result. The read flag
 * drives bold or normal text and colours. Organization and detail access decide whether a preview
 * and provider photo are shown. A content description is built up step by step from the same facts
 * for accessibility services.
 */
package com.brivitra.patientengagement.testresults.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.interfaces.TestResultCallback;
import com.brivitra.patientengagement.testresults.models.TestResult;

public class TestResultItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    private final ImageView externalIcon;
    private final ImageView abnormalIcon;
    private final TextView subtitleView;
    private final TextView dateView;
    private final ProviderImageView providerPhoto;
    private final TextView previewView;
    private final UnreadIndicatorView unreadIndicator;
    private final View rootView;
    private final View separatorView;

    public TestResultItemViewHolder(@NonNull View itemView) {
        super(itemView);

        rootView = itemView;
        separatorView = itemView.findViewById(R.id.wp_testresultslistitem_separator);
        unreadIndicator = (UnreadIndicatorView)itemView.findViewById(R.id.wp_testresultslistitem_unread_indicator);
        titleView = (TextView)itemView.findViewById(R.id.wp_testresultslistitem_title);
        abnormalIcon = (ImageView)itemView.findViewById(R.id.wp_testresultslistitem_abnormal_indicator);
        externalIcon = (ImageView)itemView.findViewById(R.id.wp_external_data_icon);
        subtitleView = (TextView)itemView.findViewById(R.id.wp_testresultslistitem_subtitle);
        dateView = (TextView)itemView.findViewById(R.id.wp_testresultslistitem_date);
        providerPhoto = (ProviderImageView)itemView.findViewById(R.id.wp_testresultslistitem_photo);
        previewView = (TextView)itemView.findViewById(R.id.wp_testresultslistitem_previewbody);
    }

    /**
     * position is the adapter position, so when pre text sits at index 0, the first result row is
     * at 1 and shows a separator.
     */
    public void bind(final TestResult testResult, PatientContext patientContext, int position, final TestResultCallback listener) {
        Context context = rootView.getContext();
        // A null organization counts as not external, here and in the preview decision below.
        boolean isExternal = testResult.getOrganization() != null && testResult.getOrganization().isExternal();


        // Theme colours are resolved on every bind from the row's context. Unread rows use the
        // primary colour, read rows the secondary.
        int primaryTextColor = UiUtil.getColorFromAttribute(context, android.R.attr.textColorPrimary);
        int secondaryTextColor = UiUtil.getColorFromAttribute(context, android.R.attr.textColorSecondary);

        separatorView.setVisibility((position > 0) ? View.VISIBLE : View.GONE);
        titleView.setText(testResult.getName());
        if (testResult.getRead()) {
            titleView.setTypeface(null, Typeface.NORMAL);
        } else {
            titleView.setTypeface(null, Typeface.BOLD);
        }

        dateView.setText(DateUtil.getDateString(testResult.getResultDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
        if (testResult.getRead()) {
            dateView.setTextColor(secondaryTextColor);
            dateView.setTypeface(null, Typeface.NORMAL);
        } else {
            dateView.setTextColor(primaryTextColor);
            dateView.setTypeface(null, Typeface.BOLD);
        }

        // Blank or null orderedBy falls back to the fixed no-ordering-provider string.
        if (!StringUtils.isNullOrWhiteSpace(testResult.getOrderedBy())) {
            subtitleView.setText(testResult.getOrderedBy());
        } else {
            subtitleView.setText(R.string.wp_test_results_no_ordering_provider);
        }
        if (testResult.getRead()) {
            subtitleView.setTextColor(secondaryTextColor);
            subtitleView.setTypeface(null, Typeface.NORMAL);
        } else {
            subtitleView.setTextColor(primaryTextColor);
            subtitleView.setTypeface(null, Typeface.BOLD);
        }

        this.unreadIndicator.setUnread(!testResult.getRead());
        // A result with no type falls back to the lab result indicator style.
        if (testResult.getResultType() != null) {
            this.unreadIndicator.setStyle(testResult.getResultType().getUnreadIndicatorStyle());
        } else {
            this.unreadIndicator.setStyle(UnreadIndicatorView.UnreadIndicatorStyle.LAB_RESULT);
        }

        // INVISIBLE keeps the icon's space, so titles stay aligned whether or not a result is
        // abnormal.
        this.abnormalIcon.setVisibility(testResult.getAbnormal() ? View.VISIBLE : View.INVISIBLE);
        if (isExternal) {
            this.externalIcon.setVisibility(View.VISIBLE);
            // Tapping the external icon reports the result through onResultSelected, separately
            // from the row's own click, which the adapter sets.
            InstrumentationCallbacks.setOnClickListenerCalled(this.externalIcon, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onResultSelected(testResult);
                    }
                }
            });
        } else {
            this.externalIcon.setVisibility(View.GONE);
        }

        // Access stays false when the detail component is not registered. Only ACCESS_ALLOWED
        // counts; any other access result hides the preview.
        boolean hasTestResultDetailAccess = false;
        final ITestResultDetailComponentAPI resultDetailComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
        if (resultDetailComponentAPI != null) {
            hasTestResultDetailAccess = resultDetailComponentAPI.hasAccessToTestResultDetails(patientContext, testResult.getOrganization()) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        // All five checks must pass. Example: an unread, non-external result with a preview body
        // and allowed access still shows no preview if its details are hidden.
        boolean shouldPreviewBeShown = !testResult.getRead() &&
                !StringUtils.isNullOrWhiteSpace(testResult.getPreviewBody()) &&
                hasTestResultDetailAccess &&
                !testResult.isHideDetails() &&
                !isExternal;

        // Each later string resource takes the text built so far as its first argument. The order
        // is name and date, then abnormal, unread, ordering provider, external organization and
        // preview, and it decides the order in which accessibility services read the parts.
        String accessibilityText = context.getString(R.string.wp_test_results_accessibility_name_date, testResult.getName(), DateUtil.getDateString(testResult.getResultDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
        if (testResult.getAbnormal()) {
            accessibilityText = context.getString(R.string.wp_test_results_accessibility_abnormal, accessibilityText);
        }
        if (!testResult.getRead()) {
            accessibilityText = context.getString(R.string.wp_test_results_accessibility_unread, accessibilityText);
        }
        if (!StringUtils.isNullOrWhiteSpace(testResult.getOrderedBy())) {
            accessibilityText = context.getString(R.string.wp_test_results_accessibility_ordering_provider, accessibilityText, testResult.getOrderedBy());
        }
        if (isExternal) {
            // isExternal already ensured the organization is non-null.
            accessibilityText = context.getString(R.string.wp_test_results_accessibility_cell_external, accessibilityText, testResult.getOrganization().getOrganizationName());
        }
        if (shouldPreviewBeShown) {
            accessibilityText = context.getString(R.string.wp_test_results_accessibility_preview_text, accessibilityText, testResult.getPreviewBody());
        }
        rootView.setContentDescription(accessibilityText);

        if (shouldPreviewBeShown) {
            this.previewView.setText(testResult.getPreviewBody());
            this.previewView.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden, so a recycled row cannot reveal an old
            // preview.
            this.previewView.setText("");
            this.previewView.setVisibility(View.GONE);
        }

        // A photo needs both a shown preview and a non-blank preview name. Otherwise it is hidden.
        if (shouldPreviewBeShown && !StringUtils.isNullOrWhiteSpace(testResult.getPreviewName())) {
            this.providerPhoto.setVisibility(View.VISIBLE);
            this.providerPhoto.setProviderImage(testResult, testResult.getPreviewName(), patientContext);
        } else {
            this.providerPhoto.setVisibility(View.GONE);
        }
    }
}
