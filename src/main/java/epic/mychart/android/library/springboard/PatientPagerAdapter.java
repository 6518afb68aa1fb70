/*
 * Feeds a pager one WPPatientFragment per page, each for the current proxy user's patient at that
 * page's index; the page count is fixed when the adapter is built.
 */
package epic.mychart.android.library.springboard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import epic.mychart.android.library.general.ProxyUser;

public class PatientPagerAdapter extends FragmentPagerAdapter {

    private int count;

    public PatientPagerAdapter(int count, FragmentManager fm) {
        super(fm);
        this.count = count;
    }

    @Override
    public int getCount() {
        // Set only in the constructor, so later changes to the patient list do not change the page
        // count.
        return count;
    }

    @Override
    public Fragment getItem(int position) {

        // The fragment shows the patient at this position; its index goes in the arguments.
        return WPPatientFragment.newInstance(ProxyUser.getCurrentUserOrDefault().getPatientAt(position));
    }
}
