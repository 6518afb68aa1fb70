/*
 * Supplies KeyModule's key-set entry as a Dagger factory. get() and the static provide both return
 * KeyModule.provide(), which is true. A single shared instance lives in InstanceHolder, and create
 * returns it instead of building a new factory.
 */
package edu.alrizo.alrizo.ui.login.expiration;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ExpirationScreenViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ExpirationScreenViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class is loaded on the first create call. Class initialization runs only once,
    // even when callers arrive concurrently, so every caller gets the same factory.
    return InstanceHolder.getInstance();
  }

  public static boolean provide() {
    return ExpirationScreenViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    public static final ExpirationScreenViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ExpirationScreenViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static ExpirationScreenViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
