package epic.mychart.android.library.medications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that displays current medications and supports show medication details and refill.
 */
public class MedicationsFragment3 extends MyChartFragment implements AdapterView.OnItemClickListener{

    /**
     * Held from onAttach so string lookups and the adapter can run before the fragment has a
     * context of its own.
     */
    private Context _context;
    /**
     * Working copy of the shown tab's medications; list positions from the adapter and context
     * menu index into this list.
     */
    private ArrayList communityMedications;
    private CommunityMedication communityMedication;
    /**
     * Replaced by the argument list in onCreateView, so it stays empty only when no arguments were
     * given.
     */
    private List failedOrganizations = new ArrayList();
    private MedicationCardAdapter medicationAdapter;
    private BottomButton refillButton;
    /**
     * Set only to true once any refillable medication is counted, and never reset, so it can stay
     * true after a refresh.
     */
    private boolean hasRefillableMedication;
    private View _rootView;
    private boolean refillEnabled;
    private boolean happyTogetherEnabled;
    private int communityTabSize;
    /**
     * Copied from the community medication in onCreateView; when the list is empty it still
     * decides whether the banner is padded.
     */
    private boolean admittedForRefill;

    public MedicationsFragment3() {

    }

    /**
     * Shows an OK alert on the given fragment.
     */
    public static void showOkAlert(MedicationsFragment3 medicationsFragment, int messageId, int titleId,
                                   boolean finishOnDismiss, Object[] formatArgs) {
        medicationsFragment.displayOkAlertForFragment(messageId, titleId, finishOnDismiss, formatArgs);
    }

    /**
     * Creates a new instance of MedicationsFragment for the given community medication and number
     * of tabs.
     * @param communityMedication The community medication this fragment displays
     * @param totalCommunityTabs The number of community tabs in this view pager.
     * @return The new instance to display.
     */
    public static MedicationsFragment3 newInstance(CommunityMedication communityMedication,
                                                   int totalCommunityTabs,
                                                   List failedOrganizations) {

        // Data is passed through arguments so that a fragment recreated by the system gets the
        // same medication, tab count and failed organizations.
        MedicationsFragment3 fragment = new MedicationsFragment3();
        Bundle args = new Bundle();
        args.putParcelable("MED_LIST", communityMedication);
        args.putInt("MED_COMMUNITY_TAB_SIZE", totalCommunityTabs);
        // Copied into an ArrayList because Bundle only stores ArrayList values; a null list here
        // throws.
        args.putParcelableArrayList("FAILED_ORGS", new ArrayList(failedOrganizations));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Context context){
        super.onAttach(context);
        _context = context;

        // Both flags are read at attach time, so later feature or permission changes are not seen
        // until the fragment is attached again.
        happyTogetherEnabled = ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER);
        refillEnabled = MyChartPerson.hasSecurityPoint("MEDSREFILL", ProxyUser.getActivePerson());

        // Created here and not in onCreateView so the adapter and context menus always have a
        // non-null list.
        this.communityMedications = new ArrayList();
    }

    /**
     * Add padding to medications list to prevent the admitted banner from overlapping the bottom of the medications.
     */
    private void addAdmittedBannerPadding(final View parent) {
        ViewTreeObserver observer = parent.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first layout so padding is added once; otherwise every layout
                // pass would run this again.
                parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ListView medications = (ListView) parent.findViewById(R.id.Medications_MedicationHeadersList);
                TextView admittedBanner = (TextView) parent.findViewById(R.id.Medications_AdmittedBanner);
                if (admittedBanner != null && medications != null) {
                    // Width is exact and height unspecified, so the banner's full wrapped text
                    // height is measured even while it is hidden.
                    admittedBanner.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                                       View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    // The listener can fire after the fragment is detached, when there is no
                    // context to read the dimension from.
                    if (getContext() != null && getContext().getResources() != null) {
                        int extraPadding = getContext().getResources().getDimensionPixelSize(R.dimen.wp_general_padding_double);
                        // Bottom padding equals the banner height plus double padding, so the last
                        // row can be scrolled above the banner.
                        medications.setPadding(medications.getPaddingLeft(), medications.getPaddingTop(), medications.getPaddingRight(), extraPadding + admittedBanner.getMeasuredHeight());
                    }
                }
            }
        });
    }

    /**
     * Moves you to the details activity for the selected Medication
     * @param medication
     */
    private void showMedicationDetails(Medication medication) {
        // Detail and refill screens read the list from the cache rather than from the intent, so
        // it must be stored before starting them.
        MedicationCache.setMedications(communityMedications);

        Intent intent = new Intent(getActivity(), MedicationBodyActivity.class);
        intent.putExtra("Medication", medication);
        intent.putExtra(".medications.MedicationBodyActivity#isAdmittedForMedRefill", communityMedication.isAdmittedForMedRefill());
        intent.putExtra("Organization", communityMedication.getOrganizationInfo());
        startActivity(intent);
    }

    private void showEmptyMessage(String text){
        TextView emptyView = (TextView) _rootView.findViewById(R.id.Medications_EmptyView);
        emptyView.setText(text);
        emptyView.setVisibility(View.VISIBLE);

        ListView medListView = (ListView) _rootView.findViewById(R.id.Medications_MedicationHeadersList);
        medListView.setVisibility(View.GONE);

        // The refill button is hidden too, so no refill can start from an empty or failed list.
        refillButton.setVisibility(View.GONE);
    }

    // Checks whether an organization information is contained in List Failed Organizations
    private boolean isFailedOrganization(OrganizationInfo organization) {

        for (OrganizationInfo eachFailedOrg : (List<OrganizationInfo>) failedOrganizations) {
            // Matches by organization ID only; a null ID on the shown organization throws here.
            if (organization.getOrganizationID().equals(eachFailedOrg.getOrganizationID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a boolean indicating whether the medications listed in this fragment have refillable medications.
     * @param medicationsFragment The fragment holding medications.
     * @return true if there are refillable meds, false if not
     */
    public static boolean hasRefillableMedications(MedicationsFragment3 medicationsFragment) {
        return medicationsFragment.hasRefillableMedication;
    }

    /**
     * Advances you to the refill activity, passing along a single selected medication, if applicable.
     * @param medicationsFragment The fragment holding medications.
     * @param medication the medication that the user chose to request a refill for. May be null.
     */
    public static void requestRefill(MedicationsFragment3 medicationsFragment, Medication medication) {
        medicationsFragment.openRefillList(medication);
    }

    /***
     * Opens the medication refill activity.
     * @param medication the medication that the user chose to request a refill for. May be null.
     */
    private void openRefillList(Medication medication) {
        // Must run before the activity starts so the refill list sees this tab's medications.
        MedicationCache.setMedications(communityMedications);

        Intent intent = new Intent(getActivity(), MedRefillListActivity.class);
        // A null medication opens the list with nothing selected, as the bottom button does.
        if (medication != null) {
            intent.putExtra("SelectMedication", medication);
        }
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.wp_med_medications, container, false);

        Bundle arguments = getArguments();
        if (arguments == null) {
            // Without arguments the fields stay unset and onViewCreated will throw when it reads
            // communityMedication.
            return _rootView;
        }
        communityMedication = arguments.getParcelable("MED_LIST");
        // Defaults to 1 so a missing count gives the single-organization empty messages.
        communityTabSize = arguments.getInt("MED_COMMUNITY_TAB_SIZE", 1);
        failedOrganizations = arguments.getParcelableArrayList("FAILED_ORGS");

        // Refill is turned off for external organizations only when community sharing is
        // available.
        if (happyTogetherEnabled && communityMedication.getOrganizationInfo().isExternal()) {
            refillEnabled = false;
        }

        admittedForRefill = communityMedication.isAdmittedForMedRefill();
        MyChartPatient activePatient = ProxyUser.getActivePatient();
        // Evaluated as (patient admitted) OR admittedForRefill, so an admission for refill alone
        // still adds the padding.
        if (activePatient != null && activePatient.isAdmitted() || admittedForRefill) {
            addAdmittedBannerPadding(_rootView);
        }

        return _rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter and refill button must exist before refreshContent, which uses both.
        setUpMedicationList();
        // Populating first matters: the banner is shown only when the list that
        // populateMedicationList fills is not empty.
        refreshContent();
    }

    private void refreshContent() {
        populateMedicationList();
        updateAdmittedBanner();
    }

    /**
     * If user is admitted, update the admitted banner and hide refill button if refill is enabled.
     */
    private void updateAdmittedBanner() {
        boolean isAdmitted = false;

        MyChartPatient activePatient = ProxyUser.getActivePatient();
        if (activePatient != null && activePatient.isAdmitted()) {
            isAdmitted = true;
        }

        TextView admittedBanner = (TextView) _rootView.findViewById(R.id.Medications_AdmittedBanner);
        // The banner is never hidden here; it only appears, and only when there are medications.
        if ((isAdmitted || admittedForRefill) && !communityMedications.isEmpty()) {
            String message;
            if (refillEnabled) {
                message = getAdmittedWarning() + "\n" + CustomStrings.getStringValue(_context, CustomStrings.StringType.RX_REFILL_ERROR_ADMITTED);
                // Runs after populateMedicationList, so this hides a refill button that the list
                // pass may have just shown.
                refillButton.setVisibility(View.GONE);
            } else {
                message = getAdmittedWarning();
            }
            admittedBanner.setText(message);
            admittedBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Build the admitted warning message.  Mentions proxy user's name if we are in a proxy context.
     * @return admitted warning message
     */
    private String getAdmittedWarning() {
        // getString needs an attached fragment; a detached one gets an empty message.
        if (getContext() != null) {
            // The proxy version names the patient, so it is used only when a patient is active.
            if (ProxyUser.getCurrentUserOrDefault().getProxyContextActive() && ProxyUser.getActivePatient() != null) {
                return getString(R.string.wp_medications_admitted_dont_take_meds_warning_proxy, ProxyUser.getActivePatientOrDefault().getNickname());
            } else {
                return getString(R.string.wp_medications_admitted_dont_take_meds_warning);
            }
        } else {
            return "";
        }
    }

    private void setUpMedicationList() {
        medicationAdapter = new MedicationCardAdapter(_context, communityMedications, refillEnabled, admittedForRefill);
        refillButton = (BottomButton) _rootView.findViewById(R.id.Medications_Refill);
        refillButton.setText(CustomStrings.getStringValue(getActivity(), CustomStrings.StringType.RX_REFILL_BUTTON_DESCRIPTION));

        final ListView medListView = (ListView) _rootView.findViewById(R.id.Medications_MedicationHeadersList);
        if (medListView != null) {
            medListView.setEmptyView(_rootView.findViewById(R.id.Medications_EmptyView));
            medListView.setOnItemClickListener(this);
            medListView.setAdapter(medicationAdapter);
            // The button is linked to the list with a 300dp measure converted to pixels for the
            // device.
            refillButton.setListView(medListView, (int)UiUtil.convertDPtoPX(_context, 300.0F));
            refillButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only submit the medication refill request if a refillable medication exists
                    MedicationsFragment3 fragment = MedicationsFragment3.this;
                    if (MedicationsFragment3.hasRefillableMedications(fragment)) {
                        MedicationsFragment3.requestRefill(fragment, null);
                    } else {
                        MedicationsFragment3.showOkAlert(fragment, R.string.wp_medicationrefill_listEmpty, 0, false, new Object[0]);
                    }
                }
            });
            medListView.setNestedScrollingEnabled(true);
            // Starts nested scrolling with no axis so the list takes part in the parent's nested
            // scrolling.
            medListView.startNestedScroll(View.SCROLL_AXIS_NONE);
            registerForContextMenu(medListView);
        }
    }

    private void populateMedicationList() {
        // Cleared and filled in place because the adapter holds this same list object.
        communityMedications.clear();
        communityMedications.addAll(communityMedication.getMedications());

        if (communityMedication.isPossiblyFiltered()) {
            TextView filterWarning = (TextView) _rootView.findViewById(R.id.Medications_FilterWarning);
            filterWarning.setVisibility(View.VISIBLE);
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                int backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);
                filterWarning.setBackgroundColor(backgroundColor);
            }
        }

        // If medication list for an external organization is unavailable
        if (isFailedOrganization(communityMedication.getOrganizationInfo())) {
            showEmptyMessage(getString(R.string.wp_medicationbody_community_connection_failed_message));
            return;
        }

        // If no pills in member medication
        else if (communityMedications.isEmpty()) {

            // If we're proxy
            boolean isProxy = ProxyUser.getCurrentUserOrDefault().getProxyContextActive();
            String emptyMessage;
            // Organization-specific messages are used only when there are several community tabs
            // to tell apart.
            if (happyTogetherEnabled && communityTabSize > 1) {
                if (isProxy) {
                    emptyMessage = String.format(getString(R.string.wp_medications_community_empty_proxy),
                            ProxyUser.getActivePatientOrDefault().getNickname(),
                            communityMedication.getOrganizationInfo().getOrganizationName());
                }
                // We're not proxy
                else {
                    emptyMessage = String.format(getString(R.string.wp_medications_community_empty_you),
                            communityMedication.getOrganizationInfo().getOrganizationName());
                }
            }
            else {
                if (isProxy) {
                    emptyMessage = String.format(getString(R.string.wp_medications_empty_proxy),
                                                 ProxyUser.getActivePatientOrDefault().getNickname());
                }
                else {
                    emptyMessage = getString(R.string.wp_medications_empty_you);
                }
            }

            showEmptyMessage(emptyMessage);
            return;
        }

        // Reached only when the list has items and the organization did not fail.
        medicationAdapter.notifyDataSetChanged();

        //If Med Refill is turned on, count the refillable medications and show the refill button
        if (refillEnabled) {
            int activePills = 0;
            for (Medication med : (ArrayList<Medication>) communityMedications) {
                if (med.getCanRefill()) {
                    hasRefillableMedication = true;
                    activePills++;
                }
            }
            // The size check always passes once a refillable medication exists, as the list is not
            // empty then.
            if (hasRefillableMedication && communityMedications.size() >= 1) {
                // One medication in the list or one refillable medication switches the button text
                // to the single form.
                if (communityMedications.size() == 1 || activePills == 1) { //If only 1 pill in the whole list (or only 1 refillable pill), change refill text to "Active Pill"
                    refillButton.setText(CustomStrings.getStringValue(getActivity(), CustomStrings.StringType.RX_REFILL_BUTTON_DESCRIPTION_SINGLE));
                }
                refillButton.setVisibility(View.VISIBLE);
            }
        } else {
            refillButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Only handle the selection when this page is visible to the user.
        if(getUserVisibleHint()){

            // get medication header clicked
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The menu position indexes the list shown by this fragment's adapter, which is backed
            // by communityMedications.
            Medication medication = (Medication) communityMedications.get(info.position);

            // Respond to menu item selection
            int itemId = item.getItemId();
            if (itemId == R.id.ShowDetails) {
                showMedicationDetails(medication);
                return true;
            } else if (itemId == R.id.RequestRefill) {
                openRefillList(medication);
                return true;
            }
            return super.onContextItemSelected(item);
        }
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        Activity activity = getActivity();
        if (activity != null) {

            activity.getMenuInflater().inflate(R.menu.wp_medications, menu);

            MenuItem refillButton = menu.findItem(R.id.RequestRefill);
            if (refillButton != null) {
                refillButton.setTitle(CustomStrings.getStringValue(getActivity(), CustomStrings.StringType.RX_REFILL_BUTTON_TEXT_ENABLED));
            }

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Medication medication = (Medication) communityMedications.get(info.position);

            // If refill is disabled, or the user cannot refill the selected medication
            if (!refillEnabled || !medication.getCanRefill()) {
                menu.removeItem(R.id.RequestRefill);

            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // get medication header clicked
        Medication medication = (Medication) communityMedications.get(position);

        showMedicationDetails(medication);
    }
}
