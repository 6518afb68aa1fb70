/*
 * Declares the Hilt entry point, installed in the activity component, through which
 * Hilt_GDPRConsentModalActivity.inject hands the activity over for field injection.
 */
package edu.alrizo.alrizo.ui.gdpr;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = GDPRConsentModalActivity.class
)
@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
public interface GDPRConsentModalActivity_GeneratedInjector {
  void injectGDPRConsentModalActivity(GDPRConsentModalActivity gDPRConsentModalActivity);
}
