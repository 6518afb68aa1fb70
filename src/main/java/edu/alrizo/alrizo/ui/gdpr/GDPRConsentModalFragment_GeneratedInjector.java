/*
 * Declares the Hilt entry point, installed in the fragment component, through which
 * Hilt_GDPRConsentModalFragment.inject hands the fragment over for field injection.
 */
package edu.alrizo.alrizo.ui.gdpr;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = GDPRConsentModalFragment.class
)
@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
public interface GDPRConsentModalFragment_GeneratedInjector {
  void injectGDPRConsentModalFragment(GDPRConsentModalFragment gDPRConsentModalFragment);
}
