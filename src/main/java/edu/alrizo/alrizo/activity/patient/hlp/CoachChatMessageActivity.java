/*
 * Opens the coach chat message screen from three strings: chat id, lan id and category. They are
 * read from the intent extras and then from saved state, passed as arguments to a
 * CoachChatMessageFragment added under a fixed tag, and saved again in onSaveInstanceState.
 */
package edu.alrizo.alrizo.activity.patient.hlp;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.fragment.patient.hlp.CoachChatMessageFragment;

public class CoachChatMessageActivity extends BaseActivity
{
    /**
     * Each field starts as an empty string and serves as the default in every getString call, so a
     * missing key keeps the earlier value. For example, with no extras and no saved state, all
     * three reach the fragment as "".
     */
    private String coachChatId = "";
    private String coachLanId = "";
    private String coachChatCategory = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // get the data from the previous screen
        Bundle extras = this.getIntent().getExtras();
        if(extras != null)
        {
            coachChatId = extras.getString("COACH_CHAT_ID", coachChatId);
            coachLanId = extras.getString("COACH_LAN_ID", coachLanId);
            coachChatCategory = extras.getString("COACH_CHAT_CATEGORY", coachChatCategory);
        }

        // Saved state is read second, so its values win over the intent's when the activity is
        // recreated.
        if(savedInstanceState != null)
        {
            coachChatId = savedInstanceState.getString("COACH_CHAT_ID", coachChatId);
            coachLanId = savedInstanceState.getString("COACH_LAN_ID", coachLanId);
            coachChatCategory = savedInstanceState.getString("COACH_CHAT_CATEGORY", coachChatCategory);
        }

        // A new fragment is built only on first creation; otherwise the one restored under this
        // tag is reused.
        fragment = (CoachChatMessageFragment) this.getSupportFragmentManager().findFragmentByTag("fragment_hlp_coach_chat_message");

        if(fragment == null)
        {
            // Create the fragment and pass in the data
            fragment = new CoachChatMessageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("COACH_CHAT_ID", coachChatId);
            bundle.putString("COACH_LAN_ID", coachLanId);
            bundle.putString("COACH_CHAT_CATEGORY", coachChatCategory);
            this.addFragment(fragment, "fragment_hlp_coach_chat_message", bundle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Save the data
        outState.putString("COACH_CHAT_ID", coachChatId);
        outState.putString("COACH_LAN_ID", coachLanId);
        outState.putString("COACH_CHAT_CATEGORY", coachChatCategory);
    }
}
