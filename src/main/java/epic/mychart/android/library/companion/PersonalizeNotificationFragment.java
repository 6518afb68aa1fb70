/*
 * Edits when one reminder group fires each day. The group arrives as the "group" argument from
 * newInstance, and the group and the saved flag survive recreation through the saved-state bundle,
 * which onCreate prefers over the arguments. Tapping the time opens a TimePickerFragment, and the
 * picked hour and minute come back through setTime, called from outside. setTime changes the group
 * and marks it unsaved. Save sends the time to the reminder service and, on success, finishes the
 * activity with RESULT_OK and the edited group. handleBackPressed decides whether back may leave.
 */
package epic.mychart.android.library.companion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceLocator;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;

import epic.mychart.android.library.R;
import epic.mychart.android.library.companion.model.NotificationGroup;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.TimePickerFragment;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Edits the time of day of one reminder group: the time opens a picker (answered through the
 * hosting activity's setTime), Save sends it and returns the edited group to the caller under
 * the "group" extra.
 */
public class PersonalizeNotificationFragment extends Fragment
{
    /**
     * The one group being edited; replaced by the copy in the saved state on recreation, so a time
     * picked before rotation is kept.
     */
    private NotificationGroup group;
    /**
     * Becomes false when setTime changes the time, and turns true again only after the service
     * accepts the save; handleBackPressed reads it.
     */
    private boolean saved = true;
    /**
     * Null until onCreateView runs, which is why setTime checks it before updating the text.
     */
    private TextView timeText;

    public static PersonalizeNotificationFragment newInstance(NotificationGroup group)
    {
        PersonalizeNotificationFragment fragment = new PersonalizeNotificationFragment();
        Bundle args = new Bundle();
        // Same key that onCreate and onSaveInstanceState use.
        args.putParcelable("group", group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a time picked but not yet saved is not reset to
        // the original group on recreation.
        if (savedInstanceState != null)
        {
            group = savedInstanceState.getParcelable("group");
            // Defaults to true when the bundle lacks the flag.
            saved = savedInstanceState.getBoolean("saved", true);
        }
        else if (getArguments() != null)
        {
            group = getArguments().getParcelable("group");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.wp_cpn_personalize_notification_fragment, container, false);
        timeText = view.findViewById(R.id.wp_cpn_personalize_time);
        // TitleResolver returns an empty string when the group is null or has no time.
        timeText.setText(TitleResolver.getTimeText(group, inflater.getContext()));
        timeText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showTimePicker();
            }
        });
        view.findViewById(R.id.wp_cpn_personalize_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                save();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("group", group);
        outState.putBoolean("saved", saved);
    }

    public NotificationGroup getGroup()
    {
        return group;
    }

    /**
     * Whether the shown time has been saved (or not changed).
     */
    public boolean isSaved()
    {
        return saved;
    }

    /**
     * Sets the group's personalized time to the given time of day, unsaved until Save.
     */
    public void setTime(int hourOfDay, int minute)
    {
        // Starts from now, so only the hour and minute carry meaning. Clearing seconds and
        // milliseconds keeps the stored time at the picked minute, for example 7 and 30 giving
        // today at 07:30:00.000 local time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        group.setPersonalizedTime(calendar.getTime());
        // Marked unsaved with no network call, so leaving now asks to confirm.
        saved = false;
        if (timeText != null)
        {
            timeText.setText(TitleResolver.getTimeText(group, timeText.getContext()));
        }
    }

    /**
     * @return True when back may leave; with an unsaved time it asks first and returns false
     * (discarding then closes the screen).
     */
    public boolean handleBackPressed()
    {
        if (saved)
        {
            return true;
        }
        // The discard button finishes the activity without setting a result, while go back only
        // closes the dialog and leaves the edit in place.
        DialogUtil.showConfirmDialog(getActivity(), R.string.wp_personalize_unsaved_updates_title, R.string.wp_personalize_unsaved_updates_message,
                R.string.wp_personalize_unsaved_updates_discard_button, R.string.wp_generic_goback, new DialogUtil.ConfirmDialogCallback()
                {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which)
                    {
                        Activity activity = getActivity();
                        if (activity != null)
                        {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which)
                    {
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                    }
                });
        // False tells the caller not to leave yet; leaving then happens only through the discard
        // button.
        return false;
    }

    private void showTimePicker()
    {
        Calendar calendar = Calendar.getInstance();
        // Opens at the personalized time, else the default time, else the current time when the
        // group has neither.
        if (group.getPersonalizedTime() != null || group.getDefaultTime() != null)
        {
            calendar.setTime(group.getPersonalizedTime() != null ? group.getPersonalizedTime() : group.getDefaultTime());
        }
        TimePickerFragment.newInstance(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), TimePickerFragment.AllowedTimeType.All, null)
                .show(getParentFragmentManager(), "companion.personalizeNotification.time");
    }

    /**
     * Sends the group's time of day as seconds after midnight GMT, as the reminder service takes it.
     */
    private void save()
    {
        PatientContext patientContext = ReminderFragment.getPatientContext();
        // Nothing is sent when no time has been picked or there is no current patient; Save then
        // does nothing and saved keeps its value.
        if (group.getPersonalizedTime() == null || patientContext == null || patientContext.getPatient() == null)
        {
            return;
        }
        // Read in GMT, so the hour and minute are the instant's GMT clock time. For example, 08:30
        // local in a zone five hours behind GMT becomes 13:30, and 13*3600 + 30*60 = 48600
        // seconds. Seconds are dropped.
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.setTime(group.getPersonalizedTime());
        int seconds = gmt.get(Calendar.HOUR_OF_DAY) * 3600 + gmt.get(Calendar.MINUTE) * 60;
        ToDoWebServiceLocator.getInstance().getToDoTaskDetails(patientContext, Long.toString(group.getNumber()), Integer.toString(seconds))
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>()
                {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response)
                    {
                        // Set first, so the fragment counts as saved even when the activity is
                        // already gone and no result is returned.
                        saved = true;
                        Activity activity = getActivity();
                        if (activity != null)
                        {
                            // Returns the edited group under "group", where the caller reads it to
                            // update its list.
                            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("group", group));
                            activity.finish();
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener()
                {
                    @Override
                    public void onWebServiceError(WebServiceFailedException error)
                    {
                        // On failure saved stays false and the screen stays open, so the patient
                        // can retry or discard.
                        ToastUtil.makeText(getActivity(), R.string.wp_todo_personalize_save_failed, Toast.LENGTH_LONG).show();
                    }
                })
                .run();
    }
}
