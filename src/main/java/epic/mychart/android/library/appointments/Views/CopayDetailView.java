package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.ViewModels.CopayDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemViewModel;

/**
 * View Component to handle the display for a copay section.
 */
public class CopayDetailView extends FutureDetailItemView {
    private CopayDetailViewModel copayViewModel;

    /**
     * Constructor for CopayDetailView, do not call.
     * @param context Context
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public CopayDetailView(Context context) {
        super(context);
    }

    /**
     * Constructor for CopayDetailView, used for inflation by Layouts.  Do not call.
     * @param context Context
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public CopayDetailView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Constructor for CopayDetailView, used for inflation by Layouts.  Do not call.
     * @param context Context
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public CopayDetailView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

    }

    /**
     * Base click handling runs first; the payment flow opens only once a copay model has been set.
     */
    @Override
    public void onActionClick() {
        super.onActionClick();
        CopayDetailViewModel viewModel = copayViewModel;

        if (viewModel != null) {
            viewModel.openPaymentTypesNavigation();
        }
    }

    /**
     * Typed setter that skips the instanceof check; the cast picks the ItemViewModel overload of
     * the base class.
     */
    public void setCopayDetailViewModel(@NonNull CopayDetailViewModel copayDetailViewModel) {
        super.setViewModel((ItemViewModel)copayDetailViewModel);
        copayViewModel = copayDetailViewModel;
    }

    /**
     * Any other ItemViewModel still reaches the base class, but copayViewModel keeps its previous
     * value.
     */
    @Override
    public void setViewModel(@NonNull ItemViewModel viewModel) {
        super.setViewModel(viewModel);
        if (viewModel instanceof CopayDetailViewModel) {
            this.copayViewModel = (CopayDetailViewModel)viewModel;
        }
    }
}
