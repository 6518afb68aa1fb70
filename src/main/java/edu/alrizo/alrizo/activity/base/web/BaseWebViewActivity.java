/*
 * Collects the title, the toolbar-button flags and the viewport flags that web view screens share.
 * It reads them first from the launching intent's extras and then from saved state, so a restored
 * value replaces the intent's one. Subclasses read these protected fields after calling
 * super.onCreate to build their fragment arguments. onSaveInstanceState writes the same keys that
 * onCreate reads back.
 */
package edu.alrizo.alrizo.activity.base.web;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.NonNull;

import edu.alrizo.alrizo.activity.base.BaseActivity;

@SuppressLint("Registered")
public class BaseWebViewActivity extends BaseActivity
{
    protected String title = "";

    protected boolean showBackButton = false;
    protected boolean showForwardButton = false;
    protected boolean showRefreshButton = false;
    protected boolean showShareButton = false;

    protected boolean shouldUseWideViewport = true;
    protected boolean shouldLoadWithOverviewMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            //The web view title will either come as a String or as a resource id.

            //Check for a title id.
            if(bundle.containsKey("TITLE") && bundle.getInt("TITLE") != 0)
            {
                title = getApplicationContext().getString(bundle.getInt("TITLE"));
            }
            //Check for a title.
            else
            {
                title = bundle.getString("TITLE", title);
            }

            showBackButton = bundle.getBoolean("SHOW_BACK_BUTTON", showBackButton);
            showForwardButton = bundle.getBoolean("SHOW_FORWARD_BUTTON", showForwardButton);
            showRefreshButton = bundle.getBoolean("SHOW_REFRESH_BUTTON", showRefreshButton);
            showShareButton = bundle.getBoolean("SHOW_SHARE_BUTTON", showShareButton);

            shouldUseWideViewport = bundle.getBoolean("SHOULD_USE_WIDE_VIEWPORT", shouldUseWideViewport);
            shouldLoadWithOverviewMode = bundle.getBoolean("SHOULD_LOAD_WITH_OVERVIEW_MODE", shouldLoadWithOverviewMode);
        }

        // Saved state is read after the extras, so values kept across recreation win over the
        // launch values. One example is a refresh flag changed by updateRefreshEnabled.
        if (savedInstanceState != null)
        {
            title = savedInstanceState.getString("TITLE", title);

            showBackButton = savedInstanceState.getBoolean("SHOW_BACK_BUTTON", showBackButton);
            showForwardButton = savedInstanceState.getBoolean("SHOW_FORWARD_BUTTON", showForwardButton);
            showRefreshButton = savedInstanceState.getBoolean("SHOW_REFRESH_BUTTON", showRefreshButton);
            showShareButton = savedInstanceState.getBoolean("SHOW_SHARE_BUTTON", showShareButton);

            shouldUseWideViewport = savedInstanceState.getBoolean("SHOULD_USE_WIDE_VIEWPORT", true);
            shouldLoadWithOverviewMode = savedInstanceState.getBoolean("SHOULD_LOAD_WITH_OVERVIEW_MODE", true);
        }

        // Runs after both sources are read, so the toolbar shows the final title.
        setTitle(title);
    }

    /** Shows or hides the refresh control, and has the menu built again. */
    protected void updateRefreshEnabled(boolean enabled)
    {
        showRefreshButton = enabled;
        invalidateOptionsMenu();
    }

    /**
     * The keys here must match those read in onCreate's saved-state branch, or a value falls back
     * to the intent's value or the field default.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        super.onSaveInstanceState(bundle);

        bundle.putString("TITLE", title);

        bundle.putBoolean("SHOW_FORWARD_BUTTON", showForwardButton);
        bundle.putBoolean("SHOW_BACK_BUTTON", showBackButton);
        bundle.putBoolean("SHOW_REFRESH_BUTTON", showRefreshButton);
        bundle.putBoolean("SHOW_SHARE_BUTTON", showShareButton);
        bundle.putBoolean("SHOULD_USE_WIDE_VIEWPORT", shouldUseWideViewport);
        bundle.putBoolean("SHOULD_LOAD_WITH_OVERVIEW_MODE", shouldLoadWithOverviewMode);
    }
}
