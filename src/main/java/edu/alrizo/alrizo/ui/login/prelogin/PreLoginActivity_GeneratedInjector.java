/*
 * Entry point, installed in the activity component, through which Hilt_PreLoginActivity's inject
 * fills PreLoginActivity's injected fields.
 */
package edu.alrizo.alrizo.ui.login.prelogin;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = PreLoginActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface PreLoginActivity_GeneratedInjector {
  void injectPreLoginActivity(PreLoginActivity preLoginActivity);
}
