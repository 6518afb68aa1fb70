/*
 * Shows a list of goals one per page in a ViewPager, with the list handed to GoalPagerAdapter.
 * onCreate fills that list from the arguments and reverses it in right-to-left layouts, and
 * onViewCreated opens the pager on the page holding the first goal. With more than one goal, a row
 * of dots marks the current page, and onPageSelected keeps the filled dot and the spoken position
 * text in step with the pager. When a branded theme is present, it colors the title and tints the
 * dots.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.fragments.MyChartFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A fragment that shows the patient's goals in a pager with a page indicator.
 */
public class GoalsFragment extends MyChartFragment {
    /**
     * Bundle key for the parcelled goal list.
     */
    private static final String ARG_GOALS = ".springboard.WPPatientGoalsFragment#goals";

    /**
     * Filled once in onCreate and then handed to the pager adapter; the 5 is only an initial
     * capacity. In right-to-left layouts it holds the goals in reverse order.
     */
    private final ArrayList goals = new ArrayList<>(5);
    private boolean isLeftToRight;

    /**
     * Creates a new instance of the fragment with all the bundle arguments set.
     * @param goals The set of goals to be displayed.
     * @return A new instance of the fragment.
     */
    public static GoalsFragment newInstance(Collection<Goal> goals) {
        GoalsFragment fragment = new GoalsFragment();

        // Wrap in the bundle args
        Bundle args = new Bundle();
        // The collection is copied into an ArrayList because the bundle stores Parcelable lists
        // only as an ArrayList.
        args.putParcelableArrayList(ARG_GOALS, new ArrayList<>(goals));
        fragment.setArguments(args);

        return fragment;
    }

    // region Accessibility
    /**
     * Retrieves the accessibility string associated with the pager's currently visible fragment.
     * @param currentGoalNumber The number of the goal that is currently visible.
     * @return The accessibility description string.
     */
    private CharSequence getAccessibilityText(int currentGoalNumber) {
        // Formats the goal number and the total into the spoken text, for example 2 and 5 for the
        // second of five goals.
        return getContext().getString(R.string.wp_fragment_goals_accessibility, currentGoalNumber, goals.size());
    }
    // endregion

    // region Lifecycle methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is read before the list is filled because the order of the goals depends on it.
        isLeftToRight = !(getResources().getBoolean(R.bool.wp_is_right_to_left));
        // Skips the refill when the list already holds goals, so the arguments are never added
        // twice to the same instance.
        if (goals.isEmpty()) {
            Bundle args = getArguments();
            if (args != null) {
                ArrayList<Goal> argsGoals = args.getParcelableArrayList(ARG_GOALS);
                goals.addAll(argsGoals);
                if (!isLeftToRight) {
                    // Reversing puts the first goal on the last page, which the pager opens on in
                    // right-to-left layouts. For example, A, B, C becomes C, B, A, with A at index
                    // 2.
                    Collections.reverse(goals);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_spr_patient_goals_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleTextView = (TextView)view.findViewById(R.id.wp_fragment_pt_goals_title);
        ViewPager pager = (ViewPager)view.findViewById(R.id.wp_fragment_pt_goals_pager);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            titleTextView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            titleTextView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        }


        FragmentManager fragmentManager = getChildFragmentManager();
        GoalPagerAdapter pagerAdapter = new GoalPagerAdapter(fragmentManager, goals);
        pager.setAdapter(pagerAdapter);
        // Left-to-right layouts open page 0; right-to-left layouts open the last page, which holds
        // the first goal after the reversal. An empty list leaves the pager at its default page.
        if (isLeftToRight) {
            pager.setCurrentItem(0, false);
        } else if (pagerAdapter.getCount() > 0) {
            pager.setCurrentItem(pagerAdapter.getCount() - 1, false);
        }

        // A single goal gets no indicator and no page listener.
        if (goals.size() > 1) {
            final LinearLayout indicatorLayout = (LinearLayout)view.findViewById(R.id.wp_fragment_pt_goals_indicator);
            indicatorLayout.setVisibility(View.VISIBLE);

            Resources resources = getResources();
            // Dimension resources come back as pixel floats and are rounded to whole pixels.
            int indicatorPadding = Math.round(resources.getDimension(R.dimen.wp_fragment_pt_goals_indicator_dot_margin));
            int indicatorSide = Math.round(resources.getDimension(R.dimen.wp_fragment_pt_goals_indicator_dot_side));

            for (int i = 0; i < goals.size(); i++) {
                ImageView imageView = new ImageView(getContext());

                LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(indicatorSide, indicatorSide);
                imageViewLayoutParams.setMargins(indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding);
                imageView.setLayoutParams(imageViewLayoutParams);

                // The filled dot starts on the page the pager opens on: index 0 for left-to-right,
                // the last index for right-to-left.
                imageView.setImageResource(isLeftToRight && i == 0 || !isLeftToRight && i == goals.size() - 1 ?
                        R.drawable.wp_dot_indicator_full_bk : R.drawable.wp_dot_indicator_empty_bk);
                if (theme != null) {
                    imageView.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                }
                indicatorLayout.addView(imageView);
            }
            // Both directions open on the first goal, so the initial spoken number is 1.
            indicatorLayout.setContentDescription(getAccessibilityText(1));

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    indicatorLayout.setVisibility(View.VISIBLE);
                    // There is one dot per goal, so dot i matches pager position i.
                    for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                        if (i == position) {
                            ((ImageView)indicatorLayout.getChildAt(i))
                                    .setImageResource(R.drawable.wp_dot_indicator_full_bk);
                        } else {
                            ((ImageView)indicatorLayout.getChildAt(i))
                                    .setImageResource(R.drawable.wp_dot_indicator_empty_bk);
                        }
                    }
                    // Uses the pager position plus one, counted from the last page in
                    // right-to-left layouts since the list is reversed there.
                    indicatorLayout.setContentDescription(getAccessibilityText(
                            isLeftToRight ? position + 1 : goals.size() - position));
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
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
}
