/*
 * Dagger's generated members injector for AlriZoApplication, filling its authentication manager,
 * tracking manager and logout helper fields after the object exists. It holds one Provider per
 * field. injectMembers asks each provider for an instance and hands it to a matching static helper
 * that does the plain field assignment. The static helpers can also be called on their own to set
 * a single field. The target fields must be visible from this package, because the helpers write
 * to them directly.
 */
package edu.alrizo.alrizo;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import edu.alrizo.alrizo.utility.authentication.AuthenticationManager;
import edu.alrizo.alrizo.utility.logoutHelper.LogoutHelper;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AlriZoApplication_MembersInjector implements MembersInjector<AlriZoApplication> {
  // Source for the authentication manager; the injector calls get() once per injectMembers call.
  public final Provider<AuthenticationManager> authenticationManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<LogoutHelper> logoutHelperProvider;

  public AlriZoApplication_MembersInjector(
      Provider<AuthenticationManager> authenticationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<LogoutHelper> logoutHelperProvider) {
    this.authenticationManagerProvider = authenticationManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.logoutHelperProvider = logoutHelperProvider;
  }

  // Static factory with the same effect as the constructor; the providers are stored as given,
  // with no null check.
  public static MembersInjector<AlriZoApplication> create(
      Provider<AuthenticationManager> authenticationManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<LogoutHelper> logoutHelperProvider) {
    return new AlriZoApplication_MembersInjector(authenticationManagerProvider, trackingManagerProvider, logoutHelperProvider);
  }

  @Override
  public void injectMembers(AlriZoApplication instance) {
    // The fields are filled in this fixed order: authentication, then tracking, then logout.
    // Whether each get() returns a fresh or a shared object depends on the provider's binding, not
    // on this class.
    injectAuthenticationManager(instance, authenticationManagerProvider.get());
    injectTrackingManager(instance, trackingManagerProvider.get());
    injectLogoutHelper(instance, logoutHelperProvider.get());
  }

  // The signature string must name the target field exactly, so renaming the field in
  // AlriZoApplication requires regenerating this class.
  @InjectedFieldSignature("edu.alrizo.alrizo.AlriZoApplication.authenticationManager")
  public static void injectAuthenticationManager(AlriZoApplication instance,
      AuthenticationManager authenticationManager) {
    instance.authenticationManager = authenticationManager;
  }

  @InjectedFieldSignature("edu.alrizo.alrizo.AlriZoApplication.trackingManager")
  public static void injectTrackingManager(AlriZoApplication instance,
      TrackingManager trackingManager) {
    instance.trackingManager = trackingManager;
  }

  @InjectedFieldSignature("edu.alrizo.alrizo.AlriZoApplication.logoutHelper")
  public static void injectLogoutHelper(AlriZoApplication instance, LogoutHelper logoutHelper) {
    instance.logoutHelper = logoutHelper;
  }
}
