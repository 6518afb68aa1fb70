/*
 * Stacks three parts of an appointment cell: a time view, a wait-list detail view and a
 * video-visit participants view. Each part is shown or hidden by its own observable on an
 * AppointmentActionsViewModel. Each binding passes a non-null child view model to the matching
 * child's setViewModel and otherwise sets that child GONE. The participants view has one more
 * condition: it appears only when its view model reports showParticipants. The whole container
 * takes the theme's background color when a theme exists.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentActionButtonsViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentActionsViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCellViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentParticipantsViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListDetailViewModel;

public class TimeAndWaitListView extends FrameLayout implements SectionViewModelReceiver {

    private TimeView timeView;
    private WaitListDetailView waitListView;
    private VideoVisitParticipantsDetailView participantsView;

    @Keep
    public TimeAndWaitListView(Context context) {
        super(context);
        initViews();
    }

    public TimeAndWaitListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TimeAndWaitListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Because this view is passed as the parent, the layout is attached here and root is this
        // view, so the lookups search its children.
        View root = View.inflate(getContext(), R.layout.wp_time_and_wait_list_action_container, this);
        timeView = root.findViewById(R.id.wp_time_view);
        waitListView = root.findViewById(R.id.wp_wait_list_detail_view);
        participantsView = root.findViewById(R.id.wp_vv_participants_detail_view);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    @Override
    public void setViewModel(@NonNull AppointmentCellViewModel viewModel) {
        // Any other view model type returns before the old bindings are removed, so those bindings
        // stay in effect.
        if (!(viewModel instanceof AppointmentActionsViewModel)) { return; }
        final AppointmentActionsViewModel appointmentActionsViewModel = (AppointmentActionsViewModel) viewModel;

        // Clears the bindings of an earlier model, so a recycled view follows only the new one.
        PEBindingManager.removeBindingsFromObserver(this);

        appointmentActionsViewModel.headerItem.bindAndFire(this, new IPEChangeEventListener<TimeAndWaitListView, AppointmentActionButtonsViewModel>() {
            @Override
            public void onChange(@Nullable TimeAndWaitListView sender, @Nullable AppointmentActionButtonsViewModel old, @Nullable AppointmentActionButtonsViewModel newVm) {
                // headerItem drives the time row. Null hides it; otherwise the row is shown and
                // rebuilt from the new model. TimeView reads its model once and does not bind, so
                // each new value has to be pushed to it here.
                if (newVm == null) {
                    sender.timeView.setVisibility(GONE);
                } else {
                    sender.timeView.setVisibility(VISIBLE);
                    sender.timeView.setViewModel(newVm);
                }
            }
        });

        appointmentActionsViewModel.optionItem.bindAndFire(this, new IPEChangeEventListener<TimeAndWaitListView, WaitListDetailViewModel>() {
            @Override
            public void onChange(@Nullable TimeAndWaitListView sender, @Nullable WaitListDetailViewModel oldVM, @Nullable WaitListDetailViewModel newVM) {
                // optionItem drives the wait-list detail in the same way: null hides it, and any
                // other value shows it and hands it the new model.
                if (newVM == null) {
                    sender.waitListView.setVisibility(GONE);
                } else {
                    sender.waitListView.setVisibility(VISIBLE);
                    sender.waitListView.setViewModel(newVM);
                }
            }
        });

        appointmentActionsViewModel.actionItem.bindAndFire(this, new IPEChangeEventListener<TimeAndWaitListView, AppointmentParticipantsViewModel>() {
            @Override
            public void onChange(@Nullable TimeAndWaitListView sender, @Nullable AppointmentParticipantsViewModel oldVM, @Nullable AppointmentParticipantsViewModel newVM) {
                // The view needs both a model and showParticipants returning true. For example, a
                // non-null model whose showParticipants returns false still hides the participants
                // view.
                if (newVM != null && newVM.showParticipants()) {
                    sender.participantsView.setVisibility(VISIBLE);
                    sender.participantsView.setViewModel(newVM);
                } else {
                    sender.participantsView.setVisibility(GONE);
                }
            }
        });
    }
}
