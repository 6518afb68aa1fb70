/*
 * Inflates and fills the provider detail layout, decides which parts to show, and forwards button
 * taps to a listener. All of the work happens in the constructor, which sets the photo, external
 * badge, name, role, specialty, external organization list and the message and schedule buttons
 * from the provider and from feature checks. Only buttons that stay visible are wired to this
 * object as click handler. onClick then passes the stored provider to whichever listener
 * setListener registered, or does nothing if none was set.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.images.ImageLoader;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.List;

/**
 * Builds and manages the view displaying details for a care team group member.
 */

public class ProviderDetailView implements View.OnClickListener {

    /**
     * Callbacks for the two actions; the dialog fragment implements them to open messaging or
     * scheduling.
     */
    public interface ProviderActionListener {
        void onSchedule(Provider provider);
        void onMessage(Provider provider);
    }

    private ProviderActionListener listener;
    private Provider provider;
    /**
     * Inflated in the constructor with no parent; callers attach it by way of getRootView.
     */
    private View rootView;

    public View getRootView(){
        return rootView;
    }

    /**
     * Can be set after construction, because a click reads listener only at the time it happens.
     */
    public void setListener(ProviderActionListener listener){
        this.listener = listener;
    }

    public ProviderDetailView(Context context, Provider provider, boolean allowMessage, boolean allowSchedule) {
        this.provider = provider;
        // Inflating with a null parent means the layout params of the XML root are not applied
        // until a container adds the view.
        rootView = LayoutInflater.from(context).inflate(R.layout.wp_spr_patient_providers_detail_fragment, null);
        ProviderImageView pivImage = rootView.findViewById(R.id.wp_fragment_pt_providers_photo);
        // A photo that cannot be loaded removes the image view entirely instead of leaving an
        // empty space.
        if (ImageLoader.canLoadImage(provider)) {
            pivImage.loadImage(provider, provider.getName());
        } else {
            pivImage.setVisibility(View.GONE);
        }

        // Show the external data badge for external providers when the feature is available
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            ImageView externalProviderBadge = rootView.findViewById(R.id.wp_fragment_provider_external_data_badge);

            if (provider.isExternalOrganization()) {
                // Adding padding to keep the photo clear of the badge
                RelativeLayout providerPhotoLayout = rootView.findViewById(R.id.wp_fragment_pt_providers_detail_photo_group);
                // Converts 8dp to pixels, rounded to the nearest: at density 2.0 this gives
                // (int)(16 + 0.5) = 16 px of end padding.
                float density = context.getResources().getDisplayMetrics().density;
                providerPhotoLayout.setPaddingRelative(0, 0, (int) (8.0f * density + 0.5f), 0);

                externalProviderBadge.setVisibility(View.VISIBLE);
            }
        }

        TextView ptnTitle = rootView.findViewById(R.id.wp_fragment_pt_providers_title);
        ptnTitle.setText(provider.getName());

        TextView tvType = rootView.findViewById(R.id.wp_fragment_pt_providers_type);
        TextViewUtil.setText(tvType, provider.getRoleTitle(context));

        TextView tvSpecialty = rootView.findViewById(R.id.wp_fragment_pt_providers_specialty);
        TextViewUtil.setText(tvSpecialty, provider.getSpecialtyName());

        Button btnMessage = rootView.findViewById(R.id.wp_fragment_pt_providers_detail_message);
        // The message button needs both the provider's permission and the caller's allowMessage.
        // External providers also hide it unless external access is allowed.
        if (provider.canMessage() && allowMessage) {
            if (provider.isExternalOrganization() && !TextViewUtil.isExternalAccessAllowed()) {
                btnMessage.setVisibility(View.GONE);
            } else {
                // The message button is wired to onClick only on this path.
                InstrumentationCallbacks.setOnClickListenerCalled(btnMessage, this);
            }
        } else {
            btnMessage.setVisibility(View.GONE);
        }

        // Populate external orgs into a vertical linear layout list
        if (provider.isExternalOrganization()) {
            //noinspection ConstantConditions
            LinearLayout orgsList = rootView.findViewById(R.id.wp_fragment_pt_providers_external_org_list);
            // Each organization becomes one inflated text row, appended in list order; an empty
            // list leaves the layout with no rows.
            List<OrganizationInfo> organizations = provider.getOrganizations();

            //noinspection ConstantConditions
            for (OrganizationInfo org : organizations) {
                TextView textView = (TextView)LayoutInflater.from(context).inflate(R.layout.wp_empty_text_view, null);
                textView.setText(org.getOrganizationName());

                textView.setTextAppearance(context, R.style.WP_Text_Subhead_Secondary);

                textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                orgsList.addView(textView);
            }
        }

        Button btnSchedule = rootView.findViewById(R.id.wp_fragment_pt_providers_detail_schedule);
        // Scheduling needs all five checks: allowSchedule, a direct or request option on the
        // provider, service-level scheduling, the CARETEAM_SCHEDULING feature and new scheduling
        // on the provider.
        if (allowSchedule &&
                (provider.canScheduleDirectly() || provider.canRequestAppointment()) &&
                AppointmentService.canSchedule() &&
                ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.CARETEAM_SCHEDULING) &&
                provider.isNewSchedulingEnabled()) {
            // The direct scheduling label wins when both options are available; the request label
            // is used only otherwise.
            if (provider.canScheduleDirectly()) {
                btnSchedule.setText(R.string.wp_fragment_pt_providers_detail_schedule);
            } else if (provider.canRequestAppointment()) {
                btnSchedule.setText(R.string.wp_fragment_pt_providers_detail_request);
            }
            // Same external-access rule as the message button.
            if (provider.isExternalOrganization() && !TextViewUtil.isExternalAccessAllowed()) {
                btnSchedule.setVisibility(View.GONE);
            } else {
                InstrumentationCallbacks.setOnClickListenerCalled(btnSchedule, this);
            }
        } else {
            btnSchedule.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by id; a click with no listener set is dropped.
        if (listener != null) {
            if (view.getId() == R.id.wp_fragment_pt_providers_detail_message) {
                listener.onMessage(provider);
            } else if (view.getId()== R.id.wp_fragment_pt_providers_detail_schedule) {
                listener.onSchedule(provider);
            }
        }
    }
}
