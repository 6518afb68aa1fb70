/*
 * Pages one MedicationsFragment3 per community medication list. Each page gets the total tab count
 * and the shared failed-organization list.
 */
package epic.mychart.android.library.medications;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MedicationsPagerAdapter extends FragmentPagerAdapter {
    private List medicationLists;
    private List failedOrganizations;

    public MedicationsPagerAdapter(FragmentManager fm, List communityMedications, List failedOrganizations) {
        super(fm);
        medicationLists = communityMedications;
        this.failedOrganizations = failedOrganizations;
    }


    @Override
    public int getCount() {
        return medicationLists.size();
    }

    @Override
    public Fragment getItem(int position) {
        int tabSize = getCount();
        // Passing getCount lets each page tell whether it is one of several community tabs.
        return MedicationsFragment3.newInstance((CommunityMedication) medicationLists.get(position), tabSize, failedOrganizations);
    }


}
