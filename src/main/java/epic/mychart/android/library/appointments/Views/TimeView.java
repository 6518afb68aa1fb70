/*
 * Lays out the time block of an appointment: an arrival row with an optional contact icon, the
 * start time, the duration and a row of up to two icon buttons. setViewModel reads an
 * AppointmentActionButtonsViewModel once and sets text, styles, visibility and listeners. It does
 * not observe the model, so changes appear only after another call. The model is kept in a field
 * that the click listeners read when tapped, so they act on the model from the latest call.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentActionButtonsViewModel;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.Objects;

public class TimeView extends LinearLayout {
    /**
     * The last model passed to setViewModel. The click listeners read it when tapped rather than
     * capturing a model when they are created.
     */
    private AppointmentActionButtonsViewModel viewModel;

    private LinearLayout arrivalInfoContainer;
    private TextView arrivalTimeLabel;
    private ImageView earlyArrivalIcon;
    private TextView startTimeLabel;
    private TextView durationLabel;
    private LinearLayout iconButtonContainer;
    private CoreButton cancelButton;
    private CoreButton calendarButton;

    private void initViews() {
        View.inflate(getContext(), R.layout.wp_apt_future_appointment_time, this);
        this.arrivalInfoContainer = this.findViewById(R.id.wp_arrival_info_container);
        this.arrivalTimeLabel = this.findViewById(R.id.wp_arrival_time_label);
        this.earlyArrivalIcon = this.findViewById(R.id.wp_early_arrival_reason_button_image_view);
        this.startTimeLabel = this.findViewById(R.id.wp_start_time_label);
        this.durationLabel = this.findViewById(R.id.wp_duration_label);
        this.iconButtonContainer = this.findViewById(R.id.wp_icon_button_container);
        this.cancelButton = this.findViewById(R.id.wp_cancel_button);
        this.calendarButton = this.findViewById(R.id.wp_calendar_button);
        // Applied to the icon's drawable once, at inflation, not for each model.
        UiUtil.colorifyDrawable(getContext(), earlyArrivalIcon.getDrawable());
    }

    @Keep
    public TimeView(Context context) {
        super(context);
        initViews();
    }

    public TimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setViewModel(@NonNull final AppointmentActionButtonsViewModel viewModel) {
        this.viewModel = viewModel;
        final Context context = this.getContext();

        String titleText = viewModel.getTitleText(context);

        TextViewUtil.setText(arrivalTimeLabel, titleText);

        // A blank arrival title makes the start time the headline (Title3, primary color);
        // otherwise the start time becomes secondary callout text under the arrival line. The
        // color is set after the appearance because setTextAppearance also sets a text color,
        // which would otherwise replace it.
        if(StringUtils.isNullOrWhiteSpace(titleText)) {
            startTimeLabel.setTextAppearance(context, R.style.WP_Text_Title3);
            startTimeLabel.setTextColor(UiUtil.getColorFromAttribute(context, android.R.attr.textColorPrimary));
        } else {
            startTimeLabel.setTextAppearance(context, R.style.WP_Text_Callout_Secondary);
            startTimeLabel.setTextColor(UiUtil.getColorFromAttribute(context, android.R.attr.textColorSecondary));
        }

        // The early-arrival icon is shown and clickable only when a contact is available. Hiding
        // it also clears its listener, so a hidden icon has no click action left.
        if(viewModel.isContactAvailable(context)) {
            earlyArrivalIcon.setVisibility(VISIBLE);
            earlyArrivalIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppointmentActionButtonsViewModel viewModel = TimeView.this.viewModel;
                    if (viewModel != null) {
                        viewModel.notifyContact(context);
                    }
                }
            });
        } else {
            earlyArrivalIcon.setVisibility(GONE);
            earlyArrivalIcon.setOnClickListener(null);
        }

        // The arrival row is hidden only when both of its parts are empty. For example, a blank
        // title with no contact gives GONE, while a non-blank title or an available contact keeps
        // the row VISIBLE.
        if((StringUtils.isNullOrWhiteSpace(titleText) && !viewModel.isContactAvailable(context))) {
            arrivalInfoContainer.setVisibility(GONE);
        } else {
            arrivalInfoContainer.setVisibility(VISIBLE);
        }

        TextViewUtil.setText(startTimeLabel, viewModel.getDetailText(context));
        TextViewUtil.setText(durationLabel, viewModel.getSecondaryText(context));
        IconTextButtonViewModel cancelButtonViewModel = viewModel.getButton();
        if(cancelButtonViewModel == null) {
            cancelButton.setOnClickListener(null);
            cancelButton.setVisibility(GONE);
        } else {
            cancelButton.setVisibility(VISIBLE);
            // requireNonNull throws if the button model resolves no text.
            cancelButton.setText(Objects.requireNonNull(cancelButtonViewModel.getText(context)));
            cancelButton.setIcon(cancelButtonViewModel.getIconDrawable(context));
            // Tapping this button calls performRescheduleAction on the current model.
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppointmentActionButtonsViewModel viewModel = TimeView.this.viewModel;
                    if(viewModel != null) {
                        viewModel.performRescheduleAction();
                    }
                }
            });
        }
        // The content description is set whether or not the button is shown.
        cancelButton.setContentDescription(viewModel.getAccessibilityText(context));

        IconTextButtonViewModel secondaryButtonViewModel = viewModel.getSecondaryButton();
        if(secondaryButtonViewModel == null) {
            calendarButton.setOnClickListener(null);
            calendarButton.setVisibility(GONE);
        }
        else {
            calendarButton.setVisibility(VISIBLE);
            calendarButton.setText(Objects.requireNonNull(secondaryButtonViewModel.getText(context)));
            calendarButton.setIcon(secondaryButtonViewModel.getIconDrawable(context));

            // Tapping the calendar button calls onDetailsClicked on the current model.
            calendarButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppointmentActionButtonsViewModel viewModel = TimeView.this.viewModel;
                    if(viewModel != null) {
                        viewModel.onDetailsClicked();
                    }
                }
            });
        }
        // The button row is hidden only when neither button model exists; either one is enough to
        // show it.
        if(secondaryButtonViewModel == null && cancelButtonViewModel == null) {
            iconButtonContainer.setVisibility(GONE);
        } else {
            iconButtonContainer.setVisibility(VISIBLE);
        }
    }
}
