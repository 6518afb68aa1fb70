package com.brivitra.patientengagement.authentication.login.activities;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

/**
 * Activity hosting the login screen.
 */
@StabilityInferred(parameters = 1)
public final class LoginActivity extends PreloginActivity {
    public static final int $stable = 0;

    /**
     * Extracts workflow data (the org ID and workflow type) from the activity's intent.
     *
     * @return the workflow data, or null if the org ID is missing or blank.
     */
    private LoginWorkflowData getInitialLoginWorkflow() {
        // A missing extra and a blank one both end in null, so no workflow is launched without a
        // usable org ID.
        String orgId = getIntent().getStringExtra("OrgSelected");
        if (orgId == null) {
            return null;
        }
        if (StringsKt.isBlank(orgId)) {
            orgId = null;
        }
        if (orgId == null) {
            return null;
        }
        // Without the SignUp extra the standard workflow is chosen.
        LoginWorkflowData.Workflow type = getIntent().getBooleanExtra("SignUp", false)
                ? LoginWorkflowData.Workflow.SignUp.INSTANCE
                : LoginWorkflowData.Workflow.Standard.INSTANCE;

        return new LoginWorkflowData(orgId, type);
    }

    /**
     * @see PreloginActivity
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wp_login_activity);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The login fragment is placed first, then any workflow from the intent is launched on top
        // of it.
        if (savedInstanceState == null) {
            transaction.replace(R.id.wp_fragment_frame, new LoginFragment());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }

        // Launches only on a fresh onCreate, not on recreation after a configuration change, so
        // the intent's workflow launches once.
        LoginWorkflowData initialWorkflow = getInitialLoginWorkflow();
        if (savedInstanceState == null && initialWorkflow != null) {
            LoginFragment.Companion.launchLoginWorkflow(this, initialWorkflow);
        }
    }
}
