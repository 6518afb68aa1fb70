/*
 * Dagger factory that builds a ResourceProvider from the application Context by calling
 * ResourceModule.INSTANCE. It has no scope, so each get call asks the module for a new result.
 */
package edu.alrizo.alrizo.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.resources.ResourceProvider;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class ResourceModule_ProvideResourceProviderFactory implements Factory<ResourceProvider> {
  public final Provider<Context> contextProvider;

  public ResourceModule_ProvideResourceProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ResourceProvider get() {
    // The Context is fetched from the provider on each call rather than captured at construction.
    return provideResourceProvider(contextProvider.get());
  }

  public static ResourceModule_ProvideResourceProviderFactory create(
      Provider<Context> contextProvider) {
    return new ResourceModule_ProvideResourceProviderFactory(contextProvider);
  }

  public static ResourceProvider provideResourceProvider(Context context) {
    // A null from the module makes checkNotNullFromProvides throw a NullPointerException instead
    // of injecting null.
    return Preconditions.checkNotNullFromProvides(ResourceModule.INSTANCE.provideResourceProvider(context));
  }
}
