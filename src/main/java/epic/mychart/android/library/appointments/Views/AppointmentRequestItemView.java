/*
 * Renders one appointment request in one of two layouts, chosen by the view model's enabled flag:
 * an approved layout with a schedule button, or a pending layout with title, submission date,
 * status, linkified phone instructions and an optional follow-up action. Views are inflated and
 * themed once at construction, and setViewModel then fills them and wires the buttons. Both click
 * handlers read the model back through getViewModel at click time, so a view rebound to another
 * request notifies the newer model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentRequestViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.Objects;

/**
 * A view that displays an appointment request.
 *
 */

public class AppointmentRequestItemView extends FrameLayout implements DetailViewModelReceiver {
    ///
    // Private Vars
    ///
    private TextView titleView;
    private TextView dateView;
    private TextView statusView;
    private TextView additionalActionsInfoView;
    private TextView phoneTextView;
    private CoreButton additionalActionsButton;
    private TextView scheduleTextView;
    private CoreButton scheduleButton;
    private LinearLayout pendingLayout;
    private LinearLayout approvedLayout;
    private ImageView calendarImage;

    /**
     * Latest model passed to setViewModel, which the button click handlers read instead of
     * capturing it, so it must be replaced on every matching bind.
     */
    private AppointmentRequestViewModel viewModel;

    ///
    // Initialization
    ///

    @Keep
    public AppointmentRequestItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public AppointmentRequestItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AppointmentRequestItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the parent attaches the layout to the view itself, so the
        // returned view is this FrameLayout and the lookups search its new children.
        final View view = View.inflate(getContext(), R.layout.wp_apt_item_appointment_request, this);
        titleView = view.findViewById(R.id.wp_appointment_request_title);
        dateView = view.findViewById(R.id.wp_appointment_request_date);
        pendingLayout = view.findViewById(R.id.wp_appointment_request_pending_layout);
        statusView = view.findViewById(R.id.wp_appointment_request_status);
        additionalActionsInfoView = view.findViewById(R.id.wp_appointment_request_additional_actions_info);
        phoneTextView = view.findViewById(R.id.wp_appointment_request_phone_text);
        additionalActionsButton = view.findViewById(R.id.wp_appointment_request_additional_actions);
        approvedLayout = view.findViewById(R.id.wp_appointment_request_approved_layout);
        calendarImage = view.findViewById(R.id.wp_appointment_request_calendar_image);
        scheduleTextView = view.findViewById(R.id.wp_appointment_request_schedule_text);
        scheduleButton = view.findViewById(R.id.wp_appointment_request_schedule_button);

        // Branding is applied only when a theme exists for the current organization; without one
        // the layout's own colors stay.
        IPETheme ipeTheme = ContextProvider.getThemeForCurrentOrganization();
        if (ipeTheme != null) {
            this.setBackgroundColor(ipeTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            titleView.setTextColor(ipeTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    ///
    // Setting the view model
    ///

    @Override
    public void setViewModel(@NonNull AppointmentBannerListener viewModel) {
        // Other listener types are ignored, leaving the view showing whatever it was last bound
        // to.
        if (!(viewModel instanceof AppointmentRequestViewModel)) {
            return;
        }

        AppointmentRequestViewModel arViewModel = (AppointmentRequestViewModel) viewModel;
        this.viewModel = arViewModel;
        // Drops bindings registered earlier with this view as observer, so a recycled view stops
        // following the previous model.
        PEBindingManager.removeBindingsFromObserver(this);
        Context context = this.getContext();
        // Each branch hides the other layout explicitly, because a reused view may still show the
        // one from its last bind.
        if (arViewModel.getEnabled()) {
            pendingLayout.setVisibility(GONE);
            approvedLayout.setVisibility(VISIBLE);
            calendarImage.setImageResource(R.drawable.calendarwithcheckmark);

            TextViewUtil.setText(scheduleTextView, arViewModel.getScheduleText(context));

            scheduleButton.setVisibility(VISIBLE);
            scheduleButton.setText(R.string.wp_appointments_list_appointment_requests_schedule_button_label);
            InstrumentationCallbacks.setOnClickListenerCalled(scheduleButton, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppointmentRequestViewModel arViewModel = AppointmentRequestItemView.this.getViewModel();
                    if (arViewModel != null) {
                        arViewModel.notifyRequestSelected();
                    }
                }
            });
        } else {
            approvedLayout.setVisibility(GONE);
            pendingLayout.setVisibility(VISIBLE);
            TextViewUtil.setText(titleView, arViewModel.getPendingLabel(context));

            TextViewUtil.setText(dateView, arViewModel.getSubmittedDate(context));
            TextViewUtil.setText(statusView, arViewModel.getStatus(context));

            TextViewUtil.setText(phoneTextView, arViewModel.getPhoneInstructions(context));
            // Turns phone-number matches into tel: links. The match filter drops runs with too few
            // digits, and the transform filter keeps only digits and plus, so "(555) 123-4567"
            // links to tel:5551234567.
            Linkify.addLinks(
                    phoneTextView,
                    Patterns.PHONE,
                    "tel:",
                    Linkify.sPhoneNumberMatchFilter,
                    Linkify.sPhoneNumberTransformFilter
            );
            // Without LinkMovementMethod the link spans would render, but taps on them would not
            // be handled.
            phoneTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // The follow-up action is offered only when getFdiID() is non-empty; otherwise both
            // the button and its instructions are hidden.
            if (!TextUtil.isEmpty(arViewModel.getRequest().getFdiID())) {
                TextViewUtil.setText(additionalActionsInfoView, arViewModel.getActionInstructions(context));
                additionalActionsButton.setIcon(R.drawable.curved_arrow);
                additionalActionsButton.setVisibility(VISIBLE);
                // requireNonNull makes a null action label throw a NullPointerException here
                // instead of reaching setText.
                additionalActionsButton.setText(Objects.requireNonNull(arViewModel.getActionDetails(context)));
                InstrumentationCallbacks.setOnClickListenerCalled(additionalActionsButton, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppointmentRequestViewModel arViewModel = AppointmentRequestItemView.this.getViewModel();
                        // Both buttons end in the same notifyRequestSelected callback; the pending
                        // action differs from scheduling only in its label, icon and instructions.
                        if (arViewModel != null) { arViewModel.notifyRequestSelected(); }
                    }
                });
            } else {
                additionalActionsButton.setVisibility(GONE);
                additionalActionsInfoView.setVisibility(GONE);
            }
        }
    }

    ///
    // Package Protected Accessors
    ///

    AppointmentRequestViewModel getViewModel() {
        // Package-private so the anonymous click listeners can fetch the model that is current at
        // click time; null until the first matching bind.
        return viewModel;
    }

}
