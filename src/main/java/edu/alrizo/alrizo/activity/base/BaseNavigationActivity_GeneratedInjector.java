/*
 * Entry point installed in the activity-level Hilt component. That component, cast to this type,
 * can inject the fields of a BaseNavigationActivity.
 */
package edu.alrizo.alrizo.activity.base;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = BaseNavigationActivity.class
)
public interface BaseNavigationActivity_GeneratedInjector {
  /**
   * Hilt_BaseNavigationActivity.inject calls this at most once per activity instance.
   */
  void injectBaseNavigationActivity(BaseNavigationActivity baseNavigationActivity);
}
