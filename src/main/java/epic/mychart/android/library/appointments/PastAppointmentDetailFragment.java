package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AvsPdf;
import epic.mychart.android.library.appointments.Models.PastAppointment;
import epic.mychart.android.library.appointments.Models.Vitals;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.UnitConverter;

import java.util.List;

/**
 * A simple {@link epic.mychart.android.library.fragments.MyChartFragment} subclass.
 * Use the {@link PastAppointmentDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 **/
public class PastAppointmentDetailFragment extends MyChartFragment {
    private NestedScrollView scrollView;
    private TextView visitTypeText;
    private TextView dateText;
    private TextView providerNameText;
    private TextView departmentNameText;
    private LinearLayout visitSummaryLayout;
    private OnStatementClickListener callbacks;
    private ImageView extIcon;
    private TextView extOrgText;

    //Bundle Keys
    private static final String APPOINTMENT_KEY = "epic.mychart.android.library.appointments$appointment";

    //Model
    private PastAppointment pastAppointment;

    /**
     * Public constructor for Fragment Container
     */
    public PastAppointmentDetailFragment() {
        super();

        // Required empty public constructor
    }

    /**
     * Returns an instance of this fragment for {@code pastAppointment}.
     */
    public static PastAppointmentDetailFragment newInstance(Appointment pastAppointment){
        Bundle args = new Bundle();
        args.putParcelable(APPOINTMENT_KEY, pastAppointment);

        PastAppointmentDetailFragment fragment = new PastAppointmentDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An appointment with at least one AVS PDF always counts as having content, even if it is a
     * surgery visit, hospital admission or has its details marked unavailable. Otherwise those
     * three cases have nothing to render, and everything else is assumed to have content.
     */
    private boolean hasContent(PastAppointment pastAppointment) {
        if (pastAppointment.getAvsPdfs() != null && pastAppointment.getAvsPdfs().size() > 0){
            return true;
        }
        if (!pastAppointment.isClinicalInformationAvailable() || pastAppointment.isSurgeryVisit()
            || pastAppointment.isPastAdmission() ){
            return false;
        }
        return true;
    }

    /**
     * Adds website link to parent view
     *
     * @param parent The ViewGroup to add onto.
     */
    private void addWebsiteItem(ViewGroup parent) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        TextView website = (TextView) activity.getLayoutInflater().inflate(R.layout.wp_apt_past_detail_item, parent, false);
        website.setText(R.string.wp_pastappointment_seewebsite);
        parent.addView(website);
    }

    /**
     * Adds a non-clickable detail item to the parent view.
     *
     * @param inflater Inflater used for adding views
     * @param parent The parent container.
     * @param headerText The header text, will be hidden if null
     * @param detailText The detail text
     */
    private void addDetailItem(LayoutInflater inflater, ViewGroup parent, String headerText, String detailText) {
        addClickableDetailItem(inflater, parent, headerText, detailText, null, null);
    }

    /**
     * Adds a clickable detail item to the parent view.
     *
     * @param inflater Inflater used for adding views
     * @param parent The parent container.
     * @param headerText The header text, will be hidden if null.
     * @param detailText The detail text.
     * @param drawable The drawable to display, will be hidden if null.
     * @param onClickListener The click listener for this item.
     */
    private void addClickableDetailItem(LayoutInflater inflater, ViewGroup parent, String headerText, String detailText,
                                        Drawable drawable, View.OnClickListener onClickListener) {
        //Add header
        LinearLayout container = addSectionHeader(inflater, parent, headerText, drawable);

        // A null listener is passed straight through for plain detail items, so non-clickable
        // items go through the same path as statement rows.
        InstrumentationCallbacks.setOnClickListenerCalled(container, onClickListener);

        //Add detail text
        addDetailText(inflater, container, detailText);
    }

    /**
     * Add detail text to the target container.
     *
     * @param inflater The layout inflater.
     * @param container The target container.
     * @param detailText The detail text.
     */
    private void addDetailText(LayoutInflater inflater, LinearLayout container, String detailText) {
        //Add detail text
        TextView detailTextView = (TextView) inflater.inflate(R.layout.wp_apt_past_detail_item, container, false);
        // Callers must pass a non-null string. An empty string shows the "no data" text in the
        // muted vitals label color instead of a blank row.
        if (detailText.length() > 0) {
            detailTextView.setText(detailText);
        } else {
            detailTextView.setText(R.string.wp_pastappointment_nodata);
            detailTextView.setTextColor(getResources().getColor(R.color.wp_PastAppointments_VitalLabelsTextColor, null));
        }
        container.addView(detailTextView);
    }

    /**
     * Adds a section header, and returns a container for the items
     * under the section header to be added to.
     *
     * @param inflater The LayoutInflater
     * @param parent The parent container
     * @param headerText The header text.
     * @param drawable The icon to display, will be hidden if null.
     */
    private LinearLayout addSectionHeader(LayoutInflater inflater, ViewGroup parent, String headerText, Drawable drawable) {
        View section = inflater.inflate(R.layout.wp_apt_past_appointment_section, parent, false);
        TextView sectionHeader = section.findViewById(R.id.PastAppointment_SectionHeader);
        if (headerText != null) {
            sectionHeader.setText(headerText);
        } else {
            sectionHeader.setVisibility(View.GONE);
        }
        ImageView headerIcon = section.findViewById(R.id.wp_item_image);
        if (drawable != null) {
            headerIcon.setImageDrawable(drawable);
        } else {
            headerIcon.setVisibility(View.GONE);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            sectionHeader.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        parent.addView(section);

        //Return the container for the header view created
        return section.findViewById(R.id.wp_appointment_detail_item_container);
    }

    /**
     * Adds the vital section to the parent
     *
     * @param inflater The inflater to use
     * @param parent The location to add the vitals section
     */
    private void addVitalsSection(LayoutInflater inflater, ViewGroup parent){
        Vitals vitals = pastAppointment.getVitals();

        // Unlike the other sections, this inflates with attachToRoot defaulting to true, so the
        // returned view is the parent itself. The findViewById calls below therefore search the
        // whole parent, which holds as long as the vitals section is added only once.
        View section = inflater.inflate(R.layout.wp_apt_pastappointment_vitals, parent);
        TextView headerTextView = section.findViewById(R.id.wp_appointment_past_vitals_header);
        // The plural header depends on the reading count. With a count of 1 it picks the singular
        // form, and with 0 or 2+ it picks whichever form the locale maps those counts to.
        headerTextView.setText(getResources().getQuantityString(R.plurals.wp_pastappointment_vitals, vitals.countFilledValues()));
        TextView vitalsNoData = section.findViewById(R.id.PastAppointment_VitalsNoData);
        View vitalsData = section.findViewById(R.id.PastAppointment_Vitals);
        TextView bpText = section.findViewById(R.id.PastAppointment_BPText);
        TextView pulseText = section.findViewById(R.id.PastAppointment_PulseText);
        TextView tempText = section.findViewById(R.id.PastAppointment_TempText);
        TextView respText = section.findViewById(R.id.PastAppointment_RespirationText);
        TextView heightText = section.findViewById(R.id.PastAppointment_HeightText);
        TextView weightText = section.findViewById(R.id.PastAppointment_WeightText);

        //If there is at least 1 valid vital
        if (vitals.hasAnyValue()){
            vitalsNoData.setVisibility(View.GONE);
            vitalsData.setVisibility(View.VISIBLE);
            bpText.setText(valueOrNoReading(vitals.getBloodPressure()));
            pulseText.setText(valueOrNoReading(vitals.getPulse()));
            // Temperature is formatted in the unit of the user's region before display. A missing
            // or blank result falls back to the "no reading" text like the other vitals.
            tempText.setText(valueOrNoReading(UnitConverter.formatTemperature(vitals.getTemperature())));
            respText.setText(valueOrNoReading(vitals.getRespiration()));
            heightText.setText(valueOrNoReading(vitals.getHeight()));
            weightText.setText(valueOrNoReading(vitals.getWeight()));
        } else {
            vitalsData.setVisibility(View.GONE);
            // With no readings, the data block is hidden and the no-data label is only recolored.
            // It relies on the layout to show that label by default.
            vitalsNoData.setTextColor(getResources().getColor(R.color.wp_PastAppointments_VitalLabelsTextColor, null));
        }

        //Apply branding
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            vitalsData.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            headerTextView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * Given a string representation of a reading or null, this method returns a string to
     * display to the user.
     *
     * @param reading The string reading or null
     * @return The original string or a string that represents no reading taken.
     */
    private String valueOrNoReading(String reading){
        // This treats null, empty and whitespace-only readings the same way. It needs a non-null
        // Context, so it is only valid while the fragment is attached.
        return StringUtils.isNullOrWhiteSpace(reading) ? getContext().getString(R.string.wp_pastappointment_vital_noreading) : reading;
    }

    /**
     * Adds the medications section to the parent.
     *
     * @param inflater The inflater to use
     * @param parent The parent view
     * @param headerText the header text for the medications section
     * @param meds The list of medications
     */
    private void addMedicationsSection(LayoutInflater inflater, ViewGroup parent, String headerText, List meds) {
        // Medications are shown only when the active patient holds the MEDSREVIEW security point.
        // Without it the whole section, header included, is omitted.
        if (!ProxyUser.hasSecurityPointForPatient("MEDSREVIEW", ProxyUser.getActivePatient())) {
            return;
        }

        // If no warning medication, add as a normal list item
        if (!hasWarningMedication(meds)) {
            addListSection(inflater, parent, headerText, meds);
            return;
        }

        // Otherwise, render it with the warning text
        View medsSection = inflater.inflate(R.layout.wp_apt_past_medications, parent, false);
        TextView medsHeader = medsSection.findViewById(R.id.PastAppointment_MedicationsHeader);
        medsHeader.setText(headerText);
        parent.addView(medsSection);

        TextView warnings = medsSection.findViewById(R.id.wp_pastappointment_warningsholder);
        warnings.setText(R.string.wp_pastappointment_duplicatemedswarning);

        // Finally, add all our meds to their container
        LinearLayout medsContainer = medsSection.findViewById(R.id.wp_appointment_meds_item_container);
        // Separators go between entries, not before the first. Three meds give three rows and two
        // separators.
        for (int i = 0; i < meds.size(); i++) {
            if (i != 0) {
                View separator = inflater.inflate(R.layout.wp_thin_separator, parent, false);
                medsContainer.addView(separator);
            }

            Medication medication = (Medication) meds.get(i);
            String medicationText = medication.toString();
            // Only meds with a duplicate warning and non-empty text get the warning layout. A
            // flagged med with empty text falls through to addDetailText and shows "no data".
            if (medication.hasDuplicateWarning() && medicationText.length() > 0) {
                // Add the text-only warning layout
                View warningLayout = inflater.inflate(R.layout.wp_apt_past_detail_item_warning, medsContainer, false);
                TextView mandatoryWarning = warningLayout.findViewById(R.id.wp_PastAppointment_Section_Item_Warning_Text);
                mandatoryWarning.setText(medicationText);
                medsContainer.addView(warningLayout);
            } else {
                addDetailText(inflater, medsContainer, medicationText);
            }
        }

        //Apply the theme color if necessary
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            medsHeader.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * Returns true if a warning medication is found in the list of {@code meds}
     *
     * @param meds The list of medications
     */
    private boolean hasWarningMedication(List meds) {
        for (int i = 0; i < meds.size(); i++) {
            Medication medication = (Medication) meds.get(i);
            if (medication.hasDuplicateWarning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A static accessor is used so the anonymous click listener in addStatements reads the current
     * field at click time. The value is null after onDetach, so a click then would throw.
     */
    public static OnStatementClickListener getCallbacks(PastAppointmentDetailFragment pastAppointmentDetailFragment) {
        return pastAppointmentDetailFragment.callbacks;
    }

    /**
     * Adds a section with the set of items.
     *
     * @param inflater The layout inflater.
     * @param parent The parent view.
     * @param headerText The header text for the section.
     * @param items The set of items to render in the list.
     */
    private void addListSection(LayoutInflater inflater, ViewGroup parent, String headerText, List items) {
        LinearLayout container = addSectionHeader(inflater, parent, headerText, null);
        // An empty list still produces the header with a single "no data" row. Whitespace-only
        // items are skipped, but their separator is still added, so blank items can leave adjacent
        // separators.
        int count = items.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                if (i != 0) {
                    View separator = inflater.inflate(R.layout.wp_thin_separator, parent, false);
                    container.addView(separator);
                }
                String s = items.get(i).toString();
                if (!StringUtils.isNullOrWhiteSpace(s)) {
                    addDetailText(inflater, container, s);
                }
            }
        } else {
            addDetailText(inflater, container, "");
        }
    }

    /**
     * Sets the appointment's details on all of the UI elements.
     */
    private void bindAppointment() {
        Context context = getContext();
        // Without a model or a Context, the scroll view is hidden and nothing else is bound. This
        // also avoids calling getString or formatDate with a null Context.
        if (pastAppointment == null || context == null) {
            scrollView.setVisibility(View.GONE);
            return;
        }

        scrollView.setVisibility(View.VISIBLE);

        // Set the visit type text
        String visitTypeText;
        // Hospital admissions take their title and department from admission fields; other visits
        // use the visit type and the provider.
        if (pastAppointment.isPastAdmission()) {
            visitTypeText = pastAppointment.getHospitalVisitTitle().resolveString(context);
        } else {
            visitTypeText = pastAppointment.getTypeTitle(context);
        }
        TextViewUtil.setText(this.visitTypeText, visitTypeText);

        // Set the provider name text
        Provider provider = pastAppointment.getPrimaryProvider();
        String providerName = (provider != null) ? provider.getName() : "";
        TextViewUtil.setText(providerNameText, providerName);

        // Set the department name text
        String departmentName;
        if (pastAppointment.isPastAdmission()) {
            departmentName = pastAppointment.getLocationName();
        } else {
            departmentName = (provider != null) ? provider.getDepartmentName() : "";
        }
        TextViewUtil.setText(departmentNameText, departmentName);

        // Set the date text
        String dateText = "";
        // An admission shows up to two lines, admission then discharge. The newline is added only
        // when the admission line exists, so a discharge-only stay has no leading blank line.
        if (pastAppointment.isPastAdmission()) {
            if (pastAppointment.getAdmissionDate() != null) {
                Object[] dsa = {DateUtil.formatDate(context, pastAppointment.getAdmissionDate(), DateUtil.DateFormatType.LONG)};
                dateText += context.getString(R.string.wp_appointment_admission_date_string, dsa);
            }
            if (pastAppointment.getDischargeDate() != null) {
                if (!StringUtils.isNullOrWhiteSpace(dateText)) {
                    dateText += "\n";
                }
                Object[] dsa = {DateUtil.formatDate(context, pastAppointment.getDischargeDate(), DateUtil.DateFormatType.LONG)};
                dateText += context.getString(R.string.wp_appointment_discharged_date_string, dsa);
            }
        } else {
            DateUtil.DateFormatType dateFormatType;
            // When the appointment time is hidden, only the long date is shown, so no time of day
            // is displayed.
            if (pastAppointment.shouldHideVisitTime()) {
                dateFormatType = DateUtil.DateFormatType.LONG;
            } else {
                dateFormatType = DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME;
            }
            dateText = DateUtil.formatDate(context, pastAppointment.getAdjustedDateTime(), dateFormatType);
        }
        TextViewUtil.setText(this.dateText, dateText);

        // Set the icon for external org
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)
                && pastAppointment.getOrganizationInfo().isExternal()) {
            List<OrganizationInfo> appointmentOrgs = pastAppointment.getOrganizationInfoList();
            if (appointmentOrgs != null) {
                extIcon.setVisibility(View.VISIBLE);
                extOrgText.setVisibility(View.VISIBLE);
                // Build string of organization names from list
                StringBuilder strBuilder = new StringBuilder();
                // Organization names are joined with newlines and no trailing newline. For
                // example, two orgs give "A\nB".
                for (int i = 0; i < appointmentOrgs.size(); i++ ) {
                    strBuilder.append(appointmentOrgs.get(i).getOrganizationName());
                    if (i != appointmentOrgs.size() - 1) {
                        strBuilder.append("\n");
                    }
                }
                extOrgText.setText(strBuilder.toString());
                // Show the organization's logo
                CommunityUtil.loadOrganizationLogo(getContext(), pastAppointment.getOrganizationInfo(), extIcon);
            }
        } else {
            extIcon.setVisibility(View.GONE);
            extOrgText.setVisibility(View.GONE);
        }

        //Apply branding
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            this.visitTypeText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            providerNameText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        // Test for content, if no content, add website link
        if (!hasContent(pastAppointment)){
            //Add items directly to the layout
            addWebsiteItem(visitSummaryLayout);
        } else if (pastAppointment.getAvsPdfs() != null && pastAppointment.getAvsPdfs().size() > 0) {
            // If there are any AVSes we show only those
            addStatements();
        } else {
            // Otherwise, just add all the visit summary sections
            addSections();
        }
    }

    private void addSections() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        LayoutInflater inflater = activity.getLayoutInflater();

        // Sections are rendered in the order returned by getSectionTypes. Types not handled by the
        // switch are silently skipped.
        for (PastAppointment.SectionType sectionType : pastAppointment.getSectionTypes()) {
            switch (sectionType) {
                case ReasonForVisit: {
                    int count = pastAppointment.getReasons().size();
                    String header = getResources().getQuantityString(R.plurals.wp_pastappointment_reasons, count);
                    addListSection(inflater, visitSummaryLayout, header, pastAppointment.getReasons());
                    break;
                }
                case Diagnosis: {
                    int count = pastAppointment.getDiagnoses().size();
                    String header = getResources().getQuantityString(R.plurals.wp_pastappointment_diagnosis, count);
                    addListSection(inflater, visitSummaryLayout, header, pastAppointment.getDiagnoses());
                    break;
                }
                case Vitals: {
                    addVitalsSection(inflater, visitSummaryLayout);
                    break;
                }
                case Medications: {
                    int count = pastAppointment.getMedications().size();
                    String header = getResources().getQuantityString(R.plurals.wp_pastappointment_medications, count);
                    addMedicationsSection(inflater, visitSummaryLayout, header, pastAppointment.getMedications());
                    break;
                }
                case PatientInstructions: {
                    String header = getString(R.string.wp_pastappointment_patientinstructions);
                    addDetailItem(inflater, visitSummaryLayout, header, pastAppointment.getVisitDescription());
                    break;
                }
                case FollowUp: {
                    String header = getString(R.string.wp_pastappointment_followupinstructions);
                    addDetailItem(inflater, visitSummaryLayout, header, pastAppointment.getFollowUpInstructions());
                    break;
                }
            }
        }
    }

    private void addStatements() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // One tinted drawable instance is shared by every statement row.
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.wp_icon_statements);
        UiUtil.colorifyDrawable(getContext(), drawable);

        LayoutInflater inflater = activity.getLayoutInflater();
        List<AvsPdf> avsPdfs = pastAppointment.getAvsPdfs();
        for (int i = 0; i < avsPdfs.size(); i++) {
            AvsPdf avsPdf = avsPdfs.get(i);
            // The loop index is copied into a final local so each listener reports the position of
            // its own PDF in getAvsPdfs.
            final int index = i;
            addClickableDetailItem(inflater, visitSummaryLayout, null, avsPdf.toString(), drawable, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCallbacks(PastAppointmentDetailFragment.this).onStatementClicked(index);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnStatementClickListener. Attaching to any other Context fails
        // fast rather than failing later on a click.
        if (context instanceof OnStatementClickListener) {
            callbacks = (OnStatementClickListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement " + OnStatementClickListener.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.wp_apt_avs_notes_fragment, container, false);

        //Retrieve the text labels
        scrollView = layout.findViewById(R.id.wp_PastAppointment_Parent);
        visitTypeText = layout.findViewById(R.id.wp_PastAppointment_VisitType);
        dateText = layout.findViewById(R.id.wp_PastAppointment_Date);
        providerNameText = layout.findViewById(R.id.wp_PastAppointment_ProviderName);
        departmentNameText = layout.findViewById(R.id.wp_PastAppointment_DepartmentName);
        visitSummaryLayout = layout.
                findViewById(R.id.wp_PastAppointment_VisitSummary);
        extIcon = layout.findViewById(R.id.wp_PastAppointment_ExtIcon);
        extOrgText = layout.findViewById(R.id.wp_PastAppointment_ExtOrg);

        // The appointment is read from arguments, not saved state, so newInstance must be used for
        // the model to survive recreation.
        Bundle args = getArguments();
        if (args != null && args.containsKey(APPOINTMENT_KEY)) {
            pastAppointment = args.getParcelable(APPOINTMENT_KEY);
        }

        // Apply branding
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            layout.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            scrollView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding happens after onCreateView has assigned every view field that bindAppointment
        // dereferences.
        bindAppointment();
    }

    public interface OnStatementClickListener {
        void onStatementClicked(final int index);
    }
}
