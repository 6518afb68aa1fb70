/*
 * Builds the card for one patient goal. newInstance parcels the goal into the arguments, and
 * onCreate reads it back. onCreateView then picks a layout by goal type, fills in the latest
 * reading, the goal description and the reading date, and builds a spoken content description for
 * the whole card. getReadingText turns the latest reading into display text, and
 * formatBloodPressureText rewrites digit pairs joined by a slash for speech. For blood pressure,
 * weight and result component goals, a ReadingWidthListener caps the reading view's width on each
 * layout pass.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.clinical.Reading;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A fragment that shows a single goal with its most recent reading.
 */
public class GoalDetailFragment extends MyChartFragment {
    /**
     * Bundle key under which newInstance stores the goal and onCreate reads it back.
     */
    private static final String ARG_GOAL = ".springboard.WPPatientGoalFragment#ARG_GOAL";
    /**
     * Set only in onCreate from the arguments; onCreateView dereferences it without a check, so
     * the fragment has to be created through newInstance.
     */
    private Goal goal;

    /**
     * Creates a new instance of the fragment with all the bundle arguments set.
     * @param goal The goal to be displayed.
     *
     * @return A new instance of the fragment.
     */
    public static GoalDetailFragment newInstance(Goal goal) {
        GoalDetailFragment fragment = new GoalDetailFragment();

        // Wrap in the bundle args
        Bundle args = new Bundle();
        // The goal travels as a Parcelable, so a fragment recreated by the framework gets it back
        // from its arguments.
        args.putParcelable(ARG_GOAL, goal);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Retrieves the current status of the goal to display, or null if there is none.
     *
     * @param reading The most recent reading for the goal.
     */
    private String getReadingText(Reading reading) {
        // No reading, or a reading with an empty value, yields null, which onCreateView turns into
        // the no-reading text and an empty spoken reading.
        if (reading == null || TextUtil.isEmpty(reading.getValue())) {
            return null;
        }

        // Numeric goals show the raw value as stored, for example "182"; other goals store a code
        // that is mapped below.
        if (goal.getComplianceType() == Goal.ComplianceType.NUMERIC) {
            return reading.getValue();
        } else if (goal.getComplianceType() != Goal.ComplianceType.NUMERIC) {
            // The codes "0" to "4" map to fixed string resources; any other value falls back to
            // the reading's value title.
            if ("0".equals(reading.getValue())) {
                return getString(R.string.wp_fragment_pt_goals_not_on_track);
            } else if ("1".equals(reading.getValue())) {
                return getString(R.string.wp_fragment_pt_goals_on_track);
            } else if ("2".equals(reading.getValue())) {
                return getString(R.string.wp_fragment_pt_goals_improving);
            } else if ("3".equals(reading.getValue())) {
                return getString(R.string.wp_fragment_pt_goals_no_change);
            } else if ("4".equals(reading.getValue())) {
                return getString(R.string.wp_fragment_pt_goals_worsening);
            } else {
                return reading.getValueTitle();
            }
        }

        return reading.getValue();
    }

    /**
     * Identifies numbers separated by a slash in the readableBP string, and replaces them with the blood pressure
     * accessibility text so that they are read aloud properly.
     *
     * @param readableBP the String to format.
     */
    private String formatBloodPressureText(String readableBP){
        // Matches runs of digits joined by one slash, such as "120/80" in "Keep it under 120/80".
        Pattern p = Pattern.compile("[0-9]+/[0-9]+");
        // The matcher scans the original text while replacements go into readableBP, so later
        // calls to find() are not affected by earlier replacements.
        Matcher m = p.matcher(readableBP);

        // Find sequences of the form "#/#" and separate them properly.
        while(m.find()) {
            // For "120/80" this gives "120" and "80", which become the two format arguments of the
            // spoken blood pressure string.
            String[] bpComponents = m.group().split("/");
            // replaceFirst treats the match as a regex; it holds only digits and a slash, so it
            // matches literally and swaps the first remaining occurrence.
            readableBP = readableBP.replaceFirst(m.group(), getContext().getString(R.string.wp_shared_bp_accessibility_text, bpComponents[0], bpComponents[1]));
        }

        return readableBP;
    }

    // region Lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The arguments are read on every creation, so a restored fragment gets the same goal
            // back.
            goal = args.getParcelable(ARG_GOAL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When content may not be shown, no view is created at all.
        if (!TextViewUtil.canShowContent()) {
            return null;
        }

        View view;

        Goal.GoalType goalType = goal.getGoalType();
        // Only these three goal types use the horizontal item layout with a width-capped reading;
        // every other type uses the vertical layout. Both layouts must contain the reading, text
        // and date views that are looked up below.
        if (goalType != Goal.GoalType.BLOOD_PRESSURE && goalType != Goal.GoalType.WEIGHT
                && goalType != Goal.GoalType.RESULT_COMPONENT) {
            view = inflater.inflate(R.layout.wp_spr_patient_goals_vertical_item_fragment, container, false);
        } else {
            view = inflater.inflate(R.layout.wp_spr_patient_goals_item_fragment, container, false);

            LinearLayout itemLayout = (LinearLayout)view.findViewById(R.id.wp_fragment_pt_goals_item_root);
            TextView readingView = (TextView)view.findViewById(R.id.wp_fragment_pt_goals_reading);

            // Determine the proper maximum width for the reading view.
            ViewTreeObserver.OnGlobalLayoutListener gml = new ReadingWidthListener(itemLayout, readingView);
            // The listener stays registered, so the cap is recomputed whenever the item's width
            // changes.
            itemLayout.getViewTreeObserver().addOnGlobalLayoutListener(gml);
        }

        Reading goalRecentReading = null;
        // Index 0 of the readings list is taken as the most recent reading; an empty list leaves
        // it null.
        if (goal.getReadings().size() > 0) {
            goalRecentReading = (Reading) goal.getReadings().get(0);
        }
        String readingText = getReadingText(goalRecentReading);
        String accessibilityReadingText;
        // The spoken reading is empty when there is no reading text, a status sentence for
        // non-numeric goals, and a last-reading sentence for numeric goals.
        if (StringUtils.isNullOrWhiteSpace(readingText)) {
            accessibilityReadingText = "";
        } else if (goal.getComplianceType() != Goal.ComplianceType.NUMERIC) {
            accessibilityReadingText = getContext().getString(R.string.wp_springboard_goal_status, readingText);
        } else {
            accessibilityReadingText = getContext().getString(R.string.wp_springboard_goal_last_reading, readingText);
        }

        // Set reading
        TextView valueTextView = (TextView)view.findViewById(R.id.wp_fragment_pt_goals_reading);
        // Only a compliant reading with text gets the organization's tint color, and without a
        // theme the layout's own color is kept; every other case is drawn in black.
        if (goalRecentReading != null && readingText != null && Reading.ComplianceClassEnum.COMPLIANT.equals(goalRecentReading.getComplianceClass())) {
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                valueTextView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }
        } else {
            valueTextView.setTextColor(getResources().getColor(R.color.wp_Black, null));
        }
        // getBidiString is applied to whichever text is shown, the reading or the no-reading
        // fallback.
        valueTextView.setText(StringUtils.getBidiString(TextUtil.isEmpty(readingText) ? getString(R.string.wp_fragment_pt_goal_noreading) : readingText));
        
        // Set description
        String description = goal.getDescription(getContext());
        TextView descriptionTextView = (TextView)view.findViewById(R.id.wp_fragment_pt_goals_text);
        descriptionTextView.setText(description);

        // Set date
        String dateText;
        // A dated reading has its date formatted as a date only and placed into the date sentence;
        // otherwise a no-progress message is shown.
        if (goalRecentReading != null && goalRecentReading.getDateIso() != null) {
            Object[] parts = {DateUtil.formatDate(getContext(), goalRecentReading.getDateIso(), DateUtil.DateFormatType.DATE)};
            dateText = getContext().getString(R.string.wp_springboard_goal_date, parts);
        } else {
            dateText = getContext().getString(R.string.wp_springboard_goal_no_progress_yet);
        }

        TextView dateTextView = (TextView)view.findViewById(R.id.wp_fragment_pt_goals_date);
        dateTextView.setText(dateText);

        // Fix blood pressure reading descriptions
        if (goalType == Goal.GoalType.BLOOD_PRESSURE) {
            description = formatBloodPressureText(description);
            accessibilityReadingText = formatBloodPressureText(accessibilityReadingText);
        }

        //Set the Content Description specially
        view.setContentDescription(getContext().getString(R.string.wp_springboard_goal_accessibility_string, accessibilityReadingText, description, dateText));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
    // endregion


    public class ReadingWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final LinearLayout itemLayout;
        private final TextView readingView;

        public ReadingWidthListener(LinearLayout itemLayout, TextView readingView) {
            this.itemLayout = itemLayout;
            this.readingView = readingView;
        }

        @Override
        public void onGlobalLayout() {
            // Caps the reading at 35% of the item width. For example, 400 px gives 140 px, and the
            // int cast drops any fraction.
            int maxWidth = (int)(itemLayout.getWidth() * .35);
            readingView.setMaxWidth(maxWidth);
        }
    }
}
