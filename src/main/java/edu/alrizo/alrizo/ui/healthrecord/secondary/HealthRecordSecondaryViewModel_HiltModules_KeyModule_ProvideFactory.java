/*
 * Exposes KeyModule's marker value to the dependency graph as a Boolean. The factory holds no
 * state, so create always returns the single instance kept in InstanceHolder.
 */
package edu.alrizo.alrizo.ui.healthrecord.secondary;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class HealthRecordSecondaryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HealthRecordSecondaryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static boolean provide() {
    return HealthRecordSecondaryViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    /**
     * Initialized on the first create call. Class initialization makes this the only instance,
     * even when several threads call create at once.
     */
    public static final HealthRecordSecondaryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HealthRecordSecondaryViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static HealthRecordSecondaryViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
