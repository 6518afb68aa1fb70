/*
 * Supplies the title, description and image for one onboarding page about adding a card to a
 * health wallet. Layout and navigation are left to the base OnboardingPageFragment, whose
 * onCreateView is used unchanged. Arguments are built by the base class's putArgs, so this class
 * keeps no fields of its own.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.patientengagement.core.onboarding.OnboardingPageFragment;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;

/**
 * Page Fragment explaining how to add card into health wallet
 */
public class CovidWalletExportPageFragment extends OnboardingPageFragment {

    public static CovidWalletExportPageFragment newInstance(
            PatientContext patientContext,
            boolean canGoBack,
            boolean isLast
    ) {
        CovidWalletExportPageFragment fragment = new CovidWalletExportPageFragment();
        // canGoBack and isLast are stored in the base class's argument Bundle rather than in
        // fields here.
        Bundle args = OnboardingPageFragment.putArgs(patientContext, canGoBack, isLast);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getDescription() {
        return getString(R.string.wp_infection_control_wallet_export_description);
    }

    @Override
    public Drawable getImage() {
        // Looks up the wallet illustration on every call, so each caller gets the drawable afresh
        // from resources.
        return  getResources().getDrawable(R.drawable.health_wallet);
    }

    @Override
    public String getTitle() {
        return getString(R.string.wp_infection_control_wallet_export_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds nothing to the base view; the overrides above are what make this page differ.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
