/*
 * Shows the receipt for a completed card payment. onPostLoginCreate reads the payment response,
 * the card and a payment-context index from the launching intent. For a prescription-refill
 * payment it also reads the refill response, the refill amount and the cached medication list.
 * initialize must run after it, because it reads all of those fields to fill in the message,
 * amount, authorization code, today's date, card details and theme colours, and to add medication
 * rows for refills. For refill payments, both the Done button and finish() send the user on to the
 * medications screen.
 */
package epic.mychart.android.library.billing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.medications.MedicationCache;
import epic.mychart.android.library.medications.MedicationMatcher;
import epic.mychart.android.library.medications.MedicationRefillResponse;
import epic.mychart.android.library.medications.MedicationTextUtil;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.utilities.DateUtil;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity that is shown to the user to confirm that their payment has been processed.
 * This activity is not used to allow the user to change their payment/billing information.
 * The screen layout uses tables to show the user the billed items, so rows for anything
 * that was refilled and anything that was renewed are added to this screen.
 */
public class PaymentConfirmationActivity extends TitledMyChartActivity {
    /**
     * Read from the "ConfirmationDetails" extra. Its result status picks the message, and its
     * amount is shown for payments that are not refills.
     */
    private PaymentResponse paymentResponse;
    private BillingUtils.PaymentContext paymentContext;
    private CreditCard creditCard;
    /**
     * Cached medications, used only to look up display details by medication id for each refilled
     * or renewed item.
     */
    private ArrayList refillMedications;
    private MedicationRefillResponse refillResponse;
    /**
     * Both flags only ever change from false to true in this class; the content-state methods at
     * the end read them.
     */
    private boolean pauseFlag;
    private boolean resumeFlag;
    /**
     * Parsed from the "RefillAuthAmount" string extra and shown instead of the response amount
     * when the context is RX_REFILL.
     */
    private BigDecimal refillAmount;

    @Override
    public int getLayoutResource() {
        return R.layout.wp_bil_payment_confirmation;
    }

    @Override
    public Object getRetainedState() {
        // Nothing is retained or saved here; every field this screen uses comes from the intent
        // extras read in onPostLoginCreate.
        return null;
    }

    @Override
    public boolean handleRetainedObject(Object retainObject) {
        return false;
    }

    @Override
    public void saveState(Bundle outState) {
    }

    @Override
    public void loadState(Bundle savedState) {
    }

    @Override
    public void onPostLoginCreate(Bundle savedInstanceState) {
        super.onPostLoginCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            paymentResponse = extras.getParcelable("ConfirmationDetails");
            creditCard = extras.getParcelable("CreditCard");
            // Bundle.getInt returns 0 for a missing key, so an absent extra selects the first
            // declared constant.
            int paymentContextPosition = extras.getInt("PaymentContext");
            // The context travels as an ordinal index into values(), so sender and receiver depend
            // on the same constant order. An index outside 0 to values().length - 1 throws
            // ArrayIndexOutOfBoundsException.
            paymentContext = BillingUtils.PaymentContext.values()[paymentContextPosition];

            switch (paymentContext) {
                case RX_REFILL:
                    // Other contexts leave the refill fields null, because only RX_REFILL reads
                    // them.
                    refillMedications = MedicationCache.getMedications();
                    refillResponse = extras.getParcelable("RefillPaymentResponse");
                    String amountString = extras.getString("RefillAuthAmount");
                    // A string that is not a plain decimal throws NumberFormatException, which is
                    // not caught here; "12.50" becomes 12.50 with scale 2.
                    refillAmount = new BigDecimal(amountString);
                    break;
            }
        }
    }

    @Override
    public void initialize() {
        String postMessage;

        setTitle(getString(R.string.wp_billing_paymentconfirmationtitle));

        // Default message. It is replaced below for refills, and again when posting failed.
        postMessage = getString(R.string.wp_billing_paymentconfirmationmessage);

        switch (paymentContext) {
            case RX_REFILL:
                populateMedicationRows();
                postMessage = getString(R.string.wp_billing_paymentconfirmationrefillauthmessage);
                break;

            default:
                //Payment wasn't from a refill
                break;
        }

        TextView text = (TextView) findViewById(R.id.PaymentConfirmation_SuccessMessage);
        // The posting check runs after the switch, so it overrides the refill message. For
        // example, an RX_REFILL payment with status SuccessButFailedToPostToCache shows the
        // posting-failed text in the error colour. A failed card save keeps the chosen message and
        // also reveals the save-card warning view.
        if (paymentResponse.getResultStatus() == PaymentResponse.ResultStatus.SuccessButFailedToPostToCache) {
            postMessage = getString(R.string.wp_billing_paymentpostingfailed);
            text.setTextColor(getResources().getColor(R.color.wp_ErrorTextColor, null));
        } else if (paymentResponse.getResultStatus() == PaymentResponse.ResultStatus.SuccessButFailedToSaveCreditCard) {
            // The card failed to save, so display a message to the user indicating what happened
            findViewById(R.id.PaymentConfirmation_SaveCardFailed).setVisibility(View.VISIBLE);
        }
        text.setText(postMessage);
        text.setVisibility(View.VISIBLE);

        // Display payment amount in the table
        if (paymentContext == BillingUtils.PaymentContext.RX_REFILL) {
            ((TextView) findViewById(R.id.PaymentConfirmation_Amount)).setText(FormatterUtil.getFormattedCurrency(refillAmount));
        } else {
            ((TextView) findViewById(R.id.PaymentConfirmation_Amount)).setText(FormatterUtil.getFormattedCurrencyFromString(paymentResponse.getAmount()));
        }

        // Set the confirmation code
        ((TextView) findViewById(R.id.PaymentConfirmation_Code)).setText(paymentResponse.getAuthorizationCode());

        // Set the authorization date (which will always be right now)
        Date currentDate = new Date();
        ((TextView)findViewById(R.id.PaymentConfirmation_Date)).setText(DateUtil.formatDateOfType(getBaseContext(), currentDate, DateUtil.DateFormatType.DATE));

        Button done = (Button) findViewById(R.id.PaymentConfirmation_doneButton);
        // For RX_REFILL the button only starts the medications screen, and that intent's clear-top
        // flag closes this screen when the medications screen is already below it in the task.
        // Other contexts call finish().
        InstrumentationCallbacks.setOnClickListenerCalled(done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish is overridden so that it loads the medications screen if this is
                // an rx refill receipt
                if (paymentContext == BillingUtils.PaymentContext.RX_REFILL) {
                    launchMedicationsActivity();
                } else {
                    finish();
                }
            }
        });

        ImageView cardBrand = (ImageView) findViewById(R.id.PaymentConfirmation_CardBrand);
        TextView cardTitle = (TextView) findViewById(R.id.PaymentConfirmation_CardTitle);
        TextView cardLast4Digits = (TextView) findViewById(R.id.PaymentConfirmation_CardLast4Digits);
        TextView cardExpiration = (TextView) findViewById(R.id.PaymentConfirmation_CardExpirationDate);
        ImageView cardCheckmark = (ImageView) findViewById(R.id.PaymentConfirmation_CardCheckmark);

        cardTitle.setText(creditCard.getCardHolderName());

        // Set the formatted expiration date
        NumberFormat formatter = FormatterUtil.getEpicNumberFormatter();
        // Pads the month to two digits, so an expiration month of "3" is shown as "03".
        // Integer.parseInt throws NumberFormatException on a month that is not numeric.
        formatter.setMinimumIntegerDigits(2);
        cardExpiration.setText(getString(R.string.wp_billing_creditcardexpirationdate,
                formatter.format(Integer.parseInt(creditCard.getExpirationMonth())),
                creditCard.getExpirationYear()));
        cardExpiration.setVisibility(View.VISIBLE);
        // These three views are made visible unconditionally; the last-four view may be hidden
        // again just below.
        cardLast4Digits.setVisibility(View.VISIBLE);
        cardCheckmark.setVisibility(View.VISIBLE);

        if (!StringUtils.isNullOrWhiteSpace(creditCard.getLastFourDigits())) {
            // Set the formatted "last four" digits
            cardLast4Digits.setText(getString(R.string.wp_billing_creditcardlastfour, creditCard.getLastFourDigits()));
        } else {
            // A null or whitespace-only last-four value hides the line rather than showing an
            // empty label.
            cardLast4Digits.setVisibility(View.GONE);
        }

        // The brand id arrives as a string and is parsed to an int. A result of 0 means no
        // drawable exists for that brand, so the image view keeps the visibility set in the
        // layout.
        int brandResId = BillingUtils.getCardBrandDrawable(Integer.parseInt(creditCard.getBrand().getId()));
        if (brandResId != 0) {
            cardBrand.setVisibility(View.VISIBLE);
            cardBrand.setImageResource(brandResId);
        }

        // Without a theme for the current organization, the layout's default colours remain.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            findViewById(R.id.PaymentConfirmation_Root).setBackgroundColor(theme.getBrandedColor(PaymentConfirmationActivity.this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            int tintColor = theme.getBrandedColor(PaymentConfirmationActivity.this, IPETheme.BrandedColor.TINT_COLOR);
            ((TextView) findViewById(R.id.PaymentConfirmation_TableTitle)).setTextColor(tintColor);
            ((TextView) findViewById(R.id.PaymentConfirmation_CardDetailsTitle)).setTextColor(tintColor);
            cardCheckmark.setColorFilter(tintColor);
        }
    }

    /**
     * Populate the refilled and renewed med rows.
     * These rows will show up on the payment confirmation screen in tables to give the user
     * more information regarding the items that are being charged for.
     */
    private void populateMedicationRows() {
        // Builds two optional sections in the medications table, refilled then renewed. Each
        // section is a label row followed by one row per medication, and an empty list adds
        // nothing for its section. Names and subtexts come from the cached medication matched by
        // id, not from the response entries.
        TableLayout medsTable = (TableLayout)findViewById(R.id.PaymentConfirmation_MedicationsTable);
        medsTable.setVisibility(View.VISIBLE);

        LayoutInflater inflater = getLayoutInflater();
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        ArrayList<Medication> refilledMeds = refillResponse.getRefilledMedications();
        if (refilledMeds.size() > 0) {
            // Inflated with attachToRoot false, so the row gets the table's layout parameters but
            // is attached only by the explicit addView below. This keeps the label row ahead of
            // the item rows.
            TableRow medsRow = (TableRow) inflater.inflate(R.layout.wp_med_refill_meds_row, medsTable, false);
            View labelView = inflater.inflate(R.layout.wp_med_refill_meds_label, medsRow, false);
            TextView refillMedsLabel = (TextView) labelView.findViewById(R.id.PaymentConfirmation_RefillMedsLabel);
            if (theme != null) {
                refillMedsLabel.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            }
            refillMedsLabel.setText(CustomStrings.getStringValue(this, CustomStrings.StringType.RX_REFILL_BILLING_MEDICATION_LABEL));
            medsRow.addView(labelView);
            medsTable.addView(medsRow);

            for (Medication refillMed : refilledMeds) {
                // Only the medication id is taken from the response entry; all displayed text
                // comes from the matching entry in the cached list loaded in onPostLoginCreate.
                Medication medicationFromID = MedicationMatcher.findMedication(refillMed.getMedicationId(), refillMedications);
                TableRow row = (TableRow) inflater.inflate(R.layout.wp_med_name_row, medsTable, false);
                TextView medName = (TextView)row.findViewById(R.id.confirmation_medname);
                TextView medCommonName = (TextView)row.findViewById(R.id.confirmation_medcommonname);
                medName.setText(MedicationTextUtil.getMedicationDisplayName(medicationFromID, this));
                // Refilled rows show the general subtext from MedicationTextUtil, while renewed
                // rows further down show the common brand name.
                String medSubText = MedicationTextUtil.getMedicationSubtext(medicationFromID, this);
                if (!StringUtils.isNullOrWhiteSpace(medSubText)) {
                    medCommonName.setVisibility(View.VISIBLE);
                    medCommonName.setText(medSubText);
                } else {
                    // GONE rather than INVISIBLE, so a row without subtext takes up no space.
                    medCommonName.setVisibility(View.GONE);
                }

                medsTable.addView(row);
            }
        }

        ArrayList<Medication> rarMeds = refillResponse.getRarMedications();
        if (rarMeds.size() > 0) {
            TableRow medsRow = (TableRow) inflater.inflate(R.layout.wp_med_renew_meds_row, medsTable, false);
            View labelView = inflater.inflate(R.layout.wp_med_renew_meds_label, medsRow, false);
            TextView renewMedsLabel = (TextView) labelView.findViewById(R.id.PaymentConfirmation_RenewMedsLabel);
            if (theme != null) {
                renewMedsLabel.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            }
            renewMedsLabel.setText(CustomStrings.getStringValue(this, CustomStrings.StringType.RX_REFILL_BILLING_RENEW_LABEL));
            medsRow.addView(labelView);
            medsTable.addView(medsRow);

            for (Medication renewedMed : rarMeds) {
                Medication medicationFromID = MedicationMatcher.findMedication(renewedMed.getMedicationId(), refillMedications);
                TableRow row = (TableRow) inflater.inflate(R.layout.wp_med_name_row, medsTable, false);
                TextView medName = (TextView)row.findViewById(R.id.confirmation_medname);
                TextView medCommonName = (TextView)row.findViewById(R.id.confirmation_medcommonname);
                medName.setText(MedicationTextUtil.getMedicationDisplayName(medicationFromID, this));
                // Wrapped in the common-name format string below, so only a non-blank brand name
                // produces a second line.
                String medCommonText = medicationFromID.getCommonBrandName();
                if (!StringUtils.isNullOrWhiteSpace(medCommonText)) {
                    medCommonName.setVisibility(View.VISIBLE);
                    medCommonName.setText(getString(R.string.wp_medicationrefill_medcommonname, medCommonText));
                } else {
                    medCommonName.setVisibility(View.GONE);
                }
                medsTable.addView(row);
            }
        }
    }

    /**
     * Launch the medications activity.
     */
    private void launchMedicationsActivity() {
        Intent medIntent = new Intent(this, MedicationsActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes every activity above an existing medications screen in
        // the task instead of stacking a new copy on top.
        medIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(medIntent);
    }

    @Override
    public void finish() {
        // In a refill context, any finish() call first starts the medications screen, so closing
        // this receipt by any path that calls finish lands there.
        if (paymentContext == BillingUtils.PaymentContext.RX_REFILL) {
            launchMedicationsActivity();
        }
        super.finish();
    }

    @Override
    public void onContentReady() {
        // Set once and never cleared, so isContentLoaded stays true after the first
        // onContentReady.
        resumeFlag = true;
    }

    @Override
    public void onContentUnavailable() {
        // Set once and never cleared in this class. isContentAvailable() reports its inverse.
        pauseFlag = true;
    }

    @Override
    public boolean isContentLoaded() {
        return resumeFlag;
    }

    @Override
    public boolean isContentAvailable() {
        return !pauseFlag;
    }
}
