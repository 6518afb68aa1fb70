/*
 * Binds one provider row with a name, a photo and a chevron, where the whole row passes taps to an
 * InpatientProviderEventHandler. A null provider hides the row instead.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.InpatientProviderEventHandler;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsProvider;

public class ProviderViewHolder extends RecyclerView.ViewHolder {
    private View root;

    private MyChartTextView nameView;
    private ProviderImageView imageView;
    private ImageView chevron;

    public ProviderViewHolder(View itemView) {
        super(itemView);
        root = itemView;
        findViews();
    }

    private void findViews() {
        nameView = (MyChartTextView) root.findViewById(R.id.event_details_appointment_provider_name);
        imageView = (ProviderImageView) root.findViewById(R.id.event_details_appointment_provider_image);
        chevron = (ImageView) root.findViewById(R.id.event_details_appointment_provider_chevron);
    }

    /**
     * provider is final so the anonymous listener can capture it. Each bind sets a new listener,
     * which replaces the previous row's provider.
     */
    public void bind(final InpatientEventDetailsProvider provider, PatientContext patientContext, final InpatientProviderEventHandler handler) {
        if (provider == null) {
            // Hiding only changes the root's visibility; a gone view takes no taps.
            root.setVisibility(View.GONE);
        } else {
            root.setVisibility(View.VISIBLE);
            nameView.setText(provider.getName());
            imageView.setProviderImage(provider, provider.getName(), patientContext);
            InstrumentationCallbacks.setOnClickListenerCalled(root, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.onProviderSelected(provider);
                }
            });

            // The chevron is tinted with the subtle text color through
            // InpatientTaskViewHolder.setIconTint.
            InpatientTaskViewHolder.setIconTint(chevron, itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
        }
    }
}
