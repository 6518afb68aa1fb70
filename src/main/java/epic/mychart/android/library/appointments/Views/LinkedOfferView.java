/*
 * Shows a wait-list offer beside the appointment it would replace: a prompt with the expiration
 * text, two appointment info views, and accept and decline buttons. Construction inflates and
 * wires the layout once, attaching click handlers that forward to whatever model is stored when
 * tapped. Both setViewModel overloads accept only a LinkedOfferViewModel. Each stores it and hands
 * it to one shared routine, which sets the prompt, rebinds the two appointment cards and sets the
 * accessibility descriptions.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCardModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.LinkedOfferViewModel;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * A view that shows a wait list offer next to the scheduled appointment.
 */

public class LinkedOfferView extends FrameLayout implements SectionViewModelReceiver, DetailViewModelReceiver {
    // Private members
    private TextView promptLabel;
    /**
     * Row whose first child may be moved to the end at construction, depending on the home page
     * feature.
     */
    private LinearLayout appointmentInfoLayout;
    private WaitListAppointmentInfoView scheduledAppointmentView;
    private WaitListAppointmentInfoView offeredAppointmentView;
    private CoreButton acceptButton;
    private CoreButton declineButton;
    /**
     * Last accepted model; the accept and decline handlers read it at tap time and do nothing
     * while it is null.
     */
    private LinkedOfferViewModel viewModel;

    // Constructors/initialization
    @Keep
    public LinkedOfferView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LinkedOfferView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LinkedOfferView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent, so the layout root's own layout parameters are not applied;
        // the addView call below supplies MATCH_PARENT in both directions instead.
        View layout = View.inflate(this.getContext(), R.layout.wp_linked_offer_view, null);
        this.addView(layout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Grab references
        appointmentInfoLayout = layout.findViewById(R.id.wp_appointment_info_linear_layout);
        promptLabel = layout.findViewById(R.id.wp_wait_list_offer_prompt_label);
        scheduledAppointmentView  = layout.findViewById(R.id.wp_scheduled_appointment_info_view);
        offeredAppointmentView = layout.findViewById(R.id.wp_offered_appointment_info_view);
        acceptButton = layout.findViewById(R.id.wp_accept_offer_text_view_button);
        declineButton = layout.findViewById(R.id.wp_decline_offer_text_view_button);

        // Setup listeners
        InstrumentationCallbacks.setOnClickListenerCalled(acceptButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkedOfferViewModel vm = viewModel;
                if (vm == null) { return; }
                vm.acceptOffer();
            }
        });

        InstrumentationCallbacks.setOnClickListenerCalled(declineButton,new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkedOfferViewModel vm = viewModel;
                if (vm == null) { return; }
                vm.declineOffer();
            }
        });

        // Without the home page feature, the first child moves to the end.
        if (!ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.HomePage)) {
            // Runs once per view at construction, so the order stays as chosen then. For children
            // [A, B, C] the result is [B, C, A].
            View arrowView = appointmentInfoLayout.getChildAt(0);
            appointmentInfoLayout.removeViewAt(0);
            appointmentInfoLayout.addView(arrowView);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme, the prompt keeps the layout's background.
        if (theme != null) {
            promptLabel.setBackgroundColor(theme.getBrandedColor(this.getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    /**
     * Shared by both setViewModel overloads; each stores vm in the field first so that the click
     * handlers see it.
     */
    private void setViewModelInternal(@NonNull LinkedOfferViewModel vm) {
        Context context = LinkedOfferView.this.getContext();
        // The prompt text and the content descriptions are read once per setViewModel call and are
        // not bound, so they change only when a model is set again.
        TextViewUtil.setText(promptLabel, vm.getExpirationText(LinkedOfferView.this.getContext()));

        // Removes the bindings held for this view before the two cards are bound to the new model.
        PEBindingManager.removeBindingsFromObserver(this);

        vm.offer.bindAndFire(this, new IPEChangeEventListener<LinkedOfferView, AppointmentCardModel>() {
            @Override
            public void onChange(LinkedOfferView view, AppointmentCardModel oldValue, AppointmentCardModel newValue) {
                // A null offer hides the offered appointment view; otherwise the view is shown and
                // given the card model. The scheduled view below follows the same rule for
                // waitListItem.
                if (newValue == null) {
                    view.offeredAppointmentView.setVisibility(View.GONE);
                } else {
                    view.offeredAppointmentView.setVisibility(View.VISIBLE);
                    view.offeredAppointmentView.setViewModel(newValue);
                }
            }
        });

        vm.waitListItem.bindAndFire(this, new IPEChangeEventListener<LinkedOfferView, AppointmentCardModel>() {
            @Override
            public void onChange(LinkedOfferView view, AppointmentCardModel oldValue, AppointmentCardModel newValue) {
                if (newValue == null) {
                    view.scheduledAppointmentView.setVisibility(View.GONE);
                } else {
                    view.scheduledAppointmentView.setVisibility(View.VISIBLE);
                    view.scheduledAppointmentView.setViewModel(newValue);
                }
            }
        });

        // Argument order matters: the offer time text goes to the offered view, the selected slot
        // text goes to the scheduled view, and the keep text describes the decline button.
        setContentDescriptions(
            vm.getExpirationText(context),
            vm.getOfferTimeText(context),
            vm.getSelectedSlotText(context),
            vm.getAcceptButtonText(context),
            vm.getKeepButtonText(context)
        );
    }

    @Override
    public void setViewModel(@NonNull AppointmentBannerListener viewModel) {
        if (!(viewModel instanceof LinkedOfferViewModel)) {
            return;
        }
        LinkedOfferViewModel vm = (LinkedOfferViewModel)viewModel;
        // Stored before the shared routine runs, so a tap during or after binding reaches this
        // model.
        this.viewModel = vm;
        setViewModelInternal(vm);
    }

    // SectionViewModelReceiver
    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel viewModel) {
        // Same rule as the banner overload: only LinkedOfferViewModel is accepted.
        if (!(viewModel instanceof LinkedOfferViewModel)) {
            // Leaves the stored model and all displayed content unchanged.
            return;
        }
        LinkedOfferViewModel vm = (LinkedOfferViewModel)viewModel;
        this.viewModel = vm;
        setViewModelInternal(vm);
    }

    private void setContentDescriptions(String promptText, String appointmentText, String waitListText, String acceptButtonText, String keepButtonText) {
        // The root view itself is not important for accessibility; the children carry the descriptions
        this.getRootView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        promptLabel.setContentDescription(promptText);

        // Each card's description is its section title, a newline, then the passed text, for
        // example "<new appointment title>\n<offer time text>", so the title is read before the
        // details.
        offeredAppointmentView.setContentDescription((getContext().getString(R.string.wp_wait_list_offer_new_appointment_title) + "\n" + appointmentText));
        scheduledAppointmentView.setContentDescription(getContext().getString(R.string.wp_wait_list_offer_scheduled_appointment_title)  + "\n" + waitListText);

        acceptButton.setContentDescription(acceptButtonText);
        // The decline button is described by the model's keep-button text.
        declineButton.setContentDescription(keepButtonText);
    }

}
