/*
 * Hilt entry point in the fragment component: Hilt_AccountSecondaryFragment calls
 * injectAccountSecondaryFragment once, guarded by injected5, to fill the fragment's injected
 * fields.
 */
package edu.alrizo.alrizo.ui.account.secondary;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AccountSecondaryFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface AccountSecondaryFragment_GeneratedInjector {
  void injectAccountSecondaryFragment(AccountSecondaryFragment accountSecondaryFragment);
}
