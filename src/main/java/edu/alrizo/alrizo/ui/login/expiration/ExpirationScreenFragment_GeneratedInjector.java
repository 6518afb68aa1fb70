/*
 * Declares the entry point through which Hilt's fragment component injects an
 * ExpirationScreenFragment. Hilt_ExpirationScreenFragment casts its component to this interface
 * and calls its one method, at most once per fragment instance.
 */
package edu.alrizo.alrizo.ui.login.expiration;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ExpirationScreenFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface ExpirationScreenFragment_GeneratedInjector {
  void injectExpirationScreenFragment(ExpirationScreenFragment expirationScreenFragment);
}
