/*
 * Shows the current patient's reminder groups in a list, each row with the group's title and time
 * from TitleResolver. The groups load from the reminder service only when the view is built while
 * the list is empty. Because the list field outlives view recreation, later views reuse what was
 * loaded. Tapping a row starts PersonalizeNotificationTimeActivity for that group from the hosting
 * activity with request code 1001, so the result reaches the activity, which hands the returned
 * group to updateGroup. getPatientContext is shared with PersonalizeNotificationFragment, so both
 * screens address the same patient.
 */
package epic.mychart.android.library.companion;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceLocator;
import com.brivitra.patientengagement.todo.models.service.GetPersonalizedGroupsServiceResponse;

import epic.mychart.android.library.R;
import epic.mychart.android.library.companion.model.NotificationGroup;
import epic.mychart.android.library.utilities.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current patient's reminder groups with their times; choosing one opens
 * PersonalizeNotificationTimeActivity for it (request code 1001, answered to the hosting
 * ManageReminderActivity, which passes the edited group back through updateGroup).
 */
public class ReminderFragment extends Fragment
{
    /**
     * Handed to the adapter as its backing list, so changes here show after notifyDataSetChanged;
     * the adapter and the load callback both work on this one list.
     */
    private final List<NotificationGroup> groups = new ArrayList<>();
    /**
     * Null until onCreateView, so updateGroup and the load callback check it before notifying.
     */
    private ArrayAdapter<NotificationGroup> adapter;

    public static ReminderFragment newInstance()
    {
        return new ReminderFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.wp_cpn_reminder_fragment, container, false);
        ListView list = view.findViewById(R.id.wp_cpn_reminder_list);
        // The base getView inflates the two-line row and fills text1 with the group's toString;
        // the override then overwrites both lines.
        adapter = new ArrayAdapter<NotificationGroup>(inflater.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, groups)
        {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent)
            {
                View row = super.getView(position, convertView, parent);
                NotificationGroup group = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(TitleResolver.getTitle(group, getContext()));
                ((TextView) row.findViewById(android.R.id.text2)).setText(TitleResolver.getTimeText(group, getContext()));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Activity activity = getActivity();
                if (activity != null)
                {
                    // Started from the activity, not the fragment, so the result with code 1001
                    // arrives in the host's onActivityResult.
                    activity.startActivityForResult(PersonalizeNotificationTimeActivity.createIntent(activity, groups.get(position)), 1001);
                }
            }
        });
        // Loads only when nothing is held yet, so rebuilding the view does not fetch again.
        if (groups.isEmpty())
        {
            loadGroups();
        }
        return view;
    }

    /**
     * Replaces the listed group equal to the given one (same number) with it.
     */
    public void updateGroup(NotificationGroup group)
    {
        // Matching uses the groups' equals; a group that is not in the list, for example after a
        // reload dropped it, is ignored.
        int index = groups.indexOf(group);
        if (group == null || index < 0)
        {
            return;
        }
        groups.set(index, group);
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The current patient, for the reminder services.
     */
    static PatientContext getPatientContext()
    {
        // Built from the app's organization, user and currently chosen patient; callers treat a
        // null result, or one without a patient, as no patient.
        return ContextProvider.get().getContext(AppConfig.getOrganization(), AppConfig.getUser(), AppConfig.getPatientAt(AppConfig.getCurrentPatientIndex()));
    }

    private void loadGroups()
    {
        PatientContext patientContext = getPatientContext();
        // Without a patient nothing is requested and the list stays as it is.
        if (patientContext == null || patientContext.getPatient() == null)
        {
            return;
        }
        ToDoWebServiceLocator.getInstance().getToDoList(patientContext)
                .setCompleteListener(new OnWebServiceCompleteListener<GetPersonalizedGroupsServiceResponse>()
                {
                    @Override
                    public void onWebServiceComplete(GetPersonalizedGroupsServiceResponse response)
                    {
                        // Cleared before refilling, so a repeated load replaces the groups instead
                        // of duplicating them.
                        groups.clear();
                        for (com.brivitra.patientengagement.todo.models.NotificationGroup item : response.getGroups())
                        {
                            // Copies each service model field by field into the library's
                            // parcelable NotificationGroup, the type the edit screen receives.
                            NotificationGroup group = new NotificationGroup();
                            group.setNumber(item.getNumber());
                            group.setTitle(item.getTitle());
                            group.setPersonalizedTime(item.getPersonalizedTime());
                            group.setDefaultTime(item.getDefaultTime());
                            groups.add(group);
                        }
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener()
                {
                    @Override
                    public void onWebServiceError(WebServiceFailedException error)
                    {
                        // On failure the list keeps what it had, which is empty on the first load.
                        ToastUtil.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                    }
                })
                .run();
    }
}
