/*
 * Dagger factory for the KeyModule boolean marker. get and provide both forward to
 * KeyModule.provide, so every call yields true. create returns one shared instance held in
 * InstanceHolder.
 */
package edu.alrizo.alrizo.ui.gdpr;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class GDPRConsentModalViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GDPRConsentModalViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.instance();
  }

  public static boolean provide() {
    return GDPRConsentModalViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder postpones creating the shared factory until create is first called, because
   * Java initialises a nested class only on its first use.
   */
  public static final class InstanceHolder {
    public static final GDPRConsentModalViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GDPRConsentModalViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static GDPRConsentModalViewModel_HiltModules_KeyModule_ProvideFactory instance() {
      return INSTANCE;
    }
  }
}
