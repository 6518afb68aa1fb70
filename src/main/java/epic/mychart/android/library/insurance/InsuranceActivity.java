/*
 * Lists the active user's insurance coverages as tappable cards and opens CoverageDetailsActivity
 * for the chosen one. On first load it fetches the coverages. With exactly one coverage it instead
 * fetches that coverage's ID card, launches the details screen with the card HTML and finishes
 * itself. Any other count shows the list or the empty-state text. Coverages and the ID card
 * survive recreation through the retained SavedState, not the bundle.
 */
package epic.mychart.android.library.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ViewUtil;

import java.util.List;

public class InsuranceActivity extends TitledMyChartActivity {
	/**
	 * Set in the fetch callback before branching, so it is true even on the single-coverage path
	 * that finishes the activity.
	 */
	private boolean coveragesFetched;
	/**
	 * True only once a non-null retained SavedState has been received.
	 */
	private boolean restored;
	/**
	 * Set at the end of onContentReady, and it backs isContentLoaded.
	 */
	private boolean dataShown;
	private View rootView;
	private View containerView;
	private View loadingView;
	private TextView noCoveragesView;
	private LinearLayout coveragesList;
	/**
	 * Raw list of CoverageEntry objects, taken from the fetch or from SavedState.
	 */
	private List coverages;
	/**
	 * Set only on the single-coverage path, then retained along with the list.
	 */
	private IdCard idCard;

	@Override
	public void initialize() {
		setTitle(BaseFeatureType.INSURANCE_LEGACY.getName(this));
		rootView = findViewById(R.id.wp_insuranceRoot);
		containerView = findViewById(R.id.wp_insurance_container);
		noCoveragesView = findViewById(R.id.wp_noCoveragesView);
		coveragesList = findViewById(R.id.wp_coveragesList);
		loadingView = findViewById(R.id.wp_loading_dialog);

		// Update UI based on theme
		IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
		// Without a theme, the layout's own backgrounds stay.
		if (theme != null) {
			int backgroundColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);
			rootView.setBackgroundColor(backgroundColor);
			containerView.setBackgroundColor(backgroundColor);
			loadingView.setBackgroundColor(backgroundColor);
		}
	}

	@Override
	public int getLayoutResource() {
		return R.layout.wp_ins_insurance;
	}

	@Override
	public void loadState(Bundle savedInstanceState) {
		// No custom properties
	}

	@Override
	public void saveState(Bundle outState) {
		// No custom properties
	}

	@Override
	public void onContentReady() {
		loadingView.setVisibility(View.GONE);

		// Exactly one view becomes visible: the empty text for zero entries, the list otherwise.
		if (coverages.isEmpty()) {
			noCoveragesView.setVisibility(View.VISIBLE);
		} else {
			containerView.setVisibility(View.VISIBLE);
			populateCoverageRows();
		}
		dataShown = true;
	}

	@Override
	public void onContentUnavailable() {
		loadCoverages();
	}

	@Override
	public boolean isContentAvailable() {
		// Either a completed fetch or a retained SavedState makes content available.
		return coveragesFetched || restored;
	}

	@Override
	public boolean isContentLoaded() {
		return dataShown;
	}

	@Override
	public boolean handleRetainedObject(Object unpackedObject) {
		if (unpackedObject != null) {
			SavedState savedState = (SavedState) unpackedObject;
			coverages = savedState.coverages;
			idCard = savedState.idCard;
			restored = true;
		}
		// Returns false for null and leaves restored unchanged.
		return restored;
	}

	@Override
	public Object getRetainedState() {
		SavedState savedState = new SavedState();
		savedState.coverages = coverages;
		savedState.idCard = idCard;
		return savedState;
	}

	private void populateCoverageRows() {
		LayoutInflater inflater = getLayoutInflater();
		// The raw list is cast to CoverageEntry, and each entry becomes one inflated card appended
		// to coveragesList.
		for (final CoverageEntry entry : (List<CoverageEntry>)coverages) {
			CardView row = (CardView)inflater.inflate(R.layout.wp_ins_coverage_row, coveragesList, false);
			TextView nameView = row.findViewById(R.id.wp_coverageName);
			nameView.setText(entry.getDisplayName());
			TextView memberNumberView = row.findViewById(R.id.wp_memberNumber);
			// The member ID fills the format argument of wp_insurance_memberId.
			memberNumberView.setText(String.format(getString(R.string.wp_insurance_memberId), entry.getMemberId()));
			InstrumentationCallbacks.setOnClickListenerCalled(row, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewUtil.playPressAnimation(v);
					// Passes no ID card, so for tapped rows the details screen gets no card HTML
					// extra.
					startCoverageDetails(entry, null);
				}
			});
			coveragesList.addView(row);
		}
	}

	private void startCoverageDetails(CoverageEntry entry, IdCard idCard) {
		Intent intent = new Intent(this, CoverageDetailsActivity.class);
		intent.putExtra(CoverageDetailsActivity.EXTRA_COVERAGE_ID, entry.getCoverageId());
		if (idCard != null) {
			intent.putExtra(CoverageDetailsActivity.EXTRA_COVERAGE_ID_CARD, idCard.getHtmlString());
		}
		startActivity(intent);
	}

	private void loadCoverages() {
		InsuranceRequests.fetchCoverages(new InsuranceRequests.CoveragesCallback() {
			@Override
			public void onCoveragesLoaded(CoverageList results) {
				coverages = results.getCoverages();
				coveragesFetched = true;
				// Example: one entry goes straight to details; zero or two entries call
				// onContentReady and show the list screen.
				if (coverages.size() == 1) {
					// If only one coverage exists, then open coverage details immediately (not just the ID card)
					loadIdCardAndOpen();
				} else {
					onContentReady();
				}
			}

			@Override
			public void onError(ServiceResponse error) {
				showError(error, true);
			}
		});
	}

	private void loadIdCardAndOpen() {
		InsuranceRequests.fetchIdCard(
			((CoverageEntry)coverages.get(0)).getCoverageId(),
			new InsuranceRequests.IdCardCallback() {
				@Override
				public void onIdCardLoaded(IdCard result) {
					idCard = result;
					// The first entry serves both the request and the launched intent, and finish
					// then closes this list screen.
					startCoverageDetails((CoverageEntry)coverages.get(0), idCard);
					finish();
				}

				@Override
				public void onError(ServiceResponse error) {
					showError(error, true);
				}
			}
		);
	}

	private static class SavedState {
		private List coverages;
		private IdCard idCard;

		private SavedState() { }
	}
}
