/*
 * Shows a title-less popup screen that hosts the welcome message fragment, built from patient and
 * now-info values carried in the launching intent, and reports back to the caller how it was
 * closed. A caller builds the intent with createIntent, and onCreate reads those extras back
 * through getPatientContext and getNowInfo to construct the fragment. The fragment's completion
 * callback and the back-press callback each set a distinct result code and finish, and onPause
 * swaps in a slide-out exit animation once the screen is finishing. Each lifecycle and touch
 * override reports to the instrumentation callbacks before delegating to the superclass.
 */
package com.brivitra.patientengagement.mychartnow.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PEThemeProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.fragments.WelcomeMessageLauncher;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

public class MyChartNowWelcomePopupActivity extends AppCompatActivity implements WelcomeMessageLauncher.WelcomeCompleteListener {
    /**
     * Intent extra keys shared by createIntent, which writes them, and the two getters, which read
     * them; the strings must match on both sides or the values come back null.
     */
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.activities.MyChartNowWelcomePopupActivity.KEY_PATIENT_CONTEXT";
    private static final String KEY_NOW_INFO = ".mychartnow.activities.MyChartNowWelcomePopupActivity.KEY_NOW_INFO";

    /**
     * Enabled from construction and registered with the back-press dispatcher in onCreate, so a
     * back press sets a result code and finishes instead of using the default back handling.
     */
    private OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Result code for a back-press dismissal
            setResult(2);
            finish();
        }
    };
   
    /**
     * Implements the listener declared by WelcomeMessageLauncher; the completed-welcome code lets
     * the caller tell this exit apart from a back-press dismissal.
     */
    @Override
    public void onWelcomeComplete() {
        // Result code for a completed welcome
        setResult(1);
        finish();
    }

    @Nullable
    private NowInfo getNowInfo() {        
        // Returns null when the activity was started without the extra, and that null is passed on
        // to the fragment unchanged; getPatientContext below works the same way.
        if (getIntent() != null && getIntent().hasExtra(KEY_NOW_INFO)) {
            return getIntent().getParcelableExtra(KEY_NOW_INFO);
        }
        return null;
    }    
    
    @Nullable
    private PatientContext getPatientContext() {
        if (getIntent() != null && getIntent().hasExtra(KEY_PATIENT_CONTEXT)) {
            return getIntent().getParcelableExtra(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    /**
     * The holder background and the system bars get the theme's branded background colour only
     * when edge-to-edge drawing is on and both the theme and holder view exist, so content and
     * bars match; otherwise nothing changes.
     */
    private void applyBrandedBackground() {
        IPETheme theme = PEThemeProvider.getCurrentPETheme();
        View welcomeLayout = findViewById(R.id.welcome_fragment_holder);
        if (SystemBarsUtils.isEdgeToEdgeEnabled() && welcomeLayout != null && theme != null) {
            int backgroundColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);
            welcomeLayout.setBackgroundColor(backgroundColor);
            SystemBarsUtils.applyColorToSystemBars(this, backgroundColor);
        }
    }

    /**
     * Both values are stored as extras under the private keys for onCreate to read back; a null
     * argument comes back as null from the matching getter.
     */
    public static Intent createIntent(Context context, PatientContext patientContext, NowInfo nowInfo) {
        Intent intent = new Intent(context, MyChartNowWelcomePopupActivity.class);
        intent.putExtra(KEY_PATIENT_CONTEXT, patientContext);
        intent.putExtra(KEY_NOW_INFO, nowInfo);
        return intent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FragmentTransaction fragmentTransaction;

        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        // Enabled before super.onCreate and before the content view is set, so the window is
        // configured before any layout is inflated.
        if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
            EdgeToEdge.enable(this);
        }
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because the framework rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wp_mychart_now_welcome_activity);

        int welcomeFragmentHolderId = R.id.welcome_fragment_holder;
        View welcomeFrame = findViewById(welcomeFragmentHolderId);
        // Pads the holder by the system-bar insets so the fragment's content is not drawn beneath
        // the bars once edge-to-edge is on.
        if (SystemBarsUtils.isEdgeToEdgeEnabled() && welcomeFrame != null) {
            SystemBarsUtils.applyEdgeToEdgePaddingAll(welcomeFrame);
        }
        applyBrandedBackground();

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            if (fragmentTransaction != null) {
                // Added only on a fresh create; after recreation the fragment manager restores
                // the existing fragment from savedInstanceState.
                if (savedInstanceState == null) {
                    fragmentTransaction.add(welcomeFragmentHolderId, WelcomeMessageLauncher.newInstance(getPatientContext(), getNowInfo()));
                    fragmentTransaction.commit();
                }
                // Registered on every create, including recreations, because each new activity
                // instance has its own dispatcher and its own callback field.
                getOnBackPressedDispatcher().addCallback(backPressedCallback);
            }
        }
    }

    @Override
    public void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
        // The exit transition is replaced only when the activity is actually going away, not on an
        // ordinary pause: no enter animation, and slide_out for this screen.
        if (isFinishing()) {
            overridePendingTransition(0, R.anim.slide_out);
        }
    }

    @Override
    public void onRestart() {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
