/*
 * Shows a web page at a given URL in a WebViewUrlFragment, hosted under the tag fragment_web_view.
 * onCreate restores the URL and link options from saved state or, on a first launch, from the
 * intent extras. It then builds the fragment only when none was restored, passing these values
 * along with the title, button and viewport flags read by the base class.
 */
package edu.alrizo.alrizo.activity.common;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.activity.base.web.BaseWebViewActivity;
import edu.alrizo.alrizo.fragment.common.WebViewUrlFragment;

/**
 * An activity for viewing web content.
 *
 * @see {@link edu.alrizo.alrizo.fragment.common.WebViewUrlFragment}
 */
public class WebViewUrlActivity extends BaseWebViewActivity
{
    /**
     * Null until onCreate reads it, and it stays null if neither source has a URL key.
     */
    public String url;
    public boolean shouldLaunchLinksExternal = false;
    public boolean useWebScheme = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (WebViewUrlFragment) fragmentManager.findFragmentByTag("fragment_web_view");

        // Saved state takes precedence, and the extras are then skipped entirely. With neither
        // source, the fields keep their declared defaults.
        if(savedInstanceState != null)
        {
            url = savedInstanceState.getString("URL", url);
            shouldLaunchLinksExternal = savedInstanceState.getBoolean("SHOULD_LAUNCH_LINKS_EXTERNAL", shouldLaunchLinksExternal);
            useWebScheme = savedInstanceState.getBoolean("USE_WEB_SCHEME", useWebScheme);
        }
        else
        {
            //Check if the intent bundle has a URL.
            android.os.Bundle bundle = getIntent().getExtras();
            if (bundle != null)
            {
                url = bundle.getString("URL", url);
                shouldLaunchLinksExternal = bundle.getBoolean("SHOULD_LAUNCH_LINKS_EXTERNAL", shouldLaunchLinksExternal);
                useWebScheme = bundle.getBoolean("USE_WEB_SCHEME", useWebScheme);
            }
        }

        // A fragment found by tag already holds its own arguments from before, so new arguments
        // are built only for a fresh fragment.
        if (fragment == null)
        {
            fragment = new WebViewUrlFragment();
            Bundle arguments = new Bundle();
            arguments.putString("URL", url);
            arguments.putString("TITLE", title);
            arguments.putBoolean("SHOW_FORWARD_BUTTON", showForwardButton);
            arguments.putBoolean("SHOW_BACK_BUTTON", showBackButton);
            arguments.putBoolean("SHOW_REFRESH_BUTTON", showRefreshButton);
            arguments.putBoolean("SHOW_SHARE_BUTTON", showShareButton);
            arguments.putBoolean("USE_WEB_SCHEME", useWebScheme);
            arguments.putBoolean("SHOULD_LAUNCH_LINKS_EXTERNAL", shouldLaunchLinksExternal);
            arguments.putBoolean("SHOULD_USE_WIDE_VIEWPORT", shouldUseWideViewport);
            arguments.putBoolean("SHOULD_LOAD_WITH_OVERVIEW_MODE", shouldLoadWithOverviewMode);
            fragment.setArguments(arguments);
            fragmentManager.beginTransaction().add(R.id.frag_container, fragment, "fragment_web_view").commit();
        }
    }

    /**
     * Only the URL-specific keys are written here; the base class saves the title and the shared
     * flags.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putString("URL", url);
        bundle.putBoolean("SHOULD_LAUNCH_LINKS_EXTERNAL", shouldLaunchLinksExternal);
        bundle.putBoolean("USE_WEB_SCHEME", useWebScheme);
    }
}
