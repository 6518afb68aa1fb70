/*
 * Declares the hook, installed in the activity component, through which that component fills
 * AlertsActivity's injected fields. Hilt_AlertsActivity.inject calls it.
 */
package edu.alrizo.alrizo.ui.alerts;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AlertsActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface AlertsActivity_GeneratedInjector {
  void injectAlertsActivity(AlertsActivity alertsActivity);
}
