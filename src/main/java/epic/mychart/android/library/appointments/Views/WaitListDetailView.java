/*
 * Item view for a wait-list row that adds one behavior to FutureDetailItemView. When its action is
 * clicked, it runs the base handling and then calls addToWaitList on the bound
 * WaitListDetailViewModel.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListDetailViewModel;

public class WaitListDetailView extends FutureDetailItemView {

    @Keep
    public WaitListDetailView(Context context) {
        super(context);
    }

    public WaitListDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaitListDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private WaitListDetailViewModel waitListViewModel;

    @Override
    public void onActionClick() {
        super.onActionClick();
        // With no WaitListDetailViewModel bound, a click does only the base handling.
        if (waitListViewModel != null) {
            waitListViewModel.addToWaitList();
        }
    }

    @Override
    public void setViewModel(FutureDetailItemViewModel model) {
        super.setViewModel(model);

        if (model instanceof WaitListDetailViewModel) {
            waitListViewModel = (WaitListDetailViewModel)model;
        }
    }

}
