/*
 * Gathers static helpers for the billing feature. The intent builders ask ComponentAPIProvider for
 * the registered billing component and build a PatientContext for the chosen patient. They return
 * a ComponentActivity intent only when the component grants access, and null otherwise. The merge
 * helpers rebuild an intent's fragmentArguments for a given account, keeping the web-manager
 * arguments it already had. The rest maps IDs and types to drawable and string resources, picks
 * pay-card text and colour from a BillDetail, and ties each PaymentContext to a web mode string.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IBillingComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A utility class for billing
 */
public final class BillingUtils
{
    /**
     * Get an Estimates {@link Intent} for a given alert.
     */
    public static Intent getEstimatesIntent(Context context, AbstractAlert alert)
    {
        // The alert only supplies the patient index; the overload below does the access check.
        return getEstimatesIntent(context, alert.getPatientIndex());
    }

    /**
     * Get an Estimates {@link Intent} for a given patient index
     */
    public static Intent getEstimatesIntent(Context context, int patientIndex)
    {
        IBillingComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class);
        // The patient is looked up by index on the current user, or on the default user when none
        // is current. The user argument itself may be null.
        PatientContext patientContext = ContextProvider.get().getContext(WebServer.currentServer,
                ProxyUser.getCurrentUserOrNull(),
                ProxyUser.getCurrentUserOrDefault().getPatientAt(patientIndex));

        // Returns null when no billing component is registered or when it reports anything other
        // than ACCESS_ALLOWED, so callers must check before starting the intent.
        if (componentAPI != null && componentAPI.hasAccessForEstimates(patientContext) == ComponentAccessResult.ACCESS_ALLOWED)
        {
            return ComponentActivity.makeIntent(context, componentAPI.getEstimatesFragment(context, patientContext));
        }
        else
        {
            return null;
        }
    }

    /**
     * Merge any estimates arguments
     */
    public static void mergeEstimatesArguments(Context context, String accountId, Intent intent)
    {
        ArrayList queryParameters;

        // Nothing changes unless the intent carries a queryparameters list, a billing component is
        // registered, and the intent already has fragmentArguments.
        if ((queryParameters =
                intent.getParcelableArrayListExtra("queryparameters") ) != null)
        {
            queryParameters = intent.getParcelableArrayListExtra("queryparameters");
            IBillingComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class);

            if (componentAPI != null)
            {
                Bundle existingArgs = intent.getBundleExtra("fragmentArguments");

                if (existingArgs != null)
                {
                    // Builds new estimates arguments for the account and query parameters, merges
                    // the old bundle's web-manager arguments into them, and uses the result to
                    // replace the fragmentArguments extra.
                    Bundle estimatesFragmentArgs = componentAPI.getFragmentArgumentsForEstimates(context, accountId, null, queryParameters);
                    BaseFeatureType.mergeExistingWebManagerArgsIntoNewBundle(existingArgs, estimatesFragmentArgs);
                    intent.removeExtra("fragmentArguments");
                    intent.putExtra("fragmentArguments", estimatesFragmentArgs);
                }
            }
        }
    }

    /**
     * Get a Billing {@link Intent} for a given alert.
     */
    public static Intent getBillingIntent(Context context, AbstractAlert alert)
    {
        return getBillingIntent(context, alert.getPatientIndex());
    }

    /**
     * Get a Billing {@link Intent} for a given patient index
     */
    public static Intent getBillingIntent(Context context, int patientIndex)
    {
        // Mirrors getEstimatesIntent but checks billing access and returns the component's billing
        // fragment intent, or null.
        IBillingComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class);
        PatientContext patientContext = ContextProvider.get().getContext(WebServer.currentServer,
                ProxyUser.getCurrentUserOrNull(),
                ProxyUser.getCurrentUserOrDefault().getPatientAt(patientIndex));

        if (componentAPI != null && componentAPI.hasAccessForBilling(patientContext) == ComponentAccessResult.ACCESS_ALLOWED)
        {
            return ComponentActivity.makeIntent(context, componentAPI.getBillingFragment(context, patientContext));
        }
        else
        {
            return null;
        }
    }

    /**
     * Merge any billing arguments
     */
    public static void mergeBillingArguments(Context context, String accountId, Intent intent)
    {
        ArrayList queryParameters;

        if ((queryParameters =
                intent.getParcelableArrayListExtra("queryparameters") ) != null)
        {
            queryParameters = intent.getParcelableArrayListExtra("queryparameters");
            IBillingComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class);

            if (componentAPI != null)
            {
                Bundle existingArgs = intent.getBundleExtra("fragmentArguments");

                if (existingArgs != null)
                {
                    // Same steps as mergeEstimatesArguments, using the component's billing
                    // arguments instead of the estimates ones.
                    Bundle billingFragmentArgs = componentAPI.getFragmentArgumentsForBilling(context, accountId, queryParameters);
                    BaseFeatureType.mergeExistingWebManagerArgsIntoNewBundle(existingArgs, billingFragmentArgs);
                    intent.removeExtra("fragmentArguments");
                    intent.putExtra("fragmentArguments", billingFragmentArgs);
                }
            }
        }
    }

    /**
     * Both conditions must hold: the server offers MO_BILLING and the mobile-optimized web app is
     * off.
     */
    public static boolean isBillingAvailable()
    {
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.MO_BILLING) &&
                !WebAppHelper.isMobileOptimizedWebEnabled();
    }

    /**
     * @return Whether billing runs as the registered billing component (its screens hosted in a
     * ComponentActivity) rather than in the library's own BillingActivity.
     */
    public static boolean isBillingComponentEnabled()
    {
        return ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Billing, IBillingComponentAPI.class) != null;
    }

    /**
     * @return The drawable resource for the given credit card brand ID, or 0 if the ID is unknown.
     */
    public static int getCardBrandDrawable(int brandId)
    {
        // IDs 1 to 5 each have a logo. Any other number, such as 0 or 6, returns 0, which callers
        // must treat as no drawable.
        switch(brandId)
        {
            case 1: return R.drawable.wp_card_type_visa;
            case 2: return R.drawable.wp_card_type_master_card;
            case 3: return R.drawable.wp_card_type_american_express;
            case 4: return R.drawable.wp_card_type_discover;
            case 5: return R.drawable.wp_card_type_diners_club;
            default: return 0;
        }
    }

    /**
     * @return The String resource for the given credit card brand ID, or 0 if the ID is unknown.
     */
    public static int getCardBrandStringResource(String brandId)
    {
        // The ID must be decimal text, because Integer.parseInt throws NumberFormatException for
        // input such as "" or "visa". A number outside 1 to 5, such as "7", returns 0.
        switch (Integer.parseInt(brandId))
        {
            case 1: return R.string.wp_billing_cardbrandvisa;
            case 2: return R.string.wp_billing_cardbrandmastercard;
            case 3: return R.string.wp_billing_cardbrandamex;
            case 4: return R.string.wp_billing_cardbranddiscover;
            case 5: return R.string.wp_billing_cardbranddinersclub;
            default: return 0;
        }
    }

    /**
     * @return The String resource naming the kind of billing account, or 0 for no type.
     */
    public static int getAccountTypeStringId(BillSummary.BillingAccountType accountType)
    {
        // Null is handled first because switching on a null enum throws NullPointerException.
        if (accountType == null)
        {
            return 0;
        }
        switch (accountType)
        {
            case PB: return R.string.wp_billing_accounttype_pb;
            case HB: return R.string.wp_billing_accounttype_hb;
            case SBO: return R.string.wp_billing_accounttype_sbo;
            default: return 0;
        }
    }

    /**
     * @return The account number line shown for a billing account.
     */
    public static String getAccountNumberText(Context context, Account account)
    {
        // The account's ID is the format argument of the wp_billing_accountnumber string.
        return context.getString(R.string.wp_billing_accountnumber, account.getId());
    }

    /**
     * @return The colour of the amount on the pay card: the overdue colour while the account's
     *         payment plan is overdue, the plain amount colour otherwise.
     */
    public static int getAmountColor(Context context, BillDetail billDetail)
    {
        // Only an overdue plan changes the colour; an account with no plan, or with a plan that is
        // not overdue, gets wp_text_copay.
        if (billDetail.paymentPlan != null && billDetail.paymentPlan.getOverdue())
        {
            return context.getColor(R.color.wp_billing_amount_overdue);
        }
        return context.getColor(R.color.wp_text_copay);
    }

    /**
     * @return The line under the amount on the pay card: the payment plan's state when the account
     *         is on one, else whether the amount is due.
     */
    public static String getPayText(Context context, BillDetail billDetail)
    {
        // A payment plan decides the text by itself, whatever the amount due.
        if (billDetail.paymentPlan != null)
        {
            return context.getString(billDetail.paymentPlan.getOverdue()
                    ? R.string.wp_billing_paymentplan_overdue : R.string.wp_billing_paymentplan_due);
        }
        BigDecimal amountDue = billDetail.getAmountDue();
        // Only a positive amount asks for payment: null, 0.00 or -5.00 all give
        // wp_billing_amountdue_none.
        return context.getString(amountDue != null && amountDue.compareTo(BigDecimal.ZERO) > 0
                ? R.string.wp_billing_amountdue_pay : R.string.wp_billing_amountdue_none);
    }

    /**
     * Each payment kind has an integer code. valueOf(int) maps a code back, and getWebMode gives
     * the web mode string for the kind.
     */
    public enum PaymentContext {
        BILL_PAYMENT(0),
        VISIT_PAYMENT(1),
        RX_REFILL(2);

        int value;

        PaymentContext(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * An int overload beside the enum's own valueOf(String). It scans values() and falls back
         * to BILL_PAYMENT, so an unknown code such as 7 is treated as a bill payment.
         */
        public static PaymentContext valueOf(int value)
        {
            for (PaymentContext paymentContext : PaymentContext.values())
            {
                if (paymentContext.getValue() == value)
                {
                    return paymentContext;
                }
            }

            // default to BILL_PAYMENT for an unknown value
            return BILL_PAYMENT;
        }

        public String getWebMode()
        {
            switch (PaymentContext.valueOf(this.value))
            {
                case BILL_PAYMENT:
                    return "makepayment";
                case VISIT_PAYMENT:
                    return "visitpayment";
                case RX_REFILL:
                    return "rxrefillpayment";
                default:
                    return null;
            }
        }
    }
}
