/*
 * Shows a standalone wait-list offer: a prompt with the offer's expiration text, details of the
 * offered appointment, and accept and decline buttons that forward to an
 * AutoWaitListItemViewModel. initViews inflates the layout, wires both buttons and tints the
 * prompt; setViewModel then fills the prompt and appointment details and sets content
 * descriptions. Nothing is observed here, so later model changes appear only after another
 * setViewModel call.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCardModel;
import epic.mychart.android.library.appointments.ViewModels.AutoWaitListItemViewModel;
import epic.mychart.android.library.utilities.TextViewUtil;

public class StandAloneOfferView extends FrameLayout
        implements DetailViewModelReceiver {

    /**
     * Held so the button listeners, which are attached before any model exists, can find the
     * current model at click time; null until setViewModel accepts one.
     */
    private AutoWaitListItemViewModel viewModel;

    private TextView promptLabel;
    private WaitListAppointmentInfoView offerInfoView;
    private CoreButton acceptButton;
    private CoreButton declineButton;

    @Keep
    public StandAloneOfferView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public StandAloneOfferView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StandAloneOfferView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent and then added at MATCH_PARENT in both dimensions so it fills
        // this view; child lookups go through v, the inflated layout.
        View v = View.inflate(getContext(), R.layout.wp_standalone_offer_view, null);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        promptLabel = (TextView) v.findViewById(R.id.wp_wait_list_offer_prompt_label);
        offerInfoView = (WaitListAppointmentInfoView) v.findViewById(R.id.wp_offered_appointment_info_view);
        acceptButton = (CoreButton) v.findViewById(R.id.wp_accept_offer_text_view_button);
        declineButton = (CoreButton) v.findViewById(R.id.wp_decline_offer_text_view_button);

        InstrumentationCallbacks.setOnClickListenerCalled(acceptButton,new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before any model is set return without doing anything.
                AutoWaitListItemViewModel viewModel = getViewModel(StandAloneOfferView.this);
                if (viewModel == null) {
                    return;
                }
                viewModel.onAccept();
            }
        });
        // Decline follows the same rule as accept: the model is fetched per tap and skipped when
        // null.
        InstrumentationCallbacks.setOnClickListenerCalled(declineButton,new OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoWaitListItemViewModel viewModel = getViewModel(StandAloneOfferView.this);
                if (viewModel == null) {
                    return;
                }
                viewModel.onDecline();
            }
        });

        // Set prompt label background color
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // The prompt background uses the current organization's warning color; when no theme is
        // available the layout's own background stays.
        if (theme != null) {
            promptLabel.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    private void updateContentDescriptions(String label, String offerString, String acceptString, String declineString) {
        // Screen readers read the subviews through their own descriptions, not through the root view
        getRootView().setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        promptLabel.setContentDescription(label);
        // The offer details are announced as the new-appointment title, a line break, then the
        // schedule text passed in.
        offerInfoView.setContentDescription(getContext().getString(R.string.wp_wait_list_offer_new_appointment_title)+"\n"+offerString);
        acceptButton.setContentDescription(acceptString);
        declineButton.setContentDescription(declineString);
    }

    @Override
    public void setViewModel(@NonNull AppointmentBannerListener viewModel) {
        Context context = getContext();
        // Models of any other type are ignored, leaving the previous model and the shown content
        // in place.
        if (!(viewModel instanceof AutoWaitListItemViewModel)) return;
        this.viewModel = (AutoWaitListItemViewModel) viewModel;

        // Prompt
        TextViewUtil.setText(promptLabel, this.viewModel.getExpirationText(getContext()));

        // Appointment info
        AppointmentCardModel appt = this.viewModel.getItem();
        // Without an appointment item the details view is hidden, so details from an earlier offer
        // are not left on screen.
        if (appt == null) {
            offerInfoView.setVisibility(View.GONE);
        } else {
            offerInfoView.setVisibility(View.VISIBLE);
            offerInfoView.setViewModel(appt);
        }

        // Update the content descriptions
        updateContentDescriptions(this.viewModel.getExpirationText(context), this.viewModel.getScheduleText(context), this.viewModel.getAcceptButtonText(context), this.viewModel.getDeclineButtonText(context));
   }

   /**
    * Lets the click listeners made in initViews read the model through the view instance.
    */
   private static AutoWaitListItemViewModel getViewModel(StandAloneOfferView v) {
        return v.viewModel;
   }
}
