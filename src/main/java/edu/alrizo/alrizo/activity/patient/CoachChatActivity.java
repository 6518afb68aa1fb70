/*
 * Hosts one CoachChatFragment, looking it up by tag first so recreation reuses the restored
 * instance instead of adding another.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.fragment.patient.hlp.CoachChatFragment;

public class CoachChatActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragment = (CoachChatFragment)getSupportFragmentManager().findFragmentByTag("fragment_hlp_coach_chat");
        if ( fragment == null ) {
            fragment = new CoachChatFragment();
            addFragment(fragment, "fragment_hlp_coach_chat");
        }
	}

}
