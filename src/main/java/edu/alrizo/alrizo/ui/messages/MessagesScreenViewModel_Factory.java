/*
 * Dagger factory for MessagesScreenViewModel: create() wraps one provider per constructor
 * parameter, and each get() reads all four and passes them to newInstance, which calls the
 * constructor directly, so every call yields a new view model.
 */
package edu.alrizo.alrizo.ui.messages;

import android.app.Application;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.navigation.messages.MessageNavigationManager;
import edu.alrizo.alrizo.utility.tracking.TrackingManager;

import javax.inject.Provider;

/**
 * No constructor parameter carries a qualifier and the binding is unscoped, so the factory caches
 * no view model between calls.
 */
@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class MessagesScreenViewModel_Factory implements Factory<MessagesScreenViewModel> {
  /**
   * Held unresolved; the application is fetched from it only when get() runs.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<IdentityManager> identityManagerProvider;

  public final Provider<TrackingManager> trackingManagerProvider;

  /**
   * Fourth and last, matching the navigation manager's place in the constructor's parameter list.
   */
  public final Provider<MessageNavigationManager> messageNavigationManagerProvider;

  /**
   * Providers are stored unresolved, so no dependency is created until get() runs.
   */
  public MessagesScreenViewModel_Factory(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<MessageNavigationManager> messageNavigationManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.identityManagerProvider = identityManagerProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.messageNavigationManagerProvider = messageNavigationManagerProvider;
  }

  @Override
  public MessagesScreenViewModel get() {
    // Providers are asked in parameter order on each call; if any throws, the later ones are not
    // asked and no view model is built.
    return newInstance(applicationProvider.get(), identityManagerProvider.get(), trackingManagerProvider.get(), messageNavigationManagerProvider.get());
  }

  /**
   * Static entry used by the component; the argument order must match the constructor exactly.
   */
  public static MessagesScreenViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<IdentityManager> identityManagerProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<MessageNavigationManager> messageNavigationManagerProvider) {
    // No caching: every call makes a separate factory around the given providers.
    return new MessagesScreenViewModel_Factory(applicationProvider, identityManagerProvider, trackingManagerProvider, messageNavigationManagerProvider);
  }

  /**
   * Direct construction path; argument order mirrors the MessagesScreenViewModel constructor.
   */
  public static MessagesScreenViewModel newInstance(Application application,
      IdentityManager identityManager, TrackingManager trackingManager,
      MessageNavigationManager messageNavigationManager) {
    return new MessagesScreenViewModel(application, identityManager, trackingManager, messageNavigationManager);
  }
}
