/*
 * Shows the share-everywhere screen: the title comes from a string resource and the body is the
 * wp_sew_activity layout, returned from getLayoutResId. The state, retained-object and content
 * hooks do nothing: they report no content, keep nothing and hand back no retained object.
 */
package epic.mychart.android.library.shareeverywhere;

import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

public class ShareEverywhereActivity extends TitledMyChartActivity
{
    @Override
    public void initialize()
    {
        setTitle(getString(R.string.wp_share_everywhere_activity_title));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_sew_activity;
    }

    @Override
    public boolean handleRetainedObject(Object data)
    {
        // Returns false for any object, and getRetainedState below returns null, so these hooks
        // carry no state across recreation.
        return false;
    }

    @Override
    public void loadState(Bundle savedInstanceState)
    {

    }

    @Override
    protected void saveState(Bundle savedInstanceState)
    {

    }

    @Override
    public void onContentReady()
    {

    }

    @Override
    public void onContentUnavailable()
    {

    }

    @Override
    protected void initViews()
    {

    }

    @Override
    public boolean isContentAvailable()
    {
        return false;
    }

    @Override
    public boolean isContentLoaded()
    {
        return false;
    }

    @Override
    public Object getRetainedState()
    {
        return null;
    }
}
