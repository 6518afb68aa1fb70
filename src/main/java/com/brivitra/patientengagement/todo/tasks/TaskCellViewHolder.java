/*
 * Binds one row of the to-do list to its child views. The constructor looks up only the views that
 * the given cell type uses. bind then chooses a binding path from the runtime type of the item.
 * Each bind first resets colors, visibility and the row click handler. It then fills text,
 * watermark, status and action buttons through shared helpers such as bindSecondText,
 * bindThirdText, bindStatus and styleActionButton. Taps on the row and its two action buttons come
 * back through onClick and go to OnTaskActionListener with the current adapter position. Many
 * helpers use views without null checks, so an item must be bound in a holder built for a cell
 * type that looked those views up.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.MutableInt;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.FlowsheetRow;
import com.brivitra.patientengagement.todo.models.FutureItem;
import com.brivitra.patientengagement.todo.models.FutureTask;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.LinkTaskItem;
import com.brivitra.patientengagement.todo.models.ListEntry;
import com.brivitra.patientengagement.todo.models.Medication;
import com.brivitra.patientengagement.todo.models.MedicationItem;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtils;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.List;

/**
 * TaskCellViewHolder is responsible for binding task data to its views depending on type.
 */
public class TaskCellViewHolder
        extends TaskViewHolder
        implements View.OnClickListener {
    /**
     * Receives the adapter position of a tapped row; onClick calls at most one of these methods
     * per tap, chosen by the ID of the tapped view.
     */
    public interface OnTaskActionListener {
        void onTaskClicked(int position);
        void onFirstActionClicked(int position);
        void onSecondActionClicked(int position);
    }

    private final int cellId;   // ID of the cell ot be used with onclick check
    /**
     * The constructor fills only the view references that its cell type needs and leaves the rest
     * null, which is why hideView, styleActionButton and the reset in bind check views for null.
     */
    private TextView headerText;
    private Button firstActionButton;
    private Button secondActionButton;
    private TextView mainText;
    private TextView secondText;
    private ImageView secondTextImage;
    private TextView thirdText;
    private ImageView thirdTextImage;
    private TextView fourthText;
    private TextView fifthText;
    private TextView footerText;
    private ImageView statusImage;
    private ProgressBar statusSpinner;
    private TextView statusText;
    private TextView progressText;
    private TextView unitText;
    private View statusContainer;
    private ImageView watermarkImage;
    private ImageView taskBackgroundImage;
    private TextView futureTaskText;
    private TextView secondActionLabel;
    private TextView firstActionLabel;
    /**
     * May be null; onClick then ignores every tap, because there is no one to report it to.
     */
    private OnTaskActionListener actionListener;
    private com.brivitra.patientengagement.core.session.PatientContext patientContext;
    /**
     * The whole row view, kept so that each bind can remove the row-level click handler and attach
     * it again only for items that open something.
     */
    private View cellView;


    /**
     * View lookups happen once, here, keyed by cell type; later binds depend on which fields this
     * switch left non-null, so an item must reach a holder whose cell type looked up the views its
     * bind path touches.
     */
    public TaskCellViewHolder(View itemView, TaskListAdapter.CellType2 cellType, OnTaskActionListener actionListener, PatientContext patientContext) {
        super(itemView);

        // The row's own view ID; onClick compares the tapped view against it to tell a tap on the
        // row from a tap on one of the action buttons.
        cellId = (int)itemView.getId();
        cellView  = itemView;
        // Based on item view type, we set the appropriate view IDs for each view holder.

        switch (cellType) {
            // Header and footer cells need only their single label, so they skip the shared text
            // rows, icons and watermark.
            case CELL_HEADER:
                this.headerText = (TextView)itemView.findViewById(R.id.wp_header_text);
                break;
            case CELL_ACTION_NONE:
                bindTextViews(itemView);
                taskBackgroundImage = (ImageView)itemView.findViewById(R.id.wp_task_appointment_background);
                break;
            // Only the second action button is bound here; firstActionButton and firstActionLabel
            // stay null, so styleActionButton and hideView calls on them do nothing in this cell
            // type.
            case CELL_ACTION_ONE:
                taskBackgroundImage = (ImageView)itemView.findViewById(R.id.wp_task_appointment_background);
                bindTextViews(itemView);
                bindActionButtons(itemView, false, true);
                break;
            // This is the only cell type that binds both buttons and both labels, which
            // bindHealthAdvisory needs when mark-as-complete has to move to the first button.
            case CELL_ACTION_TWO:
                bindTextViews(itemView);
                bindActionButtons(itemView, true, true);
                break;
            case CELL_ACTION_PROGRESS:
                bindTextViews(itemView);
                bindProgressViews(itemView);
                break;
            // Completed cells get the status icon, spinner, text and container so that bindStatus
            // and bindWatermarkAndStatus can show or hide them.
            case CELL_STATUS_COMPLETED:
                taskBackgroundImage = (ImageView)itemView.findViewById(R.id.wp_task_appointment_background);
                this.statusImage = (ImageView)itemView.findViewById(R.id.statusImage);
                this.statusSpinner = (ProgressBar)itemView.findViewById(R.id.statusImageSpinner);
                this.statusText = (TextView)itemView.findViewById(R.id.statusText);
                this.statusContainer = itemView.findViewById(R.id.statusViewContainer);
                bindTextViews(itemView);
                bindActionButtons(itemView, false, true);
                break;
            case CELL_ACTION_PROGRESS_COMPLETED:
                this.statusImage = (ImageView)itemView.findViewById(R.id.statusImage);
                this.statusSpinner = (ProgressBar)itemView.findViewById(R.id.statusImageSpinner);
                this.statusText = (TextView)itemView.findViewById(R.id.statusText);
                this.statusContainer = itemView.findViewById(R.id.statusViewContainer);
                bindTextViews(itemView);
                bindProgressViews(itemView);
                break;
            // For future cells the statusContainer field points at the future-tasks container
            // rather than the status view container used by other cell types.
            case CELL_FUTURE:
                this.statusContainer = itemView.findViewById(R.id.futureTasksContainer);
                this.futureTaskText = (TextView)itemView.findViewById(R.id.futureTaskText);
                break;
            // Only the container is looked up for medication buckets; bindMedicationBucket and
            // bindMedicationStatus find statusText and statusImage themselves when the item is
            // finished.
            case CELL_MEDS_BUCKET:
                this.statusContainer = itemView.findViewById(R.id.statusViewContainer);
                bindTextViews(itemView);
                break;
            case CELL_FOOTER:
                this.footerText = (TextView)itemView.findViewById(R.id.wp_footer_text);
                break;
        }

        this.actionListener = actionListener;
        this.patientContext = patientContext;
    }

    /**
     * Looks up the five text rows, the two time-of-day icon slots and the watermark that every
     * content cell type shares.
     */
    private void bindTextViews(View fromView) {
        this.mainText = (TextView)fromView.findViewById(R.id.mainText);
        this.secondText = (TextView)fromView.findViewById(R.id.secondText);
        this.thirdText = (TextView)fromView.findViewById(R.id.thirdText);
        this.fourthText = (TextView)fromView.findViewById(R.id.fourthText);
        this.fifthText = (TextView)fromView.findViewById(R.id.fifthText);
        this.secondTextImage = (ImageView)fromView.findViewById(R.id.secondTextImage);
        this.thirdTextImage = (ImageView)fromView.findViewById(R.id.thirdTextImage);
        this.watermarkImage = (ImageView)fromView.findViewById(R.id.watermarkImageView);
    }

    private void bindProgressViews(View fromView) {
        this.progressText = (TextView)fromView.findViewById(R.id.progressText);
        this.unitText = (TextView)fromView.findViewById(R.id.unitText);
    }

    /**
     * Each requested button is looked up with its label, and this holder is attached as its click
     * handler; a button ID missing from the layout leaves the field null and attaches nothing.
     */
    private void bindActionButtons(View fromView, boolean bindFirstButton, boolean bindSecondButton) {
        if (bindFirstButton)
        {
            firstActionButton = (Button)fromView.findViewById(R.id.firstActionButton);
            attachClickListener(firstActionButton);
            firstActionLabel = (TextView)fromView.findViewById(R.id.firstActionLabel);
        }
        if (bindSecondButton)
        {
            secondActionButton = (Button)fromView.findViewById(R.id.secondActionButton);
            attachClickListener(secondActionButton);
            secondActionLabel = (TextView)fromView.findViewById(R.id.secondActionLabel);
        }
    }

    /**
     * Registers this holder as the click handler of the view through InstrumentationCallbacks,
     * skipping views that were not found in the layout.
     */
    private void attachClickListener(View view) {
        if (view != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(view, this);
        }
    }

    @Override
    public void onClick(View touchedView) {
        if (actionListener != null) {
            // -1 means the holder is no longer tied to an adapter row, for example during removal,
            // so the tap is dropped instead of being reported against a stale index.
            int position = super.getAdapterPosition();
            if (position != -1) { // RecyclerView.NO_POSITION
                // Button IDs are checked before cellId, so a button tap is never reported as a row
                // tap; a view matching none of the three IDs is ignored.
                if (touchedView.getId() == R.id.firstActionButton) {
                    actionListener.onFirstActionClicked(position);
                }
                else if (touchedView.getId() == R.id.secondActionButton) {
                    actionListener.onSecondActionClicked(position);
                }
                else if (touchedView.getId() == cellId)
                {
                    actionListener.onTaskClicked(position);
                }
            }
        }
    }

    /**
     * Binds the item with cell information
     */
    @Override
    public void bind(Object itemEntry, ListEntry listEntry) {

        // A null item skips the reset as well, so the cell keeps showing whatever it was last
        // bound to.
        if (itemEntry == null) {
            return;
        }
        /*
         * Reset cell contents to default.
         */

        InstrumentationCallbacks.setOnClickListenerCalled(cellView, null);
        // The row handler has just been removed and the row made unclickable; the branches below
        // attach it again only for item types that open on tap, so a recycled cell never keeps the
        // previous item's row click.
        cellView.setClickable(false);
        // Colors go back to defaults because the unactionable, overdue and emphasis paths below
        // recolor these rows, and the change would otherwise carry over to the next item bound in
        // this holder.
        if (this.mainText != null) {
            this.mainText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_general_dark_text_color));
        }
        if (this.secondText != null) {
            this.secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_general_dark_text_color));
        }
        if (this.thirdText != null) {
            this.thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_text_tertiary));
        }
        // Views that only some items use are hidden here, and each bind path shows again only
        // those it needs.
        if (this.fifthText != null)
        {
            this.fifthText.setVisibility(View.GONE);
        }
        if (this.taskBackgroundImage != null) {
            this.taskBackgroundImage.setVisibility(View.GONE);
        }
        if (this.secondTextImage != null) {
            this.secondTextImage.setVisibility(View.GONE);
        }
        if (this.thirdTextImage != null) {
            this.thirdTextImage.setVisibility(View.GONE);
        }

        /*
         * Choose what type of cell to bind
         */

        if (itemEntry instanceof Appointment) {
            // Appointments always make the row tappable, and the tap is reported through
            // onTaskClicked.
            InstrumentationCallbacks.setOnClickListenerCalled(cellView, this);
            Appointment appt = (Appointment) itemEntry;
            bindAppointment(appt);
        }
        else if (itemEntry instanceof HealthAdvisory)
        {
            InstrumentationCallbacks.setOnClickListenerCalled(cellView, this);
            bindHealthAdvisory((HealthAdvisory)itemEntry);
        }
        else if (itemEntry instanceof LinkTaskItem) {
            // nothing to bind for link items
            return;
        }
        else if (itemEntry instanceof TaskInstance) {

            // Reached only for items that are not LinkTaskItem, because that check comes first and
            // returns with nothing but the reset applied.
            TaskInstance taskInstance = (TaskInstance) itemEntry;

            bindTaskInstance(taskInstance);

            // The row opens only for actionable education, questionnaire, appointment and link
            // tasks, or for an actionable flowsheet task when the organization exists and has
            // patient-entered flowsheets enabled; other tasks stay untappable while their buttons
            // can still act.
            if (taskInstance.isActionable() && isOpenableType(taskInstance.getTaskDetails().getCategory())) {
                InstrumentationCallbacks.setOnClickListenerCalled(cellView, this);
            } else if (taskInstance.getTaskDetails().getCategory() == Task.TaskType.FLOWSHEET
                    && taskInstance.isActionable() && patientContext.getOrganization() != null
                    && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ENTERED_FLOWSHEETS)) {
                InstrumentationCallbacks.setOnClickListenerCalled(cellView, this);
            }


        } else if (itemEntry instanceof FutureItem) {
            // Future items and medication buckets always get the row handler; date headers,
            // section headers and FutureTask rows never do.
            InstrumentationCallbacks.setOnClickListenerCalled(cellView, this);
            FutureItem future = (FutureItem) itemEntry;
            bindFutureTasks(future);
        } else if (itemEntry instanceof DateHeader) {
            bindHeader((DateHeader) itemEntry);
        } else if (itemEntry instanceof SectionHeader) {
            // Section headers are drawn with the footer label view, so they need a holder built as
            // CELL_FOOTER.
            bindFooter((SectionHeader) itemEntry);
        } else if (itemEntry instanceof MedicationItem) {
            InstrumentationCallbacks.setOnClickListenerCalled(cellView, this);
            MedicationItem medBucket = (MedicationItem) itemEntry;
            bindMedicationBucket(medBucket);
        } else if (itemEntry instanceof FutureTask) {
            FutureTask futureTask = (FutureTask) itemEntry;
            bindMedicationStatus(futureTask);
        }
    }


    /**
     * Sets the plain background first, because bindStatus, called later through
     * bindWatermarkAndStatus, may repaint the row with a status color; running these steps the
     * other way round would lose that color.
     */
    private void bindTaskInstance(TaskInstance task) {

        setBackgroundHighlight(false);

        // MAR tasks use the medication layout when they have medication details; flowsheets use
        // the generic rows and add the value-over-threshold fraction only when urgent; every other
        // type uses the generic rows.
        if (task.getTaskType() == Task.TaskType.MAR) {
            bindMedication(task);
        } else if (task.getTaskType() == Task.TaskType.FLOWSHEET) {
            bindGenericTask(task);
            if (task.getTaskDetails().isUrgent()) {
                bindFlowsheetRow(task);
            }
        } else {
            bindGenericTask(task);
        }

        // canActOnTask gates both buttons; when it is false, bindTaskActions hides both buttons
        // whatever the task state.
        bindTaskActions(task, ToDoUtils.canActOnTask(task.getTaskDetails(), this.patientContext));
        bindWatermarkAndStatus(task);

        // The watermark tint encodes state: dark for skipped tasks, green for other completed
        // tasks, light for tasks still open.
        if (task.isCompletedOrSkipped()) {

            if (task.isSkipped()) {
                bindBackgroundImage(R.color.wp_todo_watermark_darktintcolor, TaskInstance.getWatermarkRes(task.getTaskType()));
            } else {
                bindBackgroundImage(R.color.wp_todo_watermark_greentintcolor, TaskInstance.getWatermarkRes(task.getTaskType()));
            }
        } else {
            bindBackgroundImage(R.color.wp_todo_watermark_lighttintcolor, TaskInstance.getWatermarkRes(task.getTaskType()));
        }
    }

    /**
     * Fills the title, the time or reminder-group row and the status row; for tasks that are not
     * actionable it drops the time-of-day icon and greys all three rows.
     */
    private void  bindGenericTask(TaskInstance task) {

        this.mainText.setText(ToDoUtils.getItemTitle(task, itemView.getContext(), patientContext));
        this.mainText.setVisibility(View.VISIBLE);

        // Prefers the reminder group name; with no group, or a group whose name is blank, it falls
        // back to the due time in short hour-minute form.
        String droppedText = task.getBucket() != null && !StringUtils.isNullOrWhiteSpace(ToDoUtils.getReminderGroupName(task.getBucket(), itemView.getContext())) ?
                ToDoUtils.getReminderGroupName(task.getBucket(), itemView.getContext()) :
                DateUtil.getDateString(task.getDueTime(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);

        bindSecondText(droppedText, false, false, false);

        bindThirdText(task.getStatusText(itemView.getContext()), false, false);

        if (task.isActionable())
        {
            // The generic layout puts the time-of-day icon in the second-row slot, whereas the
            // medication paths use the third-row slot.
            bindTimeOfDayIcon(task.getBucket(),false);
        }
        else
        {
            bindTimeOfDayIcon(null, false);
            // Screen readers hear the not-actionable prefix followed by the title, while the
            // visible text stays the plain title.
            this.mainText.setContentDescription(itemView.getContext().getString(R.string.wp_generic_not_actionable_accessibility) + " " + ToDoUtils.getItemTitle(task, itemView.getContext(), patientContext));
            // These colors are applied after bindSecondText and bindThirdText because both helpers
            // set their own colors and would otherwise overwrite the grey.
            this.mainText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            this.secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            this.thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
        }

    }

    /**
     * The confirm button appears for actionable generic or MAR tasks, and the second button for
     * tasks actionable through a link, each only when enableActions is true; the labels under both
     * buttons are always hidden for tasks.
     */
    private void bindTaskActions(TaskInstance task, boolean enableActions) {

        if (task.isActionableGenericOrMar() && enableActions) {
            // The positive color for the task status tints the confirm icon; if that resource is 0
            // and a theme exists, styleActionButton uses the organization's branded tint instead.
            styleActionButton(firstActionButton, TaskInstance.getConfirmIconRes(task.getTaskType()), task.getStatusDescription(itemView.getContext()), TaskInstance.getPositiveColorRes(task.getStatus()));
            if (this.firstActionButton != null) {
                this.firstActionButton.setContentDescription(itemView.getContext().getString(R.string.wp_generic_confirm_task, ToDoUtils.getItemTitle(task, itemView.getContext(), this.patientContext)));
            }
        } else {
            hideView(firstActionButton);
        }

        if (task.isActionableForLink() && enableActions) {
            // The second button's icon depends on actionability, status and task type together,
            // and its text and color come from the status.
            styleActionButton(secondActionButton, TaskInstance.getActionIconRes(task.isActionable(), task.getStatus(), task.getTaskType()), task.getStatusDetail(itemView.getContext()), TaskInstance.getStatusTextColorRes(task.getStatus()));
            if (this.secondActionButton != null) {
                this.secondActionButton.setContentDescription(itemView.getContext().getString(R.string.wp_generic_cancel_task, ToDoUtils.getItemTitle(task, itemView.getContext(), this.patientContext)));
            }
        } else {
            hideView(secondActionButton);
        }

        hideView(firstActionLabel);
        hideView(secondActionLabel);
    }

    /**
     * Builds the medication layout: title, friendly name, dose time or reminder group with its
     * icon in the third-row slot, description, and a past-due warning; with no Medication it falls
     * back to bindGenericTask.
     */
    private void bindMedication(TaskInstance task) {

        Medication med = task.getTaskDetails().getMedication();

        if (med != null) {

            this.mainText.setText(ToDoUtils.getItemTitle(task, itemView.getContext(), patientContext));

            String secondaryText = ToDoUtils.MedicationUtils.getSecondaryFriendlyName(med, itemView.getContext(), patientContext);

            String droppedText = null;
            // Medication times and the time-of-day icon are only shown for tasks due before
            // tomorrow; the detail row's icon slot is used for medications.
            if (!task.isNotFutureDue()) {
                // A missing group, or a group whose number is 0, falls back to the formatted due time
                // instead of the group name.
                droppedText = task.getBucket() == null || task.getBucket().getNumber() == 0 ? DateUtil.getDateString(task.getDueTime(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES) :
                        ToDoUtils.getReminderGroupName(task.getBucket(), itemView.getContext());
                // Only actionable medications show the time-of-day icon; calling with null still
                // hides both icon slots, so a recycled icon never lingers.
                if (task.isActionable()) {
                    bindTimeOfDayIcon(task.getBucket(), true);
                } else {
                    bindTimeOfDayIcon(null, true);
                }
            } else {
                bindTimeOfDayIcon(null, true);
            }

            // bindSecondText colors the friendly name dark, and the next line recolors it tertiary
            // so it reads as secondary detail.
            bindSecondText(secondaryText, false, false, false);
            this.secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_text_tertiary));

            // Emphasis makes the time row dark; in the branch above where droppedText stays null,
            // this call hides the third row instead.
            bindThirdText(droppedText, false, true);

            // Must come after bindThirdText, which always hides the fourth row; swapping the two
            // calls would hide the medication description.
            bindFourthText(ToDoUtils.MedicationUtils.getMedicationDescription(med, itemView.getContext(), patientContext));

            // fifthText is hidden by the reset in bind and shown again here only for past-due
            // medications, in the error color.
            if (task.isPastDue()) {
                this.fifthText.setVisibility(View.VISIBLE);
                this.fifthText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_ErrorTextColor));
                this.fifthText.setText(itemView.getContext().getString(R.string.wp_past_medication_instructions));
            }

            // Greying is applied last so that it overrides the colors the row helpers just set.
            if (!task.isActionable())
            {
                this.mainText.setContentDescription(itemView.getContext().getString(R.string.wp_generic_not_actionable_accessibility) + " " + ToDoUtils.getItemTitle(task, itemView.getContext(), patientContext));
                this.mainText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
                this.secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
                this.thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
                this.fourthText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            }

        } else {
            bindGenericTask(task);
        }
    }

    /**
     * Binds a medication bucket: watermark from its finished and skipped state, title, reminder
     * group with its icon, bucket status, and the status area once the bucket is finished.
     */
    private void bindMedicationBucket(MedicationItem medicationItem) {
        setBackgroundHighlight(false);

        if (medicationItem.isFinished()) {
            if (medicationItem.isSkipped())
            {
                bindBackgroundImage(R.color.wp_todo_watermark_darktintcolor, TaskInstance.getWatermarkRes(Task.TaskType.MAR));
            } else
            {
                bindBackgroundImage(R.color.wp_todo_watermark_greentintcolor, TaskInstance.getWatermarkRes(Task.TaskType.MAR));
            }
        } else
        {
            bindBackgroundImage(R.color.wp_todo_watermark_lighttintcolor, TaskInstance.getWatermarkRes(Task.TaskType.MAR));
        }

        mainText.setText(ToDoUtils.getItemTitle(medicationItem, itemView.getContext(), patientContext));

        // The same notification group drives both the second-row text and the icon in the
        // second-row slot; a null or zero-numbered group shows no icon.
        bindSecondText(ToDoUtils.getReminderGroupName(medicationItem.getNotificationGroup(), itemView.getContext()),false, false, false);
        bindTimeOfDayIcon(medicationItem.getNotificationGroup(),false);
        bindThirdText(medicationItem.getBucketStatus(itemView.getContext()),false, false);


        if (medicationItem.isFinished()) {
            // The CELL_MEDS_BUCKET constructor path does not look these up, so they are found here
            // before bindStatus uses them.
            statusText = ((TextView) itemView.findViewById(R.id.statusText));
            statusImage = ((ImageView) itemView.findViewById(R.id.statusImage));
            bindStatus(medicationItem.getMarCount(), R.color.wp_Clear, medicationItem.getMarStatus(itemView.getContext()), TaskInstance.getTextColorRes(medicationItem.getStatus()), TaskInstance.getStatusColorRes(medicationItem.getStatus()), false);
            statusContainer.setVisibility(View.VISIBLE);
        } else {
            // Hiding the container covers a recycled cell that last showed a finished bucket.
            statusContainer.setVisibility(View.GONE);

        }
    }

    /**
     * Lays out a FutureTask like bindMedication, but its buttons and status come from a temporary
     * TaskInstance built from the FutureTask's fields.
     */
    private void bindMedicationStatus(FutureTask task) {

        setBackgroundHighlight(false);
        if (task.isFinished()) {
            if (task.isSkipped()) {
                bindBackgroundImage(R.color.wp_todo_watermark_darktintcolor, TaskInstance.getWatermarkRes(Task.TaskType.MAR));
            } else {
                bindBackgroundImage(R.color.wp_todo_watermark_greentintcolor, TaskInstance.getWatermarkRes(Task.TaskType.MAR));
            }
        } else {
            bindBackgroundImage(R.color.wp_todo_watermark_lighttintcolor, TaskInstance.getWatermarkRes(Task.TaskType.MAR));
        }

        this.mainText.setText(ToDoUtils.getItemTitle(task, itemView.getContext(), patientContext));

        String secondaryText = task.getSharedName(itemView.getContext());

        String droppedText = null;
        // Time text and icon are only shown while the group is due today: neither after today nor
        // past due.
        if (!task.isAfterToday() && !task.isPastDue()) {
            // A missing or zero-numbered group shows the time of the shared date; any other group
            // shows its reminder group name.
            droppedText = task.getNotificationGroup() == null || task.getNotificationGroup().getNumber() == 0 ? DateUtil.getDateString(task.getCommonDate(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES) :
                    ToDoUtils.getReminderGroupName(task.getNotificationGroup(), itemView.getContext());
            // The icon appears only when the group has a past-due instance; otherwise both icon
            // slots stay hidden.
            if (task.hasPastDueInstance()) {
                bindTimeOfDayIcon(task.getNotificationGroup(), true);
            } else {
                bindTimeOfDayIcon(null, true);
            }
        } else {
            bindTimeOfDayIcon(null, true);
        }


        bindSecondText(secondaryText, false, false, false);
        this.secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_text_tertiary));
        // Third row before fourth: bindThirdText hides the fourth row, so the instructions must be
        // bound after it.
        bindThirdText(droppedText, false, true);
        bindFourthText(task.getInstructions(itemView.getContext()));

        if (task.isFinished()) {
            statusText = ((TextView) itemView.findViewById(R.id.statusText));
            statusImage = ((ImageView) itemView.findViewById(R.id.statusImage));
            bindStatus(task.getMarCount(), R.color.wp_Clear, task.getMarDescription(itemView.getContext()), TaskInstance.getTextColorRes(task.getStatus()), TaskInstance.getStatusColorRes(task.getStatus()), false);
            statusContainer.setVisibility(View.VISIBLE);
        }

        // A fresh instance is built on each bind so that the task button and status helpers can be
        // reused; its actionability comes from hasPastDueInstance.
        TaskInstance taskInstance = new TaskInstance();
        taskInstance.setActionable(task.hasPastDueInstance());
        taskInstance.setTaskDetails(task.getTaskDetails());
        taskInstance.setFlagged(task.isFlagged());
        taskInstance.setStatus(task.getStatus());

        bindTaskActions(taskInstance, ToDoUtils.canActOnTask(taskInstance.getTaskDetails(), this.patientContext));
        // When the temporary status counts as completed or skipped, this shows the status area
        // again and replaces what the finished branch above set.
        bindWatermarkAndStatus(taskInstance);

        // With no past-due instance all four text rows turn grey, and this runs after the helpers
        // above have set their own colors.
        if (!task.hasPastDueInstance()) {

            this.mainText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            this.secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            this.thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            this.fourthText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
        }

    }

    /**
     * Returns true for exactly four task types: education, questionnaire, appointment and link;
     * bind makes rows of these types tappable when they are actionable.
     */
    private boolean isOpenableType(Task.TaskType taskType) {
        if (taskType == Task.TaskType.EDUCATION) {
            return true;
        }
        if (taskType == Task.TaskType.QUESTIONNAIRE) {
            return true;
        }
        if (taskType == Task.TaskType.APPOINTMENT) {
            return true;
        }
        if (taskType == Task.TaskType.LINK) {
            return true;
        }

        return false;
    }

    private void bindHeader(DateHeader header) {
        itemView.setBackgroundColor(ToDoThemeUtils.getBackgroundColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));
        this.headerText.setText(DateHeader.getDisplayLabel(itemView.getContext(), header.getDate()));
        this.headerText.setTextColor(ToDoThemeUtils.getTitleColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));
    }

    /**
     * Sets the footer label and a time-of-day title color; the row background is left as it was.
     */
    private void bindFooter(SectionHeader footer)
    {
        this.footerText.setText(footer.getLabel());
        this.footerText.setTextColor(ToDoThemeUtils.getTitleColor(itemView.getContext(), ToDoThemeUtils.getTimeOfDay()));
    }

    /**
     * Shows value over threshold and its unit; it runs only when the progress views exist, which
     * holds for the two progress cell types.
     */
    private void bindFlowsheetRow(TaskInstance task) {
        if (this.progressText != null && this.unitText != null) {
            List thresholds = task.getTaskDetails().getItems();
            if (thresholds != null && !thresholds.isEmpty()) {
                // Only the first item's threshold and unit are shown, and any further items are
                // ignored; items must be FlowsheetRow instances for this cast.
                FlowsheetRow row = (FlowsheetRow) thresholds.get(0);
                this.progressText.setText(this.buildFractionText(task.getProgressValue(), row.getThresholdValue()), TextView.BufferType.SPANNABLE);
                this.progressText.setContentDescription(formatThresholdAccessibility(task.getProgressValue(), row.getThresholdValue()));
                this.unitText.setText(row.getUnit());
            }
        }
    }

    /**
     * Null parts become empty strings, so the concatenation and the length used for the span below
     * never see null.
     */
    private Spannable buildFractionText(String numerator, String denominator) {
        if (numerator == null) {
            numerator = "";
        }
        if (denominator == null) {
            denominator = "";
        }

        // A space is appended to the numerator and prefixed to the denominator before
        // getFractionString joins them.
        SpannableString fraction = new SpannableString(StringUtils.getFractionString(numerator + " ", " " + denominator));
        // Title3 covers the whole text, then Subhead covers from numerator.length() to the end;
        // with a numerator of "120" the Subhead span starts at index 3, so only the first three
        // characters have Title3 alone.
        fraction.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.WP_Text_Title3), 0, fraction.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fraction.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.WP_Text_Subhead), numerator.length(), fraction.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return fraction;
    }


    /**
     * Fills the spoken threshold template; a null or empty value is spoken as the nil-threshold
     * string, so null and "" read the same.
     */
    private String formatThresholdAccessibility(String numerator, String denominator) {

        String nilDesc = itemView.getContext().getString(R.string.wp_todo_task_flowsheet_nil_threshold_accessibility);
        return String.format(itemView.getContext().getString(R.string.wp_todo_task_flowsheet_threshold_accessibility), (numerator == null || numerator.isEmpty() ? nilDesc : numerator), (denominator == null || denominator.isEmpty() ? nilDesc : denominator));
    }

    /**
     * Switches underlying drawable and color for a given button view
     *
     * @param view         view to update
     * @param drawableId   drawable id to update
     * @param buttonText   text of the button
     * @param tintColorRes color id to update
     */
    private void styleActionButton(Button view, int drawableId, String buttonText, int tintColorRes) {

        // Buttons that the cell type did not look up are null and skipped without error.
        if (view != null) {
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            // A non-zero color resource wins, and so does the resource when no theme is available;
            // only a 0 resource with a theme present uses the branded tint color.
            int color = tintColorRes != 0 || theme == null ? itemView.getContext().getResources().getColor(tintColorRes) : theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR);

            // A 0 drawable keeps the button's current background and only updates its text and
            // visibility.
            if (drawableId != 0) {
                Drawable drawable = itemView.getContext().getDrawable(drawableId);
                view.setBackground(ToDoUtils.DrawableTintUtils.tintDrawable(drawable, color));
            }

            // Health advisory buttons pass null text, which leaves the button blank; their caption
            // is shown in the separate label view instead.
            view.setText(buttonText);
            view.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows or hides the status activity for the specific task item.
     */
    private void bindWatermarkAndStatus(TaskInstance task) {
        // For completed or skipped tasks the flag picks icon versus spinner: a flagged task passes
        // true as showWaitingOnValue, so only the spinner shows.
        if (task.isCompletedOrSkipped()) {
            bindStatus(TaskInstance.getIconRes(task.getTaskType(), task.getStatus(), task.getEducationPointType()), TaskInstance.getClearColorRes(task.getTaskType(), task.getStatus(), task.getEducationPointType()), TaskInstance.describeStatus(itemView.getContext(), task.getTaskType(), task.getStatus()), TaskInstance.getTextColorRes(task.getStatus()), TaskInstance.getStatusColorRes(task.getStatus()), task.isFlagged());
        } else {
            // Only the icon, spinner and text are hidden; the status container keeps whatever
            // visibility it had.
            hideView(statusImage);
            hideView(statusSpinner);
            hideView(statusText);
        }
    }

    /**
     * Binds a bitmap to define the status. Also determines if the status should be completed or showing a spinner instead.
     *
     * @param statusDrawableId   drawable or icon to present
     * @param statusImageTint    image tint of icon
     * @param title              describes status
     * @param titleColor         title color
     * @param statusBarColor     background color of the cell
     * @param showWaitingOnValue denotes if status is completed or spinner
     */
    private void bindStatus(int statusDrawableId, int statusImageTint, String title, int titleColor, int statusBarColor, boolean showWaitingOnValue) {
        // The container is always made visible when present, even if the icon and title end up
        // hidden below.
        if (this.statusContainer != null) {
            statusContainer.setVisibility(View.VISIBLE);
        }

        // A 0 color keeps the current row background, which callers set before calling this.
        if (statusBarColor != 0) {
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(statusBarColor));
        }

        if (statusDrawableId != 0 && statusImage != null) {
            // A tint of 0 loads the icon untinted; otherwise a fresh drawable is recolored and
            // then set.
            if (statusImageTint != 0) {
                Drawable drawable = itemView.getContext().getDrawable(statusDrawableId);
                UiUtil.colorifyDrawable(drawable, itemView.getContext().getResources().getColor(statusImageTint));
                statusImage.setImageDrawable(drawable);
            } else {
                statusImage.setImageResource(statusDrawableId);
            }
            // Only these two icons get a spoken description; any other icon keeps whatever
            // description the view already had.
            if (statusDrawableId == R.drawable.wp_icon_completed_task) {
                statusImage.setContentDescription(itemView.getContext().getString(R.string.wp_todo_task_done));
            } else if (statusDrawableId == R.drawable.wp_icon_not_done) {
                statusImage.setContentDescription(itemView.getContext().getString(R.string.wp_todo_task_not_done));
            }

            // Icon and spinner are exclusive: when showWaitingOnValue is true only the spinner
            // shows, otherwise only the icon.
            statusImage.setVisibility(showWaitingOnValue ? View.GONE : View.VISIBLE);
        }

        if (statusSpinner != null) {
            statusSpinner.setVisibility(showWaitingOnValue ? View.VISIBLE : View.GONE);
        }

        // A blank title hides the status text; completed appointments pass "" so that only the
        // completed icon shows.
        if (statusText != null && !StringUtils.isNullOrWhiteSpace(title)) {
            statusText.setText(title);
            if (titleColor != 0) {
                statusText.setTextColor(itemView.getContext().getResources().getColor(titleColor));
            }
            statusText.setVisibility(View.VISIBLE);
        } else {
            hideView(statusText);
        }
    }

    /**
     * Binds an appointment: clears the watermark, sets title, time and location, tints the
     * appointment background by status, and shows either the e-check-in button or the completed
     * status.
     */
    private void bindAppointment(Appointment appt) {
        setBackgroundHighlight(false);
        bindBackgroundImage(0, 0);
        this.mainText.setText(ToDoUtils.getItemTitle(appt, itemView.getContext(), patientContext));
        this.mainText.setVisibility(View.VISIBLE);
        CharSequence appointmentTimeText = ToDoUtils.AppointmentUtils.getAppointmentTimeText(itemView.getContext(), appt);
        // Scheduled appointments wrap the time in a phrase: time-to-be-determined when the time is
        // unknown or it is an on-demand video visit, join or arrival time when only arrival is
        // shown, and start time otherwise; other appointments keep the raw time text.
        if (ToDoUtils.AppointmentUtils.isScheduledAppointment(appt))
        {
            if (appt.isTimeTbd() || appt.isOnDemandVideoVisit())
            {
                appointmentTimeText = itemView.getContext().getString(R.string.wp_futureappointment_time_tbd);
            } else if (appt.shouldShowOnlyArrivalTime()) {
                if (appt.isTelemedicine()) {
                    appointmentTimeText = itemView.getContext().getString(R.string.wp_futureappointment_show_join_time, appointmentTimeText);
                } else {
                    appointmentTimeText = itemView.getContext().getString(R.string.wp_futureappointment_show_arrival_time, appointmentTimeText);
                }
            } else {
                appointmentTimeText = itemView.getContext().getString(R.string.wp_futureappointment_show_start_time, appointmentTimeText);
            }
        }
        bindSecondText(appointmentTimeText, false, false, false);
        bindThirdText(ToDoUtils.AppointmentUtils.getAppointmentLocation(patientContext, appt), false, false);
        Drawable backgroundDrawable = itemView.getContext().getDrawable(R.drawable.wp_companion_appointment_background);
        // The background starts with the light tint, and only COMPLETED switches it to green.
        Drawable tintedBackgroundDrawable = ToDoUtils.DrawableTintUtils.tintDrawable(backgroundDrawable, itemView.getContext().getResources().getColor(R.color.wp_todo_watermark_lighttintcolor));
        switch (appt.getStatus()) {
            // Completed appointments show no button and only the completed icon, with no status
            // text; the row background takes the completed task color.
            case COMPLETED:
                hideView(secondActionButton);
                tintedBackgroundDrawable = ToDoUtils.DrawableTintUtils.tintDrawable(backgroundDrawable, itemView.getContext().getResources().getColor(R.color.wp_todo_appointment_greentintcolor));
                bindStatus(R.drawable.wp_icon_completed_task, R.color.wp_Clear,
                        "",
                        R.color.wp_button_positive, R.color.wp_todo_completed_task_color, false);
                break;
            case NOT_STARTED:
            case IN_PROGRESS:
                // Appointments needing extra steps show the questionnaire icon and the rest show
                // the check-in icon; both have empty text and the same e-check-in description.
                if (appt.areAdditionalStepsRequired())
                {
                    styleActionButton(secondActionButton, R.drawable.wp_icon_questionnaire,
                            "",
                            R.color.wp_button_positive);
                }
                else
                {
                    styleActionButton(secondActionButton, R.drawable.wp_icon_check_in_online,
                            "",
                            R.color.wp_button_positive);

                }
                if (secondActionButton != null)
                {
                    secondActionButton.setContentDescription(itemView.getContext().getString(R.string.wp_todo_appointment_echeckin));
                }
                break;
            // Other statuses hide the status icon, spinner and second button; the status text and
            // container keep their current state.
            default:
                hideView(statusImage);
                hideView(statusSpinner);
                hideView(secondActionButton);
        }

        // taskBackgroundImage is looked up only for CELL_ACTION_NONE, CELL_ACTION_ONE and
        // CELL_STATUS_COMPLETED, so appointments must be bound in one of those cell types.
        taskBackgroundImage.setImageDrawable(tintedBackgroundDrawable);
        taskBackgroundImage.setVisibility(View.VISIBLE);

        hideView(firstActionLabel);
        hideView(secondActionLabel);
    }

    /**
     * Sets the future-items summary text and the plain row background; this cell type has no other
     * content views.
     */
    private void bindFutureTasks(FutureItem futureItem)
    {
        futureTaskText.setText(futureItem.getDisplayText(itemView.getContext()));
        setBackgroundHighlight(false);
    }

    /**
     * Tints and sets the watermark, or clears it when the drawable resource is 0; cells without a
     * watermark view ignore the call, and a non-zero drawable needs a non-zero tint resource.
     */
    private void bindBackgroundImage(int imageTintColor, int imageBackground) {
        if (this.watermarkImage != null) {
            if (imageBackground != 0) {
                Drawable drawable = itemView.getContext().getDrawable(imageBackground);
                drawable = ToDoUtils.DrawableTintUtils.tintDrawable(drawable, itemView.getContext().getResources().getColor(imageTintColor));
                this.watermarkImage.setImageDrawable(drawable);
            } else {
                this.watermarkImage.setImageDrawable(null);
            }
        }
    }

    /**
     * A blank string hides the row and leaves its color, background and compound drawable
     * untouched; otherwise emphasis beats overdue, and the advisory background and icon appear
     * only for overdue health advisory cells.
     */
    private void bindSecondText(CharSequence secondTextString, boolean isOverDue, boolean isHealthAdvisoryCell, boolean emphasizeText) {
        if (StringUtils.isNullOrWhiteSpace(secondTextString)) {
            this.secondText.setVisibility(View.GONE);
        } else {
            this.secondText.setText(secondTextString);
            this.secondText.setVisibility(View.VISIBLE);
            // These padding values are raw pixels, not density-independent units.
            this.secondText.setPadding(0, 5, 20, 5);
            this.secondText.setGravity(Gravity.CENTER);

            if (emphasizeText) {
                this.secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_general_dark_text_color));
                this.secondText.setBackground(null);
                this.secondText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (isOverDue) {
                this.secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_HealthAdvisory_Overdue));
                if (isHealthAdvisoryCell) {
                    this.secondText.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.wp_HealthAdvisory_Background));
                    Drawable drawable = itemView.getContext().getDrawable(R.drawable.wp_icon_todo_healthadvisories);
                    this.secondText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                } else {
                    this.secondText.setBackground(null);
                    this.secondText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            } else {
                this.secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_general_dark_text_color));
                this.secondText.setBackground(null);
                this.secondText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

        }
    }

    /**
     * Visibility depends on the text, but the color is set even when the row is hidden, with
     * overdue taking precedence over emphasis; the fourth row is always hidden, so callers that
     * need it call bindFourthText afterwards.
     */
    private void bindThirdText(CharSequence thirdTextString, boolean isOverdue, boolean emphasizeText) {
        if (StringUtils.isNullOrWhiteSpace(thirdTextString)) {
            this.thirdText.setVisibility(View.GONE);
        } else {
            this.thirdText.setText(thirdTextString);
            this.thirdText.setVisibility(View.VISIBLE);
        }

        if (isOverdue) {
            this.thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_HealthAdvisory_Overdue));
        } else if (emphasizeText) {
            this.thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_general_dark_text_color));
        } else {
            this.thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_text_tertiary));
        }
        this.fourthText.setVisibility(View.GONE);
    }

    /**
     * A blank string hides the fourth row; otherwise it shows the text with the color left
     * unchanged.
     */
    private void bindFourthText(CharSequence fourthTextString) {
        if (!StringUtils.isNullOrWhiteSpace(fourthTextString)) {
            this.fourthText.setText(fourthTextString);
            this.fourthText.setVisibility(View.VISIBLE);
        } else {
            this.fourthText.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the third-row slot when useDetailViewId is true and the second-row slot otherwise; it
     * hides both slots, then shows the chosen one with the icon for the group's time slot, and
     * does nothing at all when the chosen slot is null.
     */
    private void bindTimeOfDayIcon(NotificationGroup group, boolean useDetailViewId) {

        ImageView imageView = null;
        if (useDetailViewId)
        {
            imageView = this.thirdTextImage;
        }
        else
        {
            imageView = this.secondTextImage;
        }

        if (imageView != null) {
            if (this.secondTextImage != null) {
                this.secondTextImage.setVisibility(View.GONE);
            }
            if (this.thirdTextImage != null) {
                this.thirdTextImage.setVisibility(View.GONE);
            }
            // A null group or group number 0 leaves both slots hidden, which is how callers clear
            // the icon.
            if (group == null || group.getNumber() == 0) {
                // Do not show any icon
            } else {
                imageView.setVisibility(View.VISIBLE);

                // The group number is matched against the IDs of five time slots, each with its
                // own drawable.
                if (NotificationGroup.NotificationTimeSlot.MORNING.getId() == group.getNumber()) {
                    imageView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.wp_icon_time_morning));
                } else if (NotificationGroup.NotificationTimeSlot.MIDDAY.getId() == group.getNumber()) {
                    imageView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.wp_icon_time_midday));
                } else if (NotificationGroup.NotificationTimeSlot.EVENING.getId() == group.getNumber()) {
                    imageView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.wp_icon_time_evening));
                } else if (NotificationGroup.NotificationTimeSlot.BEDTIME.getId() == group.getNumber()) {
                    imageView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.wp_icon_time_bedtime));
                } else if (NotificationGroup.NotificationTimeSlot.ANYTIME.getId() == group.getNumber()) {
                    imageView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.wp_icon_time_byendofday));
                }

            }
        }
    }

    /**
     * Null-safe hide, used for views that a cell type may not have looked up.
     */
    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a health advisory: watermark, title, status row, last-done row, completed status when
     * pending or scheduled, and up to two buttons with visible labels beneath them.
     */
    private void bindHealthAdvisory(HealthAdvisory healthAdvisory) {

        boolean firstButtonShown = false;
        boolean secondButtonShown = false;

        setBackgroundHighlight(false);

        // A pending update or a scheduled appointment counts as handled, so the watermark turns
        // green.
        if (healthAdvisory.getStatus() == HealthAdvisory.HealthAdvisoryStatus.PENDING || healthAdvisory.hasScheduledAppointment()) {
            bindBackgroundImage(R.color.wp_todo_watermark_greentintcolor, R.drawable.health_advisory_task_watermark);
        } else {
            bindBackgroundImage(R.color.wp_todo_watermark_lighttintcolor, R.drawable.health_advisory_task_watermark);
        }

        this.mainText.setText(ToDoUtils.getItemTitle(healthAdvisory, itemView.getContext(), patientContext));

        CharSequence healthAdvisoryStatus = "";
        CharSequence lastDoneText = "";

        // Status text priority: a scheduled appointment first, then pending, then the due-soon,
        // due, overdue and postponed statuses through fillAdvisoryStatus; any other status leaves
        // the text empty, which hides the second row.
        if (healthAdvisory.hasScheduledAppointment()) {
            healthAdvisoryStatus = itemView.getContext().getString(R.string.wp_todo_healthAdvisory_scheduled_appointment_for, DateUtil.getDateString(healthAdvisory.getSchedAppointmentDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
        } else if (healthAdvisory.getStatus() == HealthAdvisory.HealthAdvisoryStatus.PENDING) {
            healthAdvisoryStatus = itemView.getContext().getString(R.string.wp_todo_healthAdvisory_pending_update);
        } else if (healthAdvisory.getStatus() == HealthAdvisory.HealthAdvisoryStatus.DUE_SOON ||
                healthAdvisory.getStatus() == HealthAdvisory.HealthAdvisoryStatus.DUE ||
                healthAdvisory.getStatus() == HealthAdvisory.HealthAdvisoryStatus.OVERDUE ||
                healthAdvisory.getStatus() == HealthAdvisory.HealthAdvisoryStatus.POSTPONED) {
            StringBuilder statusTextBuilder = new StringBuilder();
            StringBuilder dueDateTextBuilder = new StringBuilder();
            MutableInt textColor = new MutableInt(R.color.wp_HealthAdvisory_Unknown);
            StringBuilder regardingTextBuilder = new StringBuilder();

            // fillAdvisoryStatus writes into the builders passed in, and the status builder
            // supplies the second-row text.
            ToDoUtils.fillAdvisoryStatus(healthAdvisory, itemView.getContext(), statusTextBuilder, dueDateTextBuilder, textColor, regardingTextBuilder);

            healthAdvisoryStatus = statusTextBuilder.toString();
        }

        // Overdue styling needs the advisory to be OVERDUE, DUE_SOON or past its postponed date
        // (its due date when not postponed), and no pending update; for example, a DUE advisory
        // whose due date was yesterday and that has no update info counts as overdue.
        boolean overdue = (healthAdvisory.getStatus() == HealthAdvisory.HealthAdvisoryStatus.OVERDUE ||
                DateUtil.isDateInPast(healthAdvisory.getPostponedDate() != null ? healthAdvisory.getPostponedDate() : healthAdvisory.getDueDate()) || healthAdvisory.getStatus() == HealthAdvisory.HealthAdvisoryStatus.DUE_SOON) &&
                        (healthAdvisory.getUpdateInfo() == null || !healthAdvisory.getUpdateInfo().isUpdatePending());

        // A scheduled appointment passes emphasis, which in bindSecondText takes precedence over
        // overdue coloring.
        bindSecondText(healthAdvisoryStatus, overdue, true, healthAdvisory.hasScheduledAppointment());

        // Pending advisories show the date the update was entered, so update info must be present
        // for the PENDING status.
        if (healthAdvisory.getStatus() == HealthAdvisory.HealthAdvisoryStatus.PENDING) {
            lastDoneText = itemView.getContext().getString(R.string.wp_todo_healthAdvisory_last_submitted,
                    DateUtil.getDateString(healthAdvisory.getUpdateInfo().getEnteredDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
        } else {
            lastDoneText = ToDoUtils.getAdvisoryLastDoneText(healthAdvisory, itemView.getContext());
        }

        // null becomes "", so bindThirdText hides the row instead of showing stale text.
        lastDoneText = lastDoneText != null ? lastDoneText : "";

        bindThirdText(lastDoneText, false, false);

        // Pending and scheduled advisories reuse the completed status of a generic task for icon,
        // text and row color.
        if (healthAdvisory.getStatus() == HealthAdvisory.HealthAdvisoryStatus.PENDING || healthAdvisory.hasScheduledAppointment())
        {
            Task.TaskType genericType = Task.TaskType.GENERIC;
            Task.TaskStatus status = Task.TaskStatus.COMPLETED;
            bindStatus(TaskInstance.getIconRes(genericType, status), R.color.wp_Clear,
                    TaskInstance.describeStatus(itemView.getContext(), genericType, status), TaskInstance.getTextColorRes(status),
                    TaskInstance.getStatusColorRes(status), false);
        }

        // Scheduling always takes the second button; this path needs secondActionButton and
        // secondActionLabel, which are looked up for CELL_ACTION_ONE, CELL_ACTION_TWO and
        // CELL_STATUS_COMPLETED.
        if (healthAdvisory.canSchedule(patientContext)) {
            styleActionButton(secondActionButton, R.drawable.wp_icon_hm_schedule_appointment, null, R.color.wp_button_hm_appointment);
            secondActionLabel.setVisibility(View.VISIBLE);
            secondActionLabel.setText(itemView.getContext().getString(R.string.wp_todo_healthAdvisory_schedule_button_title));
            secondActionLabel.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_button_hm_appointment));
            secondActionButton.setContentDescription(itemView.getContext().getString(R.string.wp_todo_hm_schedule_appt_accessibility));
            secondButtonShown = true;
        }

        // Offer a mark-as-complete action, on the second button if it is still free
        if (healthAdvisory.getUpdateInfo() != null && healthAdvisory.getUpdateInfo().canMarkAsComplete() && healthAdvisory.getStatus() != HealthAdvisory.HealthAdvisoryStatus.PENDING && healthAdvisory.needsAttention() &&
                ToDoUtils.canMarkHealthMaintenanceComplete(patientContext) && !healthAdvisory.hasScheduledAppointment()) {
            // When scheduling already holds the second button, mark-as-complete moves to the first
            // button, which only CELL_ACTION_TWO looks up, and both show; without scheduling it
            // takes the second button and the first stays hidden.
            if (!secondButtonShown) {
                styleActionButton(secondActionButton, TaskInstance.getConfirmIconRes(Task.TaskType.GENERIC), null, R.color.wp_button_positive);
                secondActionLabel.setVisibility(View.VISIBLE);
                secondActionLabel.setText(itemView.getContext().getString(R.string.wp_todo_healthAdvisory_mark_as_complete_button_title));
                secondActionLabel.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_button_positive));
                secondActionButton.setContentDescription(itemView.getContext().getString(R.string.wp_generic_confirm_task, ToDoUtils.getItemTitle(healthAdvisory, itemView.getContext(), patientContext)));
                secondButtonShown = true;
            } else {
                styleActionButton(firstActionButton, TaskInstance.getConfirmIconRes(Task.TaskType.GENERIC), null, R.color.wp_button_positive);
                firstActionLabel.setVisibility(View.VISIBLE);
                firstActionLabel.setText(itemView.getContext().getString(R.string.wp_todo_healthAdvisory_mark_as_complete_button_title));
                firstActionLabel.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_button_positive));
                firstActionButton.setContentDescription(itemView.getContext().getString(R.string.wp_generic_confirm_task, ToDoUtils.getItemTitle(healthAdvisory, itemView.getContext(), patientContext)));
                firstButtonShown = true;
            }
        }

        // Buttons not used by this advisory are hidden with their labels, so a recycled cell never
        // shows a stale action.
        if (!secondButtonShown) {
            hideView(secondActionButton);
            hideView(secondActionLabel);
        }

        if (!firstButtonShown)
        {
            hideView(firstActionButton);
            hideView(firstActionLabel);
        }

    }


    /**
     * Every call in this class passes false, so rows get the light item background, which
     * bindStatus may then replace.
     */
    private void setBackgroundHighlight(boolean isSet) {
        if (isSet) {
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.wp_VeryLightGrey));
        } else {
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.wp_coloritembackground_light));
        }
    }
}
