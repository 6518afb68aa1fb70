/*
 * Supplies a single page, an IdCardFragment built from the coverage ID and card HTML given at
 * construction; the HTML may be null.
 */
package epic.mychart.android.library.insurance;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class CoverageDetailsPagerAdapter extends FragmentPagerAdapter {
	private final String coverageId;
	private final String coverageIdCard;

	public CoverageDetailsPagerAdapter(FragmentManager fm, String coverageId, String coverageIdCard) {
		super(fm);
		this.coverageId = coverageId;
		this.coverageIdCard = coverageIdCard;
	}

	@Override
	public Fragment getItem(int position) {
		return IdCardFragment.newInstance(coverageId, coverageIdCard);
	}

	@Override
	public int getCount() {
		// Always one page, so getItem ignores its position.
		return 1;
	}
}
