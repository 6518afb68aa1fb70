/*
 * Shows one billing account's details. onAfterCreate reads the selected bill summary, paperless
 * status and cancel permission from the launching intent and resolves colors and icon size.
 * onContentUnavailable requests the bill detail, and the shared callback stores it and runs
 * onContentReady, which hides the loading overlay and binds the header, pay, paperless, statement
 * and recent-payment cards. Clicks open payment, statement or paperless screens with request codes
 * 1, 2 and 3, and handleActivityResult reacts to their results by refetching, marking statements
 * viewed or rebinding the paperless card. Extras gathered on the launching intent along the way
 * are returned to the caller by finish.
 */
package epic.mychart.android.library.billing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.BundleBackedList;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.ViewUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Displays information about a specific bill account selected by the user
 */
public class BillingDetailsActivity extends TitledMyChartActivity implements View.OnClickListener {
    /**
     * The launching intent, kept and reused as the result intent; handleActivityResult adds extras
     * to it and finish hands it to setResult.
     */
    public Intent intent;
    /**
     * False until the first bill detail arrives; isContentAvailable returns it, so the base class
     * keeps reporting the content as unavailable until then.
     */
    public boolean dataLoaded;
    /**
     * Set only at the end of onContentReady, after every card has been bound.
     */
    public boolean contentLoaded;
    /**
     * From the "PaperlessAllowCancel" extra, false when absent; decides whether a signed-up
     * account shows the cancel button.
     */
    public boolean paperlessAllowCancel;
    /**
     * Set only after the paperless screen reports a successful update and the new status parses;
     * finish then writes the status ID into the result.
     */
    public boolean paperlessChanged;
    /**
     * Branded tint color, or the dark text color when no theme is available; used for enabled
     * icons and the paperless button text.
     */
    public int tintColor;
    /**
     * Icon color for cards that have nothing to open.
     */
    public int disabledColor;
    /**
     * Icon size in pixels from a dimension resource, truncated to an int.
     */
    public int iconSize;
    public View loadingView;
    /**
     * Null when the extras are missing or parsing throws; bindPaperlessCard then leaves the
     * paperless card untouched.
     */
    public PaperlessStatus paperlessStatus;
    /**
     * Parcelable from the "SelectBill" extra; fetchBillDetail, bindPayCard, bindAccountHeader and
     * the pay click all dereference it.
     */
    public BillSummary billSummary;
    public Account account;
    /**
     * Null until the callback delivers a detail; every fetch replaces it.
     */
    public BillDetail billDetail;

    /**
     * Callback that will populate the screen once the BillDetail object has been retrieved
     */
    public BillingRequests.BillDetailCallback BillDetailListener = new BillingRequests.BillDetailCallback() {
        @Override
        public void onBillDetailLoaded(BillDetail bDetail) {
            billDetail = bDetail;
            onContentReady();
            // dataLoaded is set only after onContentReady has bound the cards, so isContentAvailable
            // stays false if binding throws.
            dataLoaded = true;
        }

        @Override
        public void onError(ServiceResponse error) {
            showError(error, true);
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize() {
        // getIntent returns the intent that started this screen, so extras put on this field later
        // travel back to the caller as result data.
        intent = getIntent();
        // The loading overlay is inflated into the details container, and onContentReady hides it
        // once the bill detail arrives.
        loadingView = getLayoutInflater().inflate(R.layout.wp_loading_dialog, (ViewGroup)findViewById(R.id.wp_billingaccountdetails_container)).findViewById(R.id.Loading_Container);
        setTitle(BaseFeatureType.BILLING_ACCOUNTS_LIST.getName(this));
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // Without a theme, the container keeps its layout background.
            findViewById(R.id.wp_billingaccountdetails_container).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Binds accounts data to the paycard if the account shows pay card information
     */
    private void bindPayCard() {
        // With no detail yet, neither the pay card nor the outstanding card is touched.
        if (billDetail == null) {
            return;
        }
        View payCard = this.findViewById(R.id.wp_billingaccountdetails_paycard);

        // Whether to show the pay card comes from the summary passed in, while the amounts come
        // from the fetched detail.
        if (billSummary.isPayable()) {
            TextView payAmount = (TextView) payCard.findViewById(R.id.wp_billingaccountdetails_payamount);
            payAmount.setText(FormatterUtil.getFormattedCurrency(billDetail.getAmountDue()));
            // BillingUtils picks the color from the detail, so the amount due may be colored
            // according to its value.
            payAmount.setTextColor(BillingUtils.getAmountColor(getBaseContext(), billDetail));
            TextView payText = (TextView) payCard.findViewById(R.id.wp_billingaccountdetails_paytext);
            payText.setText(BillingUtils.getPayText(getBaseContext(), billDetail));

            // The US locale gets the copay icon; every other locale gets the world variant.
            int payImageId = LocaleUtil.isUsLocale() ? R.drawable.wp_icon_pay_copay : R.drawable.wp_icon_pay_copay_world;

                ViewUtil.setIconWithColor(this, (TextView) payCard.findViewById(R.id.BillingAccountDetails_PayButtonText),
                        payImageId, iconSize, tintColor);

            // The card and its button frame both route to onClick, which treats the two ids the
            // same.
            payCard.setOnClickListener(this);
            payCard.findViewById(R.id.wp_billingaccountdetails_paybuttonframe).setOnClickListener(this);
            payCard.setVisibility(View.VISIBLE);
        } else {
            payCard.setVisibility(View.GONE);
        }
        //the outstanding balance is always shown
        View outstandingCard = this.findViewById(R.id.wp_billingaccountdetails_outstandingcard);
        outstandingCard.setVisibility(View.VISIBLE);
        TextView outstandingAmount = (TextView) findViewById(R.id.wp_billingaccountdetails_outstandingamount);
        // Filled whether or not the account is payable.
        outstandingAmount.setText(FormatterUtil.getFormattedCurrency(billDetail.getOutstandingBalance()));
    }

    /**
     * Binds data to the recent payments card
     */
    private void bindRecentPaymentCard() {
        View recentPaymentCard = this.findViewById(R.id.wp_billingaccountdetails_pastpaymentcard);
        // Shown first; the feature check below may hide it again.
        recentPaymentCard.setVisibility(View.VISIBLE);

        TextView recentPaymentAmount = (TextView) recentPaymentCard.findViewById(R.id.wp_billingaccountdetails_pastpaymentamount);
        TextView recentPaymentText = (TextView) recentPaymentCard.findViewById(R.id.wp_billingaccountdetails_pastpaymenttext);
        View recentPaymentsButton =  recentPaymentCard.findViewById(R.id.wp_billingaccountdetails_pastpaymentbuttonframe);
        TextView recentPaymentsFontIcon = (TextView) recentPaymentCard.findViewById(R.id.wp_billingaccountdetails_pastpaymentbuttontext);

        // App-level feature flag; when it is off the card is hidden whatever the detail holds.
        if(AppConfig.isFeatureEnabled("ACCOUNTRECENTPAYMENTS")) {
            BundleBackedList<RecentPayment> recentPayments = billDetail.getRecentPayments();

            recentPaymentCard.setVisibility(View.VISIBLE);
            int recentPaymentId = LocaleUtil.isUsLocale() ? R.drawable.wp_icon_payments : R.drawable.wp_icon_payments_world;
            // The first item supplies both the amount and the date shown; an empty or missing list
            // falls to the placeholder branch.
            if (recentPayments != null && recentPayments.getItems().size() > 0) {
                recentPaymentsButton.setEnabled(true);
                recentPaymentCard.setEnabled(true);
                recentPaymentAmount.setVisibility(View.VISIBLE);
                recentPaymentAmount.setText(FormatterUtil.getFormattedCurrency(recentPayments.getItems().get(0).getAmount()));
                recentPaymentText.setText(getString(R.string.wp_billing_accountlastrecentpayment, DateUtil.formatDate(getBaseContext(), recentPayments.getItems().get(0).getDate(), DateUtil.DateFormatType.DATE)));

                ViewUtil.setIconWithColor(this, recentPaymentsFontIcon, recentPaymentId,
                        iconSize, tintColor);
                // Click listeners are set only in this branch, so the payments screen opens only
                // when items exist.
                recentPaymentsButton.setOnClickListener(this);
                recentPaymentCard.setOnClickListener(this);
            } else {
                // Placeholder text in the dark text color replaces any amount, and the icon is
                // drawn in the disabled color.
                recentPaymentAmount.setText(R.string.wp_billing_accountsummarynoamount);
                recentPaymentAmount.setTextColor(ContextCompat.getColor(this, R.color.wp_general_dark_text_color));
                recentPaymentText.setText(R.string.wp_billing_accountdetailsnorecentpayments);
                ViewUtil.setIconWithColor(this, recentPaymentsFontIcon, recentPaymentId,
                        iconSize, disabledColor);
                recentPaymentsButton.setEnabled(false);
                recentPaymentCard.setEnabled(false);
            }
        } else {
            recentPaymentCard.setVisibility(View.GONE);
        }
    }

    /**
     * Binds data to the statements card
     */
    private void bindStatementCard() {
        // Read before the enabled check; the list is used only when statements are enabled for the
        // account.
        BundleBackedList<Statement> statements = billDetail.getStatements();
        View statementCard = this.findViewById(R.id.wp_billingaccountdetails_statementcard);
        TextView statementAmount = (TextView) statementCard.findViewById(R.id.wp_billingaccountdetails_statementamount);
        TextView statementText = (TextView) statementCard.findViewById(R.id.wp_billingaccountdetails_statementtext);
        View statementButton =  statementCard.findViewById(R.id.wp_billingaccountdetails_statementbuttonframe);
        TextView statementButtonText = (TextView) statementCard.findViewById(R.id.BillingAccountDetails_StatementButtonText);

        // Unlike recent payments, statements are gated by a flag on the detail rather than by app
        // configuration.
        if (billDetail.isStatementsEnabled()) {
            statementCard.setVisibility(View.VISIBLE);
            statementAmount.setVisibility(View.VISIBLE);

            if (statements != null && statements.getItems().size() > 0) {
                statementButton.setEnabled(true);
                statementCard.setEnabled(true);
                // The first statement's balance and date stand for the latest statement.
                statementAmount.setText(FormatterUtil.getFormattedCurrency(statements.getItems().get(0).getBalance()));
                statementButton.setOnClickListener(this);
                statementCard.setOnClickListener(this);
                statementText.setText(getString(R.string.wp_billing_accountlaststatementdate, DateUtil.formatDate(getBaseContext(), statements.getItems().get(0).getDate(), DateUtil.DateFormatType.DATE)));
                ViewUtil.setIconWithColor(this, statementButtonText, R.drawable.wp_icon_statements,
                        iconSize, tintColor);
            } else {
                statementAmount.setText(R.string.wp_billing_accountsummarynoamount);
                statementAmount.setTextColor(ContextCompat.getColor(this, R.color.wp_general_dark_text_color));
                // Listeners stay set so that a tap reaches onClick, which explains that statements
                // exist only on the web; the card stays enabled but its icon is drawn in the
                // disabled color.
                if (billDetail.isUnviewableStatementsAvailable()) {
                    statementText.setText(R.string.wp_billing_accountdetailswebstatements);
                    statementButton.setOnClickListener(this);
                    statementCard.setOnClickListener(this);
                } else {
                    // With no statements of either kind, the card and button are disabled and get
                    // no listeners.
                    statementCard.setEnabled(false);
                    statementButton.setEnabled(false);
                    statementText.setText(R.string.wp_billing_accountdetailsnostatements);
                }
                ViewUtil.setIconWithColor(this, statementButtonText, R.drawable.wp_icon_statements,
                        iconSize, disabledColor);
            }
        } else {
            statementCard.setVisibility(View.GONE);
        }
    }

    /**
     * Binds account data data to the account header
     */
    private void bindAccountHeader() {
        TextView FacilityTitle = (TextView) findViewById(R.id.wp_billingaccountdetails_title);
        FacilityTitle.setText(account.getTitle());
        TextView accountService = (TextView) findViewById(R.id.wp_billingaccountdetails_servicearea);
        accountService.setText(account.getServiceArea());
        // BillingUtils returns 0 when it has no string for the account type, and the type line is
        // then hidden.
        int accountType = BillingUtils.getAccountTypeStringId(billSummary.getAccountType());
        TextView typeText = (TextView) findViewById(R.id.wp_billingaccountdetails_accounttype);
        if (accountType != 0) {
            typeText.setText(accountType);
        }
        else {
            typeText.setVisibility(View.GONE);
        }
        // Built by BillingUtils from the account object.
        String accountNumber = BillingUtils.getAccountNumberText(getBaseContext(), account);
        TextView accountInfoText = (TextView) findViewById(R.id.wp_billingaccountdetails_accountnumber);
        accountInfoText.setText(accountNumber);

        // Theme the header
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // Only the service area and type lines get the header color; the title and account
            // number keep their layout colors.
            accountService.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            typeText.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLayoutResource() {
        return R.layout.wp_bil_account_details;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finish() {
        // The status ID goes back only after a confirmed change, so the caller can tell whether to
        // update its own list.
        if (paperlessChanged) {
            intent.putExtra("PaperlessStatus", paperlessStatus.getID());
        }
        // RESULT_OK is always set, even when no extras were added.
        setResult(RESULT_OK, intent);

        super.finish();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void loadState(Bundle savedInstanceState) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveState(Bundle outState) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // account is filled only when the summary parcel is present; otherwise both stay null.
            billSummary = extras.getParcelable("SelectBill");
            if (billSummary!=null){
                account = billSummary.getAccount();
            }
            try{
                // If getEnum throws, the status falls back to null and the paperless card is never
                // bound.
                paperlessStatus = PaperlessStatus.getEnum(extras.getString("PaperlessStatus"));
            }catch (Exception ex){
                paperlessStatus = null;
            }
            // Bundle.getBoolean returns false for a missing key.
            paperlessAllowCancel = extras.getBoolean("PaperlessAllowCancel");
        }

        // As in initialize, the theme may be missing, and the dark text color is then used as the
        // tint.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
        } else {
            tintColor = ContextCompat.getColor(this, R.color.wp_general_dark_text_color);
        }
        // Resolved once here; every bind method reads these three values.
        disabledColor = ContextCompat.getColor(this, R.color.wp_DisabledButtonColor);
        // getDimension returns pixels as a float; the cast drops any fraction.
        iconSize = (int) getResources().getDimension(R.dimen.wp_textview_icon_size);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isContentLoaded() {
        return contentLoaded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isContentAvailable() {
        // Returning false before the first callback makes the base class call
        // onContentUnavailable, which starts the fetch.
        return dataLoaded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getRetainedState() {
        // Nothing is retained, so a recreated activity starts with dataLoaded false and loads the
        // detail again.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleRetainedObject(Object retainedData) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // One handler serves both the card and its button frame for each card; each id belongs to
        // a single group, so at most one branch runs.
        int id = v.getId();
        // This local shadows the field, so the intents built here for other screens never carry
        // this screen's result extras.
        Intent intent;

        //If the pay button is clicked, go to the payment screen
        if (id == R.id.wp_billingaccountdetails_paybuttonframe || id == R.id.wp_billingaccountdetails_paycard) {

            // The web payment screen is used only when the external billing page feature is
            // available and mobile-optimized web is enabled; both paths use request code 1, which
            // handleActivityResult checks.
            if (AppConfig.isFeatureAvailable(AuthenticateResponse.Available2017Features.EXTERNALBILLINGPAGE) && WebAppHelper.isMobileOptimizedWebEnabled()) {
                intent = WebBillPaymentActivity.createIntent(this, billSummary);
                startActivityForResult(intent, 1);
            } else {
                intent = new Intent(this, BillPaymentActivity.class);
                intent.putExtra("SelectBill", billSummary);
                startActivityForResult(intent, 1);
            }
        }

        if (id == R.id.wp_billingaccountdetails_pastpaymentbuttonframe ||
                id == R.id.wp_billingaccountdetails_pastpaymentcard)   {
           // Listeners for these ids are set only when the recent-payment list had items.
           startActivity(RecentPaymentsActivity.createIntent(this, billDetail.getRecentPayments().getItems()));
        }
        //If the statement button is clicked, go to the statements screen
        if (id == R.id.wp_billingaccountdetails_statementbuttonframe ||
                id == R.id.wp_billingaccountdetails_statementcard) {
            BundleBackedList<Statement> statements = billDetail.getStatements();
            // Same test as bindStatementCard: a non-empty list opens the statements screen,
            // otherwise a message is shown only when web-only statements exist, and any other case
            // does nothing.
            if (statements != null && statements.getItems().size() > 0) {
                openStatements();
            } else if (billDetail.isUnviewableStatementsAvailable()) {
                //No statements are available in the app, so notify the user that web statements are available
                showMessageWithoutTitle(R.string.wp_billing_accountdetailsunviewstatavailable);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        //A successful payment returns result code 101
        if (requestCode == 1 ) {
            if (resultCode == 101) {
                // Tells the caller through the result intent that a payment was made.
                intent.putExtra("AccountPaymentMade", true);
                // Alerts are refreshed because a payment can change what is outstanding.
                AlertManager.getInstance().refreshAll(this);
                // The cache is bypassed so the balance reflects the new payment. onContentReady
                // then runs again at once with the old billDetail until the callback rebinds.
                fetchBillDetail(true);
                onContentReady();
            }
        }

        //Update the paperless card if the paperless has been signed up for
        if (requestCode == 3) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // A missing flag reads as false, so no change is made unless the signup screen
                    // reports success.
                    boolean update = extras.getBoolean("PaperlessUpdateSuccess");
                    if (update) {
                        try {
                            // paperlessChanged is set only after the status parses; if getEnum
                            // throws, the earlier status and flag stay as they were.
                            paperlessStatus = PaperlessStatus.getEnum(extras.getString("PaperlessStatus"));
                            paperlessChanged = true;
                            // Only the paperless card is rebound; the other cards keep their
                            // current content.
                            bindPaperlessCard();
                        } catch (Exception ex) {
                            // Keep the previous paperless status
                        }
                    }
                }
            }
        }

        //Statements have been read
        if (requestCode == 2) {
            // Request code 2 comes from openStatements.
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // IDs of the statements read in the statements screen.
                    String[] read = extras.getStringArray("readIDs");

                    HashSet<String> readSet = new HashSet<>();
                    readSet.addAll(Arrays.asList(read));
                    // The set drops duplicates; with at least one ID, the caller is told and
                    // alerts are refreshed.
                    if (readSet.size()>0){
                        intent.putExtra("StatementRead", true);
                        AlertManager.getInstance().refreshAll(this);
                    }

                    //Change the read flag client side so that it is shown the next time it is viewed
                    if (billDetail != null && billDetail.getStatements() != null) {
                        for (Statement statement : billDetail.getStatements().getItems()) {
                            // Statements are matched by bill number, so the list passed to
                            // RecentStatementActivity next time carries the viewed flag.
                            if (readSet.contains(statement.getBillNumber())) {
                                statement.setViewed(true);
                            }
                        }
                    }
                    // Hides any soft keyboard that is still showing.
                    DeviceUtil.hideKeyboard(this);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onContentUnavailable() {
        // Passes false, so the request may be answered from the cache.
        fetchBillDetail(false);
    }

    /**
     * Starts the RecentStatementActivity
     */
    private void openStatements() {
        // Callers reach this only after checking that the statement list exists and has items.
        ArrayList<Statement> statements =  billDetail.getStatements().getItems();
        // The unviewable flag is passed along so the statements screen can mention web-only
        // statements too.
        Intent intent = RecentStatementActivity.createIntent(this, statements, billDetail.isUnviewableStatementsAvailable());
        // Request code 2 brings the read statement IDs back to handleActivityResult.
        startActivityForResult(intent, 2);
    }

    /**
     * Binds the paperless billing status to the paperless card
     */
    private void bindPaperlessCard()
    {
        // With a null status the card keeps whatever visibility the layout gives it.
        if(paperlessStatus!=null) {
            View paperlessCard = this.findViewById(R.id.wp_billingaccountdetails_paperlesscard);
            TextView paperlessTitle = (TextView) paperlessCard.findViewById(R.id.wp_paperlessbilling_title);
            TextView paperlessText = (TextView) paperlessCard.findViewById(R.id.wp_paperlessbilling_text);
            TextView paperlessButtonText = (TextView) paperlessCard.findViewById(R.id.wp_paperlessbutton_text);

            // The button text takes the tint before the branches, even when it ends up hidden.
            paperlessButtonText.setTextColor(tintColor);

            // Declined and NoResponse both get the signup offer.
            if(paperlessStatus == PaperlessStatus.Declined || paperlessStatus == PaperlessStatus.NoResponse) {
                paperlessCard.setVisibility(View.VISIBLE);
                paperlessTitle.setVisibility(View.VISIBLE);
                paperlessTitle.setText(R.string.wp_paperlessbilling_buttonlabel);

                paperlessText.setVisibility(View.VISIBLE);
                paperlessText.setText(R.string.wp_billing_accountdetailspaperlesssignup);

                paperlessButtonText.setText(R.string.wp_paperlessbilling_signup_button);
                ViewUtil.setIconWithColor(this, paperlessButtonText,
                        R.drawable.wp_icon_paperless, iconSize, tintColor);
                paperlessButtonText.setVisibility(View.VISIBLE);

            }else if(paperlessStatus == PaperlessStatus.SignedUp) {
                paperlessCard.setVisibility(View.VISIBLE);
                paperlessTitle.setVisibility(View.VISIBLE);
                paperlessTitle.setText(R.string.wp_billing_accountdetailspaperlesstitle);

                paperlessText.setVisibility(View.VISIBLE);
                paperlessText.setText(R.string.wp_billing_accountdetailspaperlesscancel);

                if(paperlessAllowCancel) {
                    paperlessButtonText.setText(R.string.wp_paperlessbilling_cancel_button);
                    ViewUtil.setIconWithColor(this, paperlessButtonText,
                            R.drawable.wp_icon_cancel, iconSize, tintColor);
                    paperlessButtonText.setVisibility(View.VISIBLE);

                } else {
                    // The card still gets its click listener below, so a tap opens the paperless
                    // screen even without a visible button.
                    paperlessButtonText.setVisibility(View.GONE);
                }
            }
            // Listeners are set for every non-null status, including statuses matched by neither
            // branch above.
            paperlessCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    paperlessClick(view);
                }
            });
            // Looked up from the activity rather than from the card.
            View paperlessButton = this.findViewById(R.id.wp_paperlessbutton_frame);
            paperlessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paperlessClick(v);
                }
            });
        }
    }

    /**
     * Opens the paperless billing signup screen
     */
    public void paperlessClick(View view)
    {
        // The signup screen gets no extras; its result comes back with request code 3.
        Intent intent = new Intent(this, PaperlessSignupActivity.class);
        startActivityForResult(intent, 3);
    }

    /**
     * Loads the bill detail for the selected account
     */
    private void fetchBillDetail(boolean ignoreCache) {
        // The second argument is !ignoreCache, so the cache is allowed when ignoreCache is false;
        // for example onContentUnavailable passes false, sending true. The request uses the
        // account ID and the ordinal of the account type from billSummary.
        BillingRequests.loadBillingAccountDetails(BillDetailListener, !ignoreCache, billSummary.getAccount().getId(), billSummary.getAccountType().ordinal(), null, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onContentReady() {
        // Runs from the callback and again right after a payment result; the binds run in this
        // order, and contentLoaded is set only after all of them finish.
        loadingView.setVisibility(View.GONE);
        bindAccountHeader();
        bindPayCard();
        bindPaperlessCard();
        bindStatementCard();
        bindRecentPaymentCard();
        contentLoaded = true;
    }

}
