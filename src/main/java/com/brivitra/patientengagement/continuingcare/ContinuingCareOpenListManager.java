/*
 * Manager for the continuing care open list screen, inheriting all behaviour except detach. On
 * detach it has WebViewUtil reload web views through the fragment's Context, skips the reload when
 * the fragment has no Context, and then runs the base detach.
 */
package com.brivitra.patientengagement.continuingcare;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;

import java.util.Optional;

public class ContinuingCareOpenListManager extends ContinuingCareFragmentManager
{
    @Override
    public boolean allowLaunchOutsideApp()
    {
        return false;
    }

    @Override
    public void onDetach(MyChartWebViewFragment fragment)
    {
        // Reload the remaining web views once this one is detached
        Optional.ofNullable(fragment.getContext()).ifPresent(WebViewUtil::reloadWebViews);
        super.onDetach(fragment);
    }
}
