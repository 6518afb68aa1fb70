/*
 * Shows the details of one medication passed in an intent: its names, prescription number, source
 * organization, refill status and button, pharmacy contact, instructions, prescriber and warning
 * cards. onPostLoginCreate reads the medication and refill permissions from the intent and the
 * active person, then initialize caches the views and calls showMedication, which fans out to the
 * refill, pharmacy and warning helpers. Those helpers read the cached view fields and the
 * medication, canRefill, admittedForRefill, happyTogetherEnabled and iconSize fields, so both
 * onPostLoginCreate and the view caching in initialize must have run before showMedication. The
 * refill button opens the refill list for this medication.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.AuditLogManager;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.ViewUtil;

import java.util.Date;

/**
 * An activity representing the view of a single medication
 */
public class MedicationBodyActivity extends TitledMyChartActivity {
    //member variables
    //////////////////

    private Medication medication;
    /**
     * Read from an intent extra; Bundle.getBoolean gives false when the extra is absent, as it is
     * in intents built by createIntent. When true, the refill button is shown disabled.
     */
    private boolean admittedForRefill;
    /**
     * Starts as the MEDSREFILL security point of the active person and is forced false for
     * external medications when HAPPY_TOGETHER is available; it both limits the button binding and
     * hides the refill frame.
     */
    private boolean canRefill;
    /**
     * Whether HAPPY_TOGETHER is available; it decides whether external medications lose refill
     * rights and which duplicate-warning wording is used.
     */
    private boolean happyTogetherEnabled;

    // UI elements
    private LinearLayout warningsHolder;
    private ProviderImageView prescriberImage;
    private TextView prescribedDateView;
    private TextView refillsView;
    private View pharmacyLayout;
    private TextView receivedFromView;
    private ImageView externalDataIcon;
    /**
     * Pixel size for the refill, call and directions icons, read once in onPostLoginCreate; the
     * warning help icons use their own size.
     */
    private int iconSize;

    //public static methods
    ///////////////////////
    //This Activity does not use navigation
    public static Intent makeIntent(Context context, String argument, int value) {
        return null;
    }

    /**
     * The intent that opens the details of a medication for the patient at the given index.
     */
    public static Intent createIntent(Context context, Medication medication, int patientIndex) {
        // The medication travels as a parcelable under the key Medication, the same key
        // onPostLoginCreate reads back.
        Intent intent = new Intent(context, MedicationBodyActivity.class);
        intent.putExtra("Medication", medication);
        intent.putExtra(".medications.MedicationBodyActivity#patientIndex", patientIndex);
        return intent;
    }

    //methods
    /////////

    /**
     * The view of the activity
     *
     * @return The layout resource ID for the view of this page.
     */
    @Override
    public int getLayoutResource() {
        return R.layout.wp_med_medication_body;
    }

    /**
     * Loads the Medication details.
     */
    @Override
    public void onPostLoginCreate(Bundle savedInstanceState) {
        super.onPostLoginCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Requires the intent to carry extras holding a Medication parcelable, as createIntent
        // builds them.
        medication = extras.getParcelable("Medication");
        canRefill = MyChartPerson.hasSecurityPoint("MEDSREFILL", ProxyUser.getActivePerson());
        admittedForRefill = extras.getBoolean(".medications.MedicationBodyActivity#isAdmittedForMedRefill");
        happyTogetherEnabled = ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER);

        // Filling in an organization here lets later code call getOrganization().isExternal() on
        // the medication field without null checks.
        if (medication.getOrganization() == null) {
            // Default to a local organization when none was passed
            OrganizationInfo organizationInfo = new OrganizationInfo();
            organizationInfo.setExternalFromText("false");
            medication.setOrganization(organizationInfo); // set it to be local
        }
        // This only affects canRefill; updateRefillSection separately hides the button frame for
        // any external organization, whether or not the feature is available.
        if (happyTogetherEnabled && medication.getOrganization().isExternal()) {
            // External medications cannot be refilled here
            canRefill = false;
        }

        // Audit the viewing of the medication details
        AuditLogManager.log(new AuditLogEntry(AuditUtil.LogType.Medication, AuditUtil.CommandActionType.Get, "medication details"));

        // Store the pixel value for the icon size
        iconSize = (int) getResources().getDimension(R.dimen.wp_textview_icon_size);
    }

    /**
     * Nothing is saved, and loadState restores nothing; onPostLoginCreate rebuilds everything from
     * the intent.
     */
    @Override
    public void saveState(Bundle outState) {
    }

    /**
     * Chooses between refill text alone in refillsView, refill text as subtext under a refill
     * button, or a button alone, and hides the whole refill container when there is neither text
     * nor button. bindRefillButton is asked to bind the button only when there is no refill text
     * and the person can refill, and its return value says whether a button was bound.
     */
    private void updateRefillSection(Medication medication) {
        View refillContainer = findViewById(R.id.wp_medicationbody_refilltextcontainer);
        TextView refillsSubTextView = (TextView) findViewById(R.id.wp_medicationbody_refills_subtext);

        String refillText = MedicationTextUtil.getRefillText(medication, this);
        boolean hasRefillsText = !StringUtils.isNullOrWhiteSpace(refillText);
        boolean hasRefillButton = MedicationTextUtil.bindRefillButton(refillsView, medication, !hasRefillsText && canRefill, this, admittedForRefill);

        // With a button, the text goes on the subtext line; without one, it replaces refillsView's
        // text and is colored with the notification color when refills are exhausted or the
        // medication has expired with a known expiration date.
        if (hasRefillsText) {
            if (hasRefillButton) {
                refillsSubTextView.setVisibility(View.VISIBLE);
                refillsSubTextView.setText(refillText);
            } else {
                refillsView.setText(refillText);

                if (MedicationTextUtil.hasZeroRefills(medication) || (medication.isExpired() && medication.getExpirationDate() != null)) {
                    refillsView.setTextColor(ColorUtil.getColorOrBlack(this, R.color.wp_notification));
                } else {
                    refillsView.setTextColor(ColorUtil.getColorOrBlack(this, R.color.wp_refilltextcolor));
                }
            }
            // Forces the frame branch below so the container stays visible whenever there is
            // refill text; the frame itself may still be hidden there.
            hasRefillButton = true;
        }

        // Get/Set refill button
        if (hasRefillButton) {
            View parentView = findViewById(R.id.wp_medicationbody_refillsframe);
            TextView refillButton = (TextView) findViewById(R.id.wp_medicationbody_refillbutton_text);
            // The button text takes the organization's tint color when a theme exists; otherwise
            // the layout color stays.
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                refillButton.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            }
            // Hide the refill button if they can't refill
            if (!canRefill || this.medication.getOrganization().isExternal()) {
                parentView.setVisibility(View.GONE);
            } else {
                // Disabled when the active patient is admitted, when the intent flagged an
                // admission, or when the medication itself cannot be refilled; && binds tighter
                // than ||, so the null check only guards the isAdmitted call. A disabled button
                // gets the disabled text and a gray icon; an enabled one gets the enabled text and
                // a tinted icon, but only when a theme exists.
                MyChartPatient activePatient = ProxyUser.getActivePatient();
                if (activePatient != null && activePatient.isAdmitted() || admittedForRefill || !medication.getCanRefill()) {
                    refillButton.setText(CustomStrings.getStringValue(this, CustomStrings.StringType.RX_REFILL_BUTTON_TEXT_DISABLED));
                    ViewUtil.setIconWithColor(this, refillButton, R.drawable.wp_icon_refresh_alt, iconSize, ColorUtil.getColorOrBlack(this, R.color.wp_DisabledButtonColor));
                    parentView.setEnabled(false);
                    refillButton.setEnabled(false);
                } else {
                    refillButton.setText(CustomStrings.getStringValue(this, CustomStrings.StringType.RX_REFILL_BUTTON_TEXT_ENABLED));
                    if (theme != null) {
                        int refillButtonIconColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
                        ViewUtil.setIconWithColor(this, refillButton, R.drawable.wp_icon_refresh_alt, iconSize, refillButtonIconColor);
                    }
                    parentView.setEnabled(true);
                    refillButton.setEnabled(true);
                }
            }
        } else {
            // Reached only when there is neither refill text nor a bound button.
            refillContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the organization name and the external-data icon for external medications and hides
     * both for local ones; a null organization leaves both views as the layout set them, though
     * onPostLoginCreate fills in a local organization when it is missing.
     */
    private void showReceivedFrom(OrganizationInfo orgInfo) {
        if (orgInfo == null) {
            return;
        }

        boolean isExternal = orgInfo.isExternal();
        if (isExternal) {
            // Get the external org
            String externalFrom = orgInfo.getOrganizationName();

            // If an external org exists, show the received from banner on the screen
            receivedFromView.setText(externalFrom);
            receivedFromView.setVisibility(View.VISIBLE);
            externalDataIcon.setVisibility(View.VISIBLE);
        } else {
            receivedFromView.setVisibility(View.GONE);
            externalDataIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the approved line as the long-format ordering date plus the provider, or only the
     * provider when there is no date, and then shows or hides the prescriber image.
     */
    private void showApprovedDate(Date orderingDate) {
        if (orderingDate != null) {
            prescribedDateView.setText(getString(R.string.wp_medicationbody_approved_on_date, DateUtil.formatDateOfType(MedicationBodyActivity.this, orderingDate, DateUtil.DateFormatType.LONG), medication.getProvider()));
        } else {
            // No ordering date, just show who approved it
            prescribedDateView.setText(getString(R.string.wp_medicationbody_approved_by, medication.getProvider()));
        }
        showPrescriber(prescriberImage);
    }

    /**
     * Updates the given view but loads the image from the medication field; the view is hidden
     * when canLoadImage returns false.
     */
    private void showPrescriber(ProviderImageView prescriberImage) {
        // Show or hide the prescriber image for prescribed medications
        if (ProviderImageView.canLoadImage(medication)) {
            prescriberImage.setVisibility(View.VISIBLE);
            prescriberImage.loadImage(this.medication, medication.getProvider());
        } else {
            prescriberImage.setVisibility(View.GONE);
        }
    }

    /**
     * Show the details of the medication on the UI
     */
    private void showMedication(Medication medication) {
        // Show the product display name
        TextView productName = (TextView)findViewById(R.id.wp_medicationbody_productname);
        productName.setText(MedicationTextUtil.getMedicationDisplayName(medication, this));

        // Show the common name so long there is one
        String commonNameText = MedicationTextUtil.getCommonName(medication, this);
        TextView commonName = findViewById(R.id.wp_medicationbody_commonname);
        if(!StringUtils.isNullOrWhiteSpace(commonNameText)) {
            commonName.setText(commonNameText);
        } else {
            commonName.setVisibility(View.GONE);
        }

        // Show the prescription number
        TextView prescriptionNumber = (TextView)findViewById(R.id.wp_medicationbody_prescriptionnumber);
        TextViewUtil.setLabelOrHide(prescriptionNumber, medication.getPrescriptionNumber(), getString(R.string.wp_medicationbody_rxlabel, medication.getPrescriptionNumber()));

        // Uses the medication field's organization, which onPostLoginCreate filled in, rather than
        // the parameter; when called from initialize both are the same object.
        showReceivedFrom(this.medication.getOrganization());

        // A medication cannot be refilled if the active patient is admitted
        // Show the refill section
        updateRefillSection(medication);

        // Show the pharmacy information
        showPharmacy(medication);

        // Color the product name with the header text color
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null) {
            productName.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        // Show any warnings for this medication
        showWarnings(medication);
    }

    /**
     * Shows the pharmacy information (phone number, address, etc)
     */
    private void showPharmacy(Medication medication) {
        //Get a reference to the pharmacy
        Pharmacy pharmacy = medication.getPharmacy();

        //See if we have pharmacy info
        if(pharmacy != null) {
            // Show the pharmacy name
            TextView pharmacyName = (TextView)findViewById(R.id.wp_medicationbody_pharmacyname);
            // Name, phone and address are each hidden on their own when blank, and the whole
            // section is hidden at the end if all three are missing.
            TextViewUtil.setTextOrHide(pharmacyName, pharmacy.getName());

            //Show the pharmacy phone number
            TextView pharmacyPhone = (TextView)findViewById(R.id.wp_medicationbody_pharmacyphone);

            final View callButton = findViewById(R.id.wp_medicationbody_pharmacycallbutton);
            TextView callText = (TextView) callButton.findViewById(R.id.wp_medicationbody_pharmacycalltext);

            final String phoneNumber = pharmacy.getPhoneNumber();
            // The number text and the call button dial the same captured number, each after a
            // press animation; the call icon is tinted only when a theme exists.
            if (!StringUtils.isNullOrWhiteSpace(phoneNumber)) {
                IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                if (theme != null) {
                    int phoneIconColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
                    ViewUtil.setIconWithColor(this, callText, R.drawable.wp_icon_call, iconSize, phoneIconColor);
                }
                pharmacyPhone.setText(phoneNumber);
                InstrumentationCallbacks.setOnClickListenerCalled(pharmacyPhone, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewUtil.playPressAnimation(view);
                        TextViewUtil.callPhoneNumber(MedicationBodyActivity.this, phoneNumber);
                    }
                });
                InstrumentationCallbacks.setOnClickListenerCalled(callButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewUtil.playPressAnimation(view);
                        TextViewUtil.callPhoneNumber(MedicationBodyActivity.this, phoneNumber);
                    }
                });
            } else {
                pharmacyPhone.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);
            }

            //Show the pharmacy address
            TextView pharmacyAddress = (TextView)findViewById(R.id.wp_medicationBody_pharmacydirection);
            final View directionButton = findViewById(R.id.wp_medicationbody_pharmacydirectionbutton);
            TextView directionText = (TextView) directionButton.findViewById(R.id.wp_medicationbody_pharmacydirectiontext);
            String address = pharmacy.getAddress();
            // The displayed address has its carriage returns removed, but the map is opened with
            // the unmodified pharmacy.getAddress() value.
            if (!StringUtils.isNullOrWhiteSpace(address)) {
                IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                if (theme != null) {
                    int phoneIconColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
                    ViewUtil.setIconWithColor(this, directionText, R.drawable.wp_icon_directions, iconSize, phoneIconColor);
                }
                pharmacyAddress.setText(TextUtil.removeCarriageReturns(address));
                InstrumentationCallbacks.setOnClickListenerCalled(pharmacyAddress, new View.OnClickListener() {
                    @Override
                    public void onClick(View textView) {
                        ViewUtil.playPressAnimation(textView);
                        TextViewUtil.openMap(MedicationBodyActivity.this, pharmacy.getAddress(), null, textView);
                    }
                });
                InstrumentationCallbacks.setOnClickListenerCalled(directionButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewUtil.playPressAnimation(view);
                        TextViewUtil.openMap(MedicationBodyActivity.this, pharmacy.getAddress(), null, view);
                    }
                });
            } else {
                pharmacyAddress.setVisibility(View.GONE);
                directionButton.setVisibility(View.GONE);
            }

            // Now, check to see if we're displaying a phone number or address. If neither
            // is present and the pharmacy name is also absent, we'll hide the entire section
            if (StringUtils.isNullOrWhiteSpace(pharmacy.getName()) && pharmacyAddress.getVisibility() == View.GONE && pharmacyPhone.getVisibility() == View.GONE) {
                pharmacyLayout.setVisibility(View.GONE);
            }
        } else {
            // If there is no Pharmacy to show, hide the entire Pharmacy section
            pharmacyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a warning card using warningsHolder only for its layout params, without attaching
     * it, so the caller adds it. With an explanation, two spaces are appended to the text and a
     * tinted help icon span covers the last one, leaving a single space before the icon; for the
     * text "Note" the builder is 6 characters long and the span covers index 5 to 6. Tapping that
     * card shows the explanation in a dialog; without an explanation the card shows plain text and
     * has no click handler.
     */
    private View createWarningView(LayoutInflater inflater, final String text, final String explanation) {
        CardView warningCard = (CardView) inflater.inflate(R.layout.wp_med_body_warnings, warningsHolder, false);
        TextView warningTitle = (TextView) warningCard.findViewById(R.id.wp_medicationbody_warningtext);

        if(!StringUtils.isNullOrWhiteSpace(explanation)) {
            SpannableStringBuilder textBuilder = new SpannableStringBuilder();
            Drawable helpIcon = AppCompatResources.getDrawable(this, R.drawable.wp_icon_help);
            // A local size for the small help icon, separate from the iconSize field; the bounds
            // must be set because the ImageSpan sizes itself from the drawable's bounds.
            int iconSize = getResources().getDimensionPixelSize(R.dimen.wp_general_row_icon_small_size);
            helpIcon.setBounds(0, 0, iconSize, iconSize);
            UiUtil.colorifyDrawable(helpIcon, ColorUtil.getColorOrBlack(this, R.color.wp_text_tertiary));
            ImageSpan helpIconSpan = new ImageSpan(helpIcon, DynamicDrawableSpan.ALIGN_BASELINE);

            textBuilder.append(text);
            textBuilder.append("  ");
            textBuilder.setSpan(helpIconSpan, textBuilder.length()-1, textBuilder.length(), 0);
            warningTitle.setText(textBuilder);
            InstrumentationCallbacks.setOnClickListenerCalled(warningCard, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.showMessageDialog(MedicationBodyActivity.this, explanation);
                }
            });
        } else {
            warningTitle.setText(text);
        }

        return warningCard;
    }

    /**
     * Hands this medication to the refill list under the SelectMedication key.
     */
    private void openRefillList() {
        Intent refillIntent = new Intent(this, MedRefillListActivity.class);
        refillIntent.putExtra("SelectMedication", medication);
        startActivity(refillIntent);
    }

    /**
     * Besides the warning cards, this also fills the instructions, prior-auth and prescriber
     * sections. A pending update hides the pharmacy, instructions and prescriber cards and adds
     * only a pending-update warning with help; otherwise it may add a future-start warning, then
     * fills the instructions, prior auth and the approved or documented line. The
     * possible-duplicate warning is checked in both cases and added after any other warning, so
     * the cards stack in that order.
     */
    private void showWarnings(final Medication medication) {
        LayoutInflater inflater = getLayoutInflater();

        View instructionsCard = findViewById(R.id.wp_medicationbody_instructionscard);
        View priorAuth = findViewById(R.id.wp_medicationbody_priorauthhelp);
        
        if (medication.hasPendingUpdate()) {
            pharmacyLayout.setVisibility(View.GONE);
            instructionsCard.setVisibility(View.GONE);
            findViewById(R.id.wp_medicationbody_prescribercard).setVisibility(View.GONE);

            View pendUpdateWarning = createWarningView(inflater, getString(R.string.wp_medicationbody_pendUpdateWarning), getString(R.string.wp_medicationbody_pendUpdateHelp));
            warningsHolder.addView(pendUpdateWarning);
        } else {
            // A future start date hides the pharmacy and adds a dated warning without help, unless
            // the medication asks to ignore future start dates; the date is compared with the
            // device's current time.
            if(!medication.isIgnoreFutureStartDate()) {
                //Is this medication important enough to warn the user about it?  If the start date is in the future, yes!
                if (medication.getStartDate() != null && medication.getStartDate().after(new Date())) {
                    pharmacyLayout.setVisibility(View.GONE);

                    //Format the future start date
                    final String futureDateString = DateUtil.formatDateOfType(this, medication.getStartDate(), DateUtil.DateFormatType.LONG);

                    //Add a card with the future start date warning
                    final View futuredateWarning = createWarningView(inflater, getString(R.string.wp_medicationbody_futureStartDateWarning, futureDateString), null);
                    warningsHolder.addView(futuredateWarning);
                }
            }

            TextViewUtil.setTextOrHideContainer(findViewById(R.id.wp_medicationbody_instructionscard), (TextView) findViewById(R.id.wp_medicationbody_instructions),
                    MedicationTextUtil.getOrderInstructions(medication, this));

            //If the medication requires a prior auth, show the need for prior auth help section
            if (medication.isWaitingForInsuranceAuthorization()) {
                // Only ever made visible here; when no authorization is pending, the section keeps
                // the visibility set by the layout.
                priorAuth.setVisibility(View.VISIBLE);
            }

            // Show the approved on date and prescriber (or "documented on" date and patient)
            Date orderingDate = null;
            // orderingDate stays null when the medication has none, which selects the approved-by
            // text without a date.
            if (medication.getOrderingDate() != null) {
                orderingDate = medication.getOrderingDate();
            }

            // Patient-reported medications show a documented-by line instead of an approved date;
            // any other reported type, or none, shows the approved line.
            if (medication.getReportedType() != null) {
                switch (medication.getReportedType()) {
                    case kWPMedReportedPatient:
                        prescribedDateView.setText(getString(R.string.wp_medicationbody_documented_by, medication.getProvider()));
                        showPrescriber(prescriberImage);
                        break;
                    default:
                        showApprovedDate(orderingDate);
                        break;
                }
            } else {
                showApprovedDate(orderingDate);
            }
        }

        //If the medication is a possible duplicate, give a warning
        if (medication.isPossibleDuplicate()) {
            // The community wording is used when HAPPY_TOGETHER is available; both wordings share
            // one explanation.
            int warningResId = happyTogetherEnabled ? R.string.wp_medicationbody_community_possibleduplicate_warning :
                    R.string.wp_medicationbody_possibleduplicate_warning;
            View duplicateWarning = createWarningView(inflater, getString(warningResId), getString(R.string.wp_medicationbody_possibleduplicate_explanation));
            warningsHolder.addView(duplicateWarning);
        }
    }

    @Override
    public void initialize() {
        // The title is the medications list feature name, not the medication's own name.
        setTitle(BaseFeatureType.MEDICATIONS_LIST.getName(this));

        //Hold on to some views for later use
        warningsHolder = (LinearLayout)findViewById(R.id.wp_medicationbody_warningsholder);
        // The show helpers read these fields, so they must be cached before showMedication runs at
        // the end.
        prescribedDateView = (TextView)findViewById(R.id.wp_medicationbody_prescribeddate);
        prescriberImage = (ProviderImageView) findViewById(R.id.wp_medicationbody_prescriberimage);
        refillsView = (TextView) findViewById(R.id.wp_medicationbody_refills);
        pharmacyLayout = findViewById(R.id.wp_medicationbody_pharmacylayout);
        receivedFromView = (TextView) findViewById(R.id.wp_medication_received_from);
        externalDataIcon = (ImageView) findViewById(R.id.wp_external_data_icon);

        //Color the background
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null){
            findViewById(R.id.wp_medicationbody_container).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        //Show the medication
        showMedication(medication);
    }

    /**
     * The screen is built only from the intent's medication, so these content and retained-state
     * hooks do nothing and report no loaded content.
     */
    @Override
    public void onContentReady() {

    }

    @Override
    public void onContentUnavailable() {

    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    @Override
    public boolean handleRetainedObject(Object retainedObject) {
        return false;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
    }

    /**
     * Plays the press animation, then opens the refill list for this medication.
     */
    public void onRefillButtonClick(View view) { ViewUtil.playPressAnimation(view);
        openRefillList();
    }
}
