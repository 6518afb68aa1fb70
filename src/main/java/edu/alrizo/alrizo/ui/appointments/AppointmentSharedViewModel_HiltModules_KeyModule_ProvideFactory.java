/*
 * Wraps KeyModule.provide as a Factory of Boolean so that the key-set entry for
 * AppointmentSharedViewModel can join the graph. The factory holds no state, so create always
 * returns the single INSTANCE kept in InstanceHolder.
 */
package edu.alrizo.alrizo.ui.appointments;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class AppointmentSharedViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppointmentSharedViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.instance();
  }

  /**
   * Delegates straight to the module method, so the result is always true.
   */
  public static boolean provide() {
    return AppointmentSharedViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    public static final AppointmentSharedViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppointmentSharedViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static AppointmentSharedViewModel_HiltModules_KeyModule_ProvideFactory instance() {
      return INSTANCE;
    }
  }
}
