/*
 * Stateless Dagger factory for FAQViewModel's Boolean key-set entry. get() and the static
 * provide() both forward to FAQViewModel_HiltModules.KeyModule.provide(), and create() returns a
 * single shared instance.
 */
package edu.alrizo.alrizo.ui.connecteddevices.faq;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata({
    "dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet"
})
@DaggerGenerated
public final class FAQViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FAQViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static boolean provide() {
    return FAQViewModel_HiltModules.KeyModule.provide();
  }

  // By JVM class-initialisation rules, the holder is initialised only when getInstance() is first
  // called, so the shared factory is built lazily and only once.
  public static final class InstanceHolder {
    public static final FAQViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FAQViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static FAQViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
