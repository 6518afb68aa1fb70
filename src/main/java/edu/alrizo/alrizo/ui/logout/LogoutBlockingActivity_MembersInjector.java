/*
 * Gives a LogoutBlockingActivity its LogoutHelper. create wraps a provider in an injector, and
 * injectMembers asks that provider for a helper and writes it into the activity through
 * injectLogoutHelper, which can also be called on its own with a helper already in hand.
 */
package edu.alrizo.alrizo.ui.logout;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelper;

import javax.inject.Provider;

/**
 * Sets LogoutBlockingActivity's injected field; injectMembers fetches it from the provider on each
 * call.
 */
@QualifierMetadata
@DaggerGenerated
public final class LogoutBlockingActivity_MembersInjector implements MembersInjector<LogoutBlockingActivity> {
  public final Provider<LogoutHelper> logoutHelperProvider;

  public LogoutBlockingActivity_MembersInjector(Provider<LogoutHelper> logoutHelperProvider) {
    this.logoutHelperProvider = logoutHelperProvider;
  }

  public static MembersInjector<LogoutBlockingActivity> create(
      Provider<LogoutHelper> logoutHelperProvider) {
    return new LogoutBlockingActivity_MembersInjector(logoutHelperProvider);
  }

  @Override
  public void injectMembers(LogoutBlockingActivity instance) {
    // The helper is taken from get() each time the activity is injected, not when the injector is
    // built, so the provider's scope decides whether two activities share one.
    injectLogoutHelper(instance, logoutHelperProvider.get());
  }

  @InjectedFieldSignature("edu.alrizo.alrizo.ui.logout.LogoutBlockingActivity.logoutHelper")
  public static void injectLogoutHelper(LogoutBlockingActivity instance,
      LogoutHelper logoutHelper) {
    instance.logoutHelper = logoutHelper;
  }
}
