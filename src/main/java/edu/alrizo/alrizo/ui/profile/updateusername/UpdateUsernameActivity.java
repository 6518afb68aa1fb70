/*
 * Hosts an UpdateUsernameFragment with no arguments. It stores the fragment in the inherited
 * fragment field and adds it under a fixed tag only if the fragment manager has none yet, so
 * recreation reuses the restored fragment.
 */
package edu.alrizo.alrizo.ui.profile.updateusername;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;


public class UpdateUsernameActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        fragment = (UpdateUsernameFragment) this.getSupportFragmentManager().findFragmentByTag("fragment_update_username");

        if(fragment == null)
        {
            fragment = new UpdateUsernameFragment();
            this.addFragment(fragment, "fragment_update_username");
        }
    }
}
