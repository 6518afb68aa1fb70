package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.ViewModels.ItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.PFIOViewModel;

/**
 * An item view whose action tap goes to a PFIOViewModel when one is set.
 */
public class PFIOView extends FutureDetailItemView implements OfferViewModelReceiver {
    // Private members
    private PFIOViewModel viewModel;

    // Constructors/initialization
    @Keep
    public PFIOView(Context context) {
        super(context);
    }

    public PFIOView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PFIOView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Overrides
    @Override
    public void onActionClick() {
        // A tap before a PFIOViewModel is set is ignored.
        PFIOViewModel vm = this.viewModel;
        if (vm != null) {
            vm.performAction();
        }
    }

    @Override
    public void setViewModel(@NonNull ItemViewModel viewModel) {
        // The base class binds every item model; only PFIOViewModel instances are kept to handle
        // the action.
        super.setViewModel(viewModel);

        if (viewModel instanceof PFIOViewModel) {
            this.viewModel = (PFIOViewModel)viewModel;
        }
    }
}
