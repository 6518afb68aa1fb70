/*
 * Dagger factory that builds MainNavigationImpl from the Application supplied by its one provider,
 * under singleton scope metadata. get resolves that provider and passes the value to newInstance,
 * the only place the constructor is called.
 */
package edu.alrizo.alrizo.utility.navigation;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
        "unchecked",
        "rawtypes",
        "KotlinInternal",
        "KotlinInternalInJava"
})
public final class MainNavigationImpl_Factory implements Factory<MainNavigationImpl> {
  public final Provider<Application> applicationProvider;

  public MainNavigationImpl_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MainNavigationImpl get() {
    // The Application is requested here, on each get call, not when the factory is created.
    return newInstance(applicationProvider.get());
  }

  public static MainNavigationImpl_Factory create(Provider<Application> applicationProvider) {
    return new MainNavigationImpl_Factory(applicationProvider);
  }

  public static MainNavigationImpl newInstance(Application application) {
    return new MainNavigationImpl(application);
  }
}
