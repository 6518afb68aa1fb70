/*
 * Entry point installed in the activity-level Hilt component. Casting that component to this
 * interface lets code fill a BaseActivity's injected fields with one call.
 */
package edu.alrizo.alrizo.activity.base;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = BaseActivity.class
)
public interface BaseActivity_GeneratedInjector {
  void injectBaseActivity(BaseActivity baseActivity);
}
