package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.webapp.Parameter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A class to display a WebView pointing to MyChart billing payment webpage.
 */
public class WebBillPaymentActivity extends JavaScriptWebViewActivity
{

    private BillingUtils.PaymentContext paymentContext;

    /**
     * {@inheritDoc}
     */
    @Override
    public void readIntentExtras(Intent intent)
    {
        super.readIntentExtras(intent);
        buttonType = 1;

        this.loadingContainer = findViewById(R.id.Loading_Container);

        List<Parameter> urlParams = new ArrayList<>();
        if (getIntent().getExtras() != null)
        {
            // Without extras, paymentContext stays null and the switch below throws.
            paymentContext = BillingUtils.PaymentContext.valueOf(getIntent().getExtras().getInt("BillingMode"));
        }

        switch (paymentContext)
        {
            case VISIT_PAYMENT:
                title = this.getString(R.string.wp_billing_billpaymenttitle);
                break;
            case BILL_PAYMENT:
                title = this.getString(R.string.wp_billing_billpaymenttitle);
                break;
            case RX_REFILL:
                title = CustomStrings.getStringValue(this, CustomStrings.StringType.RX_REFILL_BILLING_PAYMENT_TITLE);
                break;
        }

        List<Parameter> parameters = intent.getParcelableArrayListExtra("ExtraParameters");
        // The web mode comes from the payment context. The parameters are whatever the factory
        // method put in "ExtraParameters", and are null for bill payments started elsewhere.
        loadUrl(paymentContext.getWebMode(), parameters, true);
    }

    /**
     * Creates an intent to Refill Payment web page.
     *
     * @param context the <code>Context</code>.
     * @param departmentId The department ID
     * @param rxPmntId The RX Payment ID
     *
     * @return the <code>Intent</code> to open this activity.
     */
    public static Intent createRxRefillIntent(Context context, String departmentId, String rxPmntId)
    {
        Intent intent = new Intent(context, WebBillPaymentActivity.class);
        // Refill payments pass the department and payment IDs to the web page as "deptid" and
        // "evpid".
        intent.putExtra("BillingMode", BillingUtils.PaymentContext.RX_REFILL.getValue());

        ArrayList<Parameter> parameters = new ArrayList<>();
        Parameter deptIdParam = new Parameter("deptid", departmentId);
        parameters.add(deptIdParam);
        Parameter rxPmntParam = new Parameter("evpid", rxPmntId);
        parameters.add(rxPmntParam);

        intent.putParcelableArrayListExtra("ExtraParameters", parameters);

        return intent;
    }

    /**
     * Creates an intent to the Payment page of a billing account.
     *
     * @param context the <code>Context</code>.
     * @param billSummary the summary of the account to pay.
     *
     * @return the <code>Intent</code> to open this activity.
     */
    public static Intent createIntent(Context context, BillSummary billSummary)
    {
        Intent intent = new Intent(context, WebBillPaymentActivity.class);
        intent.putExtra("BillingMode", BillingUtils.PaymentContext.BILL_PAYMENT.getValue());

        // The account is named to the web page by its ID and account type, as the billing pages'
        // own links name it ("id" and "context").
        ArrayList<Parameter> parameters = new ArrayList<>();
        if (billSummary.getAccount() != null)
        {
            parameters.add(new Parameter("id", billSummary.getAccount().getId()));
        }
        if (billSummary.getAccountType() != null)
        {
            parameters.add(new Parameter("context", Integer.toString(billSummary.getAccountType().getValue())));
        }
        intent.putParcelableArrayListExtra("ExtraParameters", parameters);

        return intent;
    }

    /**
     * Creates an intent to view the Payment page for a given copay.
     *
     * @param context the <code>Context</code>
     * @param appointmentCSN the appointment CSN
     * @return the <code>Intent</code> to open this activity.
     */
    public static Intent createVisitPaymentIntent(Context context, String appointmentCSN)
    {
        Intent intent = new Intent(context, WebBillPaymentActivity.class);
        intent.putExtra("BillingMode", BillingUtils.PaymentContext.VISIT_PAYMENT.getValue());

        ArrayList<Parameter> parameters = new ArrayList<>();
        Parameter appointmentParameter = new Parameter("csn", appointmentCSN);
        parameters.add(appointmentParameter);
        intent.putParcelableArrayListExtra("ExtraParameters", parameters);

        return intent;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize()
    {
        // set the title
        setTitle(title);
    }

    @Override
    public void onCompleteWorkflow(Uri uri)
    {
        super.onCompleteWorkflow(uri);

        if (paymentContext == BillingUtils.PaymentContext.VISIT_PAYMENT) {
            Intent data = new Intent();
            data.putExtra("CopayPaymentMade", true);
            setFinishResult(true, data);

        } else if (paymentContext == BillingUtils.PaymentContext.BILL_PAYMENT) {
            Intent data = new Intent();
            data.putExtra("AccountPaymentMade", true);
            // Result code 101 tells the caller that an account payment was made, and the activity
            // stays open.
            setResult(101, data);
        }
    }

    @Override
    public void onCompleteAndCloseWorkflow(Uri uri)
    {
        // For refills, the chosen card comes back as query parameters on the close URL. Other
        // payment contexts only log out and finish.
        Set<String> parameterSet = uri.getQueryParameterNames();

        if (paymentContext == BillingUtils.PaymentContext.RX_REFILL)
        {
            if (parameterSet.contains("success"))
            {
                // If "success" is present but empty, getQueryParameter returns an empty string,
                // which is treated as a failure.
                if(uri.getQueryParameter("success").equalsIgnoreCase("true"))
                {
                    if (parameterSet.contains("evpid"))
                    {
                        CreditCard card = new CreditCard();
                        Category cat = new Category();
                        cat.setId(uri.getQueryParameter("brand"));
                        card.setBrand(cat);
                        // "evpid" must be an integer, or parseInt throws before any result is set.
                        card.setPaymentCardId(Integer.parseInt(uri.getQueryParameter("evpid")));
                        card.setExpirationMonth(uri.getQueryParameter("expmm"));
                        card.setExpirationYear(uri.getQueryParameter("expyy"));
                        // The card holder name is URL-encoded in the close URL and is decoded
                        // by getQueryParameter.
                        card.setCardHolderName(uri.getQueryParameter("name"));

                        Intent result = getIntent();
                        result.putExtra("success", true);
                        result.putExtra("SelectedCard", card);
                        setResult(RESULT_OK, result);
                    }
                }
                else
                {
                    Intent result = getIntent();
                    result.putExtra("success", false);
                    setResult(RESULT_OK, result);
                }
            }
        }

        // This runs in every context, after any result has been set.
        logoutAndFinish();
    }
}
