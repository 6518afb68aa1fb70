package epic.mychart.android.library.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hosts the fragment of a component feature under the title bar. A fragment cannot travel in an
 * intent, so makeIntent keeps it under a key that the intent carries, with its arguments, and the
 * activity takes it up, with the arguments as the intent then holds them, when it first loads its
 * content.
 */
public class ComponentActivity extends TitledMyChartActivity implements IComponentHost {

    private static final String EXTRA_FRAGMENT_KEY = "ComponentActivity#EXTRA_FRAGMENT_KEY";
    // The fragment's arguments travel in the intent under this key, where the feature types'
    // modifyIntent rebuild them before the activity starts.
    private static final String EXTRA_FRAGMENT_ARGUMENTS = "fragmentArguments";
    private static final String EXTRA_MODAL = "ComponentActivity#EXTRA_MODAL";
    private static final String EXTRA_ALLOW_POP_UPS = "ComponentActivity#EXTRA_ALLOW_POP_UPS";
    private static final String EXTRA_HIDE_TOOL_BAR = "ComponentActivity#EXTRA_HIDE_TOOL_BAR";
    private static final Map<String, Fragment> PENDING_FRAGMENTS = new ConcurrentHashMap<>();

    private boolean allowPopUpInterruptions;

    //region Intents

    public static Intent makeIntent(Context context, @Nullable Fragment fragment) {
        Intent intent = new Intent(context, ComponentActivity.class);
        if (fragment != null) {
            String key = UUID.randomUUID().toString();
            PENDING_FRAGMENTS.put(key, fragment);
            intent.putExtra(EXTRA_FRAGMENT_KEY, key);
            if (fragment.getArguments() != null) {
                intent.putExtra(EXTRA_FRAGMENT_ARGUMENTS, fragment.getArguments());
            }
        }
        return intent;
    }

    /**
     * As makeIntent, for a fragment shown modally (without up navigation), with or without pop-up
     * interruptions allowed over it, and with or without the tool bar.
     */
    public static Intent makeConfiguredIntent(Context context, @Nullable Fragment fragment, boolean isModal, boolean allowPopUpInterruptions, boolean hideToolBar) {
        Intent intent = makeIntent(context, fragment);
        intent.putExtra(EXTRA_MODAL, isModal);
        intent.putExtra(EXTRA_ALLOW_POP_UPS, allowPopUpInterruptions);
        intent.putExtra(EXTRA_HIDE_TOOL_BAR, hideToolBar);
        return intent;
    }

    public static Intent createIntent(Context context, @Nullable Fragment fragment) {
        return makeIntent(context, fragment);
    }

    public static Intent newIntent(Context context, @Nullable Fragment fragment) {
        return makeIntent(context, fragment);
    }

    /**
     * Adds a string extra to an intent, which may be null; returns the intent.
     */
    @Nullable
    public static Intent withExtra(@Nullable Intent intent, String key, @Nullable String value) {
        if (intent != null) {
            intent.putExtra(key, value);
        }
        return intent;
    }

    @Nullable
    public static Intent withStringExtra(@Nullable Intent intent, String key, @Nullable String value) {
        return withExtra(intent, key, value);
    }

    //endregion

    //region Content

    @Override
    public int getLayoutResource() {
        return R.layout.wp_component_activity;
    }

    /**
     * Shows the fragment the intent was made with, unless the fragment manager restored one.
     */
    @Override
    public void initialize() {
        Intent intent = getIntent();
        String key = intent == null ? null : intent.getStringExtra(EXTRA_FRAGMENT_KEY);
        Fragment fragment = key == null ? null : PENDING_FRAGMENTS.remove(key);
        if (fragment != null && intent != null && !fragment.isAdded()) {
            // The arguments as the intent now carries them, with the generic web link a deep link
            // added, replace the ones the fragment was made with.
            Bundle arguments = intent.getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS);
            String genericLink = intent.getStringExtra(MyChartWebViewFragment.GENERIC_MO_JUMP_LINK_KEY);
            if (genericLink != null) {
                arguments = arguments == null ? new Bundle() : arguments;
                arguments.putString(MyChartWebViewFragment.GENERIC_MO_JUMP_LINK_KEY, genericLink);
            }
            if (arguments != null) {
                fragment.setArguments(arguments);
            }
        }
        if (intent != null) {
            allowPopUpInterruptions = intent.getBooleanExtra(EXTRA_ALLOW_POP_UPS, allowPopUpInterruptions);
            if (intent.getBooleanExtra(EXTRA_HIDE_TOOL_BAR, false)) {
                setToolBarVisibility(false);
            }
            if (intent.getBooleanExtra(EXTRA_MODAL, false) && getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
        if (fragment != null && getSupportFragmentManager().findFragmentById(R.id.wp_component_frame) == null) {
            showFragment(fragment, false);
        }
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
    }

    @Override
    public void loadState(Bundle savedInstanceState) {
    }

    @Override
    public boolean handleRetainedObject(Object state) {
        return false;
    }

    @Override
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
    public boolean isContentLoaded() {
        return getSupportFragmentManager().findFragmentById(R.id.wp_component_frame) != null;
    }

    @Override
    public boolean isContentAvailable() {
        return true;
    }

    //endregion

    //region IComponentHost

    @Override
    public boolean allowPopUpInterruptions() {
        return allowPopUpInterruptions;
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allow) {
        this.allowPopUpInterruptions = allow;
    }

    @Override
    public boolean canCommitFragmentTransactions() {
        return !isFinishing() && !getSupportFragmentManager().isStateSaved();
    }

    @Override
    public void setToolBarVisibility(boolean visible) {
        if (appBarLayout != null) {
            appBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setComponentTitle(String title) {
        setTitle(title);
    }

    /**
     * Goes back from a drilled-down fragment; from the first one, finishes with the result code.
     */
    @Override
    public void closeComponentFragment(int resultCode) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void launchComponentFragment(@NonNull Fragment fragment, NavigationType navigationType) {
        launchComponentFragment(fragment, navigationType, null);
    }

    /**
     * DRILLDOWN pushes the fragment onto the back stack, REPLACEMENT clears the stack first,
     * NEW_WORKFLOW opens the fragment as a screen of its own, and ALERT shows a DialogFragment.
     */
    @Override
    public void launchComponentFragment(@NonNull Fragment fragment, NavigationType navigationType, @Nullable Pair<View, String>[] animationSharedElements) {
        switch (navigationType) {
            case DRILLDOWN:
                showFragment(fragment, true, animationSharedElements);
                break;
            case REPLACEMENT:
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showFragment(fragment, false, animationSharedElements);
                break;
            case NEW_WORKFLOW:
                startActivity(makeIntent(this, fragment));
                break;
            case ALERT:
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).show(getSupportFragmentManager(), null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the failure as a server error; the activity stays open.
     */
    @Override
    public boolean handleWebServiceTaskFailed(@Nullable WebServiceFailedException error) {
        showAlertDialog(getString(R.string.wp_generic_servererror), getString(R.string.wp_generic_servererrortitle), false);
        return true;
    }

    /**
     * Shows the failure as a server error and finishes the activity when it is dismissed.
     */
    @Override
    public boolean handleWebServiceTaskFailedAndClose(@Nullable WebServiceFailedException error) {
        showAlertDialog(getString(R.string.wp_generic_servererror), getString(R.string.wp_generic_servererrortitle), true);
        return true;
    }

    //endregion

    @Override
    public boolean shouldInterceptBackPress() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return super.shouldInterceptBackPress();
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        showFragment(fragment, addToBackStack, null);
    }

    private void showFragment(@Nullable Fragment fragment, boolean addToBackStack, @Nullable Pair<View, String>[] sharedElements) {
        if (fragment == null || fragment.isAdded()) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (sharedElements != null) {
            for (Pair<View, String> element : sharedElements) {
                ft.addSharedElement(element.first, element.second);
            }
        }
        ft.replace(R.id.wp_component_frame, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }
}
