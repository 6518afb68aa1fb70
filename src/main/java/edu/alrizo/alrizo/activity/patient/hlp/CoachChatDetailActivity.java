/*
 * Opens the coach chat detail screen. It reads a Coach and a CoachChatInfo from the launching
 * intent, lets saved instance state replace them, and hands both to one CoachChatDetailFragment
 * that is looked up or added under a fixed tag.
 */
package edu.alrizo.alrizo.activity.patient.hlp;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.model.hlp.Coach;
import edu.alrizo.alrizo.model.hlp.CoachChatInfo;

import edu.alrizo.alrizo.fragment.patient.hlp.CoachChatDetailFragment;

public class CoachChatDetailActivity extends BaseActivity
{
    private Coach coach;
    private CoachChatInfo coachChatInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // get the data from the previous screen
        Bundle extras = this.getIntent().getExtras();
        if(extras != null)
        {
            coach = extras.getParcelable("CURRENT_COACH_RESPONSE");
            coachChatInfo = extras.getParcelable("COACH_CHAT_INFO");
        }

        // This runs after the extras are read, so on recreation the saved values replace the ones
        // from the intent.
        if(savedInstanceState != null)
        {
            coach = savedInstanceState.getParcelable("CURRENT_COACH_RESPONSE");
            coachChatInfo = savedInstanceState.getParcelable("COACH_CHAT_INFO");
        }

        // After recreation the fragment manager already holds the fragment under this tag, so it
        // is reused and not added twice.
        fragment = (CoachChatDetailFragment) this.getSupportFragmentManager().findFragmentByTag("fragment_hlp_coach_chat_detail");

        if(fragment == null)
        {
            // Create the fragment and pass in the data
            fragment = new CoachChatDetailFragment();
            Bundle bundle = new Bundle();
            // Only the coach is swapped for an empty instance when it is null; the chat info is
            // passed on as it is.
            bundle.putParcelable("CURRENT_COACH_RESPONSE", coach == null ? new Coach() : coach);
            bundle.putParcelable("COACH_CHAT_INFO", coachChatInfo);
            this.addFragment(fragment, "fragment_hlp_coach_chat_detail", bundle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Save the data
        outState.putParcelable("CURRENT_COACH_RESPONSE", coach == null ? new Coach() : coach);
        outState.putParcelable("COACH_CHAT_INFO", coachChatInfo == null ? new CoachChatInfo() : coachChatInfo);
    }
}
