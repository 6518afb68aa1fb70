/*
 * Lists custom feature items vertically, with thin divider views between them, from an
 * AppointmentFeaturesViewModel. Both setViewModel overloads accept only that type and pass it to
 * setViewModelCore, which binds the model's feature list. Every change to that list empties this
 * layout and rebuilds it with one CustomFeatureDetailView per item. A model of any other type is
 * ignored, and earlier bindings stay in place.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentFeaturesViewModel;
import epic.mychart.android.library.appointments.ViewModels.CustomFeatureItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.FeaturesUpdatable;
import epic.mychart.android.library.appointments.ViewModels.ItemViewModel;

import java.util.List;

/**
 * View Component used to display a section of custom features.
 */
public class CustomFeatureSectionView extends LinearLayout implements OfferViewModelReceiver, WhileYouWaitItemView {
    @SuppressWarnings("WeakerAccess")
    @Keep
    public CustomFeatureSectionView(Context context) {
        super(context);
        initViews();
    }

    public CustomFeatureSectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomFeatureSectionView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews()  {
        // Vertical orientation makes features and dividers stack; LinearLayout is horizontal by
        // default.
        setOrientation(LinearLayout.VERTICAL);
    }

    private void setViewModelCore(final @NonNull AppointmentFeaturesViewModel viewModel) {
        // Dropping this view's earlier bindings means a rebind with a new model does not leave the
        // old list's listener active.
        PEBindingManager.removeBindingsFromObserver(this);
        viewModel.features.bindAndFire(this, new IPEChangeEventListener<CustomFeatureSectionView, List<CustomFeatureItemViewModel>>() {
            @Override
            public void onChange(CustomFeatureSectionView view, List<CustomFeatureItemViewModel> previousVal, List<CustomFeatureItemViewModel> newVal) {
                view.removeAllViews();
                // A null or empty list leaves the section with no children at all, because
                // removeAllViews has already run.
                if (newVal == null || newVal.size() == 0) {
                    return;
                }
                // firstRun places a divider only between items. For three features the children
                // are feature, divider, feature, divider, feature: five views in all.
                boolean firstRun = true;
                for (CustomFeatureItemViewModel featureItem : newVal) {
                    if (!firstRun) {
                        View divider = View.inflate(view.getContext(), R.layout.wp_thin_separator, null);
                        // The divider matches the parent's width, and its height is the separator
                        // dimension rounded to whole pixels.
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, Math.round(view.getContext().getResources().getDimension(R.dimen.wp_separator_height)));
                        view.addView(divider, layoutParams);
                    }

                    CustomFeatureDetailView featureDetailView = new CustomFeatureDetailView(CustomFeatureSectionView.this.getContext());
                    featureDetailView.setViewModel(featureItem);
                    // Each feature row fills the width and takes its own height.
                    view.addView(featureDetailView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    firstRun = false;
                }
            }
        });
    }

    @Override
    public void setViewModel(@NonNull ItemViewModel viewModel) {
        if(!(viewModel instanceof AppointmentFeaturesViewModel)) {
            return;
        }
        setViewModelCore((AppointmentFeaturesViewModel)viewModel);
    }

    /**
     * This overload gives the same result as the ItemViewModel one, so callers holding either
     * interface type can set the model.
     */
    @Override
    public void setViewModel(@NonNull FeaturesUpdatable viewModel) {
        if(!(viewModel instanceof AppointmentFeaturesViewModel)) {
            return;
        }
        setViewModelCore((AppointmentFeaturesViewModel)viewModel);
    }
}
