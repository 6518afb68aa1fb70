package epic.mychart.android.library.medications;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A utility that houses functionality for producing display text for medications.
 */
public final class MedicationTextUtil
{
    private MedicationTextUtil()
    {
        //prevent instantiation
    }

    public static String getRefillText(Medication medication, Context context)
    {
        //Make sure that we have valid state on our objects.
        if(medication == null || context == null)
            return "";

        String refillText = medication.getRefillsRemaining();

        //Display an expired message if the prescription has expired
        if (medication.isExpired() && medication.getExpirationDate() != null)
        {
            //Build a displayable date and return the formatted string.
            String date = DateUtil.formatDateOfType(context, medication.getExpirationDate(), DateUtil.DateFormatType.LONG);
            return context.getString(R.string.wp_medicationbody_prescription_expired, date);
        }

        if (!StringUtils.isNullOrWhiteSpace(refillText))
        {
            //Make sure that the refillText contains only digits
            if (TextUtils.isDigitsOnly(refillText))
            {
                try
                {
                    int num = Integer.parseInt(refillText);
                    if (num == 0)   // Zero remaining refills
                    {
                        // Return the 0 refills remaining text. Use custom strings support to allow this string to be overridden
                        return CustomStrings.getStringValue(context, CustomStrings.StringType.RX_REFILL_BODY_NO_REFILLS_REMAINING);
                    }
                    else if (num == 1)  // One remaining refill
                    {
                        // Return the 1 refill remaining text. Use custom strings support to allow this string to be overridden
                        return CustomStrings.getStringValue(context, CustomStrings.StringType.RX_REFILL_BODY_ONE_REFILL_REMAINING);
                    }
                    else
                    {
                        // Return the refills remaining text. Use custom strings support to allow this string to be overridden
                        Map<String, String> map = new HashMap<>();
                        // The count is put under the NumberOfRefills key, e.g. 3 becomes "3".
                        map.put("NumberOfRefills", String.valueOf(num));
                        return CustomStrings.getFormattedString(context, CustomStrings.StringType.RX_REFILL_BODY_MULTIPLE_REFILL_REMAINING, map);
                    }
                }
                catch (NumberFormatException nfe)
                {
                    //we couldn't parse the refill text to an int. Set the formatted refill remaining text to the text coming from organization CS.
                    Map<String, String> map = new HashMap<>();
                    map.put("RefillText", refillText);
                    // Text with digits, like an overflowing number, gets the freetext format
                    // without the prefix. Other text gets the organization prefix.
                    if (refillText.matches(".*\\d+.*"))    //Refill text has digits- don't add prefix.
                    {
                        return context.getString(R.string.wp_medicationbody_freetext_refills, refillText);
                    }
                    else  //Refill text was entered but does not contain digits- add prefix.
                    {
                        //display free text.
                        return StringUtils.getBidiStringFromCustomStrings(context, IPEOrganization.OrganizationCustomString.RX_REFILL_BODY_REFILL_PREFIX, map);
                    }
                }
            }
            else
            {
                //display free text.
                Map<String, String> map = new HashMap<>();
                map.put("RefillText", refillText);
                return StringUtils.getBidiStringFromCustomStrings(context, IPEOrganization.OrganizationCustomString.RX_REFILL_BODY_REFILL_PREFIX, map);
            }
        }

        //The refill information is null or empty- display nothing.
        return "";
    }

    /**
     * Gets the subtext for the given medication: a patient friendly name if available, otherwise the
     * common brand name and/or dosage.
     *
     * @param medication the medication to get the subtext for.
     * @param context the context in which the drug object is being used.
     *
     * @return The subtext for display.
     */
    public static String getMedicationSubtext(Medication medication, Context context)
    {
        String subtext = "";

        //Make sure that we have valid state on our objects.
        if(medication != null && context != null)
        {
            // Use patient friendly names if it is available
            if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2016.PATIENT_FRIENDLY_NAME))
            {
                // Index 1 is the second friendly name. Index 0 is used as the display name in
                // getMedicationDisplayName.
                subtext = getPatientFriendlyName(medication.getPatientFriendlyNames(), 1, context);
            }

            // Falls back when the feature is off or the name at index 1 is missing or blank.
            if (StringUtils.isNullOrWhiteSpace(subtext)) // Either feature is unavailable or there is no patient friendly name, so use the original subtext
            {
                String commonBrandName = medication.getCommonBrandName();
                String dosage = medication.getDosageInfo();

                if (!StringUtils.isNullOrWhiteSpace(commonBrandName))
                {
                    if (!StringUtils.isNullOrWhiteSpace(dosage))
                    {
                        subtext = String.format(context.getString(R.string.wp_medications_subtext_commonnamewithdosage), commonBrandName, dosage);
                    }
                    else
                    {
                        subtext = String.format(context.getString(R.string.wp_medications_subtext_commonname), commonBrandName);
                    }
                }
                else if (!StringUtils.isNullOrWhiteSpace(dosage))
                {
                    subtext = dosage;
                }
            }
        }

        return subtext;
    }

    public static String getOrderInstructions(Medication medication, Context context)
    {
        if (medication == null || TextUtil.isEmpty(medication.getInstructions()))
        {
            return "";
        }

        // Anticoagulation orders wrap the instructions in a format string. Others return them as
        // is.
        if (medication.isAnticoagOrder())
        {
            return context.getString(R.string.wp_medications_anticoagulation_order_instructions, medication.getInstructions());
        }

        return medication.getInstructions();
    }

    /***
     * Binds the refill button and text for the given medication.
     * @param textView The textView of the button that needs to bind
     * @param medication The medication for refill
     * @param enable Enable state of the button
     * @param context Context that is used to retrieve proper resources values
     * @return True if button should be visible
     */
    public static boolean bindRefillButton(TextView textView, Medication medication, boolean enable, Context context, boolean hospitalPatient)
    {
        //Get the patient, if it's not null and the patient is admitted, display the message
        int textColorId = R.color.wp_general_dark_text_color;
        String buttonText = "";

        // The view is reset first because a recycled view may still hold text or a check mark from
        // another medication.
        textView.setText("");
        textView.setCompoundDrawablePadding(0);
        textView.setCompoundDrawablesRelative(null, null, null, null);

        MyChartPatient activePatient = ProxyUser.getActivePatient();
        //Prescriptions from an external org are not affected by the admitted state
        if (((activePatient != null && activePatient.isAdmitted()) || hospitalPatient) && !medication.getOrganization().isExternal())
        {
            buttonText = CustomStrings.getStringValue(context, CustomStrings.StringType.RX_REFILL_ERROR_ADMITTED);
            textColorId = R.color.wp_DisabledButtonColor;
        }
        else if (medication.isWaitingForInsuranceAuthorization())
        {
            //User cannot refill this medication. Rx may need authorization.
            buttonText = context.getString(R.string.wp_medicationbody_pendAuthorizationStatus);
        }
        else if(medication.hasPendingRefill())
        {
            //Get the resource ID for the appropriate refill text.
            Medication.WPMedicationRefillStatus status = medication.getRefillPendingStatus();
            // The check mark is shown only for ready and dispensed statuses, the same pair that
            // gets the pickup text and refill color.
            if (status == Medication.WPMedicationRefillStatus.kWPMedRefillReadyForDispense || status == Medication.WPMedicationRefillStatus.kWPMedRefillDispensed)
            {
                int pickupDimension = Math.round(context.getResources().getDimension(R.dimen.wp_med_pickup_checkmark_size));
                Drawable checkMark = AppCompatResources.getDrawable(context, R.drawable.wp_messagetask_complete);
                checkMark.setBounds(0, 0, pickupDimension, pickupDimension);
                textView.setCompoundDrawablePadding(Math.round(context.getResources().getDimension(R.dimen.wp_general_padding_half)));
                textView.setCompoundDrawablesRelative(checkMark, null, null, null);
            }

            buttonText = context.getString(getRefillInfoTextResId(medication));
            textColorId = getRefillTextColorResId(medication);
        }
        else if(enable && medication.getCanRefill() && !medication.getOrganization().isExternal())
        {
            buttonText = CustomStrings.getStringValue(context, CustomStrings.StringType.RX_REFILL_BUTTON_TEXT_ENABLED);
        }

        // If we've gotten to this point and either we have no text or we have the hasPendingUpdate text then we void out any
        // previous text and we disable the button.
        if(enable && (StringUtils.isNullOrWhiteSpace(buttonText) || medication.hasPendingUpdate()))
        {
            buttonText = CustomStrings.getStringValue(context, CustomStrings.StringType.RX_REFILL_BUTTON_TEXT_DISABLED);
            textColorId = R.color.wp_DisabledButtonColor;
        }

        if(!StringUtils.isNullOrWhiteSpace(buttonText))
        {
            textView.setText(buttonText);
            textView.setTextColor(ColorUtil.getColorOrBlack(context, textColorId));
        }

        // True when some text was set, meaning the caller should show the button.
        return !StringUtils.isNullOrWhiteSpace(buttonText);
    }

    // Check if the medication has 0 remaining refills.
    public static boolean hasZeroRefills(Medication medication)
    {
        String refillText = medication.getRefillsRemaining();

        if (StringUtils.isNullOrWhiteSpace(refillText))
        {
            // No refill text- not treated as 0 refills remaining.
            return false;
        }

        // Check the refill text to see if there are 0 remaining refills.
        if (TextUtils.isDigitsOnly(refillText))
        {
            try
            {
                int num = Integer.parseInt(refillText);
                // Only an exact parsed zero counts. Non-digit or overflowing text never counts as
                // zero refills.
                if (num == 0)   // Zero remaining refills -> can't refill.
                {
                    return true;
                }
            }
            catch (NumberFormatException nfe)
            {
                return false;
            }
        }

        return false;
    }

    private static int getRefillInfoTextResId(Medication medication)
    {
        switch (medication.getRefillPendingStatus())
        {
            case kWPMedRefillReadyForDispense:
            case kWPMedRefillDispensed:
                return R.string.wp_medicationrefill_refillInfoTextReadyForPickup;
            case kWPMedRefillSent:
                return R.string.wp_medicationrefill_refillInfoTextWaitForApproval;
            default:
                return R.string.wp_medicationrefill_refillInfoTextFillInProgress;
        }
    }

    private static int getRefillTextColorResId(Medication medication)
    {
        switch (medication.getRefillPendingStatus())
        {
            case kWPMedRefillReadyForDispense:
            case kWPMedRefillDispensed:
                return R.color.wp_refilltextcolor;
            default:
                return R.color.wp_general_dark_text_color;
        }
    }

    /**
     * Gets the display name of a delivery method
     * @param deliveryMethodType The delivery method used for the prescription refill
     * @param context The Context used to get the delivery method type string
     * @return The delivery method string specified by internal resources
     */
    public static String getDeliveryMethodName(Context context, DeliveryMethod.DeliveryMethodType deliveryMethodType)
    {
        // Unlisted types map to "", which makes DeliveryMethodAdapter hide their row.
        switch(deliveryMethodType)
        {
            case Pickup:
                return context.getResources().getString(R.string.wp_medicationrefill_deliveryMethodPickUp);
            case Courier:
                return context.getResources().getString(R.string.wp_medicationrefill_deliveryMethodCourier);
            case Mail:
                return context.getResources().getString(R.string.wp_medicationrefill_deliveryMethodMailOrder);
            default:
                return "";
        }
    }

    /*
     * Gets the formatted patient friendly name at the given index
     * @param patientFriendlyNames The list of patient friendly names
     * @param index The index of the name in the list of patient friendly names
     * @param context The calling context object
     * @return The formatted name, or null if the index is out of range
     */
    public static String getPatientFriendlyName(ArrayList patientFriendlyNames, int index, Context context) {
        // A negative index is not guarded against and would throw from get().
        if (index < patientFriendlyNames.size())
        {
            PatientFriendlyName patientFriendlyName = (PatientFriendlyName)patientFriendlyNames.get(index);
            // Type codes "1" and "2" get their own formats. Any other type returns the raw name.
            if (patientFriendlyName.getType().equals("1")) {          // Common brand names receive special formatting based on being a common brand name:
                return context.getString(R.string.wp_medications_common_name, patientFriendlyName.getName());
            } else if (patientFriendlyName.getType().equals("2")) {   // Generic as the prefix ("Generic: ...")
                return context.getString(R.string.wp_medications_generic_name, patientFriendlyName.getName());
            }
            else                                                      // Other patient friendly name types use the name as is
            {
                return patientFriendlyName.getName();
            }
        }

        return null;
    }

    /**
     * Gets the common name of the given medication: its second patient friendly name (the first is
     * its display name), or null when there is none.
     */
    public static String getCommonName(Medication medication, Context context)
    {
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2016.PATIENT_FRIENDLY_NAME))
        {
            return getPatientFriendlyName(medication.getPatientFriendlyNames(), 1, context);
        }
        return null;
    }

    /**
     * Gets a display name for the given medication.
     */
    public static String getMedicationDisplayName(Medication medication, Context context)
    {
        String name = "";

        // Use the patient friendly name if supported.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2016.PATIENT_FRIENDLY_NAME) && medication.getPatientFriendlyNames().size() > 1)
        {
            name = MedicationTextUtil.getPatientFriendlyName(medication.getPatientFriendlyNames(), 0, context);
        }

        // If a name wasn't determined via a patient friendly name, use product name.
        if (StringUtils.isNullOrWhiteSpace(name))
        {
            name = medication.getProductName();
        }

        // If a name is still empty, use medication name.
        if (StringUtils.isNullOrWhiteSpace(name))
        {
            name = medication.getName();
        }

        return name;
    }
}
