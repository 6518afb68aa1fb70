package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.ViewModels.CustomFeatureItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;

/**
 * View Component to handle the display for a custom feature item.
 */
public class CustomFeatureDetailView extends FutureDetailItemView {
    private CustomFeatureItemViewModel featureViewModel;

    /**
     * Constructor for CustomFeatureDetailView.
     * @param context Context
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public CustomFeatureDetailView(Context context) {
        super(context);
    }

    /**
     * Constructor for CustomFeatureDetailView, used for inflation by Layouts.  Do not call.
     * @param context Context
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public CustomFeatureDetailView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Constructor for CustomFeatureDetailView, used for inflation by Layouts.  Do not call.
     * @param context Context
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public CustomFeatureDetailView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    /**
     * Base click handling runs first, then the selection is reported to the feature model if there
     * is one.
     */
    @Override
    public void onActionClick() {
        super.onActionClick();
        CustomFeatureItemViewModel viewModel =  featureViewModel;

        if (viewModel != null) {
            viewModel.notifyFeatureSelected();
        }
    }

    /**
     * Overrides the FutureDetailItemViewModel overload, so models passed only as ItemViewModel do
     * not reach this check.
     */
    @Override
    public void setViewModel(@NonNull FutureDetailItemViewModel itemViewModel) {
        super.setViewModel(itemViewModel);
        if (itemViewModel instanceof CustomFeatureItemViewModel) {
            this.featureViewModel = (CustomFeatureItemViewModel) itemViewModel;
        }
    }
}
