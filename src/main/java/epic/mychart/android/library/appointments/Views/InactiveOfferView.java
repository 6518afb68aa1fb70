/*
 * Shows a single prompt text for an inactive wait-list offer. Each constructor inflates the layout
 * into this frame and looks up the prompt label, tinting its background when the current
 * organization has a theme; setViewModel later fills that label from an
 * InactiveWaitListItemViewModel.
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

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;
import epic.mychart.android.library.appointments.ViewModels.InactiveWaitListItemViewModel;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * A view to appear for inactive offers.
 */

public class InactiveOfferView extends FrameLayout implements DetailViewModelReceiver {
    // Private members
    private TextView promptLabel;

    // Constructors/initialization
    @Keep
    public InactiveOfferView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public InactiveOfferView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public InactiveOfferView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With this view as the root, View.inflate attaches the layout here and returns this same
        // view, so layout.findViewById searches this frame's own children.
        View layout = View.inflate(this.getContext(), R.layout.wp_appointment_inactive_offer_view, this);

        promptLabel = layout.findViewById(R.id.wp_inactive_offer_prompt_label);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme, the label keeps whatever background the layout gives it.
        if (theme != null) {
            promptLabel.setBackgroundColor(theme.getBrandedColor(this.getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    // DetailViewModelReceiver
    @Override
    public void setViewModel(@NonNull AppointmentBannerListener viewModel) {
        // Any other banner model is ignored, so the label keeps the text from the last matching
        // model, or the layout's own text if none has arrived yet.
        if (!(viewModel instanceof InactiveWaitListItemViewModel)) {
            return;
        }
        InactiveWaitListItemViewModel vm = (InactiveWaitListItemViewModel)viewModel;

        TextViewUtil.setText(promptLabel, vm.getWaitListText(this.getContext()));
    }
}
