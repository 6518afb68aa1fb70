/*
 * Shows one coverage's details in a ViewPager whose adapter is built from a coverage ID and
 * optional ID card HTML. On first start both values come from the launching intent's extras. Only
 * the ID is kept in the saved-state bundle; the card HTML travels only through the retained-object
 * pair. isContentLoaded turns true once onContentReady has attached the adapter.
 */
package epic.mychart.android.library.insurance;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class CoverageDetailsActivity extends TitledMyChartActivity {
	public static final String EXTRA_COVERAGE_ID = "epic.mychart.android.library.insurance.EXTRA_COVERAGE_ID";
	/**
	 * Optional extra; when it is absent the pager receives null card HTML.
	 */
	public static final String EXTRA_COVERAGE_ID_CARD = "epic.mychart.android.library.insurance.EXTRA_COVERAGE_ID_CARD";

	private String coverageId;
	private String coverageIdCard;
	/**
	 * Set only after the adapter is attached, and it backs isContentLoaded.
	 */
	private boolean pagerReady;


	@Override
	public void initialize() {
		setTitle(BaseFeatureType.INSURANCE_LEGACY.getName(this));
	}

	@Override
	public int getLayoutResource() {
		return R.layout.wp_ins_coverage_details;
	}

	@Override
	public void loadState(Bundle savedInstanceState) {
		// Only the ID is restored here; the card HTML is not in the bundle and comes back through
		// handleRetainedObject, if at all.
		coverageId = savedInstanceState.getString("coverageId");
	}

	@Override
	public void saveState(Bundle outState) {
		outState.putString("coverageId", coverageId);
	}

	@Override
	public void onContentUnavailable() {
		Intent intent = getIntent();
		coverageId = intent.getStringExtra(EXTRA_COVERAGE_ID);
		coverageIdCard = intent.getStringExtra(EXTRA_COVERAGE_ID_CARD);
		// Calls onContentReady directly, so the pager is built right after the extras are read.
		onContentReady();
	}

	@Override
	public boolean isContentAvailable() {
		return coverageId != null;
	}

	@Override
	public void onContentReady() {
		CoverageDetailsPagerAdapter adapter = new CoverageDetailsPagerAdapter(getSupportFragmentManager(), coverageId, coverageIdCard);
		((ViewPager)findViewById(R.id.wp_coverageDetailsPager)).setAdapter(adapter);
		pagerReady = true;
	}

	@Override
	public boolean isContentLoaded() {
		return pagerReady;
	}

	@Override
	public boolean handleRetainedObject(Object unpackedObject) {
		if (unpackedObject != null) {
			// A non-null retained value replaces any card HTML that the intent supplied.
			coverageIdCard = (String) unpackedObject;
			return true;
		}
		return false;
	}

	@Override
	public Object getRetainedState() {
		return coverageIdCard;
	}
}
