/*
 * Wraps KeyModule.provide as a Factory of Boolean so the key-set entry for
 * AppointmentsScreenViewModel can join the graph. The factory holds no state, so create always
 * returns the single INSTANCE kept in InstanceHolder, which the JVM initializes on first use of
 * that nested class.
 */
package edu.alrizo.alrizo.ui.appointments;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class AppointmentsScreenViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppointmentsScreenViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.instance();
  }

  /**
   * Delegates straight to the module method, so the result is always true.
   */
  public static boolean provide() {
    return AppointmentsScreenViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    public static final AppointmentsScreenViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppointmentsScreenViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static AppointmentsScreenViewModel_HiltModules_KeyModule_ProvideFactory instance() {
      return INSTANCE;
    }
  }
}
