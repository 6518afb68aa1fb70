/*
 * Supplies KeyModule's marker value to the dependency graph as a Boolean. It holds no state, so
 * one shared instance kept in InstanceHolder serves every caller of create.
 */
package edu.alrizo.alrizo.ui.healthrecord;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class HealthRecordScreenViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HealthRecordScreenViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static boolean provide() {
    return HealthRecordScreenViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    /**
     * Created when InstanceHolder is first touched, that is, on the first create call. Class
     * initialization guarantees a single instance even when calls run at the same time.
     */
    public static final HealthRecordScreenViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HealthRecordScreenViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static HealthRecordScreenViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
