/*
 * Hosts an AppointmentRequestFormFragment without arguments. It stores the fragment in the
 * inherited fragment field and adds it under a fixed tag only when none is found.
 */
package edu.alrizo.alrizo.activity.request;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.fragment.request.AppointmentRequestFormFragment;

public class AppointmentRequestFormActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        fragment = (AppointmentRequestFormFragment) this.getSupportFragmentManager().findFragmentByTag("fragment_appointment_request");

        // This is null only on first creation; after recreation the restored fragment is reused.
        if(fragment == null)
        {
            fragment = new AppointmentRequestFormFragment();
            this.addFragment(fragment, "fragment_appointment_request");
        }
    }
}
