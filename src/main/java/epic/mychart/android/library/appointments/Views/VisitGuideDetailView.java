package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.ViewModels.ItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.VisitGuideViewModel;

/**
 * A detail view that links to a visit guide.
 */

public class VisitGuideDetailView extends FutureDetailItemView implements OfferViewModelReceiver {

    private VisitGuideViewModel guideViewModel;

    /**
     * Class constructor, called from code.
     *
     * @param context The context this view will be running in.
     */
    @Keep
    public VisitGuideDetailView(Context context) {
        super(context);
    }

    /**
     * First of two Attribute-based constructors.
     *
     * @param context The context this view will be running in.
     * @param attrs   The attributes provided to the view.
     */
    public VisitGuideDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Second of two Attribute-based constructors.
     *
     * @param context  The context this view will be running in.
     * @param attrs    The attributes provided to the view.
     * @param defStyle The specifically requested style, if given.
     */
    public VisitGuideDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Notifies the view model that the visit guide was clicked.
     */
    @Override
    public void onActionClick() {
        // The base class action is not called here, so a click only notifies the visit guide
        // model, and only once one has been bound.
        VisitGuideViewModel viewModel = this.guideViewModel;
        if (viewModel != null) {
            viewModel.onVisitGuideClicked();
        }
    }

    @Override
    public void setViewModel(@NonNull ItemViewModel viewModel) {
        super.setViewModel(viewModel);

        // The base setViewModel always runs; the guide model is stored only for
        // VisitGuideViewModel, and any other type keeps the previous one.
        if(viewModel instanceof VisitGuideViewModel){
            this.guideViewModel = (VisitGuideViewModel)viewModel;
        }
    }
}
