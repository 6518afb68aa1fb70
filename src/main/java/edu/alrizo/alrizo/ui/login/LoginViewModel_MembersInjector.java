/*
 * Fills the authenticationManager field of a LoginViewModel after it is built. injectMembers takes
 * one AuthenticationManager from the held Provider and passes it to the static
 * injectAuthenticationManager, which writes the field directly. create and the constructor only
 * store the provider, so no manager is obtained until injectMembers runs.
 */
package edu.alrizo.alrizo.ui.login;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import edu.alrizo.alrizo.utility.authentication.AuthenticationManager;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LoginViewModel_MembersInjector implements MembersInjector<LoginViewModel> {
  public final Provider<AuthenticationManager> authenticationManagerProvider;

  public LoginViewModel_MembersInjector(
      Provider<AuthenticationManager> authenticationManagerProvider) {
    this.authenticationManagerProvider = authenticationManagerProvider;
  }

  public static MembersInjector<LoginViewModel> create(
      Provider<AuthenticationManager> authenticationManagerProvider) {
    return new LoginViewModel_MembersInjector(authenticationManagerProvider);
  }

  @Override
  public void injectMembers(LoginViewModel instance) {
    // Calls get() once for each injection, so whether separate view models share one manager is
    // decided by the provider, not here.
    injectAuthenticationManager(instance, authenticationManagerProvider.get());
  }

  @InjectedFieldSignature("edu.alrizo.alrizo.ui.login.LoginViewModel.authenticationManager")
  public static void injectAuthenticationManager(LoginViewModel instance,
      AuthenticationManager authenticationManager) {
    // Writes the field with no null check, so the field must be reachable from this package and
    // must not be private.
    instance.authenticationManager = authenticationManager;
  }
}
