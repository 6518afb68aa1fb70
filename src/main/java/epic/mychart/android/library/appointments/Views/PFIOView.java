package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.ViewModels.ItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.FuturePfioViewModel;

/**
 * An item view whose action tap goes to a FuturePfioViewModel when one is set.
 */
public class PFIOView extends FutureDetailItemView implements OfferViewModelReceiver {
    // Private members
    private FuturePfioViewModel viewModel;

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
        // A tap before a FuturePfioViewModel is set is ignored.
        FuturePfioViewModel vm = this.viewModel;
        if (vm != null) {
            vm.onButtonClicked();
        }
    }

    @Override
    public void setViewModel(@NonNull ItemViewModel viewModel) {
        // The base class binds every item model; only FuturePfioViewModel instances are kept to handle
        // the action.
        super.setViewModel(viewModel);

        if (viewModel instanceof FuturePfioViewModel) {
            this.viewModel = (FuturePfioViewModel)viewModel;
        }
    }
}
