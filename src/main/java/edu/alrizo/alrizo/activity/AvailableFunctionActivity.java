/*
 * Hosts an AvailableFunctionFragment for the feature key named "feature_key" in the launching
 * intent, adding the fragment only when a key is present and no fragment with its tag exists yet.
 * The field copy of the key is written to the saved state bundle and read back from it under the
 * same name.
 */
package edu.alrizo.alrizo.activity;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.fragment.AvailableFunctionFragment;

public class AvailableFunctionActivity extends BaseActivity {

    /**
     * Set only by onRestoreInstanceState and written by onSaveInstanceState; it stays "UKNOWN"
     * until a restored bundle supplies a value.
     */
    public String feature = "UKNOWN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null intent or a missing extra leaves this local at "UKNOWN".
        String feature = "UKNOWN";
        if (getIntent() != null && getIntent().getStringExtra("feature_key") != null)
            feature = getIntent().getStringExtra("feature_key");

        // The comparison ignores case, so "uknown" also skips adding the fragment.
        if (!feature.equalsIgnoreCase("UKNOWN")) {
            createAvailabelFunctionFrag(feature);
        }

    }

    private void createAvailabelFunctionFrag(String feature) {

        // After recreation the FragmentManager restores the earlier fragment under this tag, so
        // finding it avoids adding a second copy.
        fragment = (AvailableFunctionFragment) getSupportFragmentManager().findFragmentByTag("fragment_available_function");
        if (fragment == null) {
            fragment = new AvailableFunctionFragment();
            Bundle chooseLocationBundle = new Bundle();
            chooseLocationBundle.putString("feature_key", feature);
            addFragmentWithArguments(fragment, "fragment_available_function", chooseLocationBundle);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("feature_key", feature);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            feature = savedInstanceState.getString("feature_key", "UKNOWN");
        }
    }
}
