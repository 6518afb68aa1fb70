package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.customviews.CustomSpinner;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.medications.MedicationCache;
import epic.mychart.android.library.medications.MedicationMatcher;
import epic.mychart.android.library.medications.MedicationTextUtil;
import epic.mychart.android.library.medications.Pharmacy;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BillPaymentActivity extends TitledMyChartActivity implements AdapterView.OnItemSelectedListener {

    public static final BigDecimal MAX_AMOUNT = new BigDecimal(1000000000);

    public InputMethodManager inputMethodManager;
    public int selectedCardIndex = -1;
    private int cvvCardIndex = -1;
    public String lastAmountText = "";

    // View members
    public View loadingView;
    public LinearLayout sectionContainer;
    public View cardsContainer;
    public CustomSpinner cardSpinner;
    public CustomSpinner amountSpinner;
    public View amountLabel;
    public EditText cvvEditText;
    public View cvvContainer;
    public EditText txtPaymentAmount;
    public TextView titleView;
    public CustomButton makePaymentButton;

    // Models
    public CreditCardsAndSettings cardsAndSettings;
    public BillSummary billSummary;
    public Appointment appointment;
    public CreditCardAdapter cardAdapter;
    public ArrayList<Category> allowedCardBrands;
    public BigDecimal paymentAmount;
    public CreditCard selectedCard;
    public AmountOptionAdapter amountAdapter;
    public List<AmountOption> amountOptions;
    public int savedCardCount;
    public boolean cardsLoaded;
    public boolean reloaded;
    public BillingUtils.PaymentContext paymentContext;

    //Medication information
    public List<String> refillMedicationNames;
    public BigDecimal refillAmount;
    public Pharmacy pharmacy;

    public AlertDialog confirmDialog;

    // Booleans
    public boolean otherAmount = false;
    // Overdue balance members
    public boolean amountConfirmed;
    public String securityCode;
    public String amountErrorMessage;

    /**
     * Builds the layout for a bill based on the contents of billSummary.
     */
    private void buildBillPaymentLayout() {
        Account account = billSummary.getAccount();

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout billSection =
                (LinearLayout) inflater.inflate(R.layout.wp_bil_pay_layout, sectionContainer, false);

        // Title
        setTitle(getString(R.string.wp_billing_billpaymenttitle));

        // Amount
        txtPaymentAmount = (EditText) billSection.findViewById(R.id.wp_billpayment_txtpaymentamount);

        // Account name
        titleView = ((TextView) billSection.findViewById(R.id.wp_billpayment_title));
        titleView.setText(account.getName());

        // Service area
        TextView serviceAreaView = ((TextView) billSection.findViewById(R.id.wp_billpayment_servicearea));
        serviceAreaView.setText(account.getServiceArea());

        // Account number
        TextView accountNumberView = ((TextView) billSection.findViewById(R.id.wp_billpayment_accountnumber));
        accountNumberView.setText(getString(R.string.wp_billing_accountnumber, account.getId()));

        // Account type
        int accountTypeStringId = BillingUtils.getAccountTypeStringId(billSummary.getAccountType());
        TextView accountTypeView = ((TextView) billSection.findViewById(R.id.wp_billpayment_accounttype));
        if(accountTypeStringId != 0){
            accountTypeView.setText(accountTypeStringId);
        }else {
            accountTypeView.setVisibility(View.GONE);
        }

        View creditCardSelectLayout = billSection.findViewById(R.id.wp_billpayment_billingcard);
        creditCardSelectLayout.setVisibility(View.VISIBLE);


        amountLabel = billSection.findViewById(R.id.wp_billpayment_amounttopaylabel);
        amountLabel.setVisibility(View.VISIBLE);
        amountOptions = buildAmountOptions();
        amountAdapter = new AmountOptionAdapter(amountOptions, this);
        amountSpinner = (CustomSpinner) billSection.findViewById(R.id.wp_billpayment_paymentamountselection);
        amountSpinner.setAdapter(amountAdapter);
        // There is always an Other Amount option, so a single option means nothing else is
        // offered. The spinner is hidden and the amount field is shown instead.
        if (amountOptions.size() > 1) {
            amountSpinner.setVisibility(View.VISIBLE);

            // Other Amount restored from saved state reopens the amount field before the flag is
            // cleared. Selecting the option again sets the flag back.
            if (otherAmount) {
                resetAmountField();
            }

            amountSpinner.setSpinnerEventsListener(new CustomSpinner.SpinnerEventsListener() {
                @Override
                public void onSpinnerOpened() {
                    amountLabel.setVisibility(View.GONE);
                }

                @Override
                public void onSpinnerClosed() {
                    amountLabel.setVisibility(View.VISIBLE);
                }
            });

            // The spinner opens on a preset amount, so typed entry starts off.
            otherAmount = false;
        } else {
            amountSpinner.setVisibility(View.GONE);
            otherAmount = true;
            resetAmountField();
        }

        setUpListeners();

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null){
            serviceAreaView.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            accountTypeView.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        sectionContainer.addView(billSection);
    }

    /**
     * Sets up the listeners of the amount label, the amount spinner and the payment amount field.
     */
    private void setUpListeners() {
        amountLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountSpinner.isShown()) {
                    amountSpinner.requestFocus();
                    amountSpinner.performClick();
                } else {
                    txtPaymentAmount.requestFocus();
                    inputMethodManager.showSoftInput(txtPaymentAmount, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        amountSpinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last option is Other Amount
                if (position == amountOptions.size() - 1) {
                    otherAmount = true;
                    amountSpinner.setVisibility(View.GONE);
                    resetAmountField();
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                } else {
                    otherAmount = false;
                    txtPaymentAmount.setVisibility(View.GONE);
                }
                setButtonEnabled(isFormComplete());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txtPaymentAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reformat the entered digits as a currency amount
                if (!s.toString().equals(lastAmountText)) {
                    // The listener is detached while the text is rewritten, because setText would
                    // otherwise call afterTextChanged again from inside itself.
                    txtPaymentAmount.removeTextChangedListener(this);
                    String formattedAmount = FormatterUtil.getFormattedCurrency(parseAmount());
                    lastAmountText = formattedAmount;
                    txtPaymentAmount.setText(formattedAmount);
                    // The cursor is moved to the end so the next digit typed is added on the right
                    // and shifts the cents to the left.
                    txtPaymentAmount.setSelection(formattedAmount.length());
                    txtPaymentAmount.addTextChangedListener(this);
                }
                setButtonEnabled(isFormComplete());
            }
        });

        txtPaymentAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Non-empty text that parses to zero or less counts as no entry: the field is
                    // cleared and the spinner goes back to its first option. If Other Amount is
                    // the only option, the field stays visible.
                    if (txtPaymentAmount.getText().toString().length() > 0
                            && parseAmount().compareTo(BigDecimal.ZERO) <= 0) {
                        // Nothing usable was entered; go back to the amount spinner
                        amountAdapter.setOtherAmountText("");
                        amountAdapter.notifyDataSetChanged();
                        txtPaymentAmount.getText().clear();
                        txtPaymentAmount.setError(null);
                        amountSpinner.setSelection(0);
                        if (amountOptions.size() > 1) {
                            txtPaymentAmount.setVisibility(View.GONE);
                            amountSpinner.setVisibility(View.VISIBLE);
                        }
                    } else if (validateAmount(txtPaymentAmount) && (!checkAmountOverDue() || amountConfirmed)) {
                        // Show the entered amount as the Other Amount option
                        amountAdapter.setOtherAmountText(txtPaymentAmount.getText().toString());
                        amountAdapter.notifyDataSetChanged();
                        txtPaymentAmount.setError(null);
                        txtPaymentAmount.setVisibility(View.GONE);
                        amountSpinner.setVisibility(View.VISIBLE);
                    }
                    setButtonEnabled(isFormComplete());
                }
            }
        });

        txtPaymentAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    txtPaymentAmount.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private void buildVisitPaymentLayout() {
        LayoutInflater inflater = getLayoutInflater();

        // Set title
        setTitle(getString(R.string.wp_billing_copaypaymenttitle));

        // Copay section
        LinearLayout copaySection = (LinearLayout) inflater.inflate(R.layout.wp_bil_copay_layout, sectionContainer, false);

        // Copay bill title
        titleView = ((TextView) copaySection.findViewById(R.id.wp_billpayment_copaytitle));
        titleView.setText(getString(R.string.wp_billing_copaytitle, appointment.getTypeTitle(this),
                DateUtil.formatDate(this, appointment.getAdjustedDateTime(), DateUtil.DateFormatType.DATETIME, appointment.getTimeZone())));

        // Provider
        TextView providerView = ((TextView) copaySection.findViewById(R.id.wp_billpayment_copayprovider));
        if (appointment.getPrimaryProvider() != null) {
            providerView.setText(appointment.getPrimaryProvider().getName());
        }

        // Department
        TextView departmentView = ((TextView) copaySection.findViewById(R.id.wp_billpayment_copaydepartment));
        Department department = appointment.getPrimaryDepartment();
        if (department != null) {
            departmentView.setText(department.getName());
        }

        // Payment amount
        View amountSection = copaySection.findViewById(R.id.wp_billpayment_copaycard);
        TextView amountView = (TextView) amountSection.findViewById(R.id.wp_billpayment_copayamount);
        amountView.setText(FormatterUtil.getFormattedCurrency(appointment.getCopay().getAmount()));

        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
	    if (currentTheme != null) {
            titleView.setTextColor(currentTheme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            providerView.setTextColor(currentTheme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
	    }
        sectionContainer.addView(copaySection);
    }

    /**
     * Populates the view if the payment flow originates in medications.
     */
    @SuppressWarnings("ConstantConditions")
    private void buildRxRefillLayout(){

        //Set title
        LayoutInflater inflater = getLayoutInflater();
        setTitle(CustomStrings.getStringValue(this, CustomStrings.StringType.RX_REFILL_BILLING_PAYMENT_TITLE));

        //Set Medicine Information
        LinearLayout medicationSection = (LinearLayout) inflater.inflate(R.layout.wp_bil_refill_layout, sectionContainer, false);

        // Medication name
        titleView = ((TextView) medicationSection.findViewById(R.id.wp_billpayment_medtitle));
        TextView medDescription = (TextView) medicationSection.findViewById(R.id.wp_billpayment_meddescription);

        //Populate medicine information
        if(refillMedicationNames != null && refillMedicationNames.size() > 0)
        {
            if(refillMedicationNames.size() > 1)
            {
                titleView.setText(getString(R.string.wp_billing_medrefillpaymenttitle, String.valueOf(refillMedicationNames.size())));
            }
            else
            {
                Medication medication = MedicationMatcher.findMedication(refillMedicationNames.get(0), MedicationCache.getMedications());
                titleView.setText(MedicationTextUtil.getMedicationDisplayName(medication, this));
                String description = MedicationTextUtil.getMedicationSubtext(medication, this);
                if(!StringUtils.isNullOrWhiteSpace(description))
                {
                    medDescription.setText(description);
                }
                else
                {
                    medDescription.setVisibility(View.GONE);
                }
            }
        }

        titleView.setVisibility(View.VISIBLE);

        //Populate amount due
        if(refillAmount != null)
        {
            TextView refillAmountView = (TextView) medicationSection.findViewById(R.id.wp_billpayment_refillamountdue);
            refillAmountView.setText(FormatterUtil.getFormattedCurrency(refillAmount));
        }

        // Button text for the refill flow
        makePaymentButton.setText(getString(R.string.wp_billing_medrefillpaymentselectionButton));

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null){
            medDescription.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            titleView.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        sectionContainer.addView(medicationSection);
    }

    /**
     * Show card brand icons for allowed card brands list
     */
    private void showCardBrandIcons() {

        for (Category cardBrand : allowedCardBrands) {
            ImageView allowedCardBrandView = (ImageView) findViewById((AllowedCardBrand.getView((int) cardBrand.getValue())));
            if (allowedCardBrandView != null) {
                allowedCardBrandView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Asks the user to confirm an amount that is greater than what is due.
     */
    private void showAmountErrorDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(amountErrorMessage);
        builder.setTitle(R.string.wp_billing_billpaymentamounterrortitle);
        builder.setNegativeButton(R.string.wp_billing_billpaymentamountdeny,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining clears the confirmation so the amount stays invalid. Focus is
                        // sent back to the field so the user can edit it.
                        amountConfirmed = false;
                        txtPaymentAmount.requestFocus();
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                });
        builder.setPositiveButton(getString(R.string.wp_billing_billpaymentamountconfirm, txtPaymentAmount.getText().toString()),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirming removes focus from the field, which runs the focus listener
                        // that copies the amount into the Other Amount option.
                        amountConfirmed = true;
                        removeFocus(txtPaymentAmount);

                    }
                });
        builder.show();
    }

    /**
     * After all validation, determine if the activity is ready for a payment
     * @return True if everything is valid, input is supplied, etc.
     */
    private boolean checkPaymentReady() {

        if(paymentContext == BillingUtils.PaymentContext.BILL_PAYMENT) {

            // Check payment amount and if a card is selected
            if (!validateAmount(txtPaymentAmount) || !hasCardSelected(true)) {
                return false;
            }

            // Only saved cards, which sit below savedCardCount in the list, need a CVV typed here.
            // Cards added in this session carry their own security code.
            if (cardsAndSettings.isRequiresSecurityCode() && selectedCardIndex < savedCardCount) {
                return validateCvv(true);
            } else {
                return true;
            }
        }else{
            // Outside bill payment, the card is always checked, and the CVV of a saved card
            //     only when a security code is required
            if (!hasCardSelected(true)) {
                return false;
            }
            if(cardsAndSettings.isRequiresSecurityCode()) {
                if (selectedCardIndex < savedCardCount) {
                    return validateCvv(true);
                }
            }
            return true;
        }
    }

    /**
     * Builds an AlertDialog for the user to confirm that the payment will be made with the selected
     * card, and processes the payment if the user confirms the payment.
     */
    private void showConfirmDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (paymentContext) {
            case BILL_PAYMENT:
                if (!otherAmount) {
                    AmountOption selectedAmount = (AmountOption) amountSpinner.getSelectedItem();
                    paymentAmount = selectedAmount.getAmount();
                } else {
                    paymentAmount = parseAmount();
                    // An Other Amount that parses to zero or less stops the flow here.
                    // confirmDialog then keeps whatever it was set to before.
                    if (paymentAmount.compareTo(BigDecimal.ZERO) <= 0) {
                        showMessageWithoutTitle(R.string.wp_billing_billpaymentinvalidamounterror);
                        return;
                    }
                }
                break;
            case VISIT_PAYMENT:
                paymentAmount= appointment.getCopay().getAmount();
                break;
            default:
                break;
        }

        String amountDue = FormatterUtil.getFormattedCurrency(paymentAmount);
        // Reading the card from the spinner position (not selectedCardIndex) matches what the
        // dialog shows. The same position is read again in buildPaymentRequest.
        int cardToPayWith = cardSpinner.getSelectedItemPosition();
        selectedCard = (CreditCard) cardAdapter.getItem(cardToPayWith);
        builder.setMessage(getString(R.string.wp_billing_confirmpaymentpopupheader, amountDue,
                getString(BillingUtils.getCardBrandStringResource(selectedCard.getBrand().getId())), selectedCard.getLastFourDigits()));
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.wp_billing_confirmpaymentpopuptitle));
        builder.setPositiveButton(R.string.wp_billing_confirmpaymentpopupbtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setButtonEnabled(false);
                if (getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            BillPaymentActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
                // Create a new task that will attempt to submit payment info to the server
                CustomAsyncTask submitPaymentTask = new CustomAsyncTask<>(BillPaymentActivity.this,
                        getString(R.string.wp_billing_processingpayment),
                        new AsyncCallback<String>() {

                            /**
                             * Handles when the request returns without errors
                             * @param response The HTTP response body
                             */
                            @Override
                            public void onSuccess(String response) {
                                PaymentResponse paymentResponse = XmlUtils.parseElement(response, "PaymentResponse", PaymentResponse.class);
                                // A declined card keeps the user on this screen and turns the
                                // button back on. Any other status is treated as a completed
                                // payment.
                                if (paymentResponse.getResultStatus() == PaymentResponse.ResultStatus.Declined) {
                                    setButtonEnabled(isFormComplete());
                                    showMessageWithoutTitle(R.string.wp_billing_paymentdeclined);
                                } else {
                                    openConfirmation(paymentResponse);
                                }
                            }

                            /**
                             * Handles when errors are encountered while making the request
                             * @param error The error information
                             */
                            @SuppressWarnings("ConstantConditions")
                            @Override
                            public void onFailure(ServiceResponse error) {
                                setButtonEnabled(isFormComplete());
                                showServerError(true, error);
                            }
                        });

                // Proceed with the request to submit the payment
                String request = buildPaymentRequest();
                submitPaymentTask.setShowDialog(true);
                submitPaymentTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
                switch (paymentContext) {
                    case BILL_PAYMENT:
                        // A bill payment is posted with -1 as the patient index. Every other
                        // context is posted with the current patient index.
                        submitPaymentTask.postData("billing/makebillpayment", request, -1);
                        break;
                    default:
                        submitPaymentTask.postData("billing/makepayment", request, AppConfig.getPatientIndex());
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.wp_billing_confirmpaymentpopupcancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog, don't do anything
                    }
                });
        // Create the dialog; the caller shows it.
        confirmDialog = builder.create();
    }

    /**
     * Builds the XML request used to retrieve saved cards for the user.
     *
     * @return The XML request for retrieving saved credit cards for the user.
     */
    private String buildStoredCardsRequest() {
        StringBuilder builder = new StringBuilder();

        builder.append(XmlUtils.openTagWithNamespace("StoredCardsAndSettingsRequest", CustomAsyncTask.Namespace.MyChart_2012_Service));
        switch (paymentContext) {
            case BILL_PAYMENT:
                builder.append(XmlUtils.wrapElement("BillingAccountID", billSummary.getAccount().getId()));
                break;
            case VISIT_PAYMENT:
                builder.append(XmlUtils.wrapElement("AppointmentDAT", appointment.getDat()));
                break;
            // The lack of a break here has no effect, because the default case only breaks.
            case RX_REFILL:
                builder.append(XmlUtils.wrapElement("PharmacyID", pharmacy.getId()));
            default:
                break;
        }
        // The server gets the workflow as the PaymentWorkflow ordinal, so reordering that enum
        // changes what is sent.
        builder.append(XmlUtils.wrapElement("Workflow", Integer.toString(getWorkflowOrdinal())));
        return builder.append("</StoredCardsAndSettingsRequest>").toString();
    }

    /**
     * Returns true if the payment form is filled out and ready to be submitted. False otherwise.
     *
     * @return True if the payment form is filled out and ready to be submitted. False otherwise.
     */
    private boolean isFormComplete() {

        // Make sure an amount is selected
        if (!hasValidAmount()) {
            return false;
        }

        // Make sure a card is selected
        if (!hasCardSelected(false)) {
            return false;
        }

        // If the CVV container is shown, then a CVV must have been entered
        return !cvvContainer.isShown() || validateCvv(false);
    }

    /**
     * Constructs an XML request for submitting a payment.
     *
     * @return The XML request for the payment.
     */
    public String buildPaymentRequest() {
        int cardToPayWith = cardSpinner.getSelectedItemPosition();
        CreditCard card = cardAdapter.getItem(cardToPayWith);

        switch (paymentContext) {
            case BILL_PAYMENT:
                BillPaymentRequest req = new BillPaymentRequest();
                req.setAmount(paymentAmount);
                // This follows the same split. A saved card takes its CVV from the field, and a
                // newly added card uses the code it was entered with.
                if (selectedCardIndex < savedCardCount) {
                    req.setCvv(cvvEditText.getText().toString());
                } else {
                    req.setCvv(card.getSecurityCode());
                }

                req.setBillingAccountId(billSummary.getAccount().getId());

                switch (billSummary.getAccountType()) {
                    case PB:
                        req.setWorkflow(BillPaymentRequest.PaymentWorkflow.ProfessionalBill);
                        break;
                    case HB:
                        req.setWorkflow(BillPaymentRequest.PaymentWorkflow.HospitalBill);
                        break;
                    case SBO:
                        req.setWorkflow(BillPaymentRequest.PaymentWorkflow.SBO);
                        break;
                    default:
                        break;
                }

                // A card id of -1 marks a card added in this session. Its full details are sent
                // and it is stored only if the user chose that. Saved cards are sent by id and
                // never stored again.
                if (card.getPaymentCardId() == -1) {
                    req.setCreditCard(card);
                    req.setStoreCard(card.isStoreCard());
                } else {
                    req.setCardId(card.getPaymentCardId());
                    req.setStoreCard(false);
                }

                return req.toXml();
            case VISIT_PAYMENT:
                CopayPaymentRequest request = new CopayPaymentRequest();
                request.setAmount(appointment.getCopay().getAmount());
                request.setAppointmentDat(appointment.getDat());
                request.setWorkflow(BillPaymentRequest.PaymentWorkflow.Copay);
                if (card.getPaymentCardId() == -1) {
                    request.setCreditCard(card);
                    request.setStoreCard(card.isStoreCard());
                    request.setCvv(card.getSecurityCode());
                } else {
                    request.setCardId(card.getPaymentCardId());
                    request.setStoreCard(false);
                    request.setCvv(cvvEditText.getText().toString());
                }
                return request.buildXml();
            case RX_REFILL:
                break;
        }
        return "";
    }

    /**
     * Removes focus from the given {@link View}.
     *
     * @param v The {@link View} to remove focus from.
     */
    public void removeFocus(View v) {
        if(getCurrentFocus() != null) {
            if (getCurrentFocus().getId() == R.id.wp_billpayment_txtpaymentamount) {
                txtPaymentAmount.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } else if (getCurrentFocus().getId() == R.id.wp_billpayment_txtcvv) {
                cvvEditText.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
    /**
     * Returns a workflow based on context of the activity.
     *
     * @return The workflow number corresponding to the context.
     */
    private int getWorkflowOrdinal() {
        switch (paymentContext) {
            case BILL_PAYMENT:
                switch (billSummary.getAccountType()) {
                    case PB:
                        return BillPaymentRequest.PaymentWorkflow.ProfessionalBill.ordinal();
                    case HB:
                        return BillPaymentRequest.PaymentWorkflow.HospitalBill.ordinal();
                    case SBO:
                        return BillPaymentRequest.PaymentWorkflow.SBO.ordinal();
                    default:
                        // An account type not listed here falls back to ordinal 0.
                        return 0;
                }
            case VISIT_PAYMENT:
                return BillPaymentRequest.PaymentWorkflow.Copay.ordinal();
            case RX_REFILL:
                return BillPaymentRequest.PaymentWorkflow.MedRefill.ordinal();
            default:
                return 0;
        }
    }

    /**
     * Checks if the entered amount exceeds the larger of the amount due and the outstanding balance,
     * and sets the matching error message. Always false outside the bill payment context.
     *
     * @return  True if the amount chosen exceeds the allowed amount that is due, false otherwise.
     */
    private boolean checkAmountOverDue() {
        if (paymentContext != BillingUtils.PaymentContext.BILL_PAYMENT) {
            return false;
        }

        BigDecimal amountDueToCompare;

        // The larger of the amount due and the outstanding balance is used as the limit. For
        // example, with 50.00 due and a 30.00 balance, anything above 50.00 counts as over.
        if (billSummary.getAmountDueDetails() != null && (billSummary.getAmountDueDetails().getAmount().compareTo(billSummary.getOutstandingBalance()) > 0)) {
            amountDueToCompare = billSummary.getAmountDueDetails().getAmount();
            amountErrorMessage = getString(R.string.wp_billing_billpaymentamounterrorwithamountdue,
                    FormatterUtil.getFormattedCurrency(billSummary.getAmountDueDetails().getAmount()));
        } else {
            amountDueToCompare = billSummary.getOutstandingBalance();
            // A zero or negative balance has no amount to quote, so the generic message is used.
            if (amountDueToCompare.compareTo(BigDecimal.ZERO) > 0) {
                amountErrorMessage = getString(R.string.wp_billing_billpaymentamounterrorwithoutstandingbalancevalue,
                        FormatterUtil.getFormattedCurrency(billSummary.getOutstandingBalance()));
            } else {
                amountErrorMessage = getString(R.string.wp_billing_billpaymentamounterror);
            }
        }
        // The return value depends only on the entered amount. amountErrorMessage is set as a side
        // effect for the dialog that may follow.
        return parseAmount().compareTo(amountDueToCompare) > 0;
    }

    /**
     * Checks whether a usable amount is chosen in the bill payment context.
     *
     * @return  True if an amount option is selected, or the entered amount is positive and either
     *          not over the amount due or confirmed by the user. Always true outside bill payment.
     */
    private boolean hasValidAmount(){
        if( paymentContext == BillingUtils.PaymentContext.BILL_PAYMENT){
            if(!otherAmount){
                AmountOption selectedAmount = (AmountOption) amountSpinner.getSelectedItem();
                return selectedAmount != null;
            }else{
                return parseAmount().compareTo(BigDecimal.ZERO) > 0 && (!checkAmountOverDue() || amountConfirmed);
            }
        }

        return true;
    }

    /**
     * Builds the amount options: the amount due, the outstanding balance and the statement
     * balance where they apply, and the Other Amount option last.
     *
     * @return  The list of amount options.
     */
    private List<AmountOption> buildAmountOptions(){
        List<AmountOption> amounts = new ArrayList<>();
        BigDecimal amountDue = billSummary.getAmountDue();

        amounts.add(new AmountOption(getString(R.string.wp_billing_amountdueselectionlabel), amountDue));

        if (billSummary.hasOutstandingBalance() && !billSummary.isOutstandingBalanceHidden()) {
            BigDecimal outstandingBal = billSummary.getOutstandingBalance();
            amounts.add(new AmountOption(
                    getString(R.string.wp_billing_outstandingbalancelabelsetencecase),
                    outstandingBal));
        }

        Statement statement = billSummary.getStatement();
        // A statement balance is offered only when it is available and lower than the outstanding
        // balance. At or above that balance it would add nothing.
        if (statement != null && statement.isBalanceAvailable() && billSummary.hasOutstandingBalance()) {
            BigDecimal stmtBal = statement.getBalance();

            // Only show the statement balance if it's less
            // than the outstanding balance
            if (stmtBal.compareTo(billSummary.getOutstandingBalance()) < 0) {
                amounts.add(new AmountOption(
                        getString(R.string.wp_billing_statementbalancelabel),
                        stmtBal));
            }
        }

        // Always make the Other Amount option last
        amounts.add(new AmountOption(getString(R.string.wp_billing_otheramountlabel)));
        return amounts;
    }

    /**
     * Checks the EditText field for validity prior to submitting
     * the payment request and provides visual feedback if necessary.
     *
     * @param txtPaymentAmount The EditText for the payment amount.
     * @return True if the amount entered is valid, and false if it is not.
     */
    private boolean validateAmount(EditText txtPaymentAmount) {

        if (otherAmount) {
            if (txtPaymentAmount.getText().toString().length() > 0) {

                try {
                    BigDecimal amount = parseAmount();
                    if (amount.compareTo(BigDecimal.ZERO) <= 0) {
                        txtPaymentAmount.setError(getString(R.string.wp_billing_billpaymentinvalidamounterror));
                        return false;
                    }

                    // The upper bound is checked only once the amount is already over what is due.
                    // An amount over MAX_AMOUNT is rejected outright, without offering the confirm
                    // dialog.
                    if(checkAmountOverDue()) {

                        // Amount above the upper bound
                        if (amount.compareTo(MAX_AMOUNT) > 0) {
                            txtPaymentAmount.setError(getString(R.string.wp_billing_billpaymentamounterrorupperbound, FormatterUtil.getFormattedCurrency(MAX_AMOUNT)));
                            return false;
                        }
                        // Amount greater than what is due and not yet confirmed by the user
                        if (!amountConfirmed) {
                            showAmountErrorDialog();
                        }
                    }

                    return true;
                } catch (NumberFormatException ignored) {
                    txtPaymentAmount.setError(getString(R.string.wp_billing_billpaymentinvalidamounterror));
                    return false;
                }
            } else {
                //No amount entered
                txtPaymentAmount.setError(getString(R.string.wp_billing_billpaymentnoamounterror));
                return false;
            }
        } else {
            //Amount from spinner - no need to validate
            return true;
        }
    }

    /**
     * Checks if a card is selected.
     *
     * @param isFromSubmitButton  True to show an alert telling the user to select a card when none is selected.
     * @return  True if a card is selected, false otherwise.
     */
    private boolean hasCardSelected(boolean isFromSubmitButton) {

        // The count must be above 1 because the adapter always includes the add card row. A count
        // of 1 means no real card is present.
        if(cardAdapter.getCount() > 1 && cardSpinner != null && selectedCardIndex > -1) {
            return true;
        } else if (isFromSubmitButton) {
            // Alert dialog informs the user that he must select a credit card.
            AlertDialog.Builder dialog =  new AlertDialog.Builder(this);
            dialog.setMessage(getString(R.string.wp_billing_billpaymentnocreditcarderror));
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            dialog.show();
        }

        return false;
    }



    /**
     * Returns true if the given EditText CVV has contents. False otherwise.
     *
     * @param topLevel Boolean that represents whether or not the method is being called from a top level
     *                 view that should highlight and auto-scroll to focus if the CVV is not valid.
     * @return True if the given EditText has CVV content. False otherwise.
     */
    private boolean validateCvv(boolean topLevel) {
        if(cvvEditText.getText().toString().length() > 0) {
            securityCode = cvvEditText.getText().toString();
            return true;
        } else {
            // CVV not provided by user.
            if(topLevel){
                cvvEditText.setError(getString(R.string.wp_billing_billpaymentnocvverror));
                NestedScrollView viewScroller = (NestedScrollView)findViewById(R.id.wp_billpayment_scrollview);
                // scrolls down to the CVV field as it was not given
                viewScroller.fullScroll(NestedScrollView.FOCUS_DOWN);
                cvvEditText.requestFocus();
            }
            securityCode = "";
            return false;
        }
    }

    /**
     * Shows the payment amount field, filled with the currently parsed amount, and focuses it.
     */
    private void resetAmountField() {
        amountConfirmed = false;
        txtPaymentAmount.setVisibility(View.VISIBLE);
        txtPaymentAmount.setText(FormatterUtil.getFormattedCurrency(parseAmount()));
        txtPaymentAmount.setSelection(txtPaymentAmount.getText().length());
        txtPaymentAmount.requestFocus();
    }

    /**
     * Parses the amount entered in the payment amount field.
     *
     * @return  The entered amount, or zero if it can't be parsed.
     */
    private BigDecimal parseAmount() {
        BigDecimal amount;
        try {
            String amountWithoutSymbols = txtPaymentAmount.getText().toString().replaceAll("\\D", "");
            // Every non-digit, including the decimal separator, is stripped and the digits are
            // read as cents, so "$12.34" becomes 1234 and scales to 12.34. Text with no digits
            // throws and yields zero.
            amount = new BigDecimal(amountWithoutSymbols).scaleByPowerOfTen(-2);
        } catch (Exception ex) {
            amount = BigDecimal.ZERO;
        }

        return amount;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public boolean handleRetainedObject(Object o) {
        return false;
    }

    /**
     * Opens the screen for adding a new card.
     *
     * @param view The selected view; not used.
     */
    public void onAddCardButtonClick(View view){
        Intent addNewCardActivity = new Intent(this, AddNewCardActivity.class);
        addNewCardActivity.putExtra("DisplayCVV", cardsAndSettings.isRequiresSecurityCode());
        addNewCardActivity.putExtra("AllowedSavingCard", cardsAndSettings.isAllowSavingCards());
        addNewCardActivity.putParcelableArrayListExtra("AllowedCardBrands", cardsAndSettings.getBrands());
        this.startActivityForResult(addNewCardActivity, 1);
    }

    /**
     * Called with the result of prompting the user to add a new card.
     *
     * @param requestCode The code which determines which activity this is responding to.
     * @param resultCode The code determining whether the user completed the process or cancelled it. Unused at the moment.
     * @param data The data returned from the AddNewCardActivity if it was completed.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, final Intent data) {
        if(loadingView != null){
            loadingView.setVisibility(View.GONE);
        }

        if(data != null){
            // A new card was returned; add and select it.
            CreditCard newCard = (CreditCard) data.getExtras().getParcelable("newCard");

            // Adding to an empty list also shows the spinner and hides the standalone add button.
            // Otherwise the new card is appended and selected at the end.
            if(cardsAndSettings.getCards().size() == 0){
               cardsAndSettings.getCards().add(0, newCard);
               cardSpinner.setVisibility(View.VISIBLE);
               cardSpinner.setSelection(0, true);
               findViewById(R.id.wp_billpayment_addnewcardbutton).setVisibility(View.GONE);
               selectedCardIndex = 0;
            }else {
                cardsAndSettings.getCards().add(cardsAndSettings.getCards().size(), newCard);
                cardSpinner.setSelection(cardsAndSettings.getCards().size() - 1, true);
                selectedCardIndex =  cardsAndSettings.getCards().size() - 1;
            }
            cardAdapter.setSelectedIndex(selectedCardIndex);
            cardAdapter.notifyDataSetChanged();
        } else if (cardsAndSettings.getCards().size() > 0) {
            // Reselect the previously selected item
            cardSpinner.setSelection(selectedCardIndex, true);
            cardAdapter.notifyDataSetChanged();
        } else if (paymentContext == BillingUtils.PaymentContext.RX_REFILL){
            finish();
        }
        updateCvvVisibility();
        setButtonEnabled(isFormComplete());
    }

    /**
     * Handles a card selection; the item after the cards opens the add card screen.
     *
     * @param parent The AdapterView where the selection occurred.
     * @param view The View that was clicked within the AdapterView.
     * @param position The position of the View in the adapter.
     * @param id The row id of the item that was clicked and selected.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        View mView = (View)cardSpinner.getSelectedView();
        // The adapter lists one more row after the cards, and choosing that row opens the add card
        // screen. Because of this, selectedCardIndex is never set to that position.
        if(position == cardsAndSettings.getCards().size()){
            onAddCardButtonClick(mView);
        }else{
            selectedCardIndex = position;
            cardAdapter.setSelectedIndex(position);
        }
        updateCvvVisibility();
        setButtonEnabled(isFormComplete());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Displays or hides the CVV container based on certain conditions.
     */
    private void updateCvvVisibility() {
        if (selectedCardIndex < savedCardCount && cardsAndSettings.isRequiresSecurityCode() && savedCardCount > 0) {
            cvvContainer.setVisibility(View.VISIBLE);
            // The CVV is cleared whenever the shown card changes, so a code typed for one card is
            // never sent with another.
            if (selectedCardIndex != cvvCardIndex) {
                cvvEditText.setText("");
                cvvCardIndex = selectedCardIndex;
            }
        } else {
            cvvContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the amount spinner's open state when the window regains focus.
     * @param hasFocus  Boolean that determines whether this view cluster has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The closed event is fired by hand when the window gets focus back after the spinner
        // popup, so the amount label shown while it was open comes back.
        if (amountSpinner != null && amountSpinner.hasBeenOpened() && hasFocus) {
            amountSpinner.performClosedEvent();
        }
    }

    /**
     * Called to enable or disable the make a payment button.
     *
     * @param enabled Boolean indicating whether to enable the 'Make a Payment' button or not.
     */
    private void setButtonEnabled(boolean enabled){
        // A pseudo-disabled button still gets clicks, so the click handler does its own checks and
        // shows errors.
        makePaymentButton.setPseudoEnabled(enabled);
    }


    /**
     * Enum with view ID for each brand card
     */
    public enum AllowedCardBrand {

        VISA(1),
        MASTERCARD(2),
        AMERICAN_EXPRESS(3),
        DISCOVER(4),
        DINNER_CLUB(5);

        public int value;

        AllowedCardBrand(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * This maps card brand ids 1 to 5 to their icon views. Any other id returns 0, and
         * findViewById finds no view for 0, so that icon is skipped.
         */
        public static int getView(int value) {
            int view;

            switch (value) {
                case 1: // Visa
                    view = R.id.wp_allowedcardbrand_visa;
                    break;
                case 2: // Mastercard
                    view = R.id.wp_allowedcardbrand_mastercard;
                    break;
                case 3: // American Exp
                    view = R.id.wp_allowedcardbrand_americanexpress;
                    break;
                case 4: // Discover
                    view = R.id.wp_allowedcardbrand_discover;
                    break;
                case 5: // Diners Club
                    view = R.id.wp_allowedcardbrand_dinersclub;
                    break;
                default:
                    view = 0;
                    break;
            }

            return view;
        }
    }

    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        Intent incomingIntent = getIntent();
        Bundle incomingInfo = incomingIntent.getExtras();
        if(incomingInfo != null){
            int context = incomingInfo.getInt("PaymentContext");
            // The int extra is used directly as an index into PaymentContext.values(). It must
            // match an ordinal the caller wrote, and a missing key reads as 0.
            paymentContext = BillingUtils.PaymentContext.values()[context];
            switch(paymentContext){
                case BILL_PAYMENT:
                    billSummary = incomingInfo.getParcelable("SelectBill");
                    break;
                case VISIT_PAYMENT:
                    appointment = incomingInfo.getParcelable("SelectedAppt");
                    break;
                case RX_REFILL:
                    refillMedicationNames = incomingInfo.getStringArrayList("RefillMedicationInformation");
                    refillAmount = (BigDecimal)incomingInfo.getSerializable("RefillPaymentInformation");
                    pharmacy = incomingInfo.getParcelable("SelectedPharmacy");
                    cardsAndSettings = incomingInfo.getParcelable("CreditCardsAndSettings");
                    // The refill flow passes back the card state it was given when this screen
                    // last returned RESULT_OK. Because cardsAndSettings arrives here already set,
                    // onContentUnavailable skips loading the cards.
                    selectedCardIndex = incomingInfo.getInt("SelectedCardIndex");
                    savedCardCount = incomingInfo.getInt("SavedCardCount");
                    securityCode = incomingInfo.getString("SecurityCode");
                    break;
                default:
                    break;
            }
        }

        inputMethodManager = (InputMethodManager)getBaseContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void initialize() {
        loadingView = getLayoutInflater().inflate(R.layout.wp_loading_dialog, (ViewGroup)findViewById(R.id.wp_billpayment_rootparent)).findViewById(R.id.Loading_Container);
        cvvContainer = findViewById(R.id.wp_billpayment_cvvcard);
        View cvvLabelContainer = cvvContainer.findViewById(R.id.wp_billpayment_txtcvvlabel);
        cvvEditText = (EditText)cvvContainer.findViewById(R.id.wp_billpayment_txtcvv);
        cardsContainer = findViewById(R.id.wp_billpayment_creditcardcard);
        cardSpinner = (CustomSpinner)cardsContainer.findViewById(R.id.wp_billpayment_cardsspinner);
        makePaymentButton = (CustomButton) findViewById(R.id.wp_billpayment_makepaymentbutton);
        makePaymentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A bill amount above what is due must be confirmed in the amount dialog before
                // checkPaymentReady runs. In other contexts checkAmountOverDue returns false, so
                // this check passes.
                boolean paymentValid = (!checkAmountOverDue() || amountConfirmed) && checkPaymentReady();
                if (paymentValid) {
                    if(paymentContext == BillingUtils.PaymentContext.RX_REFILL){
                        Intent medIntent = getIntent();
                        medIntent.putExtra("CreditCardsAndSettings", cardsAndSettings);
                        medIntent.putExtra("SelectedCardIndex", selectedCardIndex);
                        medIntent.putExtra("SavedCardCount", savedCardCount);
                        // An index at or above savedCardCount is a card added in this session. Its
                        // own security code is handed back to the refill flow in place of the
                        // typed CVV.
                        if(selectedCardIndex >= savedCardCount &&
                                selectedCardIndex < cardsAndSettings.getCards().size()){
                            securityCode = cardsAndSettings.getCards().get(selectedCardIndex).getSecurityCode();
                        }
                        medIntent.putExtra("SecurityCode", securityCode);
                        setResult(RESULT_OK, medIntent);
                        finish();
                    }else {
                        showConfirmDialog();
                        if (confirmDialog != null) {
                            confirmDialog.show();
                        }
                    }
                }
            }
        });

        cardSpinner.setOnItemSelectedEvenIfUnchangedListener(this);

        cvvLabelContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cvvEditText.requestFocus();
                inputMethodManager.showSoftInput(cvvEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // The CVV is masked as it is typed.
        cvvEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
        if(currentTheme != null){
            findViewById(R.id.wp_billpayment_rootparent).setBackgroundColor(currentTheme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }


    private void setUpCardAdapter(){
        cardAdapter = new CreditCardAdapter(cardsAndSettings.getCards(), this);
        // Set allowed card brands, if any.
        allowedCardBrands = cardsAndSettings.getBrands();
        setUpViews();
    }

    private void setUpViews(){
        sectionContainer = (LinearLayout)findViewById(R.id.wp_billpayment_sectioncontainer);
        switch (paymentContext) {
            case BILL_PAYMENT:
                buildBillPaymentLayout();
                break;
            case VISIT_PAYMENT:
                buildVisitPaymentLayout();
                break;
            case RX_REFILL:
                buildRxRefillLayout();
                break;
            default:
                break;
        }
        makePaymentButton.setVisibility(View.VISIBLE);
        // The CVV field only affects whether the button is enabled when a security code is
        // required.
        if(cardsAndSettings.isRequiresSecurityCode()){
            cvvEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    setButtonEnabled(isFormComplete());
                }
            });
        }
    }

    @Override
    public void onContentReady() {
        loadingView.setVisibility(View.GONE);
        cardsContainer.setVisibility(View.VISIBLE);
        cardSpinner.setAdapter(cardAdapter);
        if(cardsAndSettings.getCards().size() > 0){
            cardSpinner.setVisibility(View.VISIBLE);
            if(selectedCardIndex > -1){
                cardAdapter.setSelectedIndex(selectedCardIndex);
                cardSpinner.setSelection(selectedCardIndex, true);
            }
            cardAdapter.notifyDataSetChanged();
            // Refill state passed back in may include a CVV already typed, and it is put back into
            // the field.
            if (cardsAndSettings.isRequiresSecurityCode() && selectedCardIndex < savedCardCount) {
                cvvContainer.setVisibility(View.VISIBLE);
                cvvCardIndex = selectedCardIndex;
                if(!StringUtils.isNullOrWhiteSpace(securityCode)) {
                    cvvEditText.setText(securityCode);
                }
            } else {
                cvvContainer.setVisibility(View.GONE);
            }
        }else {
            cardSpinner.setVisibility(View.GONE);
            findViewById(R.id.wp_billpayment_addnewcardbutton).setVisibility(View.VISIBLE);
            showCardBrandIcons();
        }
        setButtonEnabled(isFormComplete());
        cardsLoaded = true;
    }

    @Override
    public void onContentUnavailable() {
        // The cards are requested from the server only when nothing was restored or passed in.
        // Otherwise the views are rebuilt from the card data already held.
        if(cardsAndSettings == null) {
            loadStoredCards();
        }else {
            setUpCardAdapter();
            reloaded = true;
            onContentReady();
        }
    }

    @Override
    public boolean isContentLoaded() {
        return cardsLoaded;
    }

    @Override
    public boolean isContentAvailable() {
        return reloaded;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_bil_credit_card_payment;
    }

    /**
     * Restores the cards and selection saved by {@link #saveState(Bundle)}.
     *
     * @param savedInstanceState    Previously saved values to reclaim the saved cards object
     */
    @Override
    public void loadState(Bundle savedInstanceState) {
        // Restoring these keeps the cards, the selection and the saved/new split across
        // recreation. This stops onContentUnavailable from loading the cards again.
        cardsAndSettings = (CreditCardsAndSettings) savedInstanceState.getParcelable(".billing.BillPaymentActivity#_cardsAndSettings");
        otherAmount = savedInstanceState.getBoolean(".billing.BillPaymentActivity#_isOtherAmount");
        selectedCardIndex = savedInstanceState.getInt(".billing.BillPaymentActivity#_selectedCardIndex");
        savedCardCount = savedInstanceState.getInt(".billing.BillPaymentActivity#_savedCardCount");
    }

    /**
     * Saves the cards and selection information.
     *
     * @param outState  Bundle object to save the card collection object to.
     */
    @Override
    public void saveState(Bundle outState) {
        outState.putParcelable(".billing.BillPaymentActivity#_cardsAndSettings", cardsAndSettings);
        outState.putBoolean(".billing.BillPaymentActivity#_isOtherAmount", otherAmount);
        outState.putInt(".billing.BillPaymentActivity#_selectedCardIndex", selectedCardIndex);
        outState.putInt(".billing.BillPaymentActivity#_savedCardCount", savedCardCount);
    }

    /**
     * Takes us to the payment confirmation screen upon a successful payment.
     *
     * @param response   Payment response object that is passed in the confirmation intent as a parcelable.
     */
    private void openConfirmation(PaymentResponse response) {
        Intent intent = new Intent(this, PaymentConfirmationActivity.class);
        intent.putExtra("CreditCard", selectedCard);
        intent.putExtra("ConfirmationDetails", response);

        if (paymentContext == BillingUtils.PaymentContext.BILL_PAYMENT) {
            intent.putExtra("PaymentContext", paymentContext.ordinal());
            intent.putExtra("SelectBill", billSummary);

            // We just submitted a bill payment, so schedule an Alert request
            AlertManager.getInstance().refreshAll(this);
        } else if (paymentContext == BillingUtils.PaymentContext.VISIT_PAYMENT) {
            intent.putExtra("PaymentContext", paymentContext.ordinal());
            intent.putExtra("SelectedAppt", appointment);
        }

        startActivity(intent);

        // Report the payment to the caller and close this activity
        if (paymentContext == BillingUtils.PaymentContext.VISIT_PAYMENT) {
            Intent visitIntent = new Intent();
            visitIntent.putExtra("CopayPaymentMade", true);
            // The result codes 100 and 101 tell the caller which kind of payment was made. A
            // refill uses RESULT_OK.
            setResult(100, visitIntent);
        } else if (paymentContext == BillingUtils.PaymentContext.BILL_PAYMENT) {
            Intent billIntent = new Intent();
            billIntent.putExtra("AccountPaymentMade", true);
            setResult(101, billIntent);
        }  else if (paymentContext == BillingUtils.PaymentContext.RX_REFILL) {
            Intent medIntent = new Intent();
            medIntent.putExtra("Success", 1);
            setResult(RESULT_OK, medIntent);
        }
        finish();
    }

    /**
     * Retrieves card on file information for the user.
     */
    private void loadStoredCards(){
        CustomAsyncTask getStoredCardsTask = new CustomAsyncTask<>(BillPaymentActivity.this,
                new AsyncCallback<String>() {

                    /**
                     * Handles when the request returns without errors
                     * @param response The HTTP response body
                     */
                    @Override
                    public void onSuccess(String response) {
                        cardsAndSettings = XmlUtils.parseElement(response, "StoredCardsAndSettingsResponse", CreditCardsAndSettings.class);
                        ArrayList<CreditCard> savedCards = cardsAndSettings.getCards();
                        // savedCardCount is fixed at the number of cards that came from the
                        // server. Cards added later are appended above that index.
                        savedCardCount = savedCards.size();

                        // The first saved card is selected by default. With no saved cards,
                        // selectedCardIndex stays at -1 until a card is added.
                        if (savedCards.size() > 0) {
                            selectedCardIndex = 0;
                            if(cardsAndSettings.isRequiresSecurityCode()) {
                                cvvContainer.setVisibility(View.VISIBLE);
                            }

                        }
                        setUpCardAdapter();
                        reloaded = true;
                        onContentReady();
                    }

                    /**
                     * Handles when errors are encountered while making the request
                     * @param error The error information
                     */
                    @Override
                    public void onFailure(ServiceResponse error) {
                        showServerError(true, error);
                    }
                });

        // Send request to retrieve stored cards
        getStoredCardsTask.setShowDialog(false);
        getStoredCardsTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        // When a proxy is in use, cards are loaded for the patient being viewed. The exception is
        // bill payment with billing set to the user only, which uses -1 like the non-proxy case.
        if(AppConfig.isAccessingProxy() && (!AppConfig.isBillingForUserOnly() || paymentContext != BillingUtils.PaymentContext.BILL_PAYMENT)){
            getStoredCardsTask.postData("billing/storedcards", buildStoredCardsRequest(), AppConfig.getPatientIndex());
        }else{
            getStoredCardsTask.postData("billing/storedcards", buildStoredCardsRequest(), -1);
        }
    }

}
