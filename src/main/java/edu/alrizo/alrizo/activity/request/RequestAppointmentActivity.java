/*
 * Shows a RequestAppointmentFragment and tells it, through a SHOW_BACK_BUTTON argument, whether to
 * show a back button. The flag comes from the intent extras, defaults to false, is replaced by
 * saved state, and is saved again in onSaveInstanceState.
 */
package edu.alrizo.alrizo.activity.request;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.ui.request.RequestAppointmentFragment;

public class RequestAppointmentActivity extends BaseActivity
{
    private boolean showBackButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get the intent's bundle
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null)
        {
            showBackButton = bundle.getBoolean("SHOW_BACK_BUTTON",false);
        }

        if(savedInstanceState != null)
        {
            // Passing the current value as the default keeps the intent's flag if the saved bundle
            // lacks the key.
            showBackButton = savedInstanceState.getBoolean("SHOW_BACK_BUTTON", showBackButton);
        }

        RequestAppointmentFragment fragment = (RequestAppointmentFragment) this.getSupportFragmentManager().findFragmentByTag("fragment_request_appointment");

        // Arguments are built only when no fragment is restored under this tag; a restored
        // fragment keeps its earlier arguments.
        if(fragment == null)
        {
            fragment = new RequestAppointmentFragment();
            Bundle fragmentBundle = new Bundle();
            fragmentBundle.putBoolean("SHOW_BACK_BUTTON", showBackButton);
            this.addFragment(fragment, "fragment_request_appointment", fragmentBundle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SHOW_BACK_BUTTON", showBackButton);
    }
}
