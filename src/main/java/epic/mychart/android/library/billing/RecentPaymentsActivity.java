package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

import java.util.ArrayList;

/**
 * This class contains a list of payments that have been made against the
 * specified account.
 */
public class RecentPaymentsActivity extends TitledMyChartActivity {

    public ListView paymentList;
    public boolean contentLoaded;
    public boolean extrasLoaded;
    public boolean dataLoaded;
    public ArrayList<RecentPayment> payments;

    /**
     * Sets up the list with its adapter.
     */
    private void setupList() {
        // The adapter holds the same list object, so payments must be set before initialize runs.
        RecentPaymentsAdapter payAdapter = new RecentPaymentsAdapter(this, R.layout.wp_bil_recent_payment_list_item, payments);
        paymentList = (ListView) findViewById(R.id.RecentPayments_HeaderList);
        paymentList.setAdapter(payAdapter);
        // The list is hidden until onContentReady shows it.
        paymentList.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Nested scrolling needs API 21 (Lollipop), so older devices skip it.
            paymentList.setNestedScrollingEnabled(true);
            paymentList.startNestedScroll(View.SCROLL_AXIS_NONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onContentReady() {
        paymentList.setVisibility(View.VISIBLE);
        this.contentLoaded = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isContentLoaded() { return contentLoaded; }

     /**
     * {@inheritDoc}
     */
    @Override
    public void onContentUnavailable() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isContentAvailable() {
        // Data counts as loaded once the extras have been read, even if "PaymentList" was missing
        // and payments is null.
        return extrasLoaded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getRetainedState() {
        // The payment list is handed back through handleRetainedObject when the activity is recreated.
        return payments;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveState(Bundle outState) {}

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadState(Bundle savedInstanceState) {}

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize() {
        setTitle(getString(R.string.wp_billing_recentpaymentstitle));
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            findViewById(R.id.RecentPayments_Container).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        setupList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleRetainedObject(Object obj) {
        // A null object leaves dataLoaded as it was, so the result reports whether data was ever
        // restored.
        if(obj != null) {
            payments = (ArrayList<RecentPayment>) obj;
            dataLoaded = true;
        }
        return dataLoaded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAfterCreate() {
        super.onAfterCreate();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            payments = extras.getParcelableArrayList("PaymentList");
        }

        // This is set whether or not any extras were present.
        extrasLoaded = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLayoutResource() {
        return R.layout.wp_bil_recent_payments;
    }

    /**
     * Creates a new intent to start RecentPaymentsActivity.
     * @param context The context of the application generating the intent.
     * @param payments An array list of recent payments from the selected account.
     * @return The intent, or null when payments is null.
     */
    public static Intent createIntent(Context context, ArrayList<RecentPayment> payments){
        Intent intent = new Intent(context, RecentPaymentsActivity.class);
        if(payments != null) {
            intent.putExtra("PaymentList", payments);
        } else {
            // Callers must handle a null intent. BillingDetailsActivity passes the result straight
            // to startActivity, relying on its card being enabled only for a non-empty list.
            intent = null;
        }
        return intent;
    }
}
