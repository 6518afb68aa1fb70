/*
 * Shows one GoalDetailFragment page per goal, in list order.
 */
package epic.mychart.android.library.springboard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import epic.mychart.android.library.clinical.Goal;

import java.util.List;

/**
 * Adapter that shows a detail page for each Goal when swiping.
 */
public class GoalPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Kept by reference, so getCount and getItem read it on every call.
     */
    private final List<Goal> goals;

    public GoalPagerAdapter(FragmentManager fm, List<Goal> goals) {
        super(fm);
        this.goals = goals;
    }

    @Override
    public int getCount() {
        return goals.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment for each request; position must lie between 0 and size minus 1.
        return GoalDetailFragment.newInstance(goals.get(position));
    }
}
