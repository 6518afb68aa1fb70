/*
 * Screen that lists the cached medications that can be refilled, lets the user tick them and
 * optionally add comments, and hands the choices on to MedRefillActivity. onPostLoginCreate builds
 * refillItems from MedicationCache and puts a preselected medication from the intent first,
 * already ticked. initialize then wires the views and reads refillItems without a null check, so
 * it needs that list to be built first. Selection state lives in each MedicationForRefill:
 * onItemClick toggles it, and saveState and loadState keep it across recreation as a boolean array
 * indexed by position.
 */
package epic.mychart.android.library.medications;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class MedRefillListActivity extends TitledMyChartActivity implements ListView.OnItemClickListener {
    /**
     * Bundle key for the per-position selection flags.
     */
    private final String selectedListKey = "ParcelSelectedList";
    /**
     * Taken from the "SelectMedication" intent extra; a cached medication equal to it starts
     * ticked at the top of the list.
     */
    private Medication preselectedMedication;
    private CustomButton nextButton;
    private ArrayList<MedicationForRefill> refillItems;
    private RelativeLayout container;
    /**
     * Whether medication-level comments are available; this decides if comment controls appear for
     * ticked rows and if a single medication is submitted at once.
     */
    private boolean showComments;

    @Override
    public boolean handleRetainedObject(Object retainedState) {
        return false;  // We have nothing to retain
    }

    /**
     * Linear scan; returns false for an empty list and needs refillItems to be non-null.
     */
    private boolean hasSelectedMedication() {
        for (MedicationForRefill refill : refillItems) {
            if (refill.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void loadState(Bundle bundle) {
        // Restore which medications were selected
        if (refillItems != null && refillItems.size() > 0) {
            boolean[] selected = bundle.getBooleanArray(selectedListKey);

            // Flags are matched by position, so they are applied only when their count still
            // equals the list size; for example, 3 saved flags against 4 items are dropped and the
            // current selections stay.
            if (selected != null && selected.length == refillItems.size()) {
                for (int i = 0; i < selected.length; i++) {
                    ((MedicationForRefill) refillItems.get(i)).setSelected(selected[i]);
                }
            }
        }
    }

    @Override
    public void saveState(Bundle bundle) {
        // Save which medications are selected
        if (refillItems != null && refillItems.size() > 0) {
            // One flag per item, in list order, so loadState can map them back by index.
            boolean[] selected = new boolean[refillItems.size()];
            for (int i = 0; i < refillItems.size(); i++) {
                MedicationForRefill refill = refillItems.get(i);
                selected[i] = refill.isSelected();
            }
            bundle.putBooleanArray(selectedListKey, selected);
        }
    }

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
    public Object getRetainedState() {
        return null;  // We don't have to retain anything
    }

    private void submitRefill() {

        // Each list is sized for the case where every item is ticked.
        ArrayList fillPharmacies = new ArrayList(refillItems.size());
        ArrayList medicationsToSend = new ArrayList(refillItems.size());
        ArrayList refillComments = new ArrayList(refillItems.size());
        String commonPharmacyID = null;
        // Starts true and becomes false when any ticked item lacks a usable pharmacy or names a
        // second, different pharmacy.
        boolean commonPharmacySelected = true;

        for (MedicationForRefill refill : refillItems) {
            if (refill.isSelected()) {
                medicationsToSend.add(refill.getDisplayName());
                refillComments.add(refill.getRefillNote());

                Pharmacy med_pharmacy = refill.getPharmacy();
                // A pharmacy with a null or blank id counts as no pharmacy and clears the common
                // flag.
                if (med_pharmacy != null && !StringUtils.isNullOrWhiteSpace(med_pharmacy.getId())) {
                    if (fillPharmacies.isEmpty()) {
                        fillPharmacies.add(med_pharmacy);
                        // The first pharmacy found becomes the candidate common pharmacy.
                        commonPharmacyID = med_pharmacy.getId();
                    } else {
                        // contains relies on Pharmacy.equals, so items at the same pharmacy add it
                        // once; for example, A and B at P and C at Q give [P, Q] and the flag
                        // false.
                        if (!fillPharmacies.contains(med_pharmacy)) {
                            fillPharmacies.add(med_pharmacy);
                            // Not a common pharmacy
                            commonPharmacySelected = false;
                        }
                    }
                } else {
                    commonPharmacySelected = false;
                }
            }
        }

        if (medicationsToSend.size() > 0) {
            Intent intent = new Intent(MedRefillListActivity.this, MedRefillActivity.class);
            // Display names and comments are added in the same order, so index i in both lists
            // refers to the same ticked medication.
            intent.putExtra("MedicationIDsList", medicationsToSend);
            intent.putExtra("RefillCommentsList", refillComments);
            intent.putExtra("FillPharmacies", fillPharmacies);
            if (commonPharmacySelected) {
                // Sent only when every ticked item named the same pharmacy; otherwise the extra is
                // absent.
                intent.putExtra("CommonPharmacyID", commonPharmacyID);
            }
            startActivity(intent);
        } else {
            // Reached when nothing is ticked, so no activity is started.
            showMessageWithoutTitle(R.string.wp_medicationrefill_noMedsSelected);
        }
    }

    @Override
    public void initialize() {
        setTitle(CustomStrings.getStringValue(this, CustomStrings.StringType.RX_REFILL_LIST_HEADER));

        container = (RelativeLayout) findViewById(R.id.medicationrefilllist_container);

        // Set onClickListener for Next button
        nextButton = (CustomButton) findViewById(R.id.medicationrefilllist_nextButton);
        InstrumentationCallbacks.setOnClickListenerCalled(nextButton, new View.OnClickListener() {
            public void onClick(View v) {
                onNextButtonClick(v);
            }
        });

        // With no refillable medications, the empty message replaces the list and the Next button
        // is hidden.
        if (refillItems.size() == 0) {
            TextView emptyMessage = (TextView) findViewById(R.id.medicationrefilllist_empty);
            emptyMessage.setText(CustomStrings.getStringValue(this, CustomStrings.StringType.RX_REFILL_LIST_EMPTY_MESSAGE));
            emptyMessage.setVisibility(View.VISIBLE);
            findViewById(R.id.medicationrefilllist_list).setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            RefillListAdapter adapter = new RefillListAdapter(
                    this,
                    R.layout.wp_med_refill_row,
                    refillItems);

            // Set the ListView adapter and onItemClickListener
            ListView list = (ListView) findViewById(R.id.medicationrefilllist_list);
            list.setAdapter(adapter);
            InstrumentationCallbacks.setOnItemClickListenerCalled(list, this);

            // Nested scrolling lets the list scroll together with the collapsing app bar.
            list.setNestedScrollingEnabled(true);
            list.startNestedScroll(View.SCROLL_AXIS_NONE);

            // Enables Next right away if a preselected or restored item is already ticked.
            setNextButtonEnabled(hasSelectedMedication());
        }

        // The theme may be null, in which case the layout's own background stays.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            container.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_med_refill_list;
    }

    @Override
    public void onPostLoginCreate(Bundle savedInstanceState) {
        super.onPostLoginCreate(savedInstanceState);
        // Extras may be absent; the preselected medication then stays null and nothing is
        // preselected.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.preselectedMedication = extras.getParcelable("SelectMedication");
        }
        List allMeds = MedicationCache.getMedications();

        refillItems = new ArrayList(allMeds.size());

        showComments = ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.MED_LEVEL_COMMENTS);

        for (Object medObj : allMeds) {
            Medication med = (Medication)medObj;
            // Only medications marked as refillable become rows.
            if (med.getCanRefill()) {
                MedicationForRefill refill = new MedicationForRefill(med, this);

                // The preselected medication is selected and listed first
                if (preselectedMedication != null && preselectedMedication.equals(med)) {
                    refill.setSelected(true);
                    refillItems.add(0, refill);
                } else {
                    refillItems.add(refill);
                }
            }
        }

        // With exactly one refillable medication, it is ticked automatically; if comments are off,
        // submitRefill runs at once and the user goes straight to the next step.
        if (refillItems.size() == 1) {
            MedicationForRefill refill = refillItems.get(0);
            refill.setSelected(true);
            if (!showComments) {
                submitRefill();
            }
        }
    }

    private void setNextButtonEnabled(boolean isEnabled) {
        nextButton.setPseudoEnabled(isEnabled);
    }

    public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
        // The checkbox is toggled first, and its new state then drives the model and the comment
        // controls.
        CheckBox chkBox = (CheckBox) clickedView.findViewById(R.id.medicationrefillrow_selectCheckBox);
        chkBox.toggle();

        TextView addCommentButton = (TextView) clickedView.findViewById(R.id.medicationrefillrow_addCommentButton);
        TextView enteredComment = (TextView) clickedView.findViewById(R.id.medicationrefillrow_enteredCommentText);

        MedicationForRefill refill = refillItems.get(position);
        // Rows with a null model entry are ignored, so the checkbox toggles but nothing else
        // changes.
        if (refill != null) {
            if (chkBox.isChecked()) {
                refill.setSelected(true);
                setNextButtonEnabled(true);
                if (!showComments) {
                    addCommentButton.setVisibility(View.GONE);
                    enteredComment.setVisibility(View.GONE);
                } else {
                    addCommentButton.setVisibility(View.VISIBLE);
                    // The entered comment is shown only when the item already has a non-empty
                    // note.
                    if (!TextUtil.isEmpty(refill.getRefillNote())) {
                        // Show the comment that was already entered
                        enteredComment.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                refill.setSelected(false);
                // Unticking rescans the list because other items may still be ticked.
                setNextButtonEnabled(hasSelectedMedication());
                addCommentButton.setVisibility(View.GONE);
                enteredComment.setVisibility(View.GONE);
            }
        }

    }

    public void onNextButtonClick(View view) {
        submitRefill();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        if (container != null && appBarLayout != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            // The bottom margin is the app bar height plus its offset, which is zero or negative
            // while collapsing; for example, height 200 and offset -50 give a margin of 150.
            layoutParams.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            container.requestLayout(); //Force re-layout
        }
    }
}
