package epic.mychart.android.library.appointments.Views;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSelectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureAppointmentViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireSelectionDialogViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * A dialog fragment that displays questionnaires for a given appointment and forwards
 * selections to a {@link QuestionnaireListener}
 */
public class QuestionnaireDetailDialog extends AppointmentSelectionDialog {

    /**
     * The view model's items must all be QuestionnaireViewModel; any other type throws
     * ClassCastException.
     */
    @Override
    public View createItemView(Object viewModel) {
        QuestionnaireViewModel model = (QuestionnaireViewModel)viewModel;
        return createDetailView(model);
    }

    /**
     * Sends the base-typed call to the questionnaire overload, so questionnaire events are bound.
     * The cast fails for other model types.
     */
    @Override
    public void bindViewModel(AppointmentSelectionViewModel viewModel) {
        bindViewModel((QuestionnaireSelectionDialogViewModel)viewModel);
    }

    /**
     * An interface for forwarding when a questionnaire detail selection occurs with the given appointment details
     */
    public interface QuestionnaireListener extends DismissListener {
        /**
         * Called when a questionnaire item has been selected.
         * @param url The url of the questionnaire
         * @param org The organization for the questionnaire link.
         */
        void onLinkSelected(String url, OrganizationInfo org);
    }

    // The listener
    private QuestionnaireListener listener;

    /**
     * Creates new instance of this fragment with the given Appointment details to be displayed and a {@link QuestionnaireListener} listener to pass the request to.
     * @param appointment The Appointment with the details to be displayed
     * @param listener The {@link QuestionnaireListener} listener to pass the request to.
     * @return A fully initialized {@link QuestionnaireDetailDialog}
     */
    public static QuestionnaireDetailDialog newInstance(Appointment appointment, QuestionnaireListener listener){
        final QuestionnaireDetailDialog fragment = new QuestionnaireDetailDialog();

        // Set any arguments...
        Bundle args = createArguments(appointment);
        fragment.setArguments(args);

        // Set listener
        fragment.setListener(listener);

        return fragment;
    }

    /**
     * Constructs a QuestionnaireDetailDialog
     */
    public QuestionnaireDetailDialog(){
        super(new QuestionnaireSelectionDialogViewModel());
    }

    /**
     * Binds this view fragment to a view model
     *
     * @param questionnaireDetailViewModel The view model to bind
     */
    public void bindViewModel(final QuestionnaireSelectionDialogViewModel questionnaireDetailViewModel){
        super.bindViewModel(questionnaireDetailViewModel);
        questionnaireDetailViewModel.questionnaireEvents.bind(QuestionnaireDetailDialog.this, new IPEEventInfoListener<QuestionnaireDetailDialog, FutureAppointmentViewModel.OrganizationEventData>() {
            @Override
            public void onEvent(QuestionnaireDetailDialog source, FutureAppointmentViewModel.OrganizationEventData arg) {
                // Events with a null, empty or whitespace-only name are dropped. The name is
                // passed on as the link url, together with the event's organization.
                if (listener != null && arg != null && !StringUtils.isNullOrWhiteSpace(arg.name)){
                    listener.onLinkSelected(arg.name, arg.organization);
                }
            }
        });
    }

    /**
     * Sets the given dismissal listener with this instance
     * @param listener The listener to be set
     */
    public void setListener(QuestionnaireListener listener){
        this.listener = listener;
    }

    @Nullable
    @Override
    public DismissListener getListener() {
        return listener;
    }

    /**
     * Creates a view for a given view model row
     * @param viewModel The view model
     * @return The corresponding questionnaire detail view
     */
    public View createDetailView(QuestionnaireViewModel viewModel){
        QuestionnaireDetailView view = new QuestionnaireDetailView(getContext());
        view.setViewModel(viewModel);
        return view;
    }
}
