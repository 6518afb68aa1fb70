package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertListHelper;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.customobjects.InitialsAvatarDrawable;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.RefusalNameHelper;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ViewUtil;

import java.util.ArrayList;
import java.util.List;

///
/// Fragment that holds the patient bar of the Springboard.
///
@Keep
public class PatientBarFragment extends MyChartFragment implements View.OnClickListener, AlertManager.AlertListener
{
    ///
    /// Interface for any activity that hosts the fragment, and implements the switch of patient based on user
    /// interaction.
    ///
    public interface PatientSwitchListener {

        ///
        /// Method invoked when the currently selected patient has changed based on user interaction.
        /// @param patients The list of patients shown in the bar
        /// @param newPatientIndex The index of the newly selected patient
        ///
        void onPatientSelected(final List patients, final int newPatientIndex);
    }

    // State keys
    private static final String KEY_STATE_PATIENTINDEX = ".springboard.WPBarFragment#_ptIndex";

    // Data
    private final ArrayList<WpPatient> _patients = new ArrayList<>(WpPatient.getPatientList()); // the patient model data

    // UI
    private PatientSwitchListener _listener; // the activity that hosts this fragment

    private ViewGroup _bar;
    private HorizontalScrollView _scrollView;

    private int _ptIndex = 0; // the cursor in the model for patient
    private boolean _rightToLeft;

    ///
    /// Creates a new instance of the fragment.
    ///
    public static PatientBarFragment newInstance() {
        return new PatientBarFragment();
    }

    ///
    /// Switches to another patient by index
    ///
    /// @param index The index of the patient to switch to
    ///
    public void switchToPatientAtIndex(final int index) {
        // If no child carries the requested index, subject stays null; the switch still happens
        // and only the old tab is unhighlighted.
        View subject = null;
        View v;
        for (int i = 0; i < _bar.getChildCount(); i++) {
            v = _bar.getChildAt(i);
            final Object keyObj = v.getTag(R.id.wp_key_tag_patientindex);
            // Tags hold boxed Integers, so equals(index) autoboxes the int; a tag of another type
            // never matches.
            if (keyObj != null && keyObj.equals(index)) {
                subject = v;
            }
        }
        switchToPatientAtIndex(subject, index);
    }

    /**
     * Order matters: the patient context is switched before the listener is told, so the listener
     * sees the new patient as current. markActiveTab runs last because it reads the old _ptIndex
     * to reset the old tab before overwriting it.
     */
    private void switchToPatientAtIndex(final View view, final int index) {
        // only cycle through patients and update UI if we've switched to a NEW patient
        if (index != _ptIndex) {
            // Switch current patient
            ProxyUser.getCurrentUserOrDefault().setActiveIndex(getContext(), index);

            // Tell the listener we switched
            _listener.onPatientSelected(_patients, index);

            // Mark patient selected
            markActiveTab(view, index);
        }
    }

    /**
     * Exposes the current tab index to callers outside the instance, such as the accessibility
     * delegate below, which compares it to each tab's stored index.
     */
    public static int getPatientIndex(PatientBarFragment pbarf) {
        return pbarf._ptIndex;
    }

    public static HorizontalScrollView getScrollView(PatientBarFragment pbarf) {
        return pbarf._scrollView;
    }

    ///
    /// Iterates through a list of patients and dynamically adds a tab for each of them.
    ///
    /// @param inflater The inflater to use to inflate the tab view.
    /// @param parent The parent ViewGroup used to create the patient tabs.
    /// @param pts List of patients to be used for each associated tab.
    /// @param currentIndex The index of the currently selected patient.
    /// @param width an integer representing the width of each tab
    ///
    private void addPatientTabs(final LayoutInflater inflater, final ViewGroup parent, final ArrayList<WpPatient> pts, final int currentIndex, final int width)
    {
        // Iterate over the patient list
        int index = 0;
        // The tag index is the position in _patients, and the same number is the child position in
        // the bar, because tabs are added in order to an empty parent. markActiveTab and
        // onAlertsUpdated both rely on child position equalling patient index.
        for (WpPatient patient : pts) {
            // Get UI elements to customize
            final View itemLayout = inflater.inflate(R.layout.wp_spr_main_bar_item_fragment, parent, false);
            // Every later lookup of a tab's patient (onClick, accessibility text,
            // getViewForPatientIndex) reads this tag.
            itemLayout.setTag(R.id.wp_key_tag_patientindex, index);
            itemLayout.getLayoutParams().width = width;

            // The constructor also stores itself on the view under wp_key_tag_viewholder, which
            // markActiveTab reads back with a plain cast.
            final PatientViewHolder viewHolder = new PatientViewHolder(itemLayout);

            final IPETheme orgTheme = ContextProvider.getThemeForCurrentOrganization();

            // Tint the indicator
            if (orgTheme != null) {
                viewHolder.indicator.setBackgroundColor(orgTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }

            // Get name
            if (index == 0 && ProxyUser.getCurrentUserOrDefault().isPatient() && !patient.hasAllowedServiceAreas()) {
                // The first patient in the list is the user themselves, so show Me
                viewHolder.nameText.setText(getContext().getResources().getString(R.string.wp_fragment_bar_me));
            } else if (patient.hasAllowedServiceAreas()) {
                viewHolder.nameText.setText(RefusalNameHelper.getRefusalName(getContext(), patient, true));
            } else {
                viewHolder.nameText.setText(patient.getNickname());
            }

            // Get image and assign
            final boolean isSelected = index == _ptIndex;
            // Must come before expandPtImage or contractPtImage, which animate the image view this
            // sets.
            setPatientImage(viewHolder, patient, isSelected);

            // animation patient's image based on it was selected
            if (isSelected) {
                // animate out the filter
                expandPtImage(viewHolder);

                // set color
                selectBackground(viewHolder, ViewUtil.getPatientColorForAccount(getContext(), patient.getAccountId()));
            } else {
                // animate in the filter
                contractPtImage(viewHolder);

                // make no color
                unselectBackground(viewHolder);
            }

            // Get and apply MyChart 'Now' icon
            IMyChartNowComponentAPI now = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);

            if(orgTheme != null)
            {
                viewHolder.nowIcon.setColorFilter(orgTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }

            if(!StringUtils.isNullOrWhiteSpace(patient.getNowContextId()) && now != null)
            {
                int iconID = now.getMyChartNowIcon(patient.getNowContextId());
                viewHolder.nowIcon.setImageResource(iconID);

                // Make the UI for the icon visible
                viewHolder.nowIcon.setVisibility(View.VISIBLE);
                viewHolder.nowEndSpacer.setVisibility(View.VISIBLE);
            }
            else
            {
                // Hide the icon
                viewHolder.nowIcon.setVisibility(View.GONE);
                viewHolder.nowEndSpacer.setVisibility(View.GONE);
            }

            // Pull the notification badge in towards the end by a third of its width
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.notificationBadge.getLayoutParams();
            // A negative end margin pushes the badge past the image edge, for example a 30px wide
            // badge gets a margin of -10. This only works when the layout width is a fixed size;
            // wrap_content or match_parent are negative constants and give a positive margin.
            params.setMarginEnd(-(int)((float)params.width / 3.0f));
            viewHolder.notificationBadge.setLayoutParams(params);

            // Setup handlers
            itemLayout.setOnClickListener(this);

            // Add to bar
            parent.addView(itemLayout);

            // Configure notification
            List<AbstractAlert> allAlerts = AlertManager.getInstance().getAlerts();
            List<AbstractAlert> alerts = new ArrayList<>();
            for (AbstractAlert alert : allAlerts) {
                if (alert.getPatientIndex() == index) {
                    alerts.add(alert);
                }
            }
            // Each tab is given only its own patient's alerts, split the same way as in
            // onAlertsUpdated.
            displayAlerts(viewHolder, alerts);

            updateAccessibilityText(itemLayout, viewHolder, getAlertBadgeNumber(alerts));

            index++;
        }

        // Assumes currentIndex is within the patient list; if it is not, getChildAt returns null
        // and only the old tab reset happens in markActiveTab.
        View activeView = parent.getChildAt(currentIndex);
        // On first build _ptIndex already equals currentIndex, so only the highlight branch runs.
        markActiveTab(activeView,currentIndex);
    }

    ///
    /// Function that when called will make a designated item in a scrollableView fully visible
    ///
    /// @param scrollView The scrolling view that contains a horizontally scrollable list of items.
    /// @param child      The item in the list to be scrolled to
    ///
    private void centerScrollViewToChild(final HorizontalScrollView scrollView, final View child) {
        // Scrolls so the child's centre lines up with the viewport centre. For example, a 100px
        // child at left 500 in a 300px view gives (100-300)/2 = -100 and a scroll to 400. Negative
        // targets are clamped to 0.
        int halfWidth = (child.getWidth() - scrollView.getWidth()) / 2;
        int mostLeft = child.getLeft() + halfWidth;
        scrollView.smoothScrollTo(mostLeft < 0 ? 0 : mostLeft, 0);
    }

    ///
    /// Animates the contraction of a patient's picture within a tab on the patient bar.
    ///
    /// @param viewHolder The PatientViewHolder object that contains the elements that should be updated for each patient.
    ///
    private void contractPtImage(PatientViewHolder viewHolder) {
        // contract the patient image
        Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.wp_contract);
        // Fill-after keeps the final scale after the animation ends; without it the image would
        // snap back to its original size.
        ani.setFillEnabled(true);
        ani.setFillAfter(true);
        viewHolder.patientImage.startAnimation(ani);
    }

    ///
    /// Displays the number of alerts on the badge, or hides the badge if there is nothing to show.
    ///
    /// @param viewHolder The PatientViewHolder object that contains the UI elements that should be altered.
    ///
    private void displayAlerts(PatientViewHolder viewHolder, @NonNull List<AbstractAlert> alerts) {
        // Must run before counting, because the isHidden flags that getAlertBadgeNumber skips are
        // presumably set by this call.
        AlertListHelper.extractHiddenAlertIds(alerts);
        int count = getAlertBadgeNumber(alerts);

        // Show the badge with the number
        if (count > 0) {
            viewHolder.notificationBadge.setText(String.format(LocaleUtil.getAndroidFormatterLocale(), "%1$d", count));
            viewHolder.notificationBadge.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE, not GONE, so the badge keeps its space and the tab layout does not shift
            // when the count reaches 0.
            viewHolder.notificationBadge.setVisibility(View.INVISIBLE);
        }
    }

    ///
    /// Animates the expansion (creates zoom effect) of a patient's picture within a tab on the patient bar.
    ///
    /// @param viewHolder The PatientViewHolder object that contains the elements that should be updated for each patient.
    ///
    private void expandPtImage(PatientViewHolder viewHolder) {
        // expand the image out of the filter
        Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.wp_expand);
        ani.setFillEnabled(true);
        ani.setFillAfter(true);
        // A tension of 4 makes the image overshoot past the expanded size and settle back.
        ani.setInterpolator(new OvershootInterpolator(4));

        viewHolder.patientImage.startAnimation(ani);
    }

    ///
    /// Gets the number of alerts to display for a patient from the given list or 0 if no alerts
    ///
    /// @return Number of alerts to display for the patient
    ///
    private int getAlertBadgeNumber(List<AbstractAlert> alerts) {
        // Rules: proxy-expiration, hidden and preference alerts are never counted. All dismissable
        // alerts together add 1, and insurance invoices add 1 of their own. Other alerts add their
        // count, where -1 means 1. For example, appointment 2, telemedicine 1 and two dismissables
        // give 2+1-1+1 = 3.
        int result = 0;

        if (alerts != null && !alerts.isEmpty()) {
            boolean hasDismissableAlert = false;
            boolean hasInsuranceClaimsAlert = false;
            int appointmentCount = 0;
            int telemedicineCount = 0;

            for (AbstractAlert alert : alerts) {
                if (alert.getAlertType().equals(AlertType.PROXY_ACCESS_EXPIRATION)) {
                    continue;
                }
                if (alert.isHidden()) {
                    continue; // This is a hidden alert so don't count it
                }
                if (alert.isDismissable()) {
                    // Check if this is the NEW_INSURANCE_INVOICE alert which we handle differently
                    if (alert.getAlertType() == AlertType.NEW_INSURANCE_INVOICE) {
                        hasInsuranceClaimsAlert = true;
                    }
                    else {
                        hasDismissableAlert = true;
                    }
                    continue;
                }
                if (alert.getAlertType().equals(AlertType.UPDATE_NOTIFICATION_PREFERENCES)) {
                    continue;    // not counted in the badge
                }
                //Treat counts of -1 as 1.
                //Treat counts of 0 as 0.
                //Treat counts greater than 0 as the value.
                int alertCount = alert.getCount();
                if (alertCount == -1) {
                    alertCount = 1;
                }

                if (alert.getAlertType().equals(AlertType.TELEMEDICINE)) {
                    telemedicineCount += alertCount;
                }

                if (alert.getAlertType().equals(AlertType.UPCOMING_APPOINTMENT)) {
                    appointmentCount += alertCount;
                }
                result += alertCount;
            }

            // If we have a telemedicine alert and an appointment alert then the Telemedicine alert is not counted
            // separately so it is not counted twice.
            if (appointmentCount > 0 && telemedicineCount > 0) {
                // The whole telemedicine sum is removed only when both counts are positive; a
                // telemedicine count alone is still counted in full.
                result -= telemedicineCount;
            }

            if (hasDismissableAlert) {
                result++;
            }

            if (hasInsuranceClaimsAlert) {
                result++;
            }
        }
        return result;
    }


    ///
    /// Gets the view for the tab representing the patient at the given index.
    ///
    /// @param index The index of the patient representing the item to retrieve.
    /// @return View of the tab to be returned or null if no such view exists.
    ///
    @Nullable
    private View getViewForPatientIndex(int index) {
        if (_bar != null) {
            for (int i = 0; i < _bar.getChildCount(); ++i) {
                Object tagObj = _bar.getChildAt(i).getTag(R.id.wp_key_tag_patientindex);
                if (tagObj != null && tagObj instanceof Integer) {
                    if (((Integer) tagObj).intValue() == index) {
                        return _bar.getChildAt(i);
                    }
                }
            }
        }

        return null;
    }

    ///
    /// Retrieves the PatientViewHolder object associated with the View that is passed in.
    ///
    /// @param view The View object from which the PatientViewHolder object should be obtained.
    /// @return A PatientViewHolder object representing the elements of a patient's tab on the patient bar.
    ///
    private PatientViewHolder getViewHolder(View view) {
        PatientViewHolder viewHolder = (PatientViewHolder) view.getTag(R.id.wp_key_tag_viewholder);

        if (viewHolder == null) {
            // Falls back to building a new holder, which also tags the view, so later lookups find
            // it.
            viewHolder = new PatientViewHolder(view);
        }

        return viewHolder;
    }

    ///
    /// Highlights the newly selected patient from the patient bar and (if necessary) sets the previously
    /// selected patient's tab appearance back to default.
    ///
    /// @param view The View of the patient's tab that should be highlighted.
    /// @param newPatientIndex Index of the patient's tab that should be highlighted.
    ///
    private void markActiveTab(final View view, final int newPatientIndex) {
        // cycle over old patient
        int index = _ptIndex;

        if (index != newPatientIndex) {
            // cycle over old patient
            PatientViewHolder old = (PatientViewHolder) _bar.getChildAt(_ptIndex).getTag(R.id.wp_key_tag_viewholder);
            old.indicator.setVisibility(View.INVISIBLE);
            contractPtImage(old);
            // The image is rebuilt to get the grayscale filter back, since the selected tab's
            // filter was cleared below.
            setPatientImage(old, ProxyUser.getCurrentUserOrDefault().getPatientAt(_ptIndex), false);
            unselectBackground(old);
        }

        if (view != null) {
            // highlight the new patient
            PatientViewHolder selected = (PatientViewHolder) view.getTag(R.id.wp_key_tag_viewholder);
            final int colorToUse = ViewUtil.getAccountColor(view.getContext(), newPatientIndex);
            selected.indicator.setBackgroundColor(colorToUse);
            selected.indicator.setVisibility(View.VISIBLE);
            // Uses the child's current layout; if this runs before layout, the widths are 0 and
            // the scroll target may be off.
            centerScrollViewToChild(_scrollView, selected.itemView);

            // expand patient's image
            expandPtImage(selected);

            // apply color
            selectBackground(selected, colorToUse);

            // clear out the recycle image filter
            final InitialsAvatarDrawable selectedDrawable = ((InitialsAvatarDrawable)selected.patientImage.getDrawable());
            // The cast assumes setPatientImage has set an InitialsAvatarDrawable; any other
            // drawable throws here.
            selectedDrawable.setOverlayColorFilter((ColorFilter) null);
        }

        // adjust patient index
        _ptIndex = newPatientIndex;
    }

    ///
    /// Restores the currently active patient's tab index.
    ///
    /// @param savedInstanceState The Bundle containing information about what should be restored.
    ///
    private void restoreState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to the current index when the key is absent, so a bundle without it
            // leaves the selection unchanged.
            _ptIndex = savedInstanceState.getInt(KEY_STATE_PATIENTINDEX, _ptIndex);
        }
    }

    ///
    /// Sets the patient's overall tab colors to indicate it may be selected.
    ///
    /// @param viewHolder The PatientViewHolder object that contains the elements that should be selected.
    /// @param color an integer representing the color for a particular patient
    ///
    private void selectBackground(PatientViewHolder viewHolder, int color) {
        Resources r = getContext().getResources();
        int argb = ViewUtil.withAlpha(r.getInteger(R.integer.wp_fragment_bar_pt_selected_alpha), color);
        ColorDrawable patientLayoutBackground = new ColorDrawable(argb);
        viewHolder.foreground.setBackground(patientLayoutBackground);
    }

    ///
    /// Sets the patient's image for their tab in the patient bar.
    ///
    /// @param viewHolder The PatientViewHolder object that contains the elements that should be updated.
    /// @param patient The WpPatient object associated with this tab.
    /// @param active True if the tab is currently 'active', false otherwise.
    ///
    private void setPatientImage(final PatientViewHolder viewHolder, final WpPatient patient, final boolean active) {
        InitialsAvatarDrawable overlayDrawable = ViewUtil.getPatientAvatar(getContext(), patient, null);

        // Inactive patients are shown in grayscale
        if (!active) {
            ColorMatrix gsMatrix = new ColorMatrix();
            // Only desaturate when there is an actual image
            if (overlayDrawable.getBitmap() != null) {
                gsMatrix.setSaturation(0.0f);
                ColorMatrixColorFilter matrixFilter = new ColorMatrixColorFilter(gsMatrix);
                overlayDrawable.setOverlayColorFilter(matrixFilter);
            }
        }

        viewHolder.patientImage.setImageDrawable(overlayDrawable);
    }

    ///
    /// Removes the colored background from the patient's tab in the patient bar to indicate it isn't selected.
    ///
    /// @param viewHolder The PatientViewHolder object that contains the elements that should be updated.
    ///
    private void unselectBackground(PatientViewHolder viewHolder) {
        viewHolder.foreground.setBackground(null);
    }

    ///
    /// Add the text to describe the content and the actions of the patient tab.
    ///
    /// @param itemView The view for the patient tab.
    /// @param viewHolder The PatientViewHolder object that contains the elements that should be updated.
    /// @param notificationCount Number of alerts to display for the patient.
    ///
    private void updateAccessibilityText(final View itemView, final PatientViewHolder viewHolder, int notificationCount) {
        // Setup a11y text
        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                // Set description
                String contentDescriptionStr;
                Object indexObj = itemView.getTag(R.id.wp_key_tag_patientindex);

                // Checks the active patient's refusal, not this tab's own patient, unlike the name
                // logic in addPatientTabs.
                if (indexObj.equals(0) && ProxyUser.getCurrentUserOrDefault().isPatient() && !ProxyUser.getActivePatientOrDefault().hasAllowedServiceAreas()) {
                    contentDescriptionStr = getString(R.string.wp_springboard_patientbar_myrecord_accessibility_text);
                }
                else {
                    contentDescriptionStr = getString(R.string.wp_springboard_patientbar_subject_accessibility_text, viewHolder.nameText.getText().toString());
                }

                // 'Selected' is the first part if it applies
                if (indexObj.equals(getPatientIndex(PatientBarFragment.this))) {
                    contentDescriptionStr = getString(R.string.wp_generic_selected_accessibility_text) + "\n" + contentDescriptionStr;
                }

                // and the number of notifications is the last part
                if (notificationCount > 0) {
                    contentDescriptionStr += "\n" + getContext().getResources().getQuantityString(R.plurals.wp_springboard_new_notifications_accessibility_text, notificationCount, notificationCount);
                }
                else if (notificationCount == -1){
                    contentDescriptionStr += "\n" + getString(R.string.wp_springboard_new_notifications_no_count_accessibility_text);
                }

                info.setContentDescription(contentDescriptionStr);
            }
        });
    }


    ///
    /// Notifies the patient bar that its color scheme has changed.
    ///
    public void didChangePatientColor(int patientIndex) {

        // We want to get the existing patient bar and merely update the color.
        if (_patients.size() > patientIndex && WpPatient.getPatientList().size() > patientIndex) {
            View targetView = getViewForPatientIndex(patientIndex);
            if (targetView != null) {
                PatientViewHolder viewHolder = getViewHolder(targetView);

                //Find the new color and apply it.
                final int colorToUse = ViewUtil.getAccountColor(targetView.getContext(), patientIndex);
                viewHolder.indicator.setBackgroundColor(colorToUse);
            }
        }
    }

    ///
    /// Notifies the main bar that the user has changed their patient image
    ///
    public void didChangePatientImage(int patientIndex)
    {
        // We want to get the existing patient bar and merely update the image.
        if(_bar != null && _patients.size() > patientIndex)
        {
            View targetView = getViewForPatientIndex(patientIndex);
            if(targetView != null)
            {
                PatientViewHolder viewHolder = getViewHolder(targetView);

                setPatientImage(viewHolder, _patients.get(patientIndex), patientIndex == _ptIndex);
            }
        }
    }

    ///
    /// Notifies the patient bar that the nickname of a patient has changed.
    ///
    public void didChangePatientNickname(int patientIndex) {
        WpPatient patient = ProxyUser.getCurrentUserOrDefault().getPatientAt(patientIndex);
        if(patient != null) {
            if(_patients.size() > patientIndex) {
                // Keeps the snapshot in _patients in step, so later rebuilds show the new name.
                _patients.get(patientIndex).updateNickname(patient.getNickname());
            }
            View targetView = getViewForPatientIndex(patientIndex);
            if (targetView != null) {
                //Get the previously set view and update it to reflect new nickname
                PatientViewHolder viewHolder = getViewHolder(targetView);
                if (patientIndex == 0 && ProxyUser.getCurrentUserOrDefault().isPatient() && !patient.hasAllowedServiceAreas()) {
                    viewHolder.nameText.setText(getContext().getResources().getString(R.string.wp_fragment_bar_me));
                }
                else {
                    viewHolder.nameText.setText(patient.getNickname(getContext(), true));
                }
            }
        }
    }

    //region Callbacks
    ///
    /// Called when the user clicks on a patient in the patient bar.
    ///
    /// @param view The View that was clicked.
    ///
    @Override
    public void onClick(final View view) {
        // Switch patient
        if (_listener != null && view.getId() == R.id.wp_fragment_main_bar_item_root) {

            Integer index = (Integer)view.getTag(R.id.wp_key_tag_patientindex);
            if (index != null) {
                switchToPatientAtIndex(view, index.intValue());
            }
        }
    }

    ///
    /// Called when an alerts update fails.
    ///
    /// @param patient The patient whose alerts failed to update.
    @Override
    public void onAlertsFailed(WpPatient patient) {
        //Do nothing.
    }

    ///
    /// Called when a patient's alerts update.
    ///
    /// @param patient The patient whose alerts were updated.
    /// @param patientAlerts The list of alerts which that patient has.
    ///
    @Override
    public void onAlertsUpdated(WpPatient patient, List patientAlerts) {
        List<AbstractAlert> alerts = AlertManager.getInstance().getAlerts();
        if (_bar != null && _bar.getChildCount() > 0) {
            for (int i = 0; i < _bar.getChildCount(); i++) {
                View itemLayout = _bar.getChildAt(i);
                PatientViewHolder viewHolder = getViewHolder(itemLayout);
                List<AbstractAlert> patientSpecificAlertList = new ArrayList<>();
                for (AbstractAlert alert : alerts) {
                    // Groups alerts by the alert's patient index, matched to child position, which
                    // equals patient index as built in addPatientTabs.
                    if (alert.getPatientIndex() == i) {
                        patientSpecificAlertList.add(alert);
                    }
                }
                displayAlerts(viewHolder, patientSpecificAlertList);
                updateAccessibilityText(itemLayout, viewHolder, getAlertBadgeNumber(patientSpecificAlertList));
            }
        }
    }

    ///
    /// Overridden method to attach the activity that hosts this fragment so that we can invoke the confirm / select patient
    ///
    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);

        try {
            _listener = (PatientSwitchListener)activity;
        }
        catch (ClassCastException ex) {
            // Rethrows with a message naming the host, so a host that does not implement the
            // listener fails right away at attach time.
            throw new ClassCastException(activity.toString() + " must implement " + PatientSwitchListener.class.getName());
        }
    }

    ///
    /// Called when the view hierarchy for the fragment will be created.
    ///
    /// @param inflater Used to inflate the view hierarchy.
    /// @param container The parent view that the fragment's UI will be attached to.
    /// @param savedInstanceState Contains any saved state information.
    /// @return View object for the patient bar fragment.
    ///
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Restore any state we had so far
        restoreState(savedInstanceState);
        // Read before the tabs are built, and used below to start the scroll at the right end for
        // right-to-left layouts.
        _rightToLeft = getResources().getBoolean(R.bool.wp_is_right_to_left);

        // Inflate the fragment's UI
        final ViewGroup v = (ViewGroup)inflater.inflate(R.layout.wp_spr_main_bar_fragment, container, false);

        // Initialize the bar
        _bar = (LinearLayout)v.findViewById(R.id.wp_main_bar);
        _scrollView = (HorizontalScrollView)v.findViewById(R.id.wp_main_bar_scroll);

        // Compute the width of the patient tabs
        int screenW = getContext().getResources().getDisplayMetrics().widthPixels;
        float cellW = getContext().getResources().getDimension(R.dimen.wp_main_pt_bar_item_width);
        int numItems = _patients.size();
        // Tabs get equal widths from the screen width, the preferred cell width and the patient
        // count.
        float itemSize = ViewUtil.calculatePeekingItemWidth(screenW, cellW, numItems, true);

        // Inflate the patient tabs
        addPatientTabs(inflater, _bar, _patients, _ptIndex, Math.round(itemSize));

        if (_rightToLeft) {
            // Posted so the scroll happens after layout; calling fullScroll now would act on zero
            // widths.
            _scrollView.post(new Runnable() {
                @Override
                public void run() {
                    _scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }

        return v;
    }

    ///
    /// Called when the Fragment is no longer associated with the hosting Activity.
    ///
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so clicks after detach do nothing instead of calling a host that is no longer
        // attached.
        _listener = null;
    }

    ///
    /// Overridden method to pause monitoring of alerts when the fragment loses focus.
    ///
    @Override
    public void onPause() {
        super.onPause();

        // Stop alerts monitoring
        AlertManager.getInstance().removeListener(this);
    }

    ///
    /// Overridden method to monitor and refresh alerts when the fragment regains focus.
    ///
    @Override
    public void onResume() {
        super.onResume();

        // Monitor alert updates
        AlertManager.getInstance().registerListener(this);
        // Registers first and then refreshes, so the refresh result reaches this fragment.
        AlertManager.getInstance().refreshForListener(getContext(), this);
    }

    ///
    /// Saves the currently active patient's tab index before the user leaves the fragment.
    ///
    /// @param outState Bundle object containing the data to be saved.
    ///
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // super is not called, so only the patient index is saved in the bundle.
        outState.putInt(KEY_STATE_PATIENTINDEX, _ptIndex);
    }
    //endregion

    //region Helper classes

    ///
    ///  This ViewHolder holds the elements associated with a particular patient's tab.
    ///
    public class PatientViewHolder {
        final View indicator; // The little line that shows which patient is active
        final TextView nameText; // The text with the patient's name in it
        final ImageView patientImage; // The patient's image in the tab
        final TextView notificationBadge; // Shows the number of alerts
        final View itemView; // The root patient item
        final View foreground; // The foreground of the patient item
        final ImageView nowIcon; // The MyChart-Now icon
        final View nowEndSpacer; // The spacer shown along with the MyChart-Now icon

        public PatientViewHolder(final View itemLayout) {
            itemView = itemLayout;
            nameText = (TextView)itemLayout.findViewById(R.id.wp_fragment_main_bar_item_text);
            indicator = itemLayout.findViewById(R.id.wp_fragment_main_bar_item_indicator);
            patientImage = (ImageView)itemLayout.findViewById(R.id.wp_fragment_main_bar_item_pt);
            notificationBadge = (TextView)itemLayout.findViewById(R.id.wp_fragment_main_bar_item_notification);
            foreground = itemLayout.findViewById(R.id.wp_fragment_main_bar_item_foreground);
            nowIcon = (ImageView)itemLayout.findViewById(R.id.wp_fragment_main_bar_item_now_icon);
            nowEndSpacer = itemLayout.findViewById(R.id.wp_fragment_main_bar_item_now_end_spacer);

            itemLayout.setTag(R.id.wp_key_tag_viewholder, this);
        }
    }

    //endregion

}
