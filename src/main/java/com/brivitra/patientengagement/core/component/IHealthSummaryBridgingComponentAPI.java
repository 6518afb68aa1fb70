/*
 * Declares a component contract with one call that returns a Fragment built from a Context.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

public interface IHealthSummaryBridgingComponentAPI extends IComponentAPI {

    Fragment getHealthIssuesFragment(Context context);

}
