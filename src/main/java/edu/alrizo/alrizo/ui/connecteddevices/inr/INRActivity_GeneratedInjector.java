/*
 * Activity-component entry point; casting that component to this interface gives the call that
 * fills INRActivity's injected members.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = INRActivity.class
)
@GeneratedEntryPoint
public interface INRActivity_GeneratedInjector {
  void injectINRActivity(INRActivity activity);
}
