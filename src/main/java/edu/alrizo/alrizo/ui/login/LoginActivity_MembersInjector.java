/*
 * Fills two injected fields of a LoginActivity: the identity manager and the authentication
 * manager. injectMembers asks each provider for a value and writes it through a static setter for
 * that field. The setters are public, so other code can set one field directly without going
 * through the providers.
 */
package edu.alrizo.alrizo.ui.login;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import edu.alrizo.alrizo.utility.authentication.AuthenticationManager;
import edu.alrizo.alrizo.utility.authentication.IdentityManager;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<AuthenticationManager> authenticationManagerProvider;

  public LoginActivity_MembersInjector(Provider<IdentityManager> identityManagerProvider,
      Provider<AuthenticationManager> authenticationManagerProvider) {
    this.identityManagerProvider = identityManagerProvider;
    this.authenticationManagerProvider = authenticationManagerProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<IdentityManager> identityManagerProvider,
      Provider<AuthenticationManager> authenticationManagerProvider) {
    return new LoginActivity_MembersInjector(identityManagerProvider, authenticationManagerProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // The identity manager is set before the authentication manager. Each call fetches values from
    // the providers again and overwrites whatever the fields already held.
    injectIdentityManager(instance, identityManagerProvider.get());
    injectAuthenticationManager(instance, authenticationManagerProvider.get());
  }

  /**
   * The annotation names the LoginActivity field this method writes, matching the assignment
   * below.
   */
  @InjectedFieldSignature("edu.alrizo.alrizo.ui.login.LoginActivity.identityManager")
  public static void injectIdentityManager(LoginActivity instance,
      IdentityManager identityManager) {
    instance.identityManager = identityManager;
  }

  /**
   * Writes the field directly, so it only needs the field to be visible from this package.
   */
  @InjectedFieldSignature("edu.alrizo.alrizo.ui.login.LoginActivity.authenticationManager")
  public static void injectAuthenticationManager(LoginActivity instance,
      AuthenticationManager authenticationManager) {
    instance.authenticationManager = authenticationManager;
  }
}
