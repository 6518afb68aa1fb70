/*
 * Supplies AlertsViewModel's key-set entry as a factory. get boxes the constant true returned by
 * KeyModule.provide. create always hands back one shared instance instead of building a new
 * factory.
 */
package edu.alrizo.alrizo.ui.alerts;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class AlertsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AlertsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.instance();
  }

  public static boolean provide() {
    return AlertsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class initialisation builds this holder's INSTANCE only on its first access, through
   * create. The shared factory is therefore made lazily and exactly once.
   */
  public static final class InstanceHolder {
    public static final AlertsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AlertsViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static AlertsViewModel_HiltModules_KeyModule_ProvideFactory instance() {
      return INSTANCE;
    }
  }
}
