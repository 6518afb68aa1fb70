/*
 * Hosts a ViewEditFragment with no arguments and adds it under a fixed tag only when the fragment
 * manager does not already hold one.
 */
package edu.alrizo.alrizo.activity.profile;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.ui.profile.viewedit.ViewEditFragment;

public class ViewEditActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ViewEditFragment fragment = (ViewEditFragment) this.getSupportFragmentManager().findFragmentByTag("fragment_profile_view_edit");

        // On recreation the fragment is restored under this tag, so a second copy is not added.
        if(fragment == null)
        {
            fragment = new ViewEditFragment();
            this.addFragment(fragment, "fragment_profile_view_edit");
        }
    }
}
