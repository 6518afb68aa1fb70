/*
 * Supplies the boolean entry that KeyModule adds to the view model key set. create() returns one
 * shared factory held by InstanceHolder. get() and provide() both delegate to KeyModule.provide(),
 * so every call yields true.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class SupportedDeviceListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SupportedDeviceListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The nested holder class delays building the single instance until create() first touches it,
    // relying on the JVM's class-initialization guarantee.
    return SupportedDeviceListViewModel_HiltModules_KeyModule_ProvideFactory.InstanceHolder.getInstance();
  }

  public static boolean provide() {
    return SupportedDeviceListViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    public static final SupportedDeviceListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SupportedDeviceListViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static SupportedDeviceListViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
