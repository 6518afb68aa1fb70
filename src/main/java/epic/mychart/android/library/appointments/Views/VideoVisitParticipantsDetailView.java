/*
 * Detail row that keeps its model when setViewModel receives an AppointmentParticipantsViewModel,
 * and on action click runs the parent's handling first and then tells that model the participants
 * action was used.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.AppointmentParticipantsViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;

public class VideoVisitParticipantsDetailView extends FutureDetailItemView {

    /**
     * The participants view model.
     */
    private AppointmentParticipantsViewModel participantsViewModel;

    @Keep
    public VideoVisitParticipantsDetailView(Context context) {
        super(context);
    }

    public VideoVisitParticipantsDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoVisitParticipantsDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Notifies the view model that the participants action was triggered.
     */
    @Override
    public void onActionClick() {
        super.onActionClick();

        AppointmentParticipantsViewModel viewModel = this.participantsViewModel;
        if (viewModel != null) {
            viewModel.notifyParticipantsClicked();
        }
    }

    @Override
    public void setViewModel(FutureDetailItemViewModel viewModel) {
        super.setViewModel(viewModel);

        // Other model types still reach the parent, but the stored participants model keeps its
        // earlier value, which may be null, and a later click notifies it.
        if(viewModel instanceof AppointmentParticipantsViewModel){
            this.participantsViewModel = (AppointmentParticipantsViewModel)viewModel;
        }
    }

}
