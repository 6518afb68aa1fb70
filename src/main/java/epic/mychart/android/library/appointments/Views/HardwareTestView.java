/*
 * Future detail item whose action button calls onTestButtonClicked on its HardwareTestViewModel;
 * all display and binding come from FutureDetailItemView.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.ViewModels.HardwareTestViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemViewModel;

/**
 * Future detail item view backed by a HardwareTestViewModel, which is notified when the action button is tapped.
 */
public class HardwareTestView extends FutureDetailItemView {

    /**
     * Typed copy of the model, used only by onActionClick; it stays null until a
     * HardwareTestViewModel is set.
     */
    private HardwareTestViewModel viewModel32;

    @Keep
    public HardwareTestView(Context context) {
        super(context);
    }

    public HardwareTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HardwareTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onActionClick() {
        // A tap before any HardwareTestViewModel is set does nothing.
        if (viewModel32 != null) {
            viewModel32.onTestButtonClicked();
        }
    }

    @Override
    public void setViewModel(@NonNull ItemViewModel viewModel1) {
        // The base class binds first. Only this ItemViewModel overload records the typed model, so
        // a call through the FutureDetailItemViewModel overload leaves it unset.
        super.setViewModel(viewModel1);

        if (viewModel1 instanceof HardwareTestViewModel) {
            // Any other model type keeps the previously recorded reference.
            viewModel32 = (HardwareTestViewModel)viewModel1;
        }
    }
}
