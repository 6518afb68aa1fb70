/*
 * Builds ExpirationScreenViewModel instances for Dagger. The factory keeps providers for the
 * Application and the IdentityManager. Each get() pulls one value from each provider and passes
 * both to newInstance, which calls the constructor. create wraps the two providers in a new
 * factory, and newInstance can also be called directly with ready values.
 */
package edu.alrizo.alrizo.ui.login.expiration;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ExpirationScreenViewModel_Factory implements Factory<ExpirationScreenViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public ExpirationScreenViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
  }

  @Override
  public ExpirationScreenViewModel get() {
    // Asks the providers in constructor order, application first. Each call builds a new view
    // model, because nothing is cached here.
    return newInstance(applicationProvider.get(), identityManagerProvider.get());
  }

  public static ExpirationScreenViewModel_Factory create(
      Provider<Application> applicationProvider, Provider<IdentityManager> identityManagerProvider) {
    return new ExpirationScreenViewModel_Factory(applicationProvider, identityManagerProvider);
  }

  // Static, so code that already holds both values can build the view model without a factory
  // instance.
  public static ExpirationScreenViewModel newInstance(Application application,
      IdentityManager identityManager) {
    return new ExpirationScreenViewModel(application, identityManager);
  }
}
