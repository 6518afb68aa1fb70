/*
 * Renders the arrival status row of an upcoming-appointment cell: a title, body text, a status
 * icon, a colored background and an optional action button. setViewModel accepts only an
 * ArrivalBannerViewModel, clears earlier bindings and binds seven observables, each updating one
 * part of the row. Four of the bindings ignore a null value and keep what was shown before. A null
 * title or body is passed on to TextViewUtil.setText. The model is stored in a field so that the
 * action button's click listener reaches the latest one.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.ArrivalBannerViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.Objects;

/**
 * Class that describes the view for the status row in the cell for an WP Upcoming appointment
 */
public class UpcomingAppointmentArrivalView extends FrameLayout implements SectionViewModelReceiver {

    private LinearLayout rootLayout;
    private TextView titleLabel;
    private TextView bodyLabel;
    private CoreButton actionButton;
    private ImageView statusIcon;
    /**
     * Kept for the action button's click listener, which reads it at tap time.
     */
    private ArrivalBannerViewModel viewModel;

    private void initViews() {
        View root = View.inflate(getContext(), R.layout.wp_upcoming_appt_arrival_view, this);
        rootLayout = root.findViewById(R.id.wp_check_in_status_root_linearlayout);
        titleLabel = root.findViewById(R.id.wp_check_in_status_title);
        bodyLabel = root.findViewById(R.id.wp_check_in_status_body);
        actionButton = root.findViewById(R.id.wp_check_in_status_action_button);
        statusIcon = root.findViewById(R.id.wp_check_in_status_icon);
    }

    @Keep
    public UpcomingAppointmentArrivalView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public UpcomingAppointmentArrivalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UpcomingAppointmentArrivalView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel viewModel) {
        // Other model types return before the field is set or the bindings are removed, so the
        // previous model and its bindings stay in place.
        if (!(viewModel instanceof ArrivalBannerViewModel)) { return; }
        this.viewModel = (ArrivalBannerViewModel) viewModel;

        // Clears the bindings of an earlier model, so a reused row follows only the new one.
        PEBindingManager.removeBindingsFromObserver(this);

        this.viewModel.titleText.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentArrivalView, DisplayText>() {

            @Override
            public void onChange(@Nullable UpcomingAppointmentArrivalView sender, @Nullable DisplayText oldDt, @Nullable DisplayText title) {
                // A null title passes null to TextViewUtil.setText; otherwise the DisplayText is
                // resolved against the view's context.
                String titleString = title == null ? null : title.resolveString(sender.getContext());

                TextViewUtil.setText(sender.titleLabel, titleString);
            }
        });

        this.viewModel.nextStepText.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentArrivalView, DisplayText>() {
            @Override
            public void onChange(@Nullable UpcomingAppointmentArrivalView sender, @Nullable DisplayText oldDt, @Nullable DisplayText bodyText) {
                String body = bodyText == null ? null : bodyText.resolveString(sender.getContext());

                TextViewUtil.setText(sender.bodyLabel, body);
            }
        });

        // tintColor colors only the title text, and takes a color value, not a resource id. Null
        // keeps the current color.
        this.viewModel.tintColor.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentArrivalView, Integer>() {
            @Override
            public void onChange(@Nullable UpcomingAppointmentArrivalView sender, @Nullable Integer oldId, @Nullable Integer textColor) {
                if(textColor != null) {
                    titleLabel.setTextColor(textColor);
                }
            }
        });

        this.viewModel.backgroundColor.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentArrivalView, Integer>() {
            @Override
            public void onChange(@Nullable UpcomingAppointmentArrivalView sender, @Nullable Integer oldId, @Nullable Integer color) {
                // The color is applied only when the layout's background is a GradientDrawable.
                // Only the fill changes and the drawable's shape is kept. Any other background, or
                // a null color, leaves the background as it was.
                Drawable d = rootLayout.getBackground();
                if (d instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) d;
                    if(color != null) {
                        gradientDrawable.setColor(color);
                    }
                }
            }
        });

        this.viewModel.iconRes.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentArrivalView, Integer>() {
            @Override
            public void onChange(@Nullable UpcomingAppointmentArrivalView sender, @Nullable Integer oldId, @Nullable Integer newId) {
                // A null id keeps the icon already shown.
                if(newId != null) {
                    statusIcon.setImageResource(newId);
                }
            }
        });

        this.viewModel.isVisible.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentArrivalView, Boolean>() {
            @Override
            public void onChange(@Nullable UpcomingAppointmentArrivalView sender, @Nullable Boolean oldId, @Nullable Boolean isButtonEnabled) {
                // isVisible controls the action button: only true shows it, and null or false hide
                // it. The listener is attached each time the button is shown and is left in place
                // when the button is hidden.
                if(isButtonEnabled != null && isButtonEnabled) {
                    actionButton.setVisibility(VISIBLE);

                    actionButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The field is read at tap time, so the listener acts on the model
                            // from the most recent setViewModel call that had the right type.
                            ArrivalBannerViewModel arrivalBannerViewModel = UpcomingAppointmentArrivalView.this.viewModel;
                            if (arrivalBannerViewModel == null) { return; }
                            arrivalBannerViewModel.onBannerClicked();
                        }
                    });
                } else {
                    actionButton.setVisibility(GONE);
                }
            }
        });

        this.viewModel.buttonText.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentArrivalView, DisplayText>() {
            @Override
            public void onChange(@Nullable UpcomingAppointmentArrivalView sender, @Nullable DisplayText oldId, @Nullable DisplayText actionButtonText) {
                // A null DisplayText keeps the current button text. A non-null one that resolves
                // to null makes requireNonNull throw.
                if(actionButtonText != null) {
                    actionButton.setText(Objects.requireNonNull(actionButtonText.resolveString(sender.getContext())));
                }
            }
        });

    }
}
