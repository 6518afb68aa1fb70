/*
 * Binds one inpatient task row: it sets the status icon and completion text, and colors the status
 * text by whether the task is completed, using the current organization's theme. When a
 * documenting provider exists, it shows and tints the provider line and chevron and makes the
 * whole row clickable to pass that provider to the handler. The views are looked up once in the
 * constructor, while bind runs again each time a recycled holder gets new details. For that reason
 * the provider branch always sets both visibility and the click listener, whichever way it goes.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.InpatientProviderEventHandler;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;

public class InpatientTaskViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private ImageView statusIcon;
    private MyChartTextView statusText;
    private MyChartTextView providerText;
    private ImageView providerChevron;

    /**
     * Must run after rootView is assigned, which the constructor does before calling it.
     */
    private void findViews() {
        statusIcon = rootView.findViewById(R.id.event_details_task_status_icon);
        statusText = rootView.findViewById(R.id.event_details_task_status_text);
        providerText = rootView.findViewById(R.id.event_details_task_status_provider);
        providerChevron = rootView.findViewById(R.id.event_details_task_status_provider_chevron);
    }

    public void bind(final InpatientTaskEventDetails details,
                     final EncounterContext encounterContext,
                     final InpatientProviderEventHandler providerEventHandler
    ) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Text color is applied only when both a status and a theme exist; otherwise the text
        // keeps whatever color it already had.
        if (details.getStatus() != null && theme != null) {
            // Every status other than COMPLETED gets the negative color, not just explicit failure
            // states.
            if (details.getStatus() == InpatientTaskEventDetails.Status.COMPLETED) {
                statusText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
            } else {

                statusText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
            }
        }

        // The icon must be set before any setIconTint call below, because the tint is applied to
        // the drawable currently in the ImageView.
        statusIcon.setImageResource(details.getStatusIconResource());
        statusText.setText(details.getCompletionText(rootView.getContext()));

        // Whether a documenting provider exists decides if the row is interactive at all.
        if (details.getCompletedByProvider() != null) {
            providerText.setText(rootView.getContext().getString(R.string.wp_happening_soon_task_details_documented_by, details.getCompletedByProvider().getName()));

            providerText.setVisibility(View.VISIBLE);
            providerChevron.setVisibility(View.VISIBLE);


            // The chevron uses a fixed subtle text color from resources, regardless of the
            // organization theme.
            int chevronColor = itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor);
            setIconTint(providerChevron, chevronColor);

            // The status icon is tinted only in this provider branch, so rows without a provider
            // show the icon's own colors.
            if (theme != null) {
                if (details.getStatus() == InpatientTaskEventDetails.Status.COMPLETED) {
                    setIconTint(statusIcon, theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                } else {
                    setIconTint(statusIcon, theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                }
            }

            // The listener captures details and providerEventHandler, so the handler must be
            // non-null whenever a provider is present.
            InstrumentationCallbacks.setOnClickListenerCalled(rootView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    providerEventHandler.onProviderSelected(details.getCompletedByProvider());
                }
            });

        } else {
            providerText.setVisibility(View.GONE);
            providerChevron.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row from still reporting the previous item's
            // provider.
            InstrumentationCallbacks.setOnClickListenerCalled(rootView, null);
        }
    }

    /**
     * SRC_ATOP paints the color only over the drawable's opaque pixels, keeping its shape; a null
     * drawable here throws NullPointerException.
     */
    public static void setIconTint(ImageView icon, int color) {
        Drawable d = icon.getDrawable();
        d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    public InpatientTaskViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        findViews();
    }
}
