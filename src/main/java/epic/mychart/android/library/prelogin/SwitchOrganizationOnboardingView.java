/*
 * Drives a one-time onboarding overlay on the login screen that points the user to the
 * organization-switch control. show builds the object, which finds the overlay, blocking views and
 * a separate onboarding switch button in the login activity's layout and action bar. After a
 * one-second delay it reveals them and hides the real switch button and the menu items. Tapping
 * the onboarding button reverses these changes and stores a preference flag, which
 * didShowOnboarding reads so callers can avoid showing it again.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.TooltipCompat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.AppPreferences;

/**
 * Manager for custom onboarding view for Switch Organization
 */

@SuppressWarnings("all")
public class SwitchOrganizationOnboardingView extends RelativeLayout {

    /**
     * These view fields stay null until setupViews fills them from the activity layout and the
     * action bar.
     */
    public RelativeLayout onboardingLayout;
    public ActionBar actionBar;
    public Button switchButton;
    public Button switchOrgButton;
    public Button onboardingButton;
    public View blockView;
    public View actionBarBlockView;
    public LoginActivity loginActivity;
    public TextView onboardingText;

    /**
     * The fields must be assigned before setupViews runs, because it reads loginActivity and
     * actionBar to find the overlay views.
     */
    public SwitchOrganizationOnboardingView(final Context context, final LoginActivity loginActivity, final Button switchButton, final ActionBar actionBar) {
        super(context);
        this.switchButton = switchButton;
        this.loginActivity = loginActivity;
        this.actionBar = actionBar;
        setupViews();
    }

    /**
     * These static accessors let the delayed Runnable and the click listener reach instance
     * members; they add no checks.
     */
    public static void dismissOnboarding(SwitchOrganizationOnboardingView instance) {
        instance.completeOnboarding();
    }

    public static Button getSwitchButton(SwitchOrganizationOnboardingView instance) {
        return instance.switchButton;
    }

    public static LoginActivity getLoginActivity(SwitchOrganizationOnboardingView instance) {
        return instance.loginActivity;
    }

    public static RelativeLayout getOnboardingLayout(SwitchOrganizationOnboardingView instance) {
        return instance.onboardingLayout;
    }

    public static View getBlockView(SwitchOrganizationOnboardingView instance) {
        return instance.blockView;
    }

    public static View getActionBarBlockView(SwitchOrganizationOnboardingView instance) {
        return instance.actionBarBlockView;
    }

    public static Button getSwitchOrgButton(SwitchOrganizationOnboardingView instance) {
        return instance.switchOrgButton;
    }

    public static TextView getOnboardingText(SwitchOrganizationOnboardingView instance) {
        return instance.onboardingText;
    }

    public static Button getOnboardingButton(SwitchOrganizationOnboardingView instance) {
        return instance.onboardingButton;
    }

    /**
     * Writes the same preference key that didShowOnboarding reads, so the two key strings must
     * stay identical.
     */
    public static void setDidShowSwitchOrganizationsOnboarding(Boolean didShow) {
        AppPreferences.putBoolean("SwitchOrganizationsOnboardingShown", didShow);
    }

    /**
     * Nothing appears until the delay in revealAfterDelay has passed.
     */
    public static void show(final Context context, final LoginActivity loginActivity, final Button switchButton, final ActionBar actionBar) {
        SwitchOrganizationOnboardingView manager = new SwitchOrganizationOnboardingView(context, loginActivity, switchButton, actionBar);
        manager.revealAfterDelay();
    }

    /**
     * Defaults to false, so onboarding counts as unseen until completeOnboarding has run once.
     */
    public static boolean didShowOnboarding() {
        return AppPreferences.getBoolean("SwitchOrganizationsOnboardingShown", false);
    }

    /**
     * Undoes the reveal. It hides the overlay, stops the block views from taking clicks and swaps
     * the onboarding switch button back for the real one. It then restores page accessibility and
     * menu items, and records that onboarding was shown.
     */
    private void completeOnboarding() {
        onboardingLayout.setVisibility(GONE);
        blockView.setClickable(false);
        blockView.setVisibility(GONE);
        actionBarBlockView.setClickable(false);
        actionBarBlockView.setVisibility(GONE);
        switchOrgButton.setVisibility(GONE);
        switchButton.setVisibility(VISIBLE);
        loginActivity.setPageAccessible(true);
        loginActivity.setPageBusy(true);
        loginActivity.setShowMenuItems(true);
        loginActivity.invalidateOptionsMenu();
        setDidShowSwitchOrganizationsOnboarding(true);
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one, normally the main thread. After 1000 ms the Runnable hides the real
     * switch button and menu items, then shows the overlay, block views and onboarding switch
     * button.
     */
    public void revealAfterDelay() {
        new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSwitchButton(SwitchOrganizationOnboardingView.this).setVisibility(GONE);
                    getLoginActivity(SwitchOrganizationOnboardingView.this).setShowMenuItems(false);
                    getLoginActivity(SwitchOrganizationOnboardingView.this).invalidateOptionsMenu();
                    getOnboardingLayout(SwitchOrganizationOnboardingView.this).setVisibility(VISIBLE);
                    getBlockView(SwitchOrganizationOnboardingView.this).setVisibility(VISIBLE);
                    getActionBarBlockView(SwitchOrganizationOnboardingView.this).setVisibility(VISIBLE);
                    getSwitchOrgButton(SwitchOrganizationOnboardingView.this).setVisibility(VISIBLE);

                    // Disable accessibility for any views that are covered by the overlay view
                    getBlockView(SwitchOrganizationOnboardingView.this).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    getActionBarBlockView(SwitchOrganizationOnboardingView.this).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    // The page behind the overlay is marked inaccessible so screen readers stay on
                    // the onboarding controls.
                    getLoginActivity(SwitchOrganizationOnboardingView.this).setPageAccessible(false);

                    //Make onboarding text unreadable
                    getOnboardingText(SwitchOrganizationOnboardingView.this).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

                    //Make switch org button more accessible
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // Available on API 22 and later only; places the onboarding switch button
                        // after the onboarding button in screen-reader traversal.
                        getSwitchOrgButton(SwitchOrganizationOnboardingView.this).setAccessibilityTraversalAfter(R.id.wp_onboarding_button);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Uniform text autosizing exists only on API 26 and later, so older
                        // devices keep a fixed text size.
                        getSwitchOrgButton(SwitchOrganizationOnboardingView.this).setAutoSizeTextTypeWithDefaults(Button.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    }

                    //Concatenates onboarding text and button text together
                    getOnboardingButton(SwitchOrganizationOnboardingView.this).setContentDescription(getOnboardingText(SwitchOrganizationOnboardingView.this).getText() + "\n" + getOnboardingButton(SwitchOrganizationOnboardingView.this).getText());
                }
            }, 1000);
    }

    /**
     * The overlay, text and onboarding button come from the activity layout, while the block view
     * and onboarding switch button come from the action bar's custom view. The action bar must
     * therefore already have that custom view in place.
     */
    private void setupViews() {
        onboardingLayout = (RelativeLayout) loginActivity.findViewById(R.id.Switch_Organizations_Onboarding);
        blockView = loginActivity.findViewById(R.id.Switch_Organizations_Onboarding_BlockView);
        actionBarBlockView = actionBar.getCustomView().findViewById(R.id.wp_actionbar_blockview);
        switchOrgButton = (Button) actionBar.getCustomView().findViewById(R.id.wp_switchorganization_button_for_onboarding);
        switchOrgButton.setText(R.string.wp_switch_organizations_button);
        switchOrgButton.setTextColor(getContext().getResources().getColor(R.color.wp_Black));

        // The tooltip repeats the button label, shown on long-press or hover.
        TooltipCompat.setTooltipText(switchOrgButton, getContext().getString(R.string.wp_switch_organizations_button));

        onboardingText = (TextView) onboardingLayout.findViewById(R.id.wp_onboarding_text);
        onboardingText.setText(R.string.wp_switch_organizations_onboarding_text);

        onboardingButton = (Button) onboardingLayout.findViewById(R.id.wp_onboarding_button);
        // The reveal later joins this label into the button's content description, so the text
        // must be set here first.
        onboardingButton.setText(this.getContext().getResources().getString(R.string.wp_switch_organizations_onboarding_button_label));
        onboardingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Tapping runs completeOnboarding, which also saves the shown flag.
               dismissOnboarding(SwitchOrganizationOnboardingView.this);
            }
        });
    }
}
