/*
 * Provides a blank frame whose height follows an Integer value held by an ItemViewModelHolder.
 * setViewModel binds the holder's valueObservable. Each change sets this view's layout height in
 * pixels, with null treated as zero.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.appointments.ViewModels.AppointmentBannerListener;
import epic.mychart.android.library.appointments.ViewModels.ItemViewModelHolder;

/**
 * A transparent spacer view whose height is bound to its view model.
 */
public class FooterSpacerItemView extends FrameLayout implements DetailViewModelReceiver {

    /**
     * Constructor for FooterSpacerItemView, do not call.
     * @param context Context
     */
    @SuppressWarnings("WeakerAccess")
    @Keep
    public FooterSpacerItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public FooterSpacerItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FooterSpacerItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * All three constructors call this method; it has no setup to do.
     */
    @SuppressWarnings("EmptyMethod")
    private void initViews()  {
    }

    @Override
    public void setViewModel(@NonNull AppointmentBannerListener viewModel) {
        // Any model that is not an ItemViewModelHolder is ignored, and the view keeps its current
        // height.
        if (!(viewModel instanceof ItemViewModelHolder)){
            return;
        }
        ItemViewModelHolder viewModelHolder = (ItemViewModelHolder)viewModel;
        viewModelHolder.valueObservable.bindAndFire(this, new IPEChangeEventListener<FooterSpacerItemView,Integer>() {
            @Override
            public void onChange(FooterSpacerItemView view, Integer previousVal, Integer newVal) {
                int height = (newVal == null) ? 0 : newVal;
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // A view not yet added to a parent may have no layout params. In that case new
                // ones are made with full width and the bound height, for example 48 gives
                // MATCH_PARENT by 48.
                if (layoutParams == null) {
                    ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    view.setLayoutParams(layout);
                    return;
                }

                // The same height again asks for no new layout: the schedule button's layout listener
                // sets it after every layout pass.
                if (layoutParams.height == height) {
                    return;
                }
                layoutParams.height = height;
                // setLayoutParams is called even though the same object was changed in place,
                // because that call is what requests a new layout with the new height.
                view.setLayoutParams(layoutParams);
            }
        });
    }
}
