package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;
import epic.mychart.android.library.appointments.ViewModels.VisitGuideItemViewModel;

/**
 * A view that can be used to display a single PVG
 */
public class VisitGuideItemView extends FrameLayout implements DetailViewModelReceiver {
    private TextView mainLabel;
    private VisitGuideItemViewModel viewModel;

    /**
     * Class constructor, called from code.
     *
     * @param context The context this view will be running in.
     */
    @Keep
    public VisitGuideItemView(Context context) {
        super(context);
        init();
    }

    /**
     * First of two Attribute-based constructors.
     *
     * @param context The context this view will be running in.
     * @param attrs   The attributes provided to the view.
     */
    public VisitGuideItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Second of two Attribute-based constructors.
     *
     * @param context  The context this view will be running in.
     * @param attrs    The attributes provided to the view.
     * @param defStyle The specifically requested style, if given.
     */
    public VisitGuideItemView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Populates the view from the appropriate layout.  Aggregates all of the class's subviews for later reference.
     */
    private void init() {
        // The cast requires the root of the layout to be a LinearLayout, or inflation fails with a
        // ClassCastException.
        LinearLayout bannerView = (LinearLayout) inflate(getContext(), R.layout.wp_apt_pvg_list_cell, null);
        addView(bannerView);
        mainLabel = bannerView.findViewById(R.id.wp_visit_guide_view_main_label);
        // The click listener is set once at construction and reads the model at click time, so
        // clicks before setViewModel do nothing.
        InstrumentationCallbacks.setOnClickListenerCalled(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VisitGuideItemViewModel itemViewModel = VisitGuideItemView.this.viewModel;
                if (itemViewModel == null) {
                    return;
                }
                itemViewModel.onClicked();
            }
        });
        // The icon tint and the warning background are applied only when an organization theme
        // exists; otherwise the layout defaults stay.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            ImageView imageView = bannerView.findViewById(R.id.wp_pvg_cell_icon);
            UiUtil.colorifyDrawable(getContext(), imageView.getDrawable());
            bannerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    @Override
    public void setViewModel(@NonNull AppointmentBannerListener viewModel) {
        // Any other model type is ignored, which leaves both the label and the stored model
        // unchanged.
        if (!(viewModel instanceof VisitGuideItemViewModel)) {
            return;
        }
        this.viewModel = (VisitGuideItemViewModel) viewModel;
        this.mainLabel.setText(this.viewModel.getVisitGuideLabel(getContext()));
    }
}
