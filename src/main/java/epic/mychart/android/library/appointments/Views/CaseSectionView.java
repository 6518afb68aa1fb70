/*
 * Builds a vertical, full-width list of CaseView rows, one per surgical case in a
 * CaseSectionViewModel. Each constructor fixes the layout params and the orientation. setViewModel
 * ignores any other view model type, drops this view's earlier bindings, and binds to the
 * surgicalCases observable with bindAndFire. Each time the listener runs, all children are
 * discarded and rebuilt from the new list, so the rows always mirror the latest list and never
 * accumulate.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.CaseSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.SurgicalCaseViewModel;

import java.util.List;

@SuppressWarnings({"unchecked", "unused", "FieldCanBeLocal"})
public class CaseSectionView extends LinearLayout implements SectionViewModelReceiver
{
    @Keep
    public CaseSectionView(Context context)
    {
        super(context);
        initLayout();
    }

    public CaseSectionView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initLayout();
    }

    public CaseSectionView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout()
    {
        // When no layout params exist yet, new MATCH_PARENT by WRAP_CONTENT params are set.
        // Otherwise the existing object is edited in place, which keeps any other fields it
        // carries.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        setOrientation(VERTICAL);
    }

    // Any view model that is not a CaseSectionViewModel is ignored without error, so callers can
    // pass any AppointmentCellViewModel.
    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel appointmentCellViewModel)
    {
        if (!(appointmentCellViewModel instanceof CaseSectionViewModel)) {
            return;
        }
        
        CaseSectionViewModel viewModel = (CaseSectionViewModel)appointmentCellViewModel;

        // Removing the old bindings first keeps a reused view from also reacting to a previously
        // bound view model's list.
        PEBindingManager.removeBindingsFromObserver(this);
        viewModel.surgicalCases.bindAndFire(this, new IPEChangeEventListener()
        {
            @SuppressWarnings("unused")
            public void populateCases(CaseSectionView view, List<SurgicalCaseViewModel> oldValue, List<SurgicalCaseViewModel> newValue)
            {
                // Children are removed before the null or empty check, so a null or empty list
                // leaves the section blank instead of showing stale cases.
                view.removeAllViews();
                if (newValue == null || newValue.size() == 0) {
                    return;
                }

                // One CaseView is appended per case, in list order. For example, three cases give
                // three children.
                for (SurgicalCaseViewModel cvm : newValue) {
                    CaseView cav = new CaseView(view.getContext());
                    cav.setViewModel(cvm);

                    view.addView(cav);
                }
            }

            @Override
            public void onChange(Object sender, Object oldValue, Object newValue)
            {
                // The casts require the binding to deliver this view as the sender and a List as
                // the value. A non-list value fails here with a ClassCastException.
                populateCases((CaseSectionView)sender, (List<SurgicalCaseViewModel>)oldValue, (List<SurgicalCaseViewModel>)newValue);
            }
        });
    }
}
