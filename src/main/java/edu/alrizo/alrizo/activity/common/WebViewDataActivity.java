/*
 * Shows a string of content of a given MIME type in a WebViewDataFragment, hosted under the tag
 * fragment_web_view. onCreate takes the data from saved state or, on a first launch, from the
 * intent extras. It builds the fragment only if the fragment manager has not already restored one.
 * The title and button flags come from the base class's onCreate.
 */
package edu.alrizo.alrizo.activity.common;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.activity.base.web.BaseWebViewActivity;
import edu.alrizo.alrizo.fragment.common.WebViewDataFragment;

/**
 * An activity for viewing string data content in a web view.
 *
 */
public class WebViewDataActivity extends BaseWebViewActivity
{
    public String dataString;
    public String dataMimeType;
    public boolean zoomSupported = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Must run first, so the inherited title and button flags are filled before they are
        // copied into the fragment arguments.
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (WebViewDataFragment) fragmentManager.findFragmentByTag("fragment_web_view");

        // Only one source is read: after recreation the saved values are used and the extras are
        // not consulted.
        if(savedInstanceState != null)
        {
            dataString = savedInstanceState.getString("DATA_STRING", dataString);
            dataMimeType = savedInstanceState.getString("DATA_MIME_TYPE", dataMimeType);
            zoomSupported = savedInstanceState.getBoolean("ZOOM_SUPPORTED", zoomSupported);
        }
        else
        {
            //Check if the intent bundle has the data.
            android.os.Bundle bundle = getIntent().getExtras();
            if (bundle != null)
            {
                dataString = bundle.getString("DATA_STRING", dataString);
                dataMimeType = bundle.getString("DATA_MIME_TYPE", dataMimeType);
                zoomSupported = bundle.getBoolean("ZOOM_SUPPORTED", zoomSupported);
            }
        }

        // After recreation the fragment manager has already restored the fragment under its tag. A
        // new one is therefore added only on a first launch, which keeps a second copy out of the
        // container.
        if (fragment == null)
        {
            fragment = new WebViewDataFragment();
            Bundle arguments = new Bundle();
            arguments.putString("DATA_STRING", dataString);
            arguments.putString("DATA_MIME_TYPE", dataMimeType);
            arguments.putString("TITLE", title);
            arguments.putBoolean("SHOW_FORWARD_BUTTON", showForwardButton);
            arguments.putBoolean("SHOW_BACK_BUTTON", showBackButton);
            arguments.putBoolean("SHOW_REFRESH_BUTTON", showRefreshButton);
            arguments.putBoolean("SHOW_SHARE_BUTTON", showShareButton);
            arguments.putBoolean("ZOOM_SUPPORTED", zoomSupported);
            fragment.setArguments(arguments);
            fragmentManager.beginTransaction().add(R.id.frag_container, fragment, "fragment_web_view").commit();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putString("DATA_STRING", dataString);
        bundle.putString("DATA_MIME_TYPE", dataMimeType);
        bundle.putBoolean("ZOOM_SUPPORTED", zoomSupported);
    }
}
