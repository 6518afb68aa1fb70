/*
 * Shows the visits of a VisitListViewModel as a SubwayView whose stops are ComponentVisitView
 * rows. init applies the same padding on all four sides. setViewModel ignores any other view model
 * type, removes this view's earlier bindings, and binds to the visits observable. Each time that
 * listener runs, it builds a fresh ComponentVisitView per visit with its details collapsed, then
 * passes the whole list to setStops.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.VisitListViewModel;
import epic.mychart.android.library.appointments.ViewModels.VisitViewModel;
import epic.mychart.android.library.shared.Views.SubwayView;

import java.util.ArrayList;
import java.util.List;

/**
 * A <code>SubwayView</code> whose stops are <code>ComponentVisitView</code> objects.
 */
@SuppressWarnings({"unchecked", "unused", "FieldCanBeLocal"})
public class ComponentVisitSectionView extends SubwayView implements SectionViewModelReceiver
{
    @Keep
    public ComponentVisitSectionView(Context context) {
        super(context);
        init();
    }

    public ComponentVisitSectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComponentVisitSectionView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        // The padding dimension is read in pixels, rounded to an int, and used for all four sides.
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_padding));
        setPadding(padding, padding, padding, padding);
    }

    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel appointmentCellViewModel)
    {
        // Any view model that is not a VisitListViewModel is ignored without error.
        if (!(appointmentCellViewModel instanceof VisitListViewModel)) {
            return;
        }

        VisitListViewModel viewModel = (VisitListViewModel)appointmentCellViewModel;
        // Old bindings are removed first, so a reused section reacts only to the current view
        // model's visit list.
        PEBindingManager.removeBindingsFromObserver(this);
        viewModel.visits.bindAndFire(this, new IPEChangeEventListener()
        {
            @SuppressWarnings("unused")
            public void populateVisits(ComponentVisitSectionView view, ArrayList<VisitViewModel> oldValue, ArrayList<VisitViewModel> newValue)
            {
                // A null visit list yields an empty stops list, which is still passed to setStops.
                List<View> stops = new ArrayList<>();
                if (newValue != null) {
                    for (VisitViewModel vvm : newValue) {
                        ComponentVisitView visitView = new ComponentVisitView(view.getContext());
                        visitView.setViewModel(vvm);
                        // With animate false, a collapse sets the details height to 0 at once.
                        // While accessibility is enabled, collapseDetails expands instead, so the
                        // stops then show their full details.
                        visitView.collapseDetails(false);
                        stops.add(visitView);
                    }
                }

                view.setStops(stops);
            }

            @Override
            public void onChange(Object sender, Object oldValue, Object newValue)
            {
                // The value is cast to ArrayList, not just List. A visits value of any other List
                // type throws a ClassCastException here.
                populateVisits((ComponentVisitSectionView)sender, (ArrayList<VisitViewModel>)oldValue, (ArrayList<VisitViewModel>)newValue);
            }
        });
    }
}
