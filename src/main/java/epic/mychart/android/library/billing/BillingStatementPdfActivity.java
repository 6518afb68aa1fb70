/*
 * Shows one billing statement in a StatementPdfFragment and reports back once the statement is
 * marked viewed. createIntent puts the Statement into the Intent as a parcelable extra, and
 * onPostLoginCreate reads it back. initialize hands it to a fragment added to wp_frame. When the
 * fragment reports its content ready, the activity asks BillingRequests to mark the statement
 * viewed, and success sets result code 1 for the caller. Scrolling the PDF down collapses the app
 * bar.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

/**
 Activity that shows a Billing statement
 */
public class BillingStatementPdfActivity extends TitledMyChartActivity
        implements StatementPdfFragment.PdfDisplayListener, IOnPdfScrollChangeListener
{
    @SuppressWarnings("WeakerAccess")
    StatementPdfFragment billingFragment;
    private Statement statement;
    /**
     * On success the activity's result becomes 1; a failure changes nothing.
     */
    private BillingRequests.StatementViewedCallback statementListener = new BillingRequests.StatementViewedCallback()
    {
        @Override
        public void onViewedStatusFailed()
        {
        }

        @Override
        public void onStatementViewed()
        {
            setResult(1);
        }
    };

    /**
     * No state is retained or saved here, because the statement comes from the Intent rather than
     * from saved state.
     */
    @Override
    public Object getRetainedState()
    {
        return null;
    }

    @Override
    public void loadState(Bundle savedInstanceState)
    {

    }

    @Override
    public void saveState(Bundle outState)
    {

    }

    @Override
    public boolean handleRetainedObject(Object retainedObject)
    {
        return false;
    }

    /**
     * The checks stop a second fragment from being added when initialize runs again on the same
     * instance or on an activity recreated with its fragment restored.
     */
    @Override
    public void initialize()
    {
        // Insert the billing fragment
        if (billingFragment == null && getSupportFragmentManager().findFragmentById(R.id.wp_frame) == null)
        {
            billingFragment = StatementPdfFragment.newInstance(statement);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.wp_frame, billingFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.wp_activity_frame;
    }

    /**
     * Marking the statement viewed waits for the PDF content, so a statement whose content is
     * never ready is not marked viewed.
     */
    @Override
    public void onContentReady()
    {
        // Pdf is initialized, now we can mark the statement as read
        registerStatementListener();
    }

    @Override
    public void onContentUnavailable() { }

    @Override
    public boolean isContentLoaded()
    {
        return false;
    }

    @Override
    public boolean isContentAvailable()
    {
        return false;
    }

    @Override
    public void onPdfShown() { }

    @Override
    public void onPostLoginCreate(Bundle savedInstanceState)
    {
        super.onPostLoginCreate(savedInstanceState);
        if (getIntent() != null)
        {
            // The key must match the one createIntent writes. With no extra, the statement stays
            // null.
            statement = getIntent().getParcelableExtra("epic.mychart.android.library.customactivities.WPPdfDisplayActivity#billingStatement");
        }
    }

    /**
     * @param statement
     *         The {@link Statement} to be viewed
     * @return An {@link Intent} that should be used to start a {@link BillingStatementPdfActivity}
     */
    public static Intent createIntent(Context context, Statement statement)
    {
        Intent intent = new Intent(context, BillingStatementPdfActivity.class);
        // A null statement adds no extra, so the activity then starts with a null statement.
        if (statement != null)
        {
            intent.putExtra("epic.mychart.android.library.customactivities.WPPdfDisplayActivity#billingStatement", statement);
        }
        return intent;
    }

    private void registerStatementListener()
    {
        BillingRequests.markStatementViewed(statement, statementListener);
    }

    @Override
    public void onScrollChanged(int scrollY)
    {
        AppBarLayout appBarLayout = this.appBarLayout;
        if (appBarLayout != null && toolbar != null)
        {
            // customFlag, inherited and set here, makes the collapse happen once: later scrolls
            // with scrollY above zero do not call setExpanded again.
            if ((scrollY > 0) && !customFlag)
            {
                customFlag = true;
                appBarLayout.setExpanded(false, true);
            }
        }
    }
}
