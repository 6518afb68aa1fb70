/*
 * Hosts a three-page wallet onboarding pager: the wallet export page, then the wallet-required
 * page, then the card selection page. newInstance stores the patient context, the available health
 * cards, the vaccine and test-result organizations, and the COVID status in the arguments.
 * onCreate restores all of these except the context, which sits under the base onboarding key,
 * while the pages use the base field _userContext. addFragmentsToViewPager builds the pages from
 * the restored fields, so onCreate must have run first. A back press that no page handles closes
 * the pager, and dismissal clears the temporary file directories.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingPageFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingView;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Host Fragment for wallet onboarding
 */
public class CovidWalletOnboardingHostFragment extends OnboardingHostFragment {

    /**
     * Raw set restored from the arguments and passed unchanged to the selection page.
     */
    private HashSet availableHealthCards;
    private PEOrganizationInfo vaccineOrg;
    private PEOrganizationInfo testResultOrg;
    private CovidStatus covidStatus;

    public static CovidWalletOnboardingHostFragment newInstance(PatientContext userContext, HashSet availableHealthCards, PEOrganizationInfo vaccineOrg, PEOrganizationInfo testResultOrg, CovidStatus status) {
        CovidWalletOnboardingHostFragment fragment = new CovidWalletOnboardingHostFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("ONBOARDING.KEY_USER_CONTEXT", userContext);
        arguments.putSerializable(".infectioncontrol.CovidWalletSelectionFragment.KEY_AVAILABLE_HEALTH_CARDS", availableHealthCards);
        arguments.putParcelable(".infectioncontrol.CovidWalletSelectionFragment.KEY_VACCINE_ORG", vaccineOrg);
        arguments.putParcelable(".infectioncontrol.CovidWalletSelectionFragment.KEY_TEST_RESULT_ORG", testResultOrg);
        arguments.putSerializable(".infectioncontrol.CovidWalletSelectionFragment.KEY_COVID_STATUS", status);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always writes this key, so its arguments pass the check. Otherwise all four
        // fields stay null, and covidStatus must not be null once the pages are built, because its
        // health wallet link is read there.
        if (getArguments() != null && getArguments().containsKey(".infectioncontrol.CovidWalletSelectionFragment.KEY_VACCINE_ORG")) {
            vaccineOrg = getArguments().getParcelable(".infectioncontrol.CovidWalletSelectionFragment.KEY_VACCINE_ORG");
            testResultOrg = getArguments().getParcelable(".infectioncontrol.CovidWalletSelectionFragment.KEY_TEST_RESULT_ORG");
            covidStatus = (CovidStatus) getArguments().getSerializable(".infectioncontrol.CovidWalletSelectionFragment.KEY_COVID_STATUS");
            availableHealthCards = (HashSet) getArguments().getSerializable(".infectioncontrol.CovidWalletSelectionFragment.KEY_AVAILABLE_HEALTH_CARDS");
        }
    }

    @Override
    public void addFragmentsToViewPager(OnboardingView onboardingView) {
        ArrayList<Fragment> fragments = new ArrayList<>();

        // First page: back is allowed and it is not last. It takes the onboarding view as listener
        // and also gets the component host.
        OnboardingPageFragment exportPageFragment = CovidWalletExportPageFragment.newInstance((PatientContext) _userContext, true, false);
        exportPageFragment.setListener(onboardingView);
        exportPageFragment.setComponentHost(_componentHost);
        fragments.add(exportPageFragment);

        // The required page is a plain Fragment, so it is wired through setPageListener and gets
        // the link from the COVID status. With isLast false, its next button calls next instead of
        // closing the pager.
        CovidWalletRequiredPageFragment requiredPageFragment = CovidWalletRequiredPageFragment.newInstance((PatientContext) _userContext, true, false, covidStatus.getHealthWalletLink());
        requiredPageFragment.setPageListener(onboardingView);
        fragments.add(requiredPageFragment);

        // Only this third page is created with isLast true, so it ends the flow. It gets every
        // value restored in onCreate.
        CovidWalletSelectionFragment conditionsFragment = CovidWalletSelectionFragment.newInstance((PatientContext) _userContext, true, true, availableHealthCards, vaccineOrg, testResultOrg, covidStatus);
        conditionsFragment.setPageFragmentListener(onboardingView);
        fragments.add(conditionsFragment);

        // The order of the list is the order of the pages in the pager.
        onboardingView.setAdapterFragmentList(fragments);
    }

    @Override
    public boolean handleBackNavigation() {
        // super reports whether a page consumed the back press. If none did, the pager is closed
        // without completing. The method then always returns true, so the press is never passed
        // further up.
        boolean backHandled = super.handleBackNavigation();
        if (!backHandled)
            _onboardingView.dismissPager(false);

        return true;
    }

    @Override
    public void onboardingDismissed(boolean isComplete) {
        // Temporary directories are cleared before the base handling on every dismissal, whether
        // or not onboarding completed.
        FileUtil.clearTempDirectories(getContext());
        super.onboardingDismissed(isComplete);
    }
}
