/*
 * Opens one of several single sign-on fragments, chosen by an EpicActivityType read as a string
 * under TYPE. The type and an encounter CSN come from the intent extras, and saved state then
 * replaces them. When no fragment is found under the tag fragment_patient_native_my_chart, a
 * switch builds the matching fragment. It loads that fragment with the type, plus the CSN for
 * check-in.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.BillingInEpicFragment;
import edu.alrizo.alrizo.fragment.patient.CovidStatusInEpicFragment;
import edu.alrizo.alrizo.fragment.patient.ECheckInInEpicFragment;
import edu.alrizo.alrizo.fragment.patient.EpicSingleSignOnFragment;
import edu.alrizo.alrizo.fragment.patient.ExpressCareOnlineInEpicFragment;
import edu.alrizo.alrizo.fragment.patient.MessagesInEpicFragment;
import edu.alrizo.alrizo.fragment.patient.QuestionnairesInEpicFragment;
import edu.alrizo.alrizo.fragment.patient.SchedulingInEpicFragment;
import edu.alrizo.alrizo.fragment.patient.ShareEverywhereFragment;
import edu.alrizo.alrizo.fragment.patient.ToDoInEpicFragment;

public class EpicSingleSignOnActivity extends BaseActivity
{
    /**
     * Each constant maps to one fragment class in onCreate's switch. UNKNOWN is the default and
     * selects the generic EpicSingleSignOnFragment.
     */
    public enum EpicActivityType
    {
        BILLING,
        ECO,
        ECHECKIN,
        SCHEDULING,
        SHARE_EVERYWHERE,
        MESSAGES,
        QUESTIONNAIRES,
        TODO,
        COVID_STATUS,
        UNKNOWN
    }

    public EpicActivityType activityType = EpicActivityType.UNKNOWN;
    /**
     * Passed on to the fragment only for ECHECKIN.
     */
    public String encounterCsn = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The cast requires whatever is stored under this tag to be an EpicSingleSignOnFragment.
        fragment = (EpicSingleSignOnFragment) fragmentManager.findFragmentByTag("fragment_patient_native_my_chart");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            activityType = EpicActivityType.valueOf(bundle.getString("TYPE", EpicActivityType.UNKNOWN.toString()));
            encounterCsn = bundle.getString("CSN", encounterCsn);
        }

        if (savedInstanceState != null)
        {
            activityType = EpicActivityType.valueOf(savedInstanceState.getString("TYPE", EpicActivityType.UNKNOWN.toString()));
            encounterCsn = savedInstanceState.getString("CSN", encounterCsn);
        }

        if(fragment == null)
        {
            // Every constant has a case, so fragment is always assigned before loadFragment.
            switch (activityType)
            {
                case BILLING:
                    fragment = new BillingInEpicFragment();
                    break;
                case SCHEDULING:
                    fragment = new SchedulingInEpicFragment();
                    break;
                case SHARE_EVERYWHERE:
                    fragment = new ShareEverywhereFragment();
                    break;
                case ECO:
                    fragment = new ExpressCareOnlineInEpicFragment();
                    break;
                case ECHECKIN:
                    fragment = new ECheckInInEpicFragment();
                    break;
                case MESSAGES:
                    fragment = new MessagesInEpicFragment();
                    break;
                case QUESTIONNAIRES:
                    fragment = new QuestionnairesInEpicFragment();
                    break;
                case TODO:
                    fragment = new ToDoInEpicFragment();
                    break;
                case COVID_STATUS:
                    fragment = new CovidStatusInEpicFragment();
                    break;
                case UNKNOWN:
                    fragment = new EpicSingleSignOnFragment();
                    break;
            }
            Bundle arguments = new Bundle();
            // The type goes to the fragment as its name string, the same form onCreate reads.
            arguments.putString("TYPE", activityType.toString());
            if (activityType == EpicActivityType.ECHECKIN)
            {
                arguments.putString("CSN", encounterCsn);
            }
            loadFragment(fragment, "fragment_patient_native_my_chart", arguments);
        }
    }

    /**
     * Only the type is saved. toString returns the constant name, so onCreate's valueOf restores
     * the same constant.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("TYPE", activityType.toString());
    }
}
