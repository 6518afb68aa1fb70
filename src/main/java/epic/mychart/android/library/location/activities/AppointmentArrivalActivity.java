/*
 * Hosts one appointment-arrival flow in a single frame, while subclasses supply the intent
 * parsing, the first fragment, the user context and the cancel action. onCreate reads the extras
 * first, so that getUserContext can supply a theme for the system bars and action bar. It then
 * shows the subclass fragment and sets up edge-to-edge insets. Fragments launched later through
 * the component-host methods replace the content of wp_fragment_frame, and drill-downs are kept on
 * the back stack. A back press with an empty back stack counts as cancelling check-in. Most other
 * host callbacks are fixed no-ops or return false.
 */
package epic.mychart.android.library.location.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.material.appbar.AppBarLayout;

import org.jetbrains.annotations.NotNull;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.ActivityEdgeToEdgeKt;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;

/**
 * A host Activity for Appointment Arrival fragments.
 * Encapsulates common elements of arrival flows like managing component fragments.
 * Subclasses must implement an {@link #createArrivalFragment()} to create the fragment they want hosted in this activity.
 */
public abstract class AppointmentArrivalActivity extends PostLoginMyChartActivity
        implements IComponentHost {

    @Override
    public void initialize() {

    }

    @Override
    public boolean useCustomActionBar() {
        return true;
    }

    @Nullable @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public void onContentReady() {

    }

    @Override
    public void onContentUnavailable() {

    }

    @Override
    public boolean handleWebServiceTaskFailed(WebServiceFailedException e) {
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException e) {
        return false;
    }

    @Override
    public void loadState(Bundle savedInstanceState) {

    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    public boolean handleRetainedObject(Object obj) {
        return false;
    }

    @Override
    public void applyTheme(IPETheme theme) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent the method stops right after super.onCreate, so no content view and no
        // fragment are set.
        if (intent == null) {
            return;
        }

        // The extras must be read before anything below. In AppointmentArrivalCheckInActivity, for
        // example, getUserContext and createArrivalFragment both return values read from the
        // extras.
        readIntentExtras(intent);

        setContentView(R.layout.wp_apt_arrival_setup_activity);

        // The theme is applied only when the user context, its organization and that
        // organization's theme are all present; otherwise the default colors stay.
        if (getUserContext() != null && getUserContext().getOrganization() != null && getUserContext().getOrganization().getTheme() != null) {
            applyThemeColors(getUserContext().getOrganization().getTheme());
        }

        // On recreation the fragment manager restores the previous fragments, so creating a new
        // arrival fragment here would add a duplicate. The edge-to-edge setup below still runs.
        if (savedInstanceState == null) {
            showFragment(createArrivalFragment(), false);
        }

        // This runs on both first creation and recreation, after the fragment transaction is
        // queued, so the frame's insets are set either way.
        ActivityEdgeToEdgeKt.configureEdgeToEdge(this, findViewById(R.id.wp_sudo_status_bar), findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view), findViewById(R.id.wp_main_layout_view), findViewById(R.id.wp_fragment_frame));
    }

    /**
     * Initializes the activity's member variables out of the data blobs passed in with the intent
     * @param intent The intent that started this activity
     */
    public abstract void readIntentExtras(Intent intent);

    /**
     * Creates the arrival fragment that will be contained within the activity.
     * @return The newly created arrival {@link Fragment}
     */
    @NotNull
    public abstract Fragment createArrivalFragment();

    /**
     * Gets the current user context from the activity
     * @return the current UserContext
     */
    public abstract UserContext getUserContext();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean shouldInterceptBackPress() {
        // With no back stack entries, the back press leaves the arrival flow, so the subclass is
        // told of the cancellation first. With entries, the back press only pops a drill-down and
        // nothing is reported.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            onCheckInCancelled();
        }

        return super.shouldInterceptBackPress();
    }

    @Override
    public boolean allowPopUpInterruptions() {
        return false;
    }

    /**
     * The value is ignored, so allowPopUpInterruptions keeps returning false.
     */
    @Override
    public void setAllowPopUpInterruptions(boolean allowPopUpInterruptions) {
    }

    /**
     * Called when the user has cancelled the appointment check in workflow.
     */
    public abstract void onCheckInCancelled();

    @Override
    public void setComponentTitle(String title) {
        ActionBar ab = getSupportActionBar();
        // Without a support action bar the title is dropped. Otherwise the title display is
        // enabled and the home icon and custom view are hidden before the title is set.
        if (ab == null) {
            return;
        }

        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(false);
        setTitle(title);
    }

    @Override
    public void setToolBarVisibility(boolean visible) {
        // Nothing happens when appBarLayout is null. Hiding uses GONE, so the bar also gives up
        // its layout space.
        if (appBarLayout != null) {
            if (visible) {
                appBarLayout.setVisibility(View.VISIBLE);
            } else {
                appBarLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
        // DRILLDOWN keeps the previous fragment on the back stack, so back returns to it.
        // REPLACEMENT first pops every entry, because a null name with POP_BACK_STACK_INCLUSIVE
        // clears the whole stack. It then adds no entry, so the next back press finds zero entries
        // and cancels. ALERT shows only DialogFragments; any other fragment is ignored.
        switch (navigationType) {
            case DRILLDOWN:
                showFragment(fragment, true);
                break;
            case REPLACEMENT:
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showFragment(fragment, false);
                break;
            case ALERT:
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment)fragment).show(getSupportFragmentManager(), "");
                }
                break;
            default:
                break;
        }
        // Insets are configured again after every launch, including an ignored ALERT.
        ActivityEdgeToEdgeKt.configureEdgeToEdge(this, findViewById(R.id.wp_sudo_status_bar), findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view), findViewById(R.id.wp_main_layout_view), findViewById(R.id.wp_fragment_frame));
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    @Override
    public void closeComponentFragment(int id) {
    }

    private void showFragment(Fragment fragment, boolean shouldAddToBackstack) {
        // Null fragments are ignored. A fragment that is already added gets no operations, so the
        // transaction stays empty and nothing is committed. The commit is asynchronous, so the
        // fragment is not yet attached when this method returns.
        if (fragment == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (!fragment.isAdded()) {
            ft.replace(R.id.wp_fragment_frame, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (shouldAddToBackstack) {
                ft.addToBackStack(null);
            }
        }
        if (!ft.isEmpty()) {
            ft.commit();
        }
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType navigationType, @NonNull Pair[] sharedViews) {
        // This delegates to the two-argument overload, so the shared views play no part in the
        // transition.
        launchComponentFragment(fragment, navigationType);
    }

    private void applyThemeColors(@Nullable IPETheme theme) {
        int darkPrimary = getResources().getColor(R.color.wp_Black);
        int mainColor = theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
        // The header color is blended 20% toward wp_Black: each channel becomes 0.8 × header + 0.2
        // × dark. For example, a header red of 200 against a dark red of 0 gives 160.
        int primaryDarkColor = ColorUtils.blendARGB(mainColor, darkPrimary, 0.2F);
        SystemBarsUtils.applyColorToSystemBars(this, primaryDarkColor);

        // The same darkened color becomes the action bar background when an action bar exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ColorDrawable background = new ColorDrawable(primaryDarkColor);
            actionBar.setBackgroundDrawable(background);
        }
    }
}
