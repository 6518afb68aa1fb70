/*
 * Builds a MainNavigationViewModel from seven providers. Six of them feed the constructor, and the
 * seventh, for MainNavigation, is applied afterwards by member injection. create only stores the
 * providers. get resolves the six constructor dependencies, builds the view model through
 * newInstance, then resolves MainNavigation and hands it to the members injector before returning.
 * The object is fully set up only once get returns.
 */
package edu.alrizo.alrizo.ui.navigation;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.appointments.AppointmentsManager;
import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.navigation.MainNavigation;
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager;
import edu.alrizo.alrizo.utility.resources.ResourceProvider;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MainNavigationViewModel_Factory implements Factory<MainNavigationViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<AppointmentsManager> appointmentsManagerProvider;

  public final Provider<NavigationManager> navigationManagerProvider;

  public final Provider<ResourceProvider> resourceProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  /**
   * Unlike the other six providers, this one is never passed to the constructor; get uses it only
   * for member injection after construction.
   */
  public final Provider<MainNavigation> mainNavigationProvider;

  /**
   * Storing the providers resolves none of them, so each later get can receive new instances from
   * unscoped bindings.
   */
  public MainNavigationViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<AppointmentsManager> appointmentsManagerProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<ResourceProvider> resourceProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<MainNavigation> mainNavigationProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.appointmentsManagerProvider = appointmentsManagerProvider;
    this.navigationManagerProvider = navigationManagerProvider;
    this.resourceProvider = resourceProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.mainNavigationProvider = mainNavigationProvider;
  }

  @Override
  public MainNavigationViewModel get() {
    // mainNavigation is not a constructor argument, so newInstance() alone leaves it unset.
    MainNavigationViewModel instance = newInstance(applicationProvider.get(), identityManagerProvider.get(), appointmentsManagerProvider.get(), navigationManagerProvider.get(), resourceProvider.get(), trackingManagerProvider.get());
    // This step runs after the constructor, so the constructor and initialisers of
    // MainNavigationViewModel run before mainNavigation is set. Only code that runs after get
    // returns can rely on it. If the MainNavigation provider throws, the half-built instance is
    // dropped and never returned.
    MainNavigationViewModel_MembersInjector.injectMainNavigation(instance, mainNavigationProvider.get());
    return instance;
  }

  public static MainNavigationViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<AppointmentsManager> appointmentsManagerProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<ResourceProvider> resourceProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<MainNavigation> mainNavigationProvider) {
    return new MainNavigationViewModel_Factory(applicationProvider, identityManagerProvider, appointmentsManagerProvider, navigationManagerProvider, resourceProvider, trackingManagerProvider, mainNavigationProvider);
  }

  /**
   * Callers of this method must set mainNavigation themselves, as get() does.
   */
  public static MainNavigationViewModel newInstance(Application application,
      IdentityManager identityManager, AppointmentsManager appointmentsManager,
      NavigationManager navigationManager, ResourceProvider resourceProvider,
      TrackingManager trackingManager) {
    // Each parameter has a distinct type, so the order here must match the view model constructor
    // for Java's type checking to accept the call.
    return new MainNavigationViewModel(application, identityManager, appointmentsManager, navigationManager, resourceProvider, trackingManager);
  }
}
