package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventInfoObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.utilities.DebugLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewModel that represents the dialog box for copay details of a composite appointment. The dialog box will display a {@link CopayDetailViewModel} for each component of the composite appointment.
 */
public class CopaySelectionDialogViewModel extends AppointmentSelectionViewModel implements CopayDetailViewModel.CopayNavigator
{
    /**
     * Fires the chosen component appointment so the dialog's owner can navigate to its copay
     * details.
     */
    public final PEEventInfoObservable<Appointment> navigationEvent = new PEEventInfoObservable<>();

    @Override
    public void navigateToCopayAppointment(Appointment appointment) {
        navigationEvent.fire(appointment);
    }

    /**
     * Each item here is a component, so a request to list components would mean a panel nested
     * inside a panel. It is reported and otherwise ignored.
     */
    @Override
    public void showCopayAppointmentList(Appointment appointment) {
        // This should not happen.
        DebugLogger.getInstance().log("launchCompositeCopaySelectionDialog should never get called in CopaySelectionDialogViewModel. We may have a panel appointment containing another panel appointment.");
    }

    /**
     * Does nothing for an appointment without components, or when no component has copay details.
     * The previous state is then kept.
     */
    @Override
    public void bind(Appointment composite)
    {
        if (!composite.hasComponentAppointments()) return;
        final CopayDetailViewModel.CopaySummary summary = new CopayDetailViewModel.CopaySummary(composite);

        if (summary.getCopayAppointments().size() == 0) return;

        //we only have this page if we are in a panel appointment, it should NOT be pre-expanded
        SelectionState state = new SelectionState();
        // This dialog is only reached from a panel, so its list starts collapsed.
        state.setExpanded(false);

        CopayDetailViewModel curCellViewModel;
        List<CopayDetailViewModel> mItems = new ArrayList<>();
        for (Appointment copayAppt : summary.getCopayAppointments()) {
            curCellViewModel = new CopayDetailViewModel(copayAppt);
            // Each cell routes its navigation back through this dialog, which turns it into a
            // navigationEvent.
            curCellViewModel.setTarget(this);

            mItems.add(curCellViewModel);
        }
        state.setItems(mItems);

        // The amounts are formatted once, when binding. Only the surrounding labels depend on the
        // Context.
        final String dueText = FormatterUtil.getFormattedCurrency(summary.getAmountDue());
        final String paidText = FormatterUtil.getFormattedCurrency(summary.getPaidAmount());

        // Set the DisplayText as a string provider, so it can be resolved against a specific Context later.
        DisplayText displayText = new DisplayText.StringProviderText(new DisplayText.StringProviderText.StringProvider() {
            @Override
            public String provide(Context context) {
                String total = context.getString(R.string.wp_composite_appointment_total_payment_due, dueText);
                String paid = context.getString(R.string.wp_composite_appointment_total_payment_paid, paidText);
                // The total due and the amount paid are shown on two lines, with due first.
                return total + "\n" + paid;
            }
        });
        state.setTitle(displayText);

        state.setSubtitle(new DisplayText.FormattedText(R.string.wp_appointment_payment_name));
        // The state is published only after it is fully built, so observers see one complete
        // update.
        this.state.setValue(state);
    }
}
