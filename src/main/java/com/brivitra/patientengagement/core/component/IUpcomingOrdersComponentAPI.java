package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface for the IUpcomingOrdersComponentAPI component api
 */
public interface IUpcomingOrdersComponentAPI extends IComponentAPI {
    /**
     * Key name used for the upcoming order's ID, for example as a query or argument key; producer
     * and consumer must use this same string.
     */
    String UPCOMING_ORDERS_ID = "ordid";

    /**
     * Get the MyChartWebViewFragment for the Upcoming Orders page.
     *
     * @param patientContext The PatientContext to get the Upcoming Orders page for.
     * @param epicSync       The PatientContext's EpicSync
     * @return a MyChartWebViewFragment with the Upcoming Orders page loaded.
     */
    @Nullable
    MyChartWebViewFragment getUpcomingOrdersWebViewFragment(@NonNull PatientContext patientContext, @NonNull Context context, @Nullable String epicSync);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the Upcoming Orders (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     * @param patientContext The PatientContext to check for Upcoming orders access.
     * @return The access result for Upcoming Orders.
     */
    ComponentAccessResult hasAccessForUpcomingOrders(@NonNull PatientContext patientContext);
}
