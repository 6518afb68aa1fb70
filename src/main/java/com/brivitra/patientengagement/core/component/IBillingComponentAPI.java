/*
 * Contract for the billing component, which checks billing and estimate access for a patient and
 * builds web-view fragments or their argument bundles. Each fragment getter and the billing bundle
 * builder come in forms with and without a PatientContext. The estimates bundle builder has only
 * the patient form. The string constants name billing and estimate modes.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.List;

public interface IBillingComponentAPI extends IComponentAPI
{
    public static final String BILLING_MODE = "accounts";
    public static final String BILLING_DETAILS = "billingdetails";
    public final static String ESTIMATES_MODE = "patientestimates";
    public final static String ESTIMATES_DETAILS_MODE = "estimatedetails";
    public static final String BILLING_AUTO_PAY = "billingautopay";
    public static final String BILLING_MODE_PAYMENTS = "billingpayments";

    ComponentAccessResult hasAccessForBilling(@Nullable PatientContext patientContext);
    ComponentAccessResult hasAccessForEstimates(@Nullable PatientContext patientContext);

    MyChartWebViewFragment getBillingFragment(@NonNull Context context);
    MyChartWebViewFragment getBillingFragment(@NonNull Context context, @Nullable PatientContext patientContext);
    MyChartWebViewFragment getEstimatesFragment(@NonNull Context context);
    MyChartWebViewFragment getEstimatesFragment(@NonNull Context context, PatientContext patientContext);

    /**
     * These builders return a Bundle of fragment arguments rather than a fragment, and the caller
     * chooses the storyboard name and the extra Parameters.
     */
    Bundle getFragmentArgumentsForBilling(@NonNull Context context, String storyboard, @Nullable PatientContext patientContext, List<Parameter> parameters);
    Bundle getFragmentArgumentsForBilling(@NonNull Context context, String storyboard, List<Parameter> parameters);
    Bundle getFragmentArgumentsForEstimates(@NonNull Context context, String storyboard, @Nullable PatientContext patientContext, List<Parameter> parameters);

}
