package epic.mychart.android.library.shareeverywhere;

import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 * Host screen for the share fragment; it keeps no data, so every load, save and restore hook is
 * empty.
 */
public class ShareEverywhereActivity extends TitledMyChartActivity
{
    @Override
    protected void setupTitle()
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

    /**
     * Nothing is retained, so there is never data to restore.
     */
    @Override
    protected boolean restoreData(Object data)
    {
        return false;
    }

    @Override
    protected void loadSavedState(Bundle savedInstanceState)
    {

    }

    @Override
    protected void saveState(Bundle savedInstanceState)
    {

    }

    @Override
    protected void loadData()
    {

    }

    @Override
    protected void initViews()
    {

    }

    /**
     * No data load is requested; the fragment does its own requests.
     */
    @Override
    protected boolean shouldLoadData()
    {
        return false;
    }

    @Override
    protected boolean isDataLoaded()
    {
        return false;
    }

    @Override
    protected Object getRetainedData()
    {
        return null;
    }
}
