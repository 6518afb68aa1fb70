/*
 * Lets a patient review the medications chosen on an earlier screen and send a refill request for
 * them, with a chosen pharmacy. When the person holds the direct-refill security point, the
 * request can also carry a delivery method, a pickup date and time, and a payment card. After
 * login, the intent supplies the medication IDs and the per-medication comments. When no pharmacy
 * list is in memory, preferred pharmacies are fetched; their reply builds the delivery methods,
 * may preselect a pharmacy and renders the form through onContentReady. Choosing a delivery method
 * filters pharmacies into visiblePharmacies, and once that list exists selectedPharmacyIndex
 * points into it rather than into pharmacies. Submitting validates the form, posts request XML,
 * merges the returned order details into the medication cache, and then either opens payment
 * confirmation or returns to the medications list.
 */
package epic.mychart.android.library.medications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.billing.CreditCard;
import epic.mychart.android.library.billing.PaymentConfirmationActivity;
import epic.mychart.android.library.billing.PaymentResponse;
import epic.mychart.android.library.billing.WebBillPaymentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.TimePickerFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.messages.MessageLengthFilter2;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.ColorHelper;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MedRefillActivity extends TitledMyChartActivity
        implements TimePickerFragment.TimePickerListener, DatePickerFragment.DatePickerListener {
    /**
     * Read once when the activity is constructed. It gates the delivery-method row, the
     * pickup-time display, the delivery and payment checks in validation, and the delivery and
     * payment elements written into the request XML.
     */
    private final boolean hasDirectRefill = MyChartPerson.hasSecurityPoint(
            "MEDSDIRECTREFILL", ProxyUser.getActivePerson());
    /**
     * When true, initialize hides the shared comments field. The per-medication comments from the
     * intent are still shown in the table and sent in the request.
     */
    private final boolean medLevelComments =
            ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.MED_LEVEL_COMMENTS);
    /**
     * Built lazily on the first selectDeliveryMethod call and then reused. Its adapter is created
     * from deliveryMethods at that moment, and later opens only call notifyDataSetChanged on it.
     */
    private AlertDialog deliveryMethodDialog;
    private DeliveryMethodAdapter deliveryMethodAdapter;
    /**
     * Replaced by a new dialog every time selectPharmacyList runs. The static accessors let the
     * anonymous click listeners reach the current dialog and adapter.
     */
    private AlertDialog pharmacyDialog;
    private PharmacyAdapter pharmacyAdapter;
    private TextView medsHeaderView;
    private TextView optionsHeaderView;
    private View loadingView;
    private TableLayout medsTable;
    private TextView pharmacyNameView;
    private TextView pickupTimeView;
    private EditText commentsField;
    private CustomButton requestButton;
    private View bodyView;
    private TextView paymentMethodNameView;
    private RelativeLayout paymentMethodLayout;
    private RelativeLayout pickupTimeLayout;
    private RelativeLayout deliveryMethodLayout;
    private RelativeLayout paymentAmountLayout;
    private View deliverySeparator;
    private View paymentAmountSeparator;
    private View paymentMethodSeparator;
    private View pickupTimeSeparator;
    private TextView paymentAmountView;
    private TextView deliveryMethodView;
    /**
     * Tells the picker dismiss callbacks whether the next picker is about to open
     * (LAUNCHANOTHERDIALOG). In that case the swapped default locale and the portrait lock are
     * left in place; any other value restores both.
     */
    private dialogDismissReason dismissReason = dialogDismissReason.CANCEL;
    /**
     * Stays 0 when the organization has no theme, because initialize assigns it only when the
     * theme is non-null. bindViews and the delivery row read it.
     */
    private int tintColor;
    /**
     * Snapshot taken from MedicationCache after login. mergeMedicationDetails updates the
     * medications found in it in place and then writes the list back to the cache.
     */
    private ArrayList<Medication> allMedications;
    /**
     * IDs of the medications to refill, taken from the intent. refillComments is read by position
     * alongside it in the table, in the request XML and in the priced table, so both lists must
     * share length and order.
     */
    private ArrayList<String> medicationIds;
    private ArrayList<String> refillComments;
    /**
     * Holds the pharmacies from the preferred-pharmacies reply, with any fill pharmacies from the
     * intent put in front. Free-text pharmacies the user types are appended later.
     */
    private ArrayList<Pharmacy> pharmacies;
    /**
     * The index of the currently selected pharmacy, or -1 if none has been selected.
     */
    private int selectedPharmacyIndex;
    /**
     * Display strings sent as the Date and Time elements of the request. Both are empty after
     * login until a pickup is chosen, and clearPickupTime empties them again.
     */
    private String pickupDate;
    private String pickupTime;
    /**
     * The exact pickup instant chosen. It is saved in state as epoch milliseconds and seeds both
     * pickers with the last choice.
     */
    private Date pickupDateTime;
    /**
     * Set when the pharmacy reply is applied or when loadState finds a saved list.
     * isContentAvailable returns it, and saveState stores the pharmacy data only once it is true.
     */
    private boolean pharmacyListLoaded;
    /**
     * Taken from the pharmacy reply. It lets the user type a pharmacy, keeps the form usable with
     * an empty list, and makes buildDeliveryMethods offer Pickup even when no listed pharmacy
     * supports it.
     */
    private boolean allowFreeTextPharmacy;
    /**
     * Server flag from the pharmacy reply. The pickup-time row appears only when this flag and the
     * selected pharmacy's own pickup-time flag are both true.
     */
    private boolean pickupAllowed;
    /**
     * Set from the mailing address in the pharmacy reply. It is passed to DeliveryMethodAdapter as
     * a string, with an empty string when it is null.
     */
    private String commonPharmacyId;
    /**
     * Set to true by the Pickup branch of updateDeliveryUi and false by the mail and courier
     * branch. While it is true, validation skips the delivery-method and card checks, and
     * isPaymentRequired returns false.
     */
    private boolean pickupSelected;
    /**
     * Decides, together with selectedCard, whether validation demands a card. It becomes true when
     * a non-pickup method with payment methods has a pre-authorization amount above zero, or when
     * exactly one payment method is offered; resetDeliverySection clears it.
     */
    private boolean paymentRequired;
    /**
     * True after the time picker is cancelled and only a date was kept. updatePickupTimeDisplay
     * then leaves the time out of the displayed text.
     */
    private boolean showDateOnly;
    /**
     * Created by onDateSelected and then given an hour and minute by onTimeSelected.
     * launchTimePicker reads it, so a date must have been chosen first.
     */
    private Calendar pickupCalendar;
    /**
     * The default locale captured after login. The pickers replace the process-wide default
     * locale, and the dismiss callbacks restore this value.
     */
    private Locale originalLocale;
    /**
     * Subset of pharmacies that support the selected delivery method. It is null until
     * filterPharmacies first runs, and whenever it is non-null selectedPharmacyIndex indexes it.
     */
    private ArrayList<Pharmacy> visiblePharmacies;
    private DeliveryMethod selectedDeliveryMethod;
    /**
     * Delivery methods of distinct types gathered across all pharmacies and sorted by type. With
     * exactly one entry that method is fixed and the user gets no choice.
     */
    private ArrayList<DeliveryMethod> deliveryMethods;
    private Category selectedPaymentCategory;
    /**
     * Card returned by the payment-method screen. A payment card ID of -1 marks a new card, whose
     * details are written inline in the request instead of a saved card ID.
     */
    private CreditCard selectedCard;
    /**
     * Written as the Cvv element of a paid refill request.
     */
    private String cvv;
    private int savedCardIndex;
    /**
     * Reply to the refill payment information request for the selected pharmacy. It is null until
     * that reply arrives, and while it is null the price rows stay hidden.
     */
    private MedRefillPaymentInfoResponse paymentInfo;
    /**
     * Parsed refill reply. It is kept on the activity so the async callback, through the static
     * accessors, and openPaymentConfirmation can read it.
     */
    private MedicationRefillResponse refillResponse;
    private int pendingIndex = -1;

    //region Activity Overrides

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        // Becomes true once the pharmacy list is in memory, either from the network reply or from
        // loadState after recreation.
        return pharmacyListLoaded;
    }

    @Override
    public boolean handleRetainedObject(Object savedState) {
        return false;
    }

    @Override
    public void onPostLoginCreate(Bundle savedState) {
        super.onPostLoginCreate(savedState);
        // Starts with no pharmacy selected and empty pickup strings, so validation fails and the
        // request's Date and Time stay empty until the user chooses.
        selectedPharmacyIndex = -1;
        pickupDate = "";
        pickupTime = "";

        // Get extras from the intent.
        allMedications = MedicationCache.getMedications();
        // Both lists are read from the intent without null checks, so the caller must supply them.
        // refillComments needs one entry for each ID, in the same order.
        medicationIds = getIntent().getExtras().getStringArrayList("MedicationIDsList");
        refillComments = getIntent().getExtras().getStringArrayList("RefillCommentsList");

        // Captured before any picker swaps Locale.getDefault, so the user's locale can be put back
        // when the picker flow ends.
        originalLocale = Locale.getDefault();
    }

    @Override
    public void initialize() {
        // Runs after login state is ready. tintColor is read before bindViews because bindViews
        // applies it to the header, pharmacy, pickup, payment and amount text views.
        setTitle(CustomStrings.getStringValue(this, CustomStrings.StringType.RX_REFILL_DETAILS_HEADER));
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
        }
        bindViews();
        // Caps the shared comment at 500 characters, with a message that names the limit, and also
        // applies the app's CharacterSetInputFilter.
        commentsField.setFilters(new InputFilter[]{new MessageLengthFilter2(this, 500,
                getString(R.string.wp_medicationrefill_refillCommentsMaxlength, String.valueOf(500))),
                new CharacterSetInputFilter(this)});
        // The delivery row is shown up front only with direct refill. updateDeliverySection may
        // hide it again once the pharmacies load and no delivery methods exist.
        if (hasDirectRefill) {
            deliveryMethodLayout.setVisibility(View.VISIBLE);
            deliverySeparator.setVisibility(View.VISIBLE);
        }
        if (medLevelComments) {
            commentsField.setVisibility(View.GONE);
        } else {
            commentsField.setVisibility(View.VISIBLE);
        }
        // Draws the plain medication list, without prices, and any pickup date restored from state
        // before the pharmacy data arrives.
        populateMedicationTable(false);
        updatePickupTimeDisplay();
    }

    @Override
    public void onContentReady() {
        // All pharmacy rendering waits for the list to load. The request button state is
        // recomputed at the end either way.
        if (pharmacyListLoaded) {
            // With no pharmacies and no free-text option there is nothing to send, so the
            // empty-state message replaces the request form and the request button.
            if (pharmacies.size() == 0 && !allowFreeTextPharmacy) {
                TextView emptyView = findViewById(R.id.medicationrefill_pharmaciesEmpty);
                emptyView.setText(CustomStrings.getStringValue(this, CustomStrings.StringType.RX_REFILL_NO_AVAILABLE_PHARMACIES));
                emptyView.setVisibility(View.VISIBLE);
                findViewById(R.id.medicationrefill_requestView).setVisibility(View.GONE);
                requestButton.setVisibility(View.GONE);
            } else {
                if (selectedPharmacyIndex != -1) {
                    // Once visiblePharmacies exists it replaces pharmacies as the list that
                    // selectedPharmacyIndex points into.
                    Pharmacy selectedPharmacy = visiblePharmacies != null ? visiblePharmacies.get(selectedPharmacyIndex) : pharmacies.get(selectedPharmacyIndex);
                    setStyledText(pharmacyNameView, selectedPharmacy.getName());
                    if (pharmacies.size() == 0 && !allowFreeTextPharmacy) {
                        pharmacyNameView.setTextColor(ColorHelper.getColorOrBlack(this, R.color.wp_SubtleTextColor));
                    }
                } else {
                    setRequestButtonEnabled(false);
                }
                // Reapplies a delivery method restored from state. This filters the pharmacies
                // again and refreshes the rows; a saved pickup time is then displayed again.
                if (selectedDeliveryMethod != null) {
                    applyDeliveryMethod(selectedDeliveryMethod);
                    if (selectedDeliveryMethod.getDeliveryMethodType() == DeliveryMethod.DeliveryMethodType.Pickup) {
                        if (pickupDateTime != null) {
                            showPickupDateTime(pickupDateTime);
                        }
                    }
                }
            }
        }
        // validateRefillRequest also sets the button state itself. Passing false keeps it from
        // showing an error message while the screen is only refreshing.
        setRequestButtonEnabled(validateRefillRequest(false));
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 2 belongs to the payment method screen started by
            // openPaymentMethodSelection.
            case 2:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    // Only a result whose success flag is true replaces selectedCard. The label is
                    // built from the brand string and the expiration date; the month is parsed to
                    // an integer before formatting, so "03" becomes 3.
                    if (extras.getBoolean("success")) {
                        selectedCard = extras.getParcelable("SelectedCard");
                        String formattedExpDate = getString(
                                R.string.wp_billing_creditcardexpirationdate,
                                FormatterUtil.getEpicNumberFormatter().format(Integer.parseInt(selectedCard.getExpirationMonth())),
                                selectedCard.getExpirationYear());
                        setStyledText(paymentMethodNameView, getString(BillingUtils.getCardBrandStringResource(selectedCard.getBrand().getId())) + " " + formattedExpDate);
                    }
                }
                break;
            default:
                break;
        }

        // Recomputed after every result, since a newly chosen card may satisfy the payment check
        // in validation.
        setRequestButtonEnabled(validateRefillRequest(false));
    }

    @Override
    public void onContentUnavailable() {
        // Starts the pharmacy fetch. Its reply sets pharmacyListLoaded and renders the form.
        requestPreferredPharmacies();
    }

    @Override
    public void saveState(Bundle savedState) {
        // Pharmacy data is saved only after it has loaded. loadState uses the presence of the
        // saved pharmacy list as the sign that the rest of this group was saved too.
        if (pharmacyListLoaded) {
            savedState.putParcelableArrayList("ParcelPharmacyList", pharmacies);
            savedState.putInt("SelectedPharmacyIndex", selectedPharmacyIndex);
            savedState.putBoolean("AllowFreeTextPharmacy", allowFreeTextPharmacy);

            savedState.putParcelableArrayList("ParcelVisiblePharmacyList", visiblePharmacies);
            savedState.putParcelableArrayList("ParcelSupportedDeliveryMethods", deliveryMethods);
        }

        // Stored as epoch milliseconds. loadState treats a stored value of 0 as no pickup time.
        if (pickupDateTime != null) {
            savedState.putLong("PickupDateTime", pickupDateTime.getTime());
        }

        if (selectedDeliveryMethod != null) {
            savedState.putParcelable(".medications.MedRefillActivity#selectedDeliveryMethod", selectedDeliveryMethod);
        }
    }

    @Override
    public void loadState(Bundle savedState) {
        // When no list was saved, pharmacyListLoaded stays false and the pharmacies are requested
        // again.
        ArrayList<Pharmacy> tempPharmacies = savedState.getParcelableArrayList("ParcelPharmacyList");
        if (tempPharmacies != null) {
            pharmacies = tempPharmacies;
            selectedPharmacyIndex = savedState.getInt("SelectedPharmacyIndex");
            allowFreeTextPharmacy = savedState.getBoolean("AllowFreeTextPharmacy");
            pharmacyListLoaded = true;

            visiblePharmacies = savedState.getParcelableArrayList("ParcelVisiblePharmacyList");
            deliveryMethods = savedState.getParcelableArrayList("ParcelSupportedDeliveryMethods");
        }

        // getLong returns 0 for a missing key, which here means no pickup time was chosen before
        // recreation.
        long pickupDateTimeLong = savedState.getLong("PickupDateTime");
        if (pickupDateTimeLong != 0) {
            pickupDateTime = new Date(pickupDateTimeLong);
        }

        Parcelable deliveryMethodParcelable = savedState.getParcelable(".medications.MedRefillActivity#selectedDeliveryMethod");
        // The instanceof check means only a DeliveryMethod is restored; any other parcelable under
        // the key is ignored.
        if (deliveryMethodParcelable != null && deliveryMethodParcelable instanceof DeliveryMethod) {
            selectedDeliveryMethod = (DeliveryMethod) deliveryMethodParcelable;
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_med_refill;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }
    //endregion

    //region Direct Refill

    private void requestPreferredPharmacies() {
        // Hides the form behind the loading view until applyPharmacyResponse calls
        // showLoading(false).
        showLoading(true);

        // Start async task to request preferred pharmacies from mobile services.
        XmlStreamWriter<String> asyncCaller = new XmlStreamWriter<String>() {
            @Override
            public void writeXml(String response) {
                // Parses the raw reply by looking for its PreferredPharmaciesResponse element and
                // hands the result to applyPharmacyResponse through the static accessor.
                PharmacyPreferencesParser pharmacyResponse = (PharmacyPreferencesParser) XmlUtils.parseElement(response, "PreferredPharmaciesResponse", PharmacyPreferencesParser.class);
                applyPharmacyResponseFrom(MedRefillActivity.this, pharmacyResponse);
            }

            @Override
            public void acceptLogger(ServiceResponse logger) {
                // Service failures are passed to showError with true.
                showError(logger, true);
            }
        };

        CustomAsyncTask refillTask = new CustomAsyncTask(MedRefillActivity.this, asyncCaller);
        // The task's own progress display is turned off because the activity shows its loading
        // view instead.
        refillTask.setShowProgress(false);

        // Get the preferred pharmacies for the selected medications.
        PreferredPharmaciesRequest getPharmaciesRequest = new PreferredPharmaciesRequest(medicationIds);
        refillTask.setNamespace(getPharmaciesRequest.getNamespace());

        // The request object chooses the service namespace. For the namespace checked here the
        // medication IDs are posted as request XML; for any other namespace a GET is sent to the
        // endpoint path.
        if (getPharmaciesRequest.getNamespace().equals(CustomAsyncTask.Namespace.MyChart_2018_Service)) {
            refillTask.executeRequest(getPharmaciesRequest.getEndpointPath(), getPharmaciesRequest.buildRequestXml(), ProxyUser.getActiveIndex());
            return;
        }
        refillTask.executeGetRequest(getPharmaciesRequest.getEndpointPath(), ProxyUser.getActiveIndex());
    }

    private void applyPharmacyResponse(PharmacyPreferencesParser pharmacyResponse) {
        // Merges server pharmacies with the intent's fill pharmacies, stores the reply's flags,
        // builds the delivery methods, may preselect a pharmacy and then renders the form.
        ArrayList<Pharmacy> resultPharmacies = pharmacyResponse.getPreferredPharmacies();

        // A reply with no pharmacy list becomes an empty list so the size checks below can run.
        if (resultPharmacies == null) {
            resultPharmacies = new ArrayList<>(0);
        }

        allowFreeTextPharmacy = pharmacyResponse.isAllowFreeTextPharmacy();
        pickupAllowed = pharmacyResponse.isShowPickupDateTime();

        // When the owning pharmacy is included, fill pharmacies from the intent that are not
        // already in the list are added. With the integrated-only flag, only fill pharmacies with
        // pickup time enabled qualify.
        if (pharmacyResponse.isOwningPharmacyIncluded()) {
            // Add the fill pharmacies that aren't already in the list.
            pharmacies = getIntent().getExtras().getParcelableArrayList("FillPharmacies");

            for (Pharmacy pharmacy : pharmacies) {
                if (pharmacyResponse.isIntegratedOnly() && !pharmacy.isPickupTimeEnabled()) {
                    continue;
                }

                if (!resultPharmacies.contains(pharmacy)) {
                    // contains depends on Pharmacy equality. Inserting at index 0 reverses the
                    // intent order: fill pharmacies A then B end up as B, A, followed by the
                    // server's list.
                    resultPharmacies.add(0, pharmacy);
                }
            }
        }

        pharmacies = resultPharmacies;

        // If we have pharmacies or are allowed to add them, let's update the delivery methods and select one.
        if (pharmacies.size() > 0 || allowFreeTextPharmacy) {
            buildDeliveryMethods(pharmacies);

            Pharmacy selectedPharmacy = null;
            // A common pharmacy ID from the intent is preselected when it matches a pharmacy ID.
            // The stored index is that pharmacy's position in pharmacies.
            String commonPharmacy = getIntent().getExtras().getString("CommonPharmacyID");
            if (!StringUtils.isNullOrWhiteSpace(commonPharmacy)) {
                int idx = 0;
                for (Pharmacy pharmacy : pharmacies) {
                    if (pharmacy.getId().equals(commonPharmacy)) {
                        selectedPharmacyIndex = idx;
                        selectedPharmacy = pharmacy;
                        break;
                    }
                    idx++;
                }
            }

            // When nothing matched, a lone pharmacy is chosen; for example, a list of one with no
            // common ID gives index 0.
            if (pharmacies.size() == 1 && selectedPharmacyIndex == -1) {
                selectedPharmacyIndex = 0;
                selectedPharmacy = pharmacies.get(0);
            }

            // With a chosen pharmacy the delivery row follows its methods. Without one,
            // showDeliveryMethodsFor defaults to the first method in the sorted list.
            if (selectedPharmacy != null) {
                updateDeliverySection(selectedPharmacy);
                setRequestButtonEnabled(validateRefillRequest(false));
            } else {
                updateDeliverySection(null);
            }
        }
        // Stored on every reply, even one with no pharmacies, for the delivery method dialog.
        commonPharmacyId = pharmacyResponse.getMailingAddress();

        pharmacyListLoaded = true;
        showLoading(false);
        // Calls onContentReady directly because isContentLoaded always returns false.
        onContentReady();
    }


    /**
     * filter pharmacies which include the given delivery method in their delivery methods
     *
     * @param deliveryMethod
     */
    private void filterPharmacies(DeliveryMethod deliveryMethod) {
        // Remembers the selected Pharmacy object before the list is rebuilt so its index can be
        // remapped. The first call reads it from pharmacies; later calls read it from the previous
        // visible list.
        Pharmacy selectedPharmacy = null;
        if (visiblePharmacies == null) {
            visiblePharmacies = new ArrayList<>();
            if (selectedPharmacyIndex != -1) {
                selectedPharmacy = pharmacies.get(selectedPharmacyIndex);
            }
        } else if (!visiblePharmacies.isEmpty()) {
            if (selectedPharmacyIndex != -1) {
                selectedPharmacy = visiblePharmacies.get(selectedPharmacyIndex);
            }
            visiblePharmacies.clear();
        }

        for (Pharmacy pharmacy : pharmacies) {
            for (DeliveryMethod deliveryMethod2 : pharmacy.getDeliveryMethods()) {
                // A null method filters for Pickup, matching the pickup display used when no
                // delivery method is chosen.
                if (deliveryMethod != null) {
                    if (deliveryMethod.getDeliveryMethodType() == deliveryMethod2.getDeliveryMethodType()) {
                        visiblePharmacies.add(pharmacy);
                        break;
                    }
                } else if (DeliveryMethod.DeliveryMethodType.Pickup == deliveryMethod2.getDeliveryMethodType()) {
                    visiblePharmacies.add(pharmacy);
                    break;
                }
            }
        }

        // Remaps the index into the new list. A pharmacy that lacks the method gives -1, clearing
        // the selection. For example, a pharmacy at index 2 in the old list that comes first in
        // the new list gets index 0.
        if (selectedPharmacy != null) {
            selectedPharmacyIndex = visiblePharmacies.indexOf(selectedPharmacy);
        }

        // With exactly one candidate and no selection, that pharmacy is selected automatically.
        if (selectedPharmacyIndex == -1 && visiblePharmacies.size() == 1) {
            selectedPharmacyIndex = 0;
        }
    }

    /**
     * Updates the corresponding fields when a delivery method is selected.
     *
     * @param selectedDeliveryMethod
     */
    private void applyDeliveryMethod(DeliveryMethod selectedDeliveryMethod) {
        // The field must be set first, because filterPharmacies, updatePharmacySelection and
        // pharmacySupportsMethod all read it.
        this.selectedDeliveryMethod = selectedDeliveryMethod;
        setStyledText(deliveryMethodView, MedicationTextUtil.getDeliveryMethodName(this, selectedDeliveryMethod.getDeliveryMethodType()));
        filterPharmacies(selectedDeliveryMethod);
        updatePharmacySelection();

        // For mail or courier with payment methods, a card is required when a pre-authorization
        // amount above zero is known. A total of 0.00 compares equal to zero and does not require
        // one; otherwise paymentRequired keeps its earlier value.
        if (selectedDeliveryMethod.getDeliveryMethodType() != DeliveryMethod.DeliveryMethodType.Pickup && selectedDeliveryMethod.getPaymentMethods() != null) {
            paymentRequired = paymentInfo != null && paymentInfo.getTotalPreAuthorizationAmount() != null && paymentInfo.getTotalPreAuthorizationAmount().compareTo(new BigDecimal("0")) > 0;
        }

        updateDeliveryUi(selectedDeliveryMethod.getDeliveryMethodType());
        setRequestButtonEnabled(validateRefillRequest(false));
    }

    private void updatePharmacySelection() {
        // Runs right after filterPharmacies, so the index points into the freshly built
        // visiblePharmacies.
        if (selectedPharmacyIndex != -1) {
            if (pharmacySupportsMethod(visiblePharmacies.get(selectedPharmacyIndex))) {
                // Payment info is fetched once and reused for later choices. Its reply calls
                // refreshPharmacyDisplay, which redraws the rows.
                if (paymentInfo != null) {
                    updateDeliveryUi(selectedDeliveryMethod.getDeliveryMethodType());
                } else {
                    requestPaymentInfo();
                }
            }
            setStyledText(pharmacyNameView, visiblePharmacies.get(selectedPharmacyIndex).getName());
            return;
        }
        // With no selection the field shows the bold select prompt.
        setResourceText(pharmacyNameView, R.string.wp_medicationrefill_select);
    }

    /**
     * Checks if the pharmacy supports the selected delivery method.
     */
    private boolean pharmacySupportsMethod(Pharmacy selectedPharmacy) {
        // Compares by type only. selectedDeliveryMethod must be non-null when this is called.
        for (DeliveryMethod deliveryMethod : selectedPharmacy.getDeliveryMethods()) {
            if (deliveryMethod.getDeliveryMethodType() == selectedDeliveryMethod.getDeliveryMethodType()) {
                return true;
            }
        }
        return false;
    }

    private void showPickupDateTime(Date dateTime) {
        // Clearing the date-only flag makes later refreshes show both the date and the time.
        showDateOnly = false;
        pickupDateTime = dateTime;
        pickupDate = DateUtil.formatDateDefault(this, dateTime);
        pickupTime = DateUtil.formatDateOfType(this, dateTime, DateUtil.DateFormatType.TIME);
        setStyledText(pickupTimeView, getString(R.string.wp_medicationrefill_pickupDateTime, pickupDate, pickupTime));
    }

    private void refreshPharmacyDisplay() {
        // Needs a valid selectedPharmacyIndex into a non-null visiblePharmacies. It runs after
        // payment info arrives and after a pharmacy is picked from the list.
        Pharmacy selectedPharmacy = visiblePharmacies.get(selectedPharmacyIndex);
        setStyledText(pharmacyNameView, selectedPharmacy.getName());

        if (selectedDeliveryMethod != null) {
            updateDeliveryUi(selectedDeliveryMethod.getDeliveryMethodType());
        }
    }

    /**
     * Updates the delivery section based on if a pharmacy was selected
     *
     * @param selectedPharmacy the selected pharmacy
     */
    private void updateDeliverySection(Pharmacy selectedPharmacy) {
        // Without direct refill the delivery row is hidden and all delivery and payment state is
        // cleared, leaving only pharmacy, pickup and comments.
        if (hasDirectRefill) {
            showDeliveryMethodsFor(selectedPharmacy);
        } else {
            deliveryMethodLayout.setVisibility(View.GONE);
            deliverySeparator.setVisibility(View.GONE);
            selectedDeliveryMethod = null;
            resetDeliverySection();
        }
    }

    /**
     * Set delivery methods based on the currently selected pharmacy
     *
     * @param selectedPharmacy
     */
    private void showDeliveryMethodsFor(Pharmacy selectedPharmacy) {
        if (deliveryMethods != null && !deliveryMethods.isEmpty()) {
            deliveryMethodLayout.setVisibility(View.VISIBLE);
            deliverySeparator.setVisibility(View.VISIBLE);
            deliveryMethodView.setVisibility(View.VISIBLE);

            // A single method is fixed: it is shown in the subtle color and selectDeliveryMethod
            // ignores taps on it.
            if (deliveryMethods.size() == 1) {
                setStyledText(deliveryMethodView, MedicationTextUtil.getDeliveryMethodName(MedRefillActivity.this, deliveryMethods.get(0).getDeliveryMethodType()));
                deliveryMethodView.setTextColor(ColorHelper.getColorOrBlack(MedRefillActivity.this, R.color.wp_SubtleTextColor));
                selectedDeliveryMethod = deliveryMethods.get(0);
                updateDeliveryUi(deliveryMethods.get(0).getDeliveryMethodType());
            } else {
                if (selectedPharmacy != null) {
                    // Picks the first of the pharmacy's methods, in the pharmacy's own order,
                    // whose type also appears in deliveryMethods.
                    selectedDeliveryMethod = findMatchingDeliveryMethod(selectedPharmacy);
                    setStyledText(deliveryMethodView, MedicationTextUtil.getDeliveryMethodName(MedRefillActivity.this, selectedDeliveryMethod.getDeliveryMethodType()));
                    deliveryMethodView.setTextColor(ColorHelper.getColorOrBlack(MedRefillActivity.this, R.color.wp_SubtleTextColor));
                    deliveryMethodView.setTextColor(tintColor);
                    updateDeliveryUi(selectedDeliveryMethod.getDeliveryMethodType());
                } else {
                    // With no pharmacy yet, the first method is used, which after sorting is the
                    // earliest-declared type present.
                    selectedDeliveryMethod = deliveryMethods.get(0);
                    setStyledText(deliveryMethodView, MedicationTextUtil.getDeliveryMethodName(MedRefillActivity.this, selectedDeliveryMethod.getDeliveryMethodType()));
                    deliveryMethodView.setTextColor(tintColor);
                    updateDeliveryUi(selectedDeliveryMethod.getDeliveryMethodType());
                }
            }
        } else {
            // No delivery methods are available.
            deliveryMethodLayout.setVisibility(View.GONE);
            deliverySeparator.setVisibility(View.GONE);
            selectedDeliveryMethod = null;
            // With no methods, the screen falls back to the pickup layout so the payment rows stay
            // hidden.
            updateDeliveryUi(DeliveryMethod.DeliveryMethodType.Pickup);
        }
    }

    /**
     * Find the same delivery method type that is in our list of acceptable delivery methods
     *
     * @param selectedPharmacy
     * @return
     */
    private DeliveryMethod findMatchingDeliveryMethod(Pharmacy selectedPharmacy) {
        // Returns the entry from deliveryMethods rather than the pharmacy's own object. It returns
        // null when the pharmacy shares no type with the list.
        for (DeliveryMethod match : selectedPharmacy.getDeliveryMethods()) {
            for (DeliveryMethod check : deliveryMethods) {
                if (match.getDeliveryMethodType() == check.getDeliveryMethodType()) {
                    return check;
                }
            }
        }
        return null;
    }

    /**
     * Display properties of this screen based on the delivery method selected. Mostly changes
     * the visibility of the payment and pickup fields.
     *
     * @param deliveryMethodType
     */
    private void updateDeliveryUi(DeliveryMethod.DeliveryMethodType deliveryMethodType) {
        switch (deliveryMethodType) {
            case Pickup: {
                paymentMethodLayout.setVisibility(View.GONE);
                paymentMethodSeparator.setVisibility(View.GONE);
                paymentAmountLayout.setVisibility(View.GONE);
                paymentAmountSeparator.setVisibility(View.GONE);
                // Resolves the selected pharmacy from visiblePharmacies when that list exists,
                // otherwise from pharmacies, otherwise null.
                final Pharmacy selectedPharmacy = selectedPharmacyIndex != -1 && visiblePharmacies != null ? visiblePharmacies.get(selectedPharmacyIndex) : selectedPharmacyIndex != -1 && pharmacies.size() > 0 ? pharmacies.get(selectedPharmacyIndex) : null;
                // The pickup-time row needs a selection, the server's pickup flag and the
                // pharmacy's own pickup-time flag all at once.
                if (selectedPharmacyIndex != -1 && pickupAllowed && selectedPharmacy != null && selectedPharmacy.isPickupTimeEnabled()) {
                    pickupTimeLayout.setVisibility(View.VISIBLE);
                    pickupTimeSeparator.setVisibility(View.VISIBLE);
                } else {
                    pickupTimeLayout.setVisibility(View.GONE);
                    pickupTimeSeparator.setVisibility(View.GONE);
                }
                // The pickup branch always redraws the table without prices, because pickup
                // carries no payment.
                populateMedicationTable(false);
                updatePickupTimeDisplay();
                pickupSelected = true;
                setRequestButtonEnabled(validateRefillRequest(false));
            }
            break;
            case Mail:
            case Courier: {
                pickupTimeLayout.setVisibility(View.GONE);
                pickupTimeSeparator.setVisibility(View.GONE);
                pickupSelected = false;
                // Without a method, payment info or a selection the price rows cannot be filled,
                // so only the plain table is drawn.
                if (selectedDeliveryMethod == null || paymentInfo == null || selectedPharmacyIndex == -1) {
                    populateMedicationTable(false);
                    break;
                }
                // The payment methods come from the selected pharmacy's own delivery method of
                // this type, not from the shared deliveryMethods entry.
                List<Category> paymentMethods = findDeliveryMethod(selectedDeliveryMethod.getDeliveryMethodType(), visiblePharmacies.get(selectedPharmacyIndex)).getPaymentMethods();
                // The price rows are hidden when no payment method is offered or the estimated
                // total is missing or not above zero. For example, an estimate of 0.00 hides them
                // and enables the request button directly.
                if (paymentMethods == null || paymentMethods.size() <= 0 || paymentInfo.getTotalEstimatedPrice() == null || paymentInfo.getTotalEstimatedPrice().compareTo(new BigDecimal("0")) <= 0) {
                    paymentAmountLayout.setVisibility(View.GONE);
                    paymentAmountSeparator.setVisibility(View.GONE);
                    paymentMethodLayout.setVisibility(View.GONE);
                    paymentMethodSeparator.setVisibility(View.GONE);
                    populateMedicationTable(false);
                    setRequestButtonEnabled(true);
                } else {
                    paymentAmountLayout.setVisibility(View.VISIBLE);
                    paymentAmountSeparator.setVisibility(View.VISIBLE);
                    setStyledText(paymentAmountView, FormatterUtil.getFormattedCurrency(paymentInfo.getTotalEstimatedPrice()));
                    paymentMethodLayout.setVisibility(View.VISIBLE);
                    paymentMethodSeparator.setVisibility(View.VISIBLE);
                    // With exactly one payment method it is chosen automatically, the table is
                    // redrawn with per-medication prices and payment becomes required. With more
                    // than one, selectedPaymentCategory is not set here.
                    if (paymentMethods.size() == 1) {
                        selectedPaymentCategory = paymentMethods.get(0);
                        populateMedicationTable(true);
                        paymentRequired = true;
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    private void setRequestButtonEnabled(boolean enabled) {
        // Only the button's appearance changes here; the click listener set in bindViews still
        // calls refillRequest, which validates again.
        requestButton.setPseudoEnabled(enabled);
    }
    //endregion

    //region Pickup Logic

    @Override
    public void onDatePickerCancelled() {
        // LAUNCHANOTHERDIALOG means the date picker closed because the next picker is opening, so
        // the swapped locale and the portrait lock stay for that picker.
        switch (dismissReason) {
            case LAUNCHANOTHERDIALOG:
                //We aren't done selecting the date yet
                dismissReason = dialogDismissReason.CANCEL;
                break;
            default:
                //Set to the original OS locale, reset the orientation
                Locale.setDefault(originalLocale);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                //Now, our date picker has finished its job and has been hidden. Set back to original state
                dismissReason = dialogDismissReason.CANCEL;
                break;
        }
    }

    @Override
    public boolean onDateSelected(DatePickerFragment picker, int year, int month, int day) {
        // Negative values signal that the picker was cleared, which removes any pickup time.
        if (year >= 0 && month >= 0 && day >= 0) {
            pickupCalendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            pickupCalendar.set(Calendar.YEAR, year);
            pickupCalendar.set(Calendar.MONTH, month);
            pickupCalendar.set(Calendar.DATE, day);


            //verify that the date selected is today or in the future
            Calendar now = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            // Moving "now" to one millisecond before today's midnight makes any moment of today
            // count as not before it, while any day before today is rejected.
            DateUtil.clearTimeOfDay(now);
            now.add(Calendar.MILLISECOND, -1);
            // A past date reopens the date picker with the past-date message; otherwise the time
            // picker opens next.
            if (pickupCalendar.before(now)) {
                dismissReason = dialogDismissReason.LAUNCHANOTHERDIALOG;
                launchDatePicker(true);
            } else {
                dismissReason = dialogDismissReason.LAUNCHANOTHERDIALOG;
                launchTimePicker(false);
            }
        } else {
            dismissReason = dialogDismissReason.FINISHED;
            clearPickupTime();
        }
        return true; // consumed
    }

    public void launchDatePicker(boolean isAlreadyPastSelected) {
        //We need to change the OS locale so the picker will grab the correct formatter
        Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());
        // Portrait is held while the pickers are open; the dismiss callbacks set the orientation
        // back to sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dismissReason = dialogDismissReason.CANCEL;
        showDateOnly = false;
        // Needs a selected pharmacy in visiblePharmacies, whose name and hours become the picker
        // message.
        Pharmacy selectedPharmacy = visiblePharmacies.get(selectedPharmacyIndex);

        // Initialize the picker to the last selected date, if it exists.
        Calendar init = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        if (pickupDateTime != null) {
            init.setTime(pickupDateTime);
        }
        int currentYear = init.get(Calendar.YEAR);
        int currentMonth = init.get(Calendar.MONTH);
        int currentDay = init.get(Calendar.DATE);

        CharSequence dateMessage = formatPharmacyInfo(selectedPharmacy, isAlreadyPastSelected);
        // AllowedDateType.Future limits the picker to future dates. onDateSelected still checks
        // the chosen date itself.
        DatePickerFragment datePickerFragment = new DatePickerFragment(currentYear, currentMonth, currentDay,
                DatePickerFragment.AllowedDateType.Future, null);
        datePickerFragment.setMessage(dateMessage);
        datePickerFragment.setPositiveButtonText(getString(R.string.wp_medicationrefill_alert_date_positive));
        datePickerFragment.show(getSupportFragmentManager(), "MedRefillActivity#launchDatePicker");
    }

    public void launchTimePicker(boolean isAlreadyPastSelected) {
        //We need to change the OS locale so the picker will grab the correct formatter
        Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());
        // Needs pickupCalendar from onDateSelected; the pharmacy's name and hours form the
        // message.
        Pharmacy selectedPharmacy = visiblePharmacies.get(selectedPharmacyIndex);

        // Figure out what kind of time bounds the selected time should have
        TimePickerFragment.AllowedTimeType allowedTimeType = TimePickerFragment.AllowedTimeType.All;

        // If the selected date is "today", we cannot pick a time in the past
        if (DateUtil.isToday(pickupCalendar.getTime())) {
            allowedTimeType = TimePickerFragment.AllowedTimeType.Future;
        }

        // Initialize the TimeSelector to the last selected time, if it exists.
        // If not, then just init using current time.
        Calendar init = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        if (pickupDateTime != null) {
            init.setTime(pickupDateTime);
        }
        int currentHour = init.get(Calendar.HOUR_OF_DAY);
        int currentMinute = init.get(Calendar.MINUTE);

        // Show the picker dialog to the user.
        CharSequence timeMessage = formatPharmacyInfo(selectedPharmacy, isAlreadyPastSelected);
        TimePickerFragment timePickerFragment = TimePickerFragment.newInstance(currentHour, currentMinute,
                allowedTimeType, null);
        timePickerFragment.setMessage(timeMessage);
        // The title shows the chosen date in relative form, so the user sees which day the time
        // applies to.
        timePickerFragment.setTitle(DateUtil.formatDateOfType(this,
                pickupCalendar.getTime(), DateUtil.DateFormatType.RELATIVE));
        timePickerFragment.show(this.getSupportFragmentManager(), "MedRefillActivity#launchTimePicker");
    }

    /**
     * Formats pharmacy info for use in the pickup date and time pickers.
     */
    public CharSequence formatPharmacyInfo(Pharmacy pharmacy, boolean isAlreadyPastSelected) {
        // The message is the pharmacy name and a newline, then its hours, or the no-hours string
        // when the hours are blank.
        String message = pharmacy.getName() + "\n"; //Pharmacy Name
        String hours = pharmacy.getHours();
        if (!StringUtils.isNullOrWhiteSpace(hours)) {
            message += hours;
        } else {
            message += getString(R.string.wp_medicationrefill_noPharmacyHour);
        }

        if (StringUtils.isNullOrWhiteSpace(message)) {
            message = getString(R.string.wp_medicationrefill_noPharmacyHour);
        }

        // After a rejected past choice, the message and the bold pick-future error are combined
        // through a format resource.
        if (isAlreadyPastSelected) {
            return UiUtil.formatStrings(this,
                    new String[]{message, getString(R.string.wp_datetimepicker_errorPickFuture)},
                    R.string.wp_medicationrefill_datepicker_pastdateselected,
                    new CharacterStyle[][]{
                            null,
                            {new StyleSpan(Typeface.BOLD)}
                    });
        }
        return message;
    }

    @Override
    public boolean onTimeSelected(TimePickerFragment picker, int hours, int minutes) {
        if (hours >= 0 && minutes >= 0) {
            // Only the hour and minute change. The date comes from onDateSelected, and seconds
            // stay as they were when the calendar was created.
            pickupCalendar.set(Calendar.HOUR_OF_DAY, hours);
            pickupCalendar.set(Calendar.MINUTE, minutes);

            //verify selected date/time is in the future
            Calendar now = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            // Compared with the exact current instant, so choosing 10:00 at 10:05 today reopens
            // the time picker with the error.
            if (pickupCalendar.before(now)) {
                dismissReason = dialogDismissReason.LAUNCHANOTHERDIALOG;
                launchTimePicker(true);
            } else {
                dismissReason = dialogDismissReason.FINISHED;
                showPickupDateTime(pickupCalendar.getTime());
            }
        } else {
            // User canceled time picker. Select date only, no time.
            dismissReason = dialogDismissReason.FINISHED;
            setPickupDate(pickupCalendar.getTime());
        }

        return true; // consumed
    }

    @Override
    public void onTimePickerDismissed(boolean isTimeSelected) {
        // Same rule as the date picker: the locale and orientation are restored only when no
        // further picker is about to open.
        switch (dismissReason) {
            case LAUNCHANOTHERDIALOG:
                //We aren't done selecting the time
                dismissReason = dialogDismissReason.CANCEL;
                break;
            default:
                //Set to the original OS locale, reset the orientation
                Locale.setDefault(originalLocale);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                //Now, our time picker has finished its job and has been hidden. Set back to original state
                dismissReason = dialogDismissReason.CANCEL;
                break;
        }
    }

    public enum dialogDismissReason {
        /** User pressed cancel, no further action */
        CANCEL(0),
        /** User dismissed the picker by other means (completing the picker interaction, etc) */
        FINISHED(1),
        /** the date has been selected, now select the time */
        LAUNCHANOTHERDIALOG(2),
        OTHER(3);

        private int value;

        dialogDismissReason(int value) {
            this.value = value;
        }

        private int getValue() {
            return value;
        }
    }

    /**
     * Selects the given date (as a date-only). No Time component is shown or included
     *
     * @param date the date to display
     */
    private void setPickupDate(Date date) {
        // Keeps only a date; the date-only flag makes later refreshes leave the time out.
        showDateOnly = true;
        pickupDateTime = date;
        pickupDate = DateUtil.formatDateDefault(this, date);
        setStyledText(pickupTimeView, pickupDate);
    }

    private void setStyledText(TextView view, String string) {
        // Resets the typeface to normal, undoing the bold that setResourceText applies to the
        // select prompt.
        view.setTypeface(null, Typeface.NORMAL);
        view.setText(string);
    }

    private void setResourceText(TextView view, int id) {
        // Only the select prompt is bold, marking a field that still needs a choice.
        if (id == R.string.wp_medicationrefill_select) {
            view.setTypeface(null, Typeface.BOLD);
        } else {
            view.setTypeface(null, Typeface.NORMAL);
        }

        view.setText(id);
    }

    /**
     * Shows the selected pickup date/time, or hides the pickup time row if direct refill is unavailable.
     */
    private void updatePickupTimeDisplay() {
        if (hasDirectRefill) {
            if (pickupDateTime != null) {
                // Rebuilds the strings from pickupDateTime so a restored instance has Date and
                // Time values again for the request.
                pickupDate = DateUtil.formatDateDefault(this, pickupDateTime);
                if (showDateOnly) {
                    setStyledText(pickupTimeView, pickupDate);
                    return;
                }
                pickupTime = DateUtil.formatDateOfType(this, pickupDateTime, DateUtil.DateFormatType.TIME);
                setStyledText(pickupTimeView, getString(R.string.wp_medicationrefill_pickupDateTime, pickupDate, pickupTime));
            }
            return;
        }
        pickupTimeLayout.setVisibility(View.GONE);
    }

    /**
     * clears any selected (or partially-selected) pickup date/time
     */
    public void clearPickupTime() {
        // Also drops pickupCalendar, so a new date must be chosen before the time picker can open.
        pickupDateTime = null;
        pickupDate = "";
        pickupTime = "";
        pickupCalendar = null;
        setResourceText(pickupTimeView, R.string.wp_medicationrefill_notimeselect);
    }
    //endregion

    //region Refill Request

    private boolean validateRefillRequest(boolean showErrorMessages) {
        //verify that they are making a valid request
        //fully validate request on refill press. Here, just validate pharmacy and med selection
        int error = -1;

        // Checks run in order and the first failure wins: medications, then pharmacy, then, with
        // direct refill, a delivery method and a card.
        if (medicationIds.size() == 0) {
            error = R.string.wp_medicationrefill_noMedsSelected;
        } else if (selectedPharmacyIndex == -1) {
            error = R.string.wp_medicationrefill_pharmacyRequired;
        } else {
            if (hasDirectRefill) {
                // Pickup counts as a delivery choice even without selectedDeliveryMethod, as
                // happens when no delivery methods exist.
                if (selectedDeliveryMethod == null && !pickupSelected) {
                    error = R.string.wp_medicationrefill_deliveryMethodRequired;
                } else if (selectedCard == null && !pickupSelected && selectedDeliveryMethod.getPaymentMethods() != null && paymentRequired) {
                    error = R.string.wp_medicationrefill_paymentMethodRequired;
                }
            }
        }

        // Every failure disables the button. With showErrorMessages set, the message for the first
        // failed check is shown as well.
        if (error != -1) {
            if (showErrorMessages) {
                showMessageWithoutTitle(error);
            }
            setRequestButtonEnabled(false);
            return false;
        }

        setRequestButtonEnabled(true);
        return true;
    }

    /**
     * Reset the delivery method, payment method, payment amount and pickup time field.
     */
    private void resetDeliverySection() {
        // Called when direct refill is off; hides every delivery-related row and clears all
        // payment state.
        pickupTimeLayout.setVisibility(View.GONE);
        paymentMethodLayout.setVisibility(View.GONE);
        paymentAmountLayout.setVisibility(View.GONE);
        paymentMethodSeparator.setVisibility(View.GONE);
        paymentAmountSeparator.setVisibility(View.GONE);
        pickupTimeSeparator.setVisibility(View.GONE);

        savedCardIndex = 0;
        pendingIndex = -1;
        pickupSelected = false;

        // Reset payment method to default.
        setResourceText(paymentMethodNameView, R.string.wp_medicationrefill_select);
        selectedDeliveryMethod = null;
        selectedPaymentCategory = null;
        selectedCard = null;
        paymentRequired = false;

        // Run for its effect on the request button; the returned value is ignored.
        validateRefillRequest(false);
    }

    /**
     * Builds the refill request body. On any exception the error is shown and an empty string is
     * returned.
     */
    private String buildRefillRequestXml() {
        try {
            XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2012_Service);
            xmlWriter.startDocumentUtf8();
            xmlWriter.startTag("MedicationRefill");

            // The medication list and the pharmacy and pickup fields use the older namespace,
            // while the root element uses the namespace the writer was created with.
            xmlWriter.startTagWithNamespace("MedicationsForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);

            int i = 0;
            for (String idString : medicationIds) {

                // Each ID must match a cached medication. refillComments is read at the same
                // position.
                Medication med = MedicationMatcher.findMedication(idString, allMedications);
                xmlWriter.startTagWithNamespace("MedicationForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);

                xmlWriter.writeElementWithNamespace("OrderID", med.getMedicationId(), CustomAsyncTask.Namespace.MyChart_2011_Service);
                xmlWriter.writeElementWithNamespace("LastUpdateInstant", med.getLastUpdateInstant(), CustomAsyncTask.Namespace.MyChart_2011_Service);
                String comment = refillComments.get(i++);
                // Blank comments are sent as empty elements rather than left out.
                if (StringUtils.isNullOrWhiteSpace(comment)) {
                    comment = "";
                }
                xmlWriter.writeElementWithNamespace("Comment", comment, CustomAsyncTask.Namespace.MyChart_2011_Service);

                xmlWriter.endTagWithNamespace("MedicationForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);
            }
            xmlWriter.endTagWithNamespace("MedicationsForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);

            String pharmName = "";
            String pharmacyId = "";

            // The pharmacy comes from visiblePharmacies once that list is built. A user-typed
            // pharmacy sends an empty ID and only its name.
            if (selectedPharmacyIndex != -1) {
                Pharmacy pharm = visiblePharmacies != null ? visiblePharmacies.get(selectedPharmacyIndex) : pharmacies.get(selectedPharmacyIndex);
                pharmName = pharm.getName();
                pharmacyId = pharm.isUserPharmacy() ? "" : pharm.getId();
            }

            xmlWriter.writeElementWithNamespace("PharmacyID", pharmacyId, CustomAsyncTask.Namespace.MyChart_2011_Service);
            xmlWriter.writeElementWithNamespace("PharmacyName", pharmName, CustomAsyncTask.Namespace.MyChart_2011_Service);
            // Both are empty strings when no pickup time was chosen.
            xmlWriter.writeElementWithNamespace("Date", pickupDate, CustomAsyncTask.Namespace.MyChart_2011_Service);
            xmlWriter.writeElementWithNamespace("Time", pickupTime, CustomAsyncTask.Namespace.MyChart_2011_Service);
            xmlWriter.writeElementWithNamespace("Comments", commentsField.getText().toString(), CustomAsyncTask.Namespace.MyChart_2011_Service);
            if (hasDirectRefill) {
                // Without a chosen method the type ID "1" is sent.
                xmlWriter.writeElementWithNamespace("DeliveryMethod", selectedDeliveryMethod != null ? Integer.toString(selectedDeliveryMethod.getDeliveryMethodType().getID()) : "1", CustomAsyncTask.Namespace.MyChart_2011_Service);
                // Payment elements are written only when isPaymentRequired(true) holds: not
                // pickup, a payment category chosen and a pre-authorization amount above zero.
                // Otherwise Amount is sent as 0.
                if (isPaymentRequired(true)) {
                    xmlWriter.writeElementWithNamespace("PaymentMethod", selectedPaymentCategory.getId(), CustomAsyncTask.Namespace.MyChart_2011_Service);
                    // Amount is the pre-authorization amount, while openPaymentConfirmation passes
                    // the estimated price.
                    xmlWriter.writeElement("Amount", paymentInfo.getTotalPreAuthorizationAmount().toString());
                    // ID -1 marks a new card: its details are written in full, and StoreCard
                    // carries its primary flag. A saved card sends only its ID, with StoreCard
                    // false.
                    if (selectedCard.getPaymentCardId() == -1) {
                        selectedCard.writeXml(xmlWriter);
                        xmlWriter.writeElement("StoreCard", Boolean.toString(selectedCard.isPrimary()));
                    } else {
                        xmlWriter.writeElement("CardID", Integer.toString(selectedCard.getPaymentCardId()));
                        xmlWriter.writeElement("StoreCard", Boolean.toString(false));
                    }
                    xmlWriter.writeElement("Cvv", cvv);
                    // Sends the MedRefill ordinal, which is 7 from its place in the enum.
                    xmlWriter.writeElement("Workflow", Integer.toString(PaymentWorkflow.MedRefill.ordinal()));
                    xmlWriter.writeElement("TransactionType", "1");
                } else {
                    xmlWriter.writeElement("Amount", "0");
                }
            }
            xmlWriter.endTag("MedicationRefill");
            xmlWriter.endDocument();

            return xmlWriter.toString();
        } catch (Exception e) {
            ServiceResponse error = new ServiceResponse();
            error.setException(e);
            showError(error, false);
        }
        return "";
    }

    public void refillRequest(View view) {
        // The keyboard is hidden first. Validation then runs with messages shown, and only a valid
        // form is sent.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentsField.getWindowToken(), 0);

        if (!validateRefillRequest(true)) {
            return;
        }

        sendRefillRequest();
    }

    private void sendRefillRequest() {
        XmlStreamWriter<String> asyncCaller = new XmlStreamWriter<String>() {
            @Override
            public void writeXml(String xml) {
                // A reply that does not parse is reported as a network error.
                refillResponse = (MedicationRefillResponse) XmlUtils.parseElement(xml, "MedicationRefillResponse", MedicationRefillResponse.class);

                int errorMessageId = -1;
                if (refillResponse == null) {
                    errorMessageId = R.string.wp_medications_refill_network_error;
                }

                if (errorMessageId < 0) {
                    PaymentResponse paymentResponse = refillResponse.getPaymentResponse();

                    // With direct refill, a payment response and a paid pre-authorization, the
                    // payment status decides: Declined and Undefined are errors, and any other
                    // status succeeds. Otherwise the refill status string decides.
                    if (isDirectRefillEnabled(MedRefillActivity.this) && paymentResponse != null && isPaymentRequiredFor(MedRefillActivity.this, true)) {
                        if (paymentResponse.getResultStatus() == PaymentResponse.ResultStatus.Declined) {
                            errorMessageId = R.string.wp_billing_paymentdeclined;
                        } else if (paymentResponse.getResultStatus() == PaymentResponse.ResultStatus.Undefined) {
                            errorMessageId = R.string.wp_medications_refill_error;
                        }
                    } else {
                        // Matching ignores case. Only Success passes; the two pickup-time statuses
                        // get their own messages, and a missing status is an error.
                        String status = getRefillResponse(MedRefillActivity.this).getStatus();
                        if (status != null) {
                            if (status.equalsIgnoreCase("PickupTimeTooSoon")) {
                                errorMessageId = R.string.wp_medications_pickup_time_too_soon_error;
                            } else if (status.equalsIgnoreCase("PickupTimeOutsideWorkingHours")) {
                                errorMessageId = R.string.wp_medications_pickup_time_outside_hours_error;
                            } else if (!status.equalsIgnoreCase("Success")) {
                                errorMessageId = R.string.wp_medications_refill_error;
                            }
                        } else {
                            errorMessageId = R.string.wp_medications_refill_error;
                        }
                    }
                }

                // Update med order information from the response if available
                MedicationRefillResponse medicationRefillResponse = getRefillResponse(MedRefillActivity.this);
                // Order details are merged whenever the reply parsed, even when an error message
                // follows.
                if (medicationRefillResponse != null) {
                    mergeMedicationDetailsFrom(MedRefillActivity.this, medicationRefillResponse.getRefilledMedications(), getRefillResponse(MedRefillActivity.this).getRarMedications());
                }

                // Messages are resource IDs, and -1 means no error.
                if (errorMessageId > 0) {
                    showMessageWithoutTitle(errorMessageId);
                } else {
                    // A paid refill goes on to payment confirmation, which finishes this screen.
                    // Otherwise the success toast is shown and the medications screen is opened.
                    if (isDirectRefillEnabled(MedRefillActivity.this) && isPaymentRequiredFor(MedRefillActivity.this, false)) {
                        openPaymentConfirmationFrom(MedRefillActivity.this, getRefillResponse(MedRefillActivity.this).getPaymentResponse());
                    } else {
                        setRequestButtonEnabledFrom(MedRefillActivity.this, false);
                        String successMessage = CustomStrings.getStringValue(MedRefillActivity.this, CustomStrings.StringType.RX_REFILL_REQUEST_SUCCESS);
                        Toast.makeText(MedRefillActivity.this, successMessage, Toast.LENGTH_LONG).show();
                        returnToMedications(MedRefillActivity.this);
                    }
                }

                // Runs after every parsed reply, so the button is enabled again even after the
                // success path disabled it.
                setRequestButtonEnabledFrom(MedRefillActivity.this, true);
            }

            @Override
            public void acceptLogger(ServiceResponse logger) {
                showError(logger, true);
            }
        };

        // Make the async task.
        CustomAsyncTask refillTask = new CustomAsyncTask(MedRefillActivity.this,
                getString(R.string.wp_medicationrefill_sendingRequest), asyncCaller);

        // The body is built on the calling thread before the task runs, so it reflects the form at
        // the moment of the tap.
        String refillRequestXml = buildRefillRequestXml();
        refillTask.setShowProgress(true);
        // Execute an asynchronous call to send the refill request.
        refillTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        // Posted under the active proxy index, so the request is made for the person currently
        // being viewed.
        refillTask.executeRequest("medication/refillRequest", refillRequestXml, ProxyUser.getActiveIndex());
    }

    private void openPaymentConfirmation(PaymentResponse paymentResponse) {

        // Hands the card, the payment and refill replies, the selected IDs and the estimated
        // total, as a string, to the confirmation screen.
        Intent intent = new Intent(this, PaymentConfirmationActivity.class);
        intent.putExtra("CreditCard", selectedCard);
        intent.putExtra("ConfirmationDetails", paymentResponse);
        intent.putExtra("PaymentContext",
                BillingUtils.PaymentContext.RX_REFILL.ordinal());
        intent.putExtra("RefillPaymentResponse", refillResponse);
        intent.putStringArrayListExtra("SelectedMeds", medicationIds);
        // paymentInfo is non-null here, because the caller reaches this only after
        // isPaymentRequired(false) returned true.
        intent.putExtra("RefillAuthAmount", paymentInfo.getTotalEstimatedPrice().toString());
        startActivity(intent);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("Success", 1);
        // Finishes with RESULT_OK and Success 1, so the caller learns of the refill even though
        // confirmation happens on the next screen.
        returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private boolean isPaymentRequired(boolean isPreAuthorization) {
        // Without payment info nothing is owed.
        if (paymentInfo == null) {
            return false;
        }
        // The flag chooses which amount is compared. For example, mail delivery with a chosen
        // category and an estimated 12.50 gives true; pickup always gives false.
        BigDecimal paymentAmount = isPreAuthorization ? paymentInfo.getTotalPreAuthorizationAmount() : paymentInfo.getTotalEstimatedPrice();
        return !pickupSelected && selectedPaymentCategory != null && paymentAmount.compareTo(new BigDecimal("0")) > 0;
    }
    //endregion

    //region Payment Info

    private String buildPaymentInfoRequest() {
        // Built by hand as a string. It lists each medication's order ID and the selected visible
        // pharmacy's ID, which is empty when none is selected.
        StringBuilder builder = new StringBuilder();
        builder.append(XmlUtils.openTagWithNamespace("RefillPaymentInformationRequest", CustomAsyncTask.Namespace.MyChart_2012_Service));
        builder.append(XmlUtils.openTag("MedicationOrders"));
        for (String medicationId : medicationIds) {
            Medication medication = MedicationMatcher.findMedication(medicationId, allMedications);
            builder.append(XmlUtils.openTagWithNamespace("MedicationForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service));
            builder.append(XmlUtils.wrapElement("OrderID", medication.getMedicationId()));
            builder.append(XmlUtils.closeTag("MedicationForRefill"));
        }
        builder.append(XmlUtils.closeTag("MedicationOrders"));
        builder.append(XmlUtils.wrapElement("PharmacyID", selectedPharmacyIndex != -1 ? visiblePharmacies.get(selectedPharmacyIndex).getId() : ""));
        builder.append(XmlUtils.closeTag("RefillPaymentInformationRequest"));

        return builder.toString();
    }

    private void requestPaymentInfo() {
        // Skipped without medications or a pharmacy selection, since the request needs both.
        if (medicationIds.size() == 0) {
            return;
        }

        if (selectedPharmacyIndex == -1) {
            return;
        }

        XmlStreamWriter<String> asyncCaller = new XmlStreamWriter<String>() {
            @Override
            public void writeXml(String response) {
                // The reply replaces paymentInfo and refreshes the pharmacy row, which redraws the
                // payment rows for the current delivery type.
                paymentInfo = (MedRefillPaymentInfoResponse) XmlUtils.parseElement(response, "RefillPaymentInformationResponse", MedRefillPaymentInfoResponse.class);
                refreshPharmacyDisplayFrom(MedRefillActivity.this);
            }

            @Override
            public void acceptLogger(ServiceResponse logger) {
                showError(logger, true);
            }
        };

        // Make the async task.
        CustomAsyncTask refillTask = new CustomAsyncTask(this, asyncCaller);

        // Get the payment information.
        refillTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        refillTask.setShowProgress(false);
        // Progress is hidden, so the fetch runs without blocking the form.
        refillTask.executeRequest("medication/refillpaymentinformation", buildPaymentInfoRequest(), ProxyUser.getActiveIndex());
    }
    //endregion

    /**
     * Opens the medications screen.
     */
    private void goToMedicationsScreen() {
        Intent intent = new Intent(this, MedicationsActivity.class);
        // Clear-top brings an existing medications screen forward and removes the screens above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    //region Delivery Method

    /**
     * Shows the list of delivery methods to choose from.
     *
     * @param view
     */
    public void selectDeliveryMethod(View view) {
        // No dialog opens with one method or none, since showDeliveryMethodsFor fixes a single
        // method.
        if (deliveryMethods == null || deliveryMethods.size() <= 1) {
            return;
        }

        // The dialog and its adapter are built once. The adapter's starting selection is the index
        // of the current method at that time, or -1 when none is selected.
        if (deliveryMethodDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(
                    R.layout.wp_simple_list, null);

            builder.setInverseBackgroundForced(true);
            builder.setTitle(R.string.wp_medicationrefill_deliveryMethod);
            deliveryMethodAdapter = new DeliveryMethodAdapter(MedRefillActivity.this, deliveryMethods, commonPharmacyId != null ? commonPharmacyId : "", deliveryMethods.indexOf(selectedDeliveryMethod));

            ListView listView = dialogView.findViewById(R.id.Simple_List);
            listView.setAdapter(deliveryMethodAdapter);

            // Give the list a click handler.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen item goes through applyDeliveryMethod, which filters the
                    // pharmacies again and may change the selection.
                    DeliveryMethod selectedDeliveryMethod = (DeliveryMethod) getDeliveryMethodAdapter(MedRefillActivity.this).getItem(position);
                    getDeliveryMethodAdapter(MedRefillActivity.this).setSelectedPosition(position);
                    applyDeliveryMethodFrom(MedRefillActivity.this, selectedDeliveryMethod);
                    getDeliveryMethodDialog(MedRefillActivity.this).dismiss();
                }
            });

            builder.setView(dialogView);
            deliveryMethodDialog = builder.create();
        }

        deliveryMethodAdapter.notifyDataSetChanged();
        deliveryMethodDialog.show();
    }
    //endregion

    //region Payment Method

    /**
     * Tell the user to specify the page fields.
     * (Delivery method -> pharmacy -> payment method)
     *
     * @param view
     */
    public void selectPaymentMethod(View view) {
        // Checks run in order: delivery method first, then pharmacy. A method without payment
        // methods does nothing.
        if (selectedDeliveryMethod == null) {
            showMessageWithoutTitle(R.string.wp_medicationrefill_deliveryMethodRequired);
        } else if (selectedPharmacyIndex == -1) {
            showMessageWithoutTitle(R.string.wp_medicationrefill_pharmacyRequired);
        } else if (selectedDeliveryMethod.getPaymentMethods() == null) {
            // Don't open the payment method selection if the delivery method has no payment methods.
        } else {
            // Go to the payment method selection activity.
            openPaymentMethodSelection();
        }
    }

    /**
     * Open the screen for payment info selection.
     */
    private void openPaymentMethodSelection() {
        // Passes the pharmacy's payment ID and the current card's ID as a string, empty when there
        // is none. The result comes back under request code 2.
        Pharmacy selectedPharmacy = visiblePharmacies.get(selectedPharmacyIndex);
        String paymentCardId = selectedCard != null ? String.valueOf(selectedCard.getPaymentCardId()) : "";
        startActivityForResult(WebBillPaymentActivity.createRxRefillIntent(this, selectedPharmacy.getPaymentId(), paymentCardId), 2);
    }
    //endregion

    private void buildDeliveryMethods(List<Pharmacy> pharmacies) {
        // Appends to any existing list. Each type is added at most once, from the first pharmacy
        // that offers it.
        if (deliveryMethods == null) {
            deliveryMethods = new ArrayList<>();
        }

        List<DeliveryMethod.DeliveryMethodType> addDeliveryMethods = new ArrayList<>(Arrays.asList(DeliveryMethod.DeliveryMethodType.values()));

        // When free text is allowed, Pickup is always offered, even if no listed pharmacy has it.
        if (allowFreeTextPharmacy) {
            deliveryMethods.add(new DeliveryMethod(DeliveryMethod.DeliveryMethodType.Pickup));
            addDeliveryMethods.remove(DeliveryMethod.DeliveryMethodType.Pickup);
        }

        for (Pharmacy pharmacy : pharmacies) {
            for (DeliveryMethod supportedMethod : pharmacy.getDeliveryMethods()) {
                if (addDeliveryMethods.contains(supportedMethod.getDeliveryMethodType())) {
                    // Non-pickup methods are kept only when billing is unavailable. Either way the
                    // type is marked found, so later pharmacies cannot add it.
                    if (supportedMethod.getDeliveryMethodType() == DeliveryMethod.DeliveryMethodType.Pickup || !BillingUtils.isBillingAvailable()) {
                        deliveryMethods.add(supportedMethod);
                    }
                    addDeliveryMethods.remove(supportedMethod.getDeliveryMethodType());
                }

                if (addDeliveryMethods.size() == 0) {
                    // All delivery type methods have been found.
                    sortDeliveryMethods();
                    return;
                }
            }
        }

        sortDeliveryMethods();
    }

    /**
     * Sorts by the declaration order of the type enum, so index 0 is the earliest-declared type
     * present.
     */
    private void sortDeliveryMethods() {
        if (deliveryMethods == null) {
            return;
        }
        Collections.sort(deliveryMethods, new Comparator<DeliveryMethod>() {
            @Override
            public int compare(DeliveryMethod lhs, DeliveryMethod rhs) {
                return lhs.getDeliveryMethodType().compareTo(rhs.getDeliveryMethodType());
            }
        });
    }

    /**
     * Shows or hides all of the information elements on the page.
     *
     * @param shouldShowLoading true if should show loading icon, false if not.
     */
    private void showLoading(boolean shouldShowLoading) {
        if (shouldShowLoading) {
            loadingView.setVisibility(View.VISIBLE);
            bodyView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            bodyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the list of pharmacies to choose from.
     *
     * @param view
     */
    @SuppressLint("InflateParams")
    public void selectPharmacyList(View view) {
        // Nothing to show without pharmacies or free text.
        if (pharmacies.size() <= 0 && !allowFreeTextPharmacy) {
            return;
        }

        // Portrait is held while the dialog is open; onDismiss sets sensor orientation back.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.wp_med_pharmacy_list, null);

        builder.setInverseBackgroundForced(true);
        builder.setTitle(R.string.wp_medicationrefill_pharmacyselect);

        // Populate the visiblePharmacies array.
        if (visiblePharmacies == null || visiblePharmacies.isEmpty()) {
            filterPharmacies(selectedDeliveryMethod);
        }

        // With direct refill, free text is offered only while pickup is selected; without it,
        // whenever the server allows free text.
        boolean canAddFreeText = hasDirectRefill ? (allowFreeTextPharmacy && pickupSelected) : allowFreeTextPharmacy;
        pharmacyAdapter = new PharmacyAdapter(MedRefillActivity.this, R.layout.wp_med_pharmacy_row, visiblePharmacies, selectedPharmacyIndex, canAddFreeText);

        // Give the list a click handler.
        final ListView listView = dialogView.findViewById(R.id.medicationpharmacylist_list);
        listView.setAdapter(pharmacyAdapter);
        listView.setItemsCanFocus(true);
        // Scrolls the list so the selected row sits at the top.
        listView.setSelectionFromTop(selectedPharmacyIndex, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getPharmacyAdapter(MedRefillActivity.this).setSelectedIndex(position);
                getPharmacyAdapter(MedRefillActivity.this).notifyDataSetChanged();

                //verify it isn't the free text
                if (position < getVisiblePharmacies(MedRefillActivity.this).size()) {
                    // Only a changed selection calls selectPharmacy. Tapping the row that is
                    // already selected just closes the dialog and refreshes the display.
                    if (getSelectedPharmacyIndex(MedRefillActivity.this) != getPharmacyAdapter(MedRefillActivity.this).getSelectedIndex()) {
                        selectPharmacyAt(MedRefillActivity.this, getPharmacyAdapter(MedRefillActivity.this).getSelectedIndex(), getPharmacyAdapter(MedRefillActivity.this).getFreeTextPharmacy());
                        getPharmacyAdapter(MedRefillActivity.this).clearFreeText();
                    }
                    getPharmacyDialog(MedRefillActivity.this).dismiss();
                    refreshPharmacyDisplayFrom(MedRefillActivity.this);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Drops focus from the free-text field when the user starts dragging the list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    View curFocus = getCurrentFocus();
                    if (curFocus != null && curFocus instanceof EditText) {
                        curFocus.clearFocus();
                    }
                }
            }
        });

        builder.setPositiveButton(R.string.wp_generic_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Done commits the typed text. A free-text pharmacy or a changed selection is then
                // applied, and the typed entry is cleared.
                getPharmacyAdapter(MedRefillActivity.this).commitFreeText();
                if (getPharmacyAdapter(MedRefillActivity.this).hasFreeText() || getSelectedPharmacyIndex(MedRefillActivity.this) != getPharmacyAdapter(MedRefillActivity.this).getSelectedIndex()) {
                    selectPharmacyAt(MedRefillActivity.this, getPharmacyAdapter(MedRefillActivity.this).getSelectedIndex(), getPharmacyAdapter(MedRefillActivity.this).getFreeTextPharmacy());
                    getPharmacyAdapter(MedRefillActivity.this).clearFreeText();
                }
                getPharmacyDialog(MedRefillActivity.this).dismiss();
            }
        });

        builder.setNegativeButton(R.string.wp_generic_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel throws away typed text and keeps the previous selection.
                getPharmacyAdapter(MedRefillActivity.this).clearFreeText();
                getPharmacyDialog(MedRefillActivity.this).dismiss();
            }
        });

        builder.setView(dialogView);
        pharmacyDialog = builder.create();
        pharmacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal, by Done, Cancel or a row tap, resets the adapter and unlocks
                // orientation.
                getPharmacyAdapter(MedRefillActivity.this).reset();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });
        pharmacyAdapter.notifyDataSetChanged();
        pharmacyDialog.show();
        // Allow the free text field in the dialog to receive focus and show the keyboard.
        pharmacyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void bindViews() {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null) {
            return;
        }
        int bgColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);

        // The root, the section headers and the selectable values all take the organization's
        // branded colors.
        findViewById(R.id.medicationRefillRoot).setBackgroundColor(bgColor);

        // Get a reference to each field.
        medsHeaderView = findViewById(R.id.medicationrefill_medsheader);
        if (medsHeaderView != null) {
            medsHeaderView.setBackgroundColor(bgColor);
            // tintColor is read in initialize before this runs, so the color applied here is the
            // theme's tint.
            medsHeaderView.setTextColor(tintColor);
        }

        optionsHeaderView = findViewById(R.id.medicationrefill_optionsheader);

        if (optionsHeaderView != null) {
            optionsHeaderView.setBackgroundColor(bgColor);
            optionsHeaderView.setTextColor(tintColor);
        }

        loadingView = findViewById(R.id.medicationrefill_loading);

        medsTable = findViewById(R.id.medicationrefill_medsTable);

        pharmacyNameView = findViewById(R.id.medicationrefill_pharmacyName);
        if (pharmacyNameView != null) {
            pharmacyNameView.setTextColor(tintColor);
        }

        pickupTimeView = findViewById(R.id.medicationrefill_refillPickupTime);
        if (pickupTimeView != null) {
            pickupTimeView.setTextColor(tintColor);
        }

        commentsField = findViewById(R.id.medicationrefill_comments);

        requestButton = findViewById(R.id.medicationrefill_requestButton);
        // The click always goes to refillRequest, which validates the form before sending.
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refillRequest(v);
            }
        });

        bodyView = findViewById(R.id.medicationrefill_body);

        paymentMethodNameView = findViewById(R.id.medicationrefill_paymentMethodName);
        if (paymentMethodNameView != null) {
            paymentMethodNameView.setTextColor(tintColor);
        }

        //Initialize all the new card fields:
        paymentAmountView = findViewById(R.id.medicationrefill_paymentAmount);
        deliveryMethodView = findViewById(R.id.medicationrefill_refillDeliveryMethod);
        paymentMethodLayout = findViewById(R.id.medicationrefill_selectPaymentMethod);
        pickupTimeLayout = findViewById(R.id.medicationrefill_selectPickupTime);
        deliveryMethodLayout = findViewById(R.id.medicationrefill_selectDeliveryMethod);
        paymentAmountLayout = findViewById(R.id.medicationrefill_paymentAmountLayout);
        if (paymentAmountView != null) {
            paymentAmountView.setTextColor(tintColor);
        }
        deliverySeparator = findViewById(R.id.medicationrefill_rowSeparatorDeliveryMethod);
        paymentAmountSeparator = findViewById(R.id.medicationrefill_rowSeparatorPaymentAmount);
        paymentMethodSeparator = findViewById(R.id.medicationrefill_rowSeparatorPaymentMethod);
        pickupTimeSeparator = findViewById(R.id.medicationrefill_rowSeparatorPickupTime);

    }

    /**
     * Add each of the currently-selected medications to a table for the user to see the names.
     *
     * @param payMed true if should populate with payment information, false if not.
     */
    private void populateMedicationTable(boolean payMed) {
        LayoutInflater inflater = getLayoutInflater();
        TableRow tableRow;

        // Empty the medsTable so we can redraw it with the correct medications in it.
        medsTable.removeAllViews();

        // Find the med name for each medication and print it to the screen in a row.
        if (paymentInfo != null && payMed) {
            // The priced mode lists the orders from paymentInfo rather than medicationIds, yet
            // still reads refillComments by position, so both lists must be in the same order.
            ArrayList<MedRefillOrder> medOrders = paymentInfo.getMedicationRefillOrders();

            if (medOrders != null) {
                boolean showPrice = false;

                // The price column is filled only if at least one order has an estimated price.
                // Orders without one then show the no-amount string.
                for (MedRefillOrder medRefillOrder : medOrders) {
                    if (medRefillOrder.getEstimatedPrice() != null) {
                        showPrice = true;
                        break;
                    }
                }

                int counter = 0;
                for (MedRefillOrder medRefillOrder : medOrders) {
                    Medication med = MedicationMatcher.findMedication(medRefillOrder.getOrderId(), allMedications);

                    // Inflate the table row from XML.
                    tableRow = (TableRow) inflater.inflate(R.layout.wp_med_name_with_price, medsTable,
                            false);

                    // Get the medication name.
                    TextView medName = tableRow.findViewById(R.id.medname);
                    TextView medSubtext = tableRow.findViewById(R.id.medcommonname);
                    TextView medPrice = tableRow.findViewById(R.id.medprice);

                    setStyledText(medName, MedicationTextUtil.getMedicationDisplayName(med, this));

                    TextView commentView = tableRow.findViewById(R.id.medcomment);

                    String refillComment = refillComments.get(counter++);
                    if (TextUtil.isEmpty(refillComment)) {
                        commentView.setVisibility(View.GONE);
                    } else {
                        String commentFormat = getString(R.string.wp_medicationrefill_commentText, refillComment);
                        setStyledText(commentView, commentFormat);
                        commentView.setTypeface(null, Typeface.ITALIC);
                        commentView.setVisibility(View.VISIBLE);
                    }

                    String commonName = MedicationTextUtil.getMedicationSubtext(med, this);
                    if (!StringUtils.isNullOrWhiteSpace(commonName)) {
                        medSubtext.setVisibility(View.VISIBLE);
                        setStyledText(medSubtext, commonName);
                    } else {
                        medSubtext.setVisibility(View.GONE);
                    }

                    // Get med price.
                    if (showPrice) {
                        if (medRefillOrder.getEstimatedPrice() != null) {
                            setStyledText(medPrice,
                                    FormatterUtil.getFormattedCurrency(medRefillOrder.getEstimatedPrice()));
                        } else {
                            setStyledText(medPrice, getString(R.string.wp_billing_accountsummarynoamount));
                        }
                    }

                    medsTable.addView(tableRow);
                }
            }
        } else {
            // The plain mode lists medicationIds in order with name, subtext and comment, and
            // leaves the price view as inflated.
            int counter = 0;
            for (String medId : medicationIds) {
                Medication med = MedicationMatcher.findMedication(medId, allMedications);

                // Inflate the table row from XML.
                tableRow = (TableRow) inflater.inflate(R.layout.wp_med_name_with_price, medsTable,
                        false);

                // Get the medication name.
                TextView medName = tableRow.findViewById(R.id.medname);
                TextView medSubtext = tableRow.findViewById(R.id.medcommonname);

                setStyledText(medName, MedicationTextUtil.getMedicationDisplayName(med, this));

                TextView commentView = tableRow.findViewById(R.id.medcomment);
                String refillComment = refillComments.get(counter++);
                if (TextUtil.isEmpty(refillComment)) {
                    commentView.setVisibility(View.GONE);
                } else {
                    String commentFormat = getString(R.string.wp_medicationrefill_commentText, refillComment);
                    setStyledText(commentView, commentFormat);
                    commentView.setTypeface(null, Typeface.ITALIC);
                    commentView.setVisibility(View.VISIBLE);
                }

                String commonName = MedicationTextUtil.getMedicationSubtext(med, this);
                if (!StringUtils.isNullOrWhiteSpace(commonName)) {
                    medSubtext.setVisibility(View.VISIBLE);
                    setStyledText(medSubtext, commonName);
                } else {
                    medSubtext.setVisibility(View.GONE);
                }
                medsTable.addView(tableRow);
            }
        }
    }

    /**
     * Get correct DeliveryMethod from DeliveryMethods based on deliveryMethodType (enum)
     */
    private DeliveryMethod findDeliveryMethod(DeliveryMethod.DeliveryMethodType deliveryMethodType,
                                              Pharmacy selectedPharmacy) {
        // Returns the pharmacy's own delivery method of that type, which carries its payment
        // methods, or null when the pharmacy lacks the type.
        for (DeliveryMethod deliveryMethod : selectedPharmacy.getDeliveryMethods()) {
            if (deliveryMethod.getDeliveryMethodType() == deliveryMethodType) {
                return deliveryMethod;
            }
        }
        return null;
    }

    //region Accessors

    public static int getSelectedPharmacyIndex(MedRefillActivity medRefillActivity) {
        // Read by the pharmacy list handlers to tell whether the row the user picked differs from
        // the current selection.
        return medRefillActivity.selectedPharmacyIndex;
    }

    public static AlertDialog getDeliveryMethodDialog(MedRefillActivity medRefillActivity) {
        return medRefillActivity.deliveryMethodDialog;
    }

    public static DeliveryMethodAdapter getDeliveryMethodAdapter(MedRefillActivity medRefillActivity) {
        return medRefillActivity.deliveryMethodAdapter;
    }

    public static AlertDialog getPharmacyDialog(MedRefillActivity medRefillActivity) {
        return medRefillActivity.pharmacyDialog;
    }

    public static PharmacyAdapter getPharmacyAdapter(MedRefillActivity medRefillActivity) {
        return medRefillActivity.pharmacyAdapter;
    }

    public static ArrayList<Pharmacy> getVisiblePharmacies(MedRefillActivity medRefillActivity) {
        return medRefillActivity.visiblePharmacies;
    }

    public static MedicationRefillResponse getRefillResponse(MedRefillActivity medRefillActivity) {
        // Read by the refill callback, which may run through the accessors after the field was set
        // from the parsed reply.
        return medRefillActivity.refillResponse;
    }

    public static boolean isDirectRefillEnabled(MedRefillActivity medRefillActivity) {
        return medRefillActivity.hasDirectRefill;
    }

    public static void setPaymentInfo(MedRefillActivity medRefillActivity, MedRefillPaymentInfoResponse paymentInfoResponse) {
        medRefillActivity.paymentInfo = paymentInfoResponse;
    }

    public static void setRefillResponse(MedRefillActivity medRefillActivity, MedicationRefillResponse medicationRefillResponse) {
        medRefillActivity.refillResponse = medicationRefillResponse;
    }

    /**
     * Return to MedicationsActivity
     */
    public static void returnToMedications(MedRefillActivity medRefillActivity) {
        medRefillActivity.goToMedicationsScreen();
    }

    public static void selectPharmacyAt(MedRefillActivity medRefillActivity, int pharmacyIndex, Pharmacy pharmacy) {
        medRefillActivity.selectPharmacy(pharmacyIndex, pharmacy);
    }

    public static void openPaymentConfirmationFrom(MedRefillActivity medRefillActivity, PaymentResponse paymentResponse) {
        medRefillActivity.openPaymentConfirmation(paymentResponse);
    }

    /**
     * Updates the corresponding fields when a delivery method is selected.
     */
    public static void applyDeliveryMethodFrom(MedRefillActivity medRefillActivity, DeliveryMethod deliveryMethod) {
        medRefillActivity.applyDeliveryMethod(deliveryMethod);
    }

    /**
     * Applies the preferred pharmacies response.
     */
    public static void applyPharmacyResponseFrom(MedRefillActivity medRefillActivity, PharmacyPreferencesParser pharmacyResponse) {
        medRefillActivity.applyPharmacyResponse(pharmacyResponse);
    }

    /**
     * Merges data parsed from the refill response into the cached medications.
     */
    public static void mergeMedicationDetailsFrom(MedRefillActivity medRefillActivity, ArrayList<Medication> orders, ArrayList<Medication> historyItemList) {
        medRefillActivity.mergeMedicationDetails(orders, historyItemList);
    }

    /**
     * Sets request button enabled/disabled
     */
    public static void setRequestButtonEnabledFrom(MedRefillActivity medRefillActivity, boolean enabled) {
        medRefillActivity.setRequestButtonEnabled(enabled);
    }

    /**
     * Return true if payment is required; otherwise false
     */
    public static boolean isPaymentRequiredFor(MedRefillActivity medRefillActivity, boolean isPreAuthorization) {
        return medRefillActivity.isPaymentRequired(isPreAuthorization);
    }

    /**
     * Shows the selected pharmacy and updates the delivery section for the selected delivery method.
     */
    public static void refreshPharmacyDisplayFrom(MedRefillActivity medRefillActivity) {
        medRefillActivity.refreshPharmacyDisplay();
    }
    //endregion

    private void mergeMedicationDetails(ArrayList<Medication> orders, ArrayList<Medication> historyItemList) {
        // For each requested ID, looks for a match in the orders and then in the history items
        // through indexOf, which relies on Medication equality. A match's update instant, pending
        // status and remaining refills are copied.
        for (String medicationId : medicationIds) {
            Medication med = MedicationMatcher.findMedication(medicationId, allMedications);

            //Find an order or historyItem that corresponds to the medication
            Medication order = null;
            if (orders != null) {
                int i = orders.indexOf(med);
                if (i != -1) {
                    order = orders.get(i);
                }
            }

            if (order == null && historyItemList != null) {
                int i = historyItemList.indexOf(med);
                if (i != -1) {
                    order = historyItemList.get(i);
                }
            }

            if (order == null || med == null) {
                // The item was not in the list of order or refill history results, or the
                // medication was not found in the medsList.
                continue;
            }

            // update
            med.setLastUpdateInstant(order.getLastUpdateInstant());
            med.setRefillPendingStatus(order.getRefillPendingStatus());
            med.setHasPendingRefill(order.hasPendingRefill());
            med.setRefillsRemaining(order.getRefillsRemaining());

            // A pending refill makes the medication non-refillable; otherwise canRefill keeps its
            // value.
            if (med.hasPendingRefill()) {
                med.setCanRefill(false);
            }
        }

        // Writes the updated list back to the cache so other screens see the new refill state.
        if (allMedications != null) {
            MedicationCache.setMedications(allMedications);
        }
    }

    private void selectPharmacy(int pharmacyIndex, Pharmacy pharmacy) {
        // Indicate that this pharmacy has now been selected.
        selectedPharmacyIndex = pharmacyIndex;

        // Index -1 with no typed pharmacy clears the selection and disables the request.
        if (pharmacyIndex == -1 && pharmacy == null) {
            setResourceText(pharmacyNameView, R.string.wp_medicationrefill_select);
            setRequestButtonEnabled(false);
            return;
        }

        // A typed pharmacy or a user pharmacy skips the payment fetch and enables the request
        // directly.
        if (pharmacy != null || visiblePharmacies.get(pharmacyIndex).isUserPharmacy()) {
            if (pharmacy != null) {
                // A typed pharmacy is appended to both lists and selected at the last visible
                // index. For example, with three visible pharmacies it gets index 3.
                pharmacies.add(pharmacy);
                visiblePharmacies.add(pharmacy);
                selectedPharmacyIndex = visiblePharmacies.size() - 1;
                pharmacyAdapter.setSelectedIndex(selectedPharmacyIndex);

                // Update the text with the freeTextPharmacy's name.
                setStyledText(pharmacyNameView, pharmacy.getName());
            } else {
                // Update the text with the selected pharmacy's name.
                setStyledText(pharmacyNameView, visiblePharmacies.get(pharmacyIndex).getName());
            }

            setRequestButtonEnabled(true);
            return;
        } else {
            // A listed pharmacy under direct refill fetches payment info, whose reply refreshes
            // the display. Without direct refill, the display refreshes right away.
            if (hasDirectRefill) {
                requestPaymentInfo();
            } else {
                refreshPharmacyDisplay();
                setRequestButtonEnabled(true);
                return;
            }
        }
    }

    /**
     * Opens the pickup date picker.
     *
     * @param view The view that the user clicked to activate this method.
     */
    public void selectPickupDateTime(View view) {
        // Do not allow user to continue if they have not selected a pharmacy.
        if (selectedPharmacyIndex == -1) {
            // The date picker needs a pharmacy for its message, so it opens only after one is
            // selected.
            showMessageWithoutTitle(R.string.wp_medicationrefill_pharmacyRequired);
        } else {
            launchDatePicker(false);
        }
    }

    /**
     * The request sends the ordinal. For every constant, the ordinal equals the stored value given
     * the declaration order.
     */
    public enum PaymentWorkflow {
        other(0),
        ProfessionalBill(1),
        HospitalBill(2),
        EVisit(3),
        Copay(4),
        Auth(5),
        SBO(6),
        MedRefill(7);

        int value;

        PaymentWorkflow(int value) {
            this.value = value;
        }
    }
}
