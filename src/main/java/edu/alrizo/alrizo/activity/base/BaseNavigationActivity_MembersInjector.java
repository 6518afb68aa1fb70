/*
 * Fills the five manager fields of a BaseNavigationActivity from providers. The constructor, or
 * create, stores one provider per field. injectMembers then pulls one value from each provider and
 * passes it to the matching static setter, which writes the field directly. The static setters can
 * also be called alone to set a single field. Because they assign the fields from outside the
 * class, those fields cannot be private.
 */
package edu.alrizo.alrizo.activity.base;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import edu.alrizo.alrizo.utility.authentication.AuthenticationManager;
import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager;
import edu.alrizo.alrizo.utility.navigation.messages.MessageNavigationManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class BaseNavigationActivity_MembersInjector implements MembersInjector<BaseNavigationActivity> {
  // Providers are stored instead of values, so each value is fetched when injectMembers runs
  // rather than when this injector is built.
  public final Provider<AuthenticationManager> authenticationManagerProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  public final Provider<NavigationManager> navigationManagerProvider;

  public final Provider<MessageNavigationManager> messageNavigationManagerProvider;

  public BaseNavigationActivity_MembersInjector(
      Provider<AuthenticationManager> authenticationManagerProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<MessageNavigationManager> messageNavigationManagerProvider) {
    this.authenticationManagerProvider = authenticationManagerProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.navigationManagerProvider = navigationManagerProvider;
    this.messageNavigationManagerProvider = messageNavigationManagerProvider;
  }

  // Static factory that takes the same arguments, in the same order, as the constructor and only
  // calls it.
  public static MembersInjector<BaseNavigationActivity> create(
      Provider<AuthenticationManager> authenticationManagerProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<MessageNavigationManager> messageNavigationManagerProvider) {
    return new BaseNavigationActivity_MembersInjector(authenticationManagerProvider, identityManagerProvider, trackingManagerProvider, navigationManagerProvider, messageNavigationManagerProvider);
  }

  // Fields are set in this order: authentication, identity, tracking, navigation, message
  // navigation. Each provider's get runs once per call. Injecting the same instance twice calls
  // every provider again and overwrites all five fields.
  @Override
  public void injectMembers(BaseNavigationActivity instance) {
    injectAuthenticationManager(instance, authenticationManagerProvider.get());
    injectIdentityManager(instance, identityManagerProvider.get());
    injectTrackingManager(instance, trackingManagerProvider.get());
    injectNavigationManager(instance, navigationManagerProvider.get());
    injectMessageNavigationManager(instance, messageNavigationManagerProvider.get());
  }

  // The annotation names the field this setter targets. The assignment replaces any earlier value,
  // null included.
  @InjectedFieldSignature("edu.alrizo.alrizo.activity.base.BaseNavigationActivity.authenticationManager")
  public static void injectAuthenticationManager(BaseNavigationActivity instance,
      AuthenticationManager authenticationManager) {
    instance.authenticationManager = authenticationManager;
  }

  @InjectedFieldSignature("edu.alrizo.alrizo.activity.base.BaseNavigationActivity.identityManager")
  public static void injectIdentityManager(BaseNavigationActivity instance,
      IdentityManager identityManager) {
    instance.identityManager = identityManager;
  }

  // The setters are declared in field-name order, not in the order injectMembers calls them.
  @InjectedFieldSignature("edu.alrizo.alrizo.activity.base.BaseNavigationActivity.messageNavigationManager")
  public static void injectMessageNavigationManager(BaseNavigationActivity instance,
      MessageNavigationManager messageNavigationManager) {
    instance.messageNavigationManager = messageNavigationManager;
  }

  @InjectedFieldSignature("edu.alrizo.alrizo.activity.base.BaseNavigationActivity.navigationManager")
  public static void injectNavigationManager(BaseNavigationActivity instance,
      NavigationManager navigationManager) {
    instance.navigationManager = navigationManager;
  }

  @InjectedFieldSignature("edu.alrizo.alrizo.activity.base.BaseNavigationActivity.trackingManager")
  public static void injectTrackingManager(BaseNavigationActivity instance,
      TrackingManager trackingManager) {
    instance.trackingManager = trackingManager;
  }
}
