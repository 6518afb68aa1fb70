package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.ViewModels.EcheckinDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemViewModel;

/**
 * View Component to handle the display for echeckin.
 */
public class EcheckinDetailView extends FutureDetailItemView {
    private EcheckinDetailViewModel echeckinViewModel;

    /**
     * Constructor for EcheckinDetailView, do not call.
     * @param context Context
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public EcheckinDetailView(Context context) {
        super(context);
    }

    /**
     * Passes the model to the base class and keeps the typed one for clicks; a model of any other
     * type leaves the old one in place.
     */
    @Override
    public void setViewModel(@NonNull ItemViewModel viewModel) {
        super.setViewModel(viewModel);
        if (viewModel instanceof EcheckinDetailViewModel) {
            echeckinViewModel = (EcheckinDetailViewModel)viewModel;
        }
    }

    /**
     * Constructor for EcheckinDetailView, used for inflation by Layouts.  Do not call.
     * @param context Context
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public EcheckinDetailView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Constructor for EcheckinDetailView, used for inflation by Layouts.  Do not call.
     * @param context Context
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public EcheckinDetailView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    /**
     * Typed overload that goes through the ItemViewModel path, so the base class also receives the
     * model.
     */
    public void setViewModel(@NonNull EcheckinDetailViewModel viewModel) {
        setViewModel((ItemViewModel)viewModel);
    }

    /**
     * Base click handling runs first; the listener is notified only after a model has been set.
     */
    @Override
    public void onActionClick() {
        super.onActionClick();
        EcheckinDetailViewModel viewModel = echeckinViewModel;
        if (viewModel != null) {
            viewModel.notifyListener();
        }
    }
}
