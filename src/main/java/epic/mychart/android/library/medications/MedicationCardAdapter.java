/*
 * Shows each Medication in a list as a card with its name, dosage, refill status, warnings and an
 * optional refill button. createViewHolder looks up the card's child views and styles the button
 * with the current organization's theme, and bindMedication fills those views for each position.
 * The adapter keeps the whole medication list and the active patient, which is read once in the
 * constructor. Tapping refill stores that list in MedicationCache and then opens
 * MedRefillListActivity with the chosen medication. Whether the patient is admitted, together with
 * readOnly and refillEnabled, decides the refill text colors and whether the button is shown.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.InflatingArrayAdapter;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.utilities.ColorHelper;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;
import java.util.Date;

class MedicationCardAdapter extends InflatingArrayAdapter {
    /**
     * When false, the refill button stays hidden on every card, whatever the medication itself
     * allows.
     */
    private final boolean refillEnabled;
    /**
     * The same list instance given to the superclass; every refill tap puts it into
     * MedicationCache so the refill screen can reach all the medications, not just the tapped one.
     */
    private ArrayList medications;
    /**
     * A null patient counts as not admitted in every check below.
     */
    private WpPatient patient;
    /**
     * When true, the refill button is hidden and the refill text takes the plain dosage color, the
     * same treatment an admitted patient gets.
     */
    private final boolean readOnly;

    /**
     * Holds the card's child views so binding doesn't search the layout again; only
     * createViewHolder fills it.
     */
    public class ViewHolder {
        ImageView infoIcon;
        TextView medNameText;
        TextView dosageText;
        TextView refillText;
        TextView instructionText;
        View refillButton;

        private ViewHolder() {
        }
    }

    @Override
    public void bindViewHolder(int position, Object item, Object holder, Context context) {
        // Every list item is cast to Medication, so any other type throws ClassCastException here.
        bindMedication(position, (Medication) item, holder, context);
    }

    public void bindMedication(int position, final Medication medication, Object holder, final Context context) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The listener is replaced on every bind, so a recycled card opens the refill screen for
        // the medication it shows now rather than an earlier one.
        viewHolder.refillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache is filled before the activity starts, so the list is in place when the
                // refill screen opens.
                MedicationCache.setMedications(medications);
                Intent medRefillInt = new Intent(context, MedRefillListActivity.class);
                medRefillInt.putExtra("SelectMedication", medication);
                context.startActivity(medRefillInt);
            }
        });

        viewHolder.medNameText.setText(MedicationTextUtil.getMedicationDisplayName(medication, context));

        // Whether the medication starts in the future
        boolean futureStart = !medication.isIgnoreFutureStartDate() && medication.getStartDate() != null && medication.getStartDate().after(new Date());

        // Set the dosage text
        String dosage = MedicationTextUtil.getMedicationSubtext(medication, this.context);
        if (!TextUtil.isEmpty(dosage)) {
            viewHolder.dosageText.setText(dosage);
            viewHolder.dosageText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dosageText.setVisibility(View.GONE);
        }

        // Handle the Refill text, and the Refill button if applicable
        boolean refillButton = (patient == null || !patient.isAdmitted()) && !readOnly && MedicationTextUtil.bindRefillButton(viewHolder.refillText, medication, false, context, readOnly);

        // bindRefillButton runs only when the patient is not admitted and readOnly is false,
        // because the && short-circuits. When it returns true, only the visibility of refillText
        // is set below; otherwise the plain refill text and a color are chosen here.
        if (!refillButton) {
            String refillText = MedicationTextUtil.getRefillText(medication, this.context);
            if (!TextUtil.isEmpty(refillText)) {
                viewHolder.refillText.setText(refillText);

                // If the patient is in the inpatient setting |or| a read only view is required render use read only colors
                if ((patient != null && patient.isAdmitted()) || readOnly) {
                    // Copying the dosage text's current color makes the refill line look like
                    // ordinary text, with no warning or refill tint.
                    viewHolder.refillText.setTextColor(viewHolder.dosageText.getCurrentTextColor());
                }
                // If the patient cannot refill for any reason use "bad" colors
                else if (MedicationTextUtil.hasZeroRefills(medication) || (medication.isExpired() && medication.getExpirationDate() != null)) {
                    // An expired medication is drawn in the warning color only if it also has an
                    // expiration date.
                    viewHolder.refillText.setTextColor(ColorHelper.getColorOrBlack(this.context, R.color.wp_notification));
                }
                // If none of the bad cases are encountered the normal refill text color should be used
                else {
                    viewHolder.refillText.setTextColor(ColorHelper.getColorOrBlack(this.context, R.color.wp_refilltextcolor));
                }

                viewHolder.refillText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.refillText.setVisibility(View.GONE);
            }
        } else {
            viewHolder.refillText.setVisibility(View.VISIBLE);
        }

        // Instructions are hidden first; each branch below then decides what they show, so a
        // recycled card starts from a known state.
        viewHolder.instructionText.setVisibility(View.GONE);
        // Warnings are ranked: a pending update wins over a future start, which wins over a
        // possible duplicate. The duplicate text is added after either of the first two. For
        // example, a pending update plus a duplicate gives the pending text, a blank line and the
        // duplicate text, with no refill button.
        if (medication.hasPendingUpdate() || futureStart || medication.isPossibleDuplicate()) {
            StringBuilder instructions = new StringBuilder();
            viewHolder.infoIcon.setImageResource(R.drawable.wp_icon_warning);
            viewHolder.infoIcon.setVisibility(View.VISIBLE);
            // The content description covers only a pending update or a future start, so a card
            // with only a possible duplicate gets an empty string.
            viewHolder.infoIcon.setContentDescription(getStatusDescription(futureStart, medication.hasPendingUpdate(), medication.getStartDate()));
            viewHolder.instructionText.setVisibility(View.VISIBLE);
            if (medication.hasPendingUpdate()) {
                viewHolder.refillButton.setVisibility(View.GONE);

                instructions.append(context.getString(R.string.wp_medicationbody_pendUpdateWarning));

                if (medication.isPossibleDuplicate()) {
                    instructions.append("\n\n");
                    instructions.append(context.getString(R.string.wp_medicationbody_possibleduplicate_warning));
                }
            } else if (futureStart) {
                viewHolder.refillButton.setVisibility(View.GONE);

                instructions.append(context.getString(R.string.wp_medicationbody_futureStartDateWarning, DateUtil.formatDateOfType(context, medication.getStartDate(), DateUtil.DateFormatType.LONG)));

                if (medication.isPossibleDuplicate()) {
                    instructions.append("\n\n");
                    instructions.append(context.getString(R.string.wp_medicationbody_possibleduplicate_warning));
                }
            } else if (medication.isPossibleDuplicate()) {
                instructions.append(context.getString(R.string.wp_medicationbody_possibleduplicate_warning));
                instructions.append("\n\n");

                // Don't show the refill button if the user cannot refill in this orders organization
                if (!refillEnabled || !medication.getCanRefill() || (patient != null && patient.isAdmitted()) || readOnly) {
                    viewHolder.refillButton.setVisibility(View.GONE);
                } else {
                    viewHolder.refillButton.setVisibility(View.VISIBLE);
                }

                String orderInstructions = MedicationTextUtil.getOrderInstructions(medication, getContext());
                if (!TextUtil.isEmpty(orderInstructions)) {
                    instructions.append(orderInstructions);
                }
            }
            // trim removes the trailing blank line added after the duplicate warning when the
            // order instructions are empty.
            viewHolder.instructionText.setText(instructions.toString().trim());
        } else {
            // With no warnings, the card shows just the order instructions and no icon.
            TextViewUtil.setText(viewHolder.instructionText, MedicationTextUtil.getOrderInstructions(medication, getContext()));
            viewHolder.infoIcon.setVisibility(View.GONE);

            // Don't show the refill button if the user cannot refill at all, would be an error or refill at this orders organization
            if (!refillEnabled || !medication.getCanRefill() || (patient != null && patient.isAdmitted()) || readOnly) {
                viewHolder.refillButton.setVisibility(View.GONE);
            } else {
                viewHolder.refillButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public Object createViewHolder(View convertView) {
        // If the view's tag already holds a holder, it is returned as it is. Only a new holder
        // gets its views looked up and the button text and theme colors applied.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.infoIcon = (ImageView) convertView.findViewById(R.id.wp_medicationitem_infoicon);
            viewHolder.medNameText = (TextView) convertView.findViewById(R.id.wp_medicationitem_mednametext);
            viewHolder.dosageText = (TextView) convertView.findViewById(R.id.wp_medicationitem_meddosagetext);
            viewHolder.refillText = (TextView) convertView.findViewById(R.id.wp_medicationitem_medrefilltext);
            viewHolder.instructionText = (TextView) convertView.findViewById(R.id.wp_medicationitem_instructiontext);
            viewHolder.refillButton = convertView.findViewById(R.id.wp_medicationitem_button);

            TextView buttonText = (TextView) viewHolder.refillButton.findViewById(R.id.wp_medicationitem_buttontext);
            buttonText.setText(CustomStrings.getStringValue(buttonText.getContext(), CustomStrings.StringType.RX_REFILL_BUTTON_DESCRIPTION_SINGLE));
            // With no theme, the button keeps the text and icon colors from its layout.
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                buttonText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                Drawable buttonIcon = ((ImageView) viewHolder.refillButton.findViewById(R.id.wp_medicationitem_buttonicon)).getDrawable();
                UiUtil.colorifyDrawable(getContext(), buttonIcon);
            }
        }

        return viewHolder;
    }

    /**
     * Returns a String describing the statuses present (future start date or pending update)
     *
     * @param futureStart Whether this medication has a future start date.
     * @param pendOrder   Whether this medication has a pending update.
     */
    private String getStatusDescription(boolean futureStart, boolean pendOrder, Date startDate) {
        // Stays empty when neither status applies, as in the duplicate-only case.
        String retVal = "";

        if (pendOrder) {
            // If both flags are set, the pending-update description wins, matching the warning
            // ranking in bindMedication.
            retVal = this.context.getString(R.string.wp_medications_pendinghhupatecondesc);
        } else if (futureStart) {
            retVal = this.context.getString(R.string.wp_medications_futurestartdatecondesc, DateUtil.formatDateOfType(this.context, startDate, DateUtil.DateFormatType.LONG));
        }

        return retVal;
    }

    public MedicationCardAdapter(Context context, ArrayList medications, boolean refillEnabled, boolean readOnly) {
        // Uses the card layout, and passes the same list object that is kept in the medications
        // field.
        super(context, R.layout.wp_med_card, medications);
        this.refillEnabled = refillEnabled;
        this.medications = medications;
        // The active patient is read only here, so a later change of patient isn't seen by an
        // adapter that already exists.
        this.patient = ProxyUser.getActivePatient();
        this.readOnly = readOnly;
    }
}
