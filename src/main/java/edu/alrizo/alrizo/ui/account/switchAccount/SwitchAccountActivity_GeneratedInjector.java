/*
 * Hilt entry point in the activity component: the Hilt_SwitchAccountActivity base calls
 * injectSwitchAccountActivity once to fill SwitchAccountActivity's injected fields.
 */
package edu.alrizo.alrizo.ui.account.switchAccount;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SwitchAccountActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface SwitchAccountActivity_GeneratedInjector {
  void injectSwitchAccountActivity(SwitchAccountActivity switchAccountActivity);
}
