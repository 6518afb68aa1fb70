/*
 * Shows the user's billing accounts as a list, loading the bills-and-statements summary from the
 * server into the summary field that every later step reads. onContentUnavailable starts the
 * request, and its success callback stores the result and calls onContentReady. That method either
 * forwards straight to the details page for a lone account or fills the list and the paperless
 * sign-up banner. Details, payment and paperless sign-up screens use request codes 1, 2 and 3,
 * which handleActivityResult uses to choose between a full reload through refreshAccounts and a
 * paperless status update.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.ViewUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class BillingActivity extends TitledMyChartActivity implements AdapterView.OnItemClickListener
{
    //region Members
    public boolean summaryLoaded; // Whether or not the summary object has been loaded.
    /**
     * Set once a server response has been stored in summary; together with summaryLoaded, it makes
     * isContentAvailable return true.
     */
    public boolean needsRefresh;

    //region Accounts List
    public ListView accountsListView;
    public View loadingView;
    //endregion

    public LinearLayout paperlessSignupView;

    /**
     * Created only in onContentReady when there is at least one bill; refreshAccounts and
     * selectAccount use it afterwards.
     */
    public BillingAccountsAdapter adapter;
    /**
     * Set only after the list is filled with at least one bill, so an empty summary or a forward
     * to details never counts as loaded.
     */
    public boolean hasAccounts;

    /**
     * Starts as an empty summary, so getRetainedState and openBillDetails have an object before
     * any response arrives; handleRetainedObject or onSuccess replaces it as a whole.
     */
    public BillingAccountsSummary summary = new BillingAccountsSummary();
    /**
     * Security points of the accounts-list feature, which createIntent checks against an
     * organization before building an intent.
     */
    public final static Set<String> SECURITY_POINTS = Collections.unmodifiableSet(BaseFeatureType.BILLING_ACCOUNTS_LIST.getSecurityPointStrings());
    //endregion

    //region MyChartActivity Implementation

    @Override
    public boolean isContentLoaded()
    {
        return hasAccounts;
    }

    @Override
    public boolean isContentAvailable()
    {
        // A summary restored through handleRetainedObject or a fresh server load both count as pending, so
        // the page is populated either way.
        return (summaryLoaded || needsRefresh);
    }

    @Override
    public void saveState(Bundle outState)
    {

    }

    @Override
    public void loadState(Bundle savedState)
    {

    }

    @Override
    public void initialize()
    {
        //Start loading spinner while waiting for response
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup parent = (ViewGroup) findViewById(R.id.BillingAccount_Root);
        // Passing the root as parent attaches the loading layout to it, and the returned view is
        // that root, so the container is looked up inside it.
        View loadingDialog = inflater.inflate(R.layout.wp_loading_dialog, parent);
        loadingView = loadingDialog.findViewById(R.id.Loading_Container);

        //Set the page title in the app bar.
        this.setTitle(BaseFeatureType.BILLING_ACCOUNTS_LIST.getName(this));

        paperlessSignupView = (LinearLayout)findViewById(R.id.BillingAccounts_PaperlessSignup);

        accountsListView = (ListView)findViewById(R.id.BillingAccounts_AccountsHeaderList);
        accountsListView.setOnItemClickListener(this);
        accountsListView.setItemsCanFocus(true);
        // The nested-scrolling calls exist only from API level 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            accountsListView.setNestedScrollingEnabled(true);
            accountsListView.startNestedScroll(View.SCROLL_AXIS_NONE);
        }

        IPETheme activeTheme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme for the current organization, the layout's own background is kept.
        if (activeTheme != null)
        {
            findViewById(R.id.BillingAccount_Root).setBackgroundColor(activeTheme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    @Override
    public Object getRetainedState()
    {
        // Returns the current summary so that handleRetainedObject can cast it back to
        // BillingAccountsSummary.
        return summary;
    }

    @Override
    public boolean handleRetainedObject(Object summary)
    {
        // A null object leaves both the summary and summaryLoaded unchanged, so the return value
        // is whatever summaryLoaded already was.
        if (summary != null)
        {
            this.summary = (BillingAccountsSummary) summary;
            summaryLoaded = true;

        }

        return summaryLoaded;
    }

    @Override
    public int getLayoutResource()
    {
        return R.layout.wp_bil_accounts;
    }
    //endregion

    //region Populate Accounts

    /**
     * Refreshes the page by retrieving billing accounts and displaying them.
     */
    public void refreshAccounts()
    {
        // The spinner is shown and the current list emptied before reloading, so old accounts are
        // not on screen while the request runs.
        loadingView.setVisibility(View.VISIBLE);
        adapter.clear();
        adapter.notifyDataSetChanged();

        onContentUnavailable();
    }

    /**
     * Retrieves the bills and statements summary from the server and displays it once loaded.
     */
    @Override
    public void onContentUnavailable()
    {
        CustomAsyncTask<BillingAccountsSummary> task = new CustomAsyncTask<>(this, new AsyncCallback<BillingAccountsSummary>()
        {
            @Override
            public void onSuccess(BillingAccountsSummary summary)
            {
                //The webservice call is finished, store the summary returned by the server and flag the page for refresh
                BillingActivity.this.summary = summary;
                BillingActivity.this.needsRefresh = true;

                BillingActivity.this.onContentReady();
            }

            @Override
            public void onFailure(ServiceResponse error)
            {
                BillingActivity.this.showError(error, true);
            }
        });

        // The task's own dialog is turned off because the inline loading view shows progress; the
        // result is requested as a BillingAccountsSummary, which is what onSuccess receives.
        task.setShowDialog(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        task.fetchObjectsWithTimeout("billing/billsandstatements", null, BillingAccountsSummary.class, "BillsAndStatementsSummary", -1);
    }

    /**
     * Sets the configuration of the page and populates the table given the response from the server.
     *
     * @see #onContentUnavailable()
     */
    @Override
    public void onContentReady()
    {
        // The spinner is hidden before any branch, so it disappears on every path; a null bill
        // list hides the spinner and shows nothing else.
        loadingView.setVisibility(View.GONE);

        boolean forwardToDetails = false;
        if(summary.getBills() != null)
        {
            ArrayList<BillSummary> bills = summary.getBills().getItems();
            if(bills != null && bills.size() > 0)
            {
                // Forward to the bill details page if the user has only one account and the details feature for that account type is enabled.
                if(bills.size() == 1)
                {
                    // Account types other than PB, HB and SBO match no case and keep
                    // forwardToDetails false. For example, a single HB bill with HBACCOUNTDETAILS
                    // enabled opens details directly, while two bills always show the list.
                    switch ((bills.get(0)).getAccountType())
                    {
                        case PB:
                            forwardToDetails = AppConfig.isFeatureEnabled("ACCOUNTDETAILS", AppConfig.getEnabledFeatures());
                            break;
                        case HB:
                            forwardToDetails = AppConfig.isFeatureEnabled("HBACCOUNTDETAILS", AppConfig.getEnabledFeatures());
                            break;
                        case SBO:
                            forwardToDetails = AppConfig.isFeatureEnabled("SBOACCOUNTDETAILS", AppConfig.getEnabledFeatures());
                            break;
                    }
                }

                if (forwardToDetails)
                {
                    openBillDetails(bills.get(0));
                    // Turning off the transition and finishing makes the details page replace this
                    // one, so going back from details does not return to this list.
                    overridePendingTransition(0, 0);
                    finish();
                    return;
                }

                adapter = new BillingAccountsAdapter(this, bills);
                accountsListView.setAdapter(adapter);

                // The paperless banner is only updated when there are bills to show.
                updatePaperlessSignup(summary.getPaperlessStatus());

                this.hasAccounts = true;
            }
            else
            {
                //If we have no accounts
                findViewById(R.id.BillingAccounts_Empty).setVisibility(View.VISIBLE);

                accountsListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Start a new {@link BillingDetailsActivity} when an account is selected.
     *
     * @param position the list position of the selected account
     */
    private void selectAccount(int position)
    {
        // The adapter item at the tapped position is the bill handed to the details page.
        BillSummary selectedBill = adapter.getItem(position);

        openBillDetails(selectedBill);
    }
    //endregion

    public void startBillPaymentActivity(View v)
    {
        ViewUtil.playPressAnimation(v);
        // The tapped view's tag must hold the BillSummary to pay, or this cast fails.
        BillSummary summary = (BillSummary) v.getTag();
        // The web payment page is used only when the server offers the external billing page and
        // mobile-optimized web is enabled. Otherwise, the native payment activity gets the bill
        // and the bill-payment context as an ordinal. Both paths use request code 2, so
        // handleActivityResult treats them the same.
        if (AppConfig.isServerFeatureAvailable(AuthenticateResponse.Available2017Features.EXTERNALBILLINGPAGE) &&
                WebAppHelper.isMobileOptimizedWebEnabled())
        {
            startActivityForResult(WebBillPaymentActivity.createIntent(this, summary), 2);
        }
        else
        {
            Intent intent = new Intent(this, BillPaymentActivity.class);
            intent.putExtra("PaymentContext", BillingUtils.PaymentContext.BILL_PAYMENT.ordinal());
            intent.putExtra("SelectBill", summary);
            startActivityForResult(intent, 2);
        }
    }

    //region OnItemClickListener

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        selectAccount(position);
    }

    //endregion

    //region onActivityResult

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {

        // If returning from the bill details page:
        if (requestCode == 1)
        {
            // Extras are read only when both the intent and its bundle are present; anything else
            // leaves the page as it is.
            if(data != null)
            {
                Bundle billingDetailsResult = data.getExtras();
                if (billingDetailsResult != null)
                {
                    // If a statement was viewed or we made a payment, refresh the whole page.
                    if (billingDetailsResult.getBoolean("AccountPaymentMade") ||
                            billingDetailsResult.getBoolean("StatementRead"))
                    {
                        refreshAccounts();
                    }
                    else
                    {
                        // Otherwise, we just may have changed our paperless status, update that.
                        updatePaperlessStatus(billingDetailsResult);
                    }
                }
            }
        }
        else if (requestCode == 2)
        {
            // Only result code 101 together with the payment flag triggers a reload; other results
            // from the payment screens are ignored.
            if (resultCode == 101 && data != null)
            {
                Bundle billPaymentResult = data.getExtras();

                if (billPaymentResult != null && billPaymentResult.getBoolean("AccountPaymentMade"))
                {
                    refreshAccounts();
                }
            }
        }
        else if(requestCode == 3)
        {
            // A result with no data changes nothing; the status is taken over only when the code
            // is 100 and the success flag is set.
            if (data == null)
            {
                return;
            }
            Bundle result = data.getExtras();
            if (resultCode == 100 && result != null &&
                    result.getBoolean("PaperlessUpdateSuccess"))
            {
                updatePaperlessStatus(result);
            }
        }
    }
    //endregion

    //region Private Helpers

    private void openBillDetails(BillSummary billSummary)
    {
        Intent intent = new Intent(this, BillingDetailsActivity.class);
        intent.putExtra("SelectBill", billSummary);
        // The paperless status is passed only when the server summary included one.
        PaperlessStatus paperlessStatus = summary.getPaperlessStatus();
        if (paperlessStatus != null)
        {
            intent.putExtra("PaperlessStatus", paperlessStatus.getID());
        }
        intent.putExtra("PaperlessAllowCancel", summary.isAllowCancelPaperless());
        startActivityForResult(intent, 1);
    }

    private void updatePaperlessStatus(Bundle result)
    {
        try
        {
            // getEnum receives the raw string extra, which can be absent; any exception is
            // swallowed and the stored status is kept.
            String paperlessStatus = result.getString("PaperlessStatus");
            PaperlessStatus status = PaperlessStatus.getEnum(paperlessStatus);
            // The banner is redrawn only when the status changes, and the summary is updated too,
            // so later calls to openBillDetails pass the new value.
            if (status != summary.getPaperlessStatus())
            {
                summary.setPaperlessStatus(status);
                updatePaperlessSignup(status);
            }
        }
        catch (Exception e)
        {
            // Failures are ignored; the current paperless status is kept.
        }
    }

    private void updatePaperlessSignup(PaperlessStatus status)
    {
        // The banner is hidden first, so any status other than Declined or NoResponse, including
        // null, leaves it off.
        paperlessSignupView.setVisibility(View.GONE);

        if (status == PaperlessStatus.Declined || status == PaperlessStatus.NoResponse)
        {
            paperlessSignupView.setVisibility(View.VISIBLE);
            paperlessSignupView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(BillingActivity.this, PaperlessSignupActivity.class);
                    // Request code 3 routes the sign-up result back to the paperless branch of
                    // handleActivityResult.
                    BillingActivity.this.startActivityForResult(intent, 3);
                }
            });
        }
    }
    //endregion

    public static Intent createIntent(Context context, int orgId)
    {
        // Returns null when hasSecurityPoints rejects the set for orgId, so callers must handle a
        // null intent.
        if (!AppConfig.hasSecurityPoints(SECURITY_POINTS, orgId))
        {
            return null;
        }

        return new Intent(context, BillingActivity.class);
    }
}
