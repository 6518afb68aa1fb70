/*
 * Declares the entry point through which Hilt's activity component injects an
 * ExpirationScreenActivity. Hilt_ExpirationScreenActivity casts its component to this interface
 * and calls its one method, at most once per activity instance.
 */
package edu.alrizo.alrizo.ui.login.expiration;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ExpirationScreenActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface ExpirationScreenActivity_GeneratedInjector {
  void injectExpirationScreenActivity(ExpirationScreenActivity expirationScreenActivity);
}
