/*
 * Shows a banner label on a video-visit appointment cell, with the label text and a leading icon
 * both driven by observables on a VideoVisitModeViewModel. initViews builds the banner and paints
 * it with the theme's tint color when a theme is available. setViewModel then replaces any earlier
 * bindings with two new ones.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.VideoVisitModeViewModel;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * Class that describes the view for the top label in the Telehealth upcoming appointment cell
 */

public class TelehealthVisitModeBannerView extends FrameLayout implements SectionViewModelReceiver {

    private TextView label;

    private void initViews() {
        // The layout is inflated without a parent, so the layout params of its XML root are
        // dropped; addView supplies full width and wrap-content height instead.
        View root = View.inflate(getContext(), R.layout.wp_future_appointment_video_indicator_view, null);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        label = root.findViewById(R.id.wp_video_visit_indicator_label);

        // With no organization theme, the layout keeps its own background.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            root.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    public TelehealthVisitModeBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TelehealthVisitModeBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Keep
    public TelehealthVisitModeBannerView(@NonNull Context context) {
        super(context);
        initViews();
    }

    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel viewModel) {
        // Other view model types are ignored. The return comes before the bindings are removed, so
        // bindings from an earlier call stay active.
        if (!(viewModel instanceof VideoVisitModeViewModel)) {
            return;
        }
        final VideoVisitModeViewModel visitModeViewModel = (VideoVisitModeViewModel) viewModel;

        PEBindingManager.removeBindingsFromObserver(this);

        visitModeViewModel.videoModeText.bindAndFire(this, new IPEChangeEventListener<TelehealthVisitModeBannerView, DisplayText>() {
            @Override
            public void onChange(@Nullable TelehealthVisitModeBannerView sender, @Nullable DisplayText oldDt, @Nullable DisplayText newDt) {
                if (sender.getContext() == null) { return;}

                // A null DisplayText leaves labelText null, which clears the label.
                String labelText = null;
                if (newDt != null) {
                    labelText = newDt.resolveString(sender.getContext());
                }
                sender.label.setText(labelText);
            }
        });

        visitModeViewModel.buttonIcon.bindAndFire(this, new IPEChangeEventListener<TelehealthVisitModeBannerView, Integer>() {
            @Override
            public void onChange(@Nullable TelehealthVisitModeBannerView sender, @Nullable Integer oldId, @Nullable Integer newId) {
                if (sender.getContext() == null) { return;}

                Drawable d = null;
                // An id of zero means no icon: d stays null, and the start drawable is removed.
                if (newId != 0) {
                    d = sender.getContext().getResources().getDrawable(newId);
                    // setCompoundDrawablesRelative draws the drawable at its current bounds, so
                    // without this call the icon would have no size. Here the icon is a 90 by 90
                    // pixel square, tinted white.
                    d.setBounds(0, 0, 90, 90);
                    d.setTint(getResources().getColor(R.color.wp_White));
                }
                sender.label.setCompoundDrawablesRelative(d, null, null, null);
            }
        });
    }

}
